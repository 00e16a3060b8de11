package com.example.kostas.iqtaxi;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.google.android.gms.maps.model.LatLng;

import interfaces.GetCallDetailsIF;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import map.MapWrapper;
import map.MapWrapperMapFragment;
import map.MapWrapperMarker;
import map.MapWrapperMarkerOptions;
import map.PolygonOptionsWrapper;
import map.PolygonWrapper;
import map.ProjectionWrapper;
import misc.GeocodingUtils;
import misc.PolylineTools;

import objects.AreaType;
import objects.CallResult;
import objects.CarType;
import objects.DriverType;
import objects.Taxi;

import org.apache.commons.lang3.ArrayUtils;

import tasks.CarTypeImagesHandler;

import views.LocationSearchView;
import views.Slider;

public class MapContainerFragment extends Fragment implements GetCallDetailsIF, CompoundButton.OnCheckedChangeListener, MapWrapperMapFragment.OnMapReadyListener, Slider.OnItemChangedListener {

    Boolean get_vehtypes, finished_get_taxi_positions, finished_get_call_results, finished_showing_taxis;

    boolean approve_call_taxi;
    boolean call_button_when_info_clicked;
    int occupied_taxis_counter;
    int finished_nearby_animations_counter;
    int finished_coming_animations_counter;
    static SharedPreferences shared_preferences;
    public static class FilterableListAdapter extends ArrayAdapter<String> implements Filterable {

        public FilterableListAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }
    }

    Boolean allow_center_map;

    ImageView iq_marker;
    private LocationSearchView mapContainerPickupAddressLocationSearchView;
    private LocationSearchView mapContainerDestinationLocationSearchView;
    String taxi_no;
    LinearLayout call_results_container;
    String d_url, c_url;
    ArrayList<CallResult> generic;
    ArrayList<AreaType> area_types;
    private ArrayList<CarType> car_types;
    ArrayList<DriverType> driverTypes;
    private Integer nearest_est_time;
    String estimated_cost;
    // Taxis currently shown on the map
    ArrayList<Taxi> taxi_array_list;

    ArrayList<Taxi> coming_taxi_array_list;

    ImageView bottom_bar_menu;

    /**
     * Screen states of the map. Car type refresh is suppressed only in EDIT_FAVORITES.
     */
    private enum Mode {
        NORMAL,
        EDIT_FAVORITES,
        WAITING_TAXI,
        CALLING_TAXI,
        COMING_TAXIS
    }

    private Mode mode;

    MapWrapper map_2 = null;
    MapWrapperMapFragment mapFragment;

    Handler handler_taxis_animator;

    Handler get_near_by_handler;
    Handler taxi_positions_handler;

    Boolean orientation_enabled;
    String taxiNo;

    boolean moved_map;

    Boolean centered_after_search;

    float last_lat;
    float last_lng;

    /**
     * Rebuilds the area polygons only while get_vehtypes is true. The car type list is refreshed
     * in every case.
     */
    public void filter_bar_handler(ArrayList<CarType> newCarTypes, ArrayList<AreaType> newAreaTypes) {

        debug("filter_bar_handler: " + newAreaTypes);

        debug("filter_bar_handler newAreaTypes: " + newAreaTypes);

        if (get_vehtypes) {
            get_vehtypes = true;
            // Old polygons are emptied and removed from the map before the new ones are added, so
            // stale areas cannot affect the hit tests.
            for (AreaType type : area_types) {
                type.getPolygon().getPoints().clear();
                type.getPolygon().remove();
            }

            car_types = newCarTypes;

            debug("newAreaTypes2: " + newAreaTypes);

            int i = 0;
            for (AreaType typ : newAreaTypes) {
                debug("Area name: " + typ.getName());
                List<LatLng> polylinePoints = PolylineTools.Decode(typ.getPolygon_string());
                PolygonOptionsWrapper rectOptions = new PolygonOptionsWrapper();
                Iterator iter2 = polylinePoints.iterator();
                while (iter2.hasNext()) {
                    LatLng tmpg = (LatLng) iter2.next();
                    debug("Area: " + typ.getName() + " lat-lng: " + tmpg.latitude + " " + tmpg.longitude);
                    rectOptions.add(new LatLng(tmpg.latitude, tmpg.longitude));
                }
                PolygonWrapper polygon = map_2.addPolygon(rectOptions);
                polygon.setStrokeColor(Color.argb(60, 0, 255, 1));
                // Polygons are added invisible. They are kept only for the point-in-polygon
                // checks.
                polygon.setVisible(false);
                typ.setPolygon(polygon);
                // Stores the updated area back at the same index, so newAreaTypes keeps its order.
                newAreaTypes.set(i, typ);
                i++;
            }
            area_types = newAreaTypes;
        }
        refresh_car_types();
    }

    // Refreshes the car types allowed in the areas
    // that contain the map center
    public void refresh_car_types() {
        // Return if we are editing favorites
        if (mode == Mode.EDIT_FAVORITES) {
            return;
        }
        debug("refresh_car_types");

        ArrayList<Object> areas_are_included;
        LatLng center = map_2.getCameraPosition().getTarget();

        areas_are_included = new ArrayList<>();
        for (AreaType a : area_types) {

            PolygonWrapper p_polygon = a.getPolygon();

            // The hidden area polygons serve only as hit tests against the camera target. No area
            // hit means no car type is shown.
            if (PointInPolygon(center, p_polygon)) {
                areas_are_included.add(a.getArea_id());
            }
        }
        ArrayList<Integer> areas_allow;

        ArrayList<Integer> areas_reject;

        ArrayList<CarType> car_type_to_be_shown;

        car_type_to_be_shown = new ArrayList<>();

        System.out.println("CAR TYPES");
        System.out.println(car_types);

        // A car type is shown once if any of its allowed area ids belongs to an area containing
        // the map center. The break prevents duplicates.
        for (CarType car : car_types) {
            areas_allow = car.getAreas_allow();
            for (int i = 0; i < areas_allow.size(); i++) {
                if (areas_are_included.contains(areas_allow.get(i))) {
                    car_type_to_be_shown.add(car);
                    break;
                }
            }
        }


        // The reject pass runs after the allow pass, so a car type both allowed and rejected in
        // covering areas is hidden. Rejection wins.
        for (CarType car : car_types) {
            areas_reject = car.getAreas_reject();
            for (int i = 0; i < areas_reject.size(); i++) {
                if (areas_are_included.contains(areas_reject.get(i))) {
                    for (CarType car_to_be_shown : car_type_to_be_shown) {
                        if (car_to_be_shown.getCar_id().equals(car.getCar_id())) {
                            // Matching is by car id. Breaking right after the removal keeps the
                            // enhanced for loop from continuing over a modified list.
                            car_type_to_be_shown.remove(car_to_be_shown);
                            break;
                        }
                    }
                }
            }
        }
        refresh_car_type_list(car_type_to_be_shown);
    }

    /**
     * Syncs the map with a fresh batch of taxis. Taxis missing from the batch are removed first,
     * then new ones get markers and existing ones are updated in place. An empty driver type list
     * leaves the previous driverTypes unchanged.
     */
    public void showTaxisOnMap(ArrayList<Taxi> incoming_taxi_list, ArrayList<CarType> coming_cars, ArrayList<AreaType> coming_areas, ArrayList<DriverType> coming_driver_types) {
        Log.i("TAXIShow ", "TAXIShow ");
        int orientation_mask;
        float alpha;
        MapWrapperMarker taxi_wrapper;
        MapWrapperMarkerOptions taxi_wrapper_options;
        double bitmap_divide;
        int taxi_height;
        int taxi_width;
        Bitmap bitmap;
        int taxi_bearing;
        if (coming_driver_types.size() > 0) {
            driverTypes = coming_driver_types;
        }
        filter_bar_handler(coming_cars, coming_areas);

        // Stale taxis are collected first and removed afterwards, because removing while iterating
        // taxi_array_list would break the iteration.
        ArrayList<Taxi> removed_taxis = new ArrayList<>();
        for (Taxi available_taxi : taxi_array_list) {
            if (getTaxiById(available_taxi.getTaxino(), incoming_taxi_list) == null) {
                removed_taxis.add(available_taxi);
            }
        }
        removeTaxisFromMap(removed_taxis, 0);

        // The nearby-animation counter restarts for each batch so the finish check compares
        // against this batch.
        finished_nearby_animations_counter = 0;

        synchronized (taxi_array_list) {
            for (Taxi incoming_taxi : incoming_taxi_list) {
                Taxi taxi_found = getTaxiById(incoming_taxi.getTaxino(), taxi_array_list);


                if (taxi_found == null) {

                    // Taxi is new - does not exist at all in the available taxis list
                    List<LatLng> taxi_points = incoming_taxi.getPolyline();
                    LatLng taxi_current_marker_position;
                    // A new taxi starts at the first point of its polyline. It uses its last known
                    // coordinate only when the polyline is empty.
                    if (taxi_points.size() > 0) {
                        taxi_current_marker_position = taxi_points.get(0);
                    } else {
                        taxi_current_marker_position = incoming_taxi.getLast_coordinate();
                    }

                    if (CarTypeImagesHandler.getInstance().hasImageForCarType(incoming_taxi.getType())) {
                        debug("Cartype file exists");
                        // Type "0" always uses the generic vehicle drawable, even when a cached
                        // image exists for it.
                        if (incoming_taxi.getType().equalsIgnoreCase("0")) {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.veh_type_any);
                        } else {
                            bitmap = CarTypeImagesHandler.getInstance().imageForCarType(incoming_taxi.getType());
                        }
                    } else {
                        debug("Cartype file not exists");
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.veh_type_any);
                    }

                    // Keeps the bitmap aspect ratio at the fixed marker height. For example, a
                    // 120x60 bitmap with a 40 px height gives an 80 px width.
                    bitmap_divide = (double) bitmap.getWidth() / bitmap.getHeight();
                    taxi_height = (int) getActivity().getResources().getDimension(R.dimen.taxi_marker_height2);
                    taxi_width = (int) (bitmap_divide * taxi_height);
                    alpha = 1.0f;
                    orientation_mask = 0;


                    // Any mask other than 0 draws the taxi at 30% opacity and counts it as
                    // occupied. The counter is not reset here, so it accumulates across batches.
                    if (!incoming_taxi.getMask().equals(orientation_mask)) {
                        alpha = 0.3f;
                        occupied_taxis_counter++;
                    }
                    debug("bitmap width: " + bitmap.getWidth() + " bitmap height: " + bitmap.getHeight());
                    debug("bitmap new width: " + taxi_width + " bitmap new height: " + taxi_height);

                    if (!orientation_enabled) {
                        taxi_wrapper_options = new MapWrapperMarkerOptions()
                                .position(taxi_current_marker_position)
                                .icon(Bitmap.createScaledBitmap(bitmap, taxi_width, taxi_height, false))
                                .anchor(0.5f, 0.5f)
                                .snippet(incoming_taxi.getTaxino())
                                .alpha(alpha);
                        taxi_wrapper = map_2.addMarker(taxi_wrapper_options);
                        incoming_taxi.setMarker(taxi_wrapper);

                        // Add taxi in the available taxis list
                        taxi_array_list.add(incoming_taxi);
                    } else {
                        // Orientation is enabled
                        taxi_bearing = incoming_taxi.getOrient();
                        // With orientation enabled, only type "0" markers get a rotation from the
                        // taxi bearing.
                        if (incoming_taxi.getType().equalsIgnoreCase("0")) {
                            taxi_wrapper_options = new MapWrapperMarkerOptions()
                                    .position(taxi_current_marker_position)
                                    .icon(Bitmap.createScaledBitmap(bitmap, taxi_width, taxi_height, false))
                                    .anchor(0.5f, 0.5f)
                                    .snippet(incoming_taxi.getTaxino())
                                    .rotation(taxi_bearing)
                                    .alpha(alpha);
                        } else {
                            taxi_wrapper_options = new MapWrapperMarkerOptions()
                                    .position(taxi_current_marker_position)
                                    .icon(Bitmap.createScaledBitmap(bitmap, taxi_width, taxi_height, false))
                                    .anchor(0.5f, 0.5f)
                                    .snippet(incoming_taxi.getTaxino())
                                    .alpha(alpha);
                        }


                        taxi_wrapper = map_2.addMarker(taxi_wrapper_options);
                        incoming_taxi.setMarker(taxi_wrapper);


                        // Add taxi in the available taxis list
                        taxi_array_list.add(incoming_taxi);

                    }
                } else {

                    // Update the current taxi

                    long firstBatchLinuxTime = taxi_found.getLinux_time();
                    long nextBatchLinuxTime = incoming_taxi.getLinux_time();
                    taxi_found.setOrient(incoming_taxi.getOrient());
                    taxi_found.setDate(incoming_taxi.getDate());
                    taxi_found.setMask(incoming_taxi.getMask());
                    taxi_found.setType(incoming_taxi.getType());
                    taxi_found.setEst_time(incoming_taxi.getEst_time());
                    taxi_found.setLinux_time(incoming_taxi.getLinux_time());
                    taxi_found.setValid(incoming_taxi.getValid());
                    taxi_found.setPoly(incoming_taxi.getPoly());
                    taxi_found.setPolyline(incoming_taxi.getPolyline());



                    alpha = 1.0f;
                    orientation_mask = 0;


                    if (!taxi_found.getMask().equals(orientation_mask)) {
                        alpha = 0.3f;
                        occupied_taxis_counter++;
                    }
                    if (CarTypeImagesHandler.getInstance().hasImageForCarType(taxi_found.getType())) {
                        debug("Cartype file exists");
                        Log.i("TYPE", taxi_found.getType());
                        if (taxi_found.getType().equalsIgnoreCase("0")) {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.veh_type_any);
                        } else {
                            bitmap = CarTypeImagesHandler.getInstance().imageForCarType(taxi_found.getType());
                        }
                    } else {
                        debug("Cartype file not exists");
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.veh_type_any);
                    }


                    bitmap_divide = (double) bitmap.getWidth() / bitmap.getHeight();
                    taxi_height = (int) getActivity().getResources().getDimension(R.dimen.taxi_marker_height2);
                    taxi_width = (int) (bitmap_divide * taxi_height);

                    MapWrapperMarker marker = taxi_found.getMarker();

                    if (!orientation_enabled) {

                        marker.setIcon(getActivity(), Bitmap.createScaledBitmap(bitmap, taxi_width, taxi_height, false));
                        marker.setAlpha(alpha);

                    } else {

                        // With orientation on, the marker is removed up front. Only type "0" gets
                        // a new rotated marker at the last coordinate; other types keep the
                        // removed marker object and only have its icon and alpha updated.
                        marker.remove();
                        if (taxi_found.getType().equalsIgnoreCase("0")) {
                            taxi_bearing = incoming_taxi.getOrient();
                            marker = map_2.addMarker(new MapWrapperMarkerOptions()
                                    .position(taxi_found.getLast_coordinate())
                                    .icon(Bitmap.createScaledBitmap(bitmap, taxi_width, taxi_height, false))
                                    .anchor(0.5f, 0.5f)
                                    .snippet(taxi_found.getTaxino())
                                    .rotation(taxi_bearing)
                                    .alpha(alpha));
                        } else {
                            marker.setIcon(getActivity(), Bitmap.createScaledBitmap(bitmap, taxi_width, taxi_height, false));
                            marker.setAlpha(alpha);
                        }
                    }


                    taxi_found.setMarker(marker);
                    updateTaxiWithId(taxi_found, 0);
                }
            }

        }
        // With no animations counted yet, this marks the batch finished only when the taxi list is
        // empty.
        checkIsAllTaxisFinished(0);

        moved_map = false;
        hideCallOutLoaderGettingTaxiPositions();
    }


    /**
     * Type 0 checks nearby taxis and type 1 checks coming taxis. The >= comparison means an empty
     * list counts as finished at once.
     */
    public void checkIsAllTaxisFinished(int type){

        if (type==0){
            if (finished_nearby_animations_counter>=taxi_array_list.size()){
                finished_showing_taxis=true;
            }
        }else if (type==1){
            if(finished_coming_animations_counter>=coming_taxi_array_list.size()){
                finished_get_taxi_positions=true;
            }
        }


    }



    /**
     * Returns the first taxi with an equal taxino, or null if there is none. The id is compared
     * with equals, so a null taxino on a listed taxi throws.
     */
    public Taxi getTaxiById(String id, ArrayList<Taxi> list) {

        for (Taxi taxi : list) {
            if (taxi.getTaxino().equals(id)) {
                return taxi;
            }
        }
        return null;
    }


    /**
     * Replaces every entry with the same taxino. Using set does not change the list size, so it is
     * allowed during the loop.
     */
    public void updateTaxiWithId(Taxi updated_taxi, int type) {
        int counter = 0;
        if (type == 0) {
            for (Taxi taxi : taxi_array_list) {
                if (taxi.getTaxino().equals(updated_taxi.getTaxino())) {
                    taxi_array_list.set(counter, updated_taxi);
                }
                counter++;
            }
        }else if (type ==1){
            for (Taxi taxi : coming_taxi_array_list) {
                if (taxi.getTaxino().equals(updated_taxi.getTaxino())) {
                    coming_taxi_array_list.set(counter, updated_taxi);
                }
                counter++;
            }
        }
    }


    /**
     * Type 0 removes from the shown taxis under a lock on that list. Type 1 removes from the
     * coming taxis. Each taxi's map objects are removed before the taxi leaves the list.
     */
    public void removeTaxisFromMap(ArrayList<Taxi> taxis_to_be_removed, int type) {


        if (type == 0) {
            System.out.println("TIME TO REMOVE");
            synchronized (taxi_array_list) {
                for (Taxi taxi : taxis_to_be_removed) {
                    taxi.remove();
                    taxi_array_list.remove(taxi);
                }
            }
        }else if (type == 1){
            for (Taxi taxi : taxis_to_be_removed) {
                taxi.remove();
                coming_taxi_array_list.remove(taxi);
            }
        }
    }


    /**
     * Animates a marker from its current position to taxi_points[index]. This needs a non-empty
     * list with a valid index and a ready map_2.
     */
    public void animateMarker(final MapWrapperMarker marker, final List<LatLng> taxi_points, final int index, final boolean hideMarker, final int type) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        ProjectionWrapper proj = map_2.getProjection();

        // The start point is taken through a screen projection round trip, so it matches the point
        // the map currently draws for the marker.
        final LatLng startLatLng = proj.fromScreenLocation(proj.toScreenLocation(marker.getPosition()));
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Linear interpolation over a fixed 3000 ms per segment, so t runs 0..1; at 1500
                // ms t = 0.5 and the marker sits halfway between the start and the target point.
                float t = interpolator.getInterpolation((float) elapsed / 3000.0f);
                double lng = t * taxi_points.get(index).longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * taxi_points.get(index).latitude + (1 - t)
                        * startLatLng.latitude;

                // Frames are posted every 16 ms until t reaches 1. The final frame does not set
                // the position, so the marker stays at the last interpolated spot, just short of
                // the target.
                if (t < 1.0) {


                    // Post again 16ms later.
                    marker.setPosition(new LatLng(lat, lng));
                    handler.postDelayed(this, 16);
                } else {
                    if (!hideMarker) {

                        // Reaching the target chains the next segment. The chained call passes
                        // hideMarker = true, so that segment neither chains further nor counts as
                        // finished.
                        if (index < taxi_points.size() - 1) {
                            int next = index + 1;
                            animateMarker(marker, taxi_points, next, true, type);
                        } else {
                            // The finish counter rises only when the last polyline point is
                            // reached with hideMarker false. Type 0 counts nearby taxis and type 1
                            // counts coming taxis.
                            if (type ==0){
                                finished_nearby_animations_counter++;
                            }else if (type ==1){
                                finished_coming_animations_counter++;
                            }
                            checkIsAllTaxisFinished(type);
                        }
                    }
                }
            }
        });
    }

    /**
     * Produces one formatted line per address, in the given order. An empty list gives an empty
     * adapter.
     */
    public static FilterableListAdapter addressToList(Context context, List<Address> addresses) {
        String[] formatted_addresses = new String[0];
        for (Address address : addresses) {
            formatted_addresses = ArrayUtils.add(formatted_addresses, GeocodingUtils.formatAddress(address));
        }
        return new FilterableListAdapter(context, R.layout.search_address_list_item, formatted_addresses);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("AFTER_LAT", String.valueOf(last_lat));
        Log.i("AFTER-LNG", String.valueOf(last_lng));
        Log.i("AFTER", "after");
        debug("MapContainer on Resume");
        centered_after_search = false;
        approve_call_taxi = false;
        call_button_when_info_clicked = false;
        if (MapWrapper.isGoogleMapsInstalled(getActivity())) {
            allow_center_map = true;
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Pending posts on all three handlers are dropped so none of them runs after the view is gone.
     * The finish flags are reset for the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("DESTROY", "MapContainer on DestroyView");
        finished_showing_taxis = false;
        finished_get_call_results = false;
        finished_get_taxi_positions = false;
        get_near_by_handler.removeCallbacksAndMessages(null);
        taxi_positions_handler.removeCallbacksAndMessages(null);
        handler_taxis_animator.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("PAUSE", "map pause");
        // Remember the last pickup location
        if (mapContainerPickupAddressLocationSearchView.getAddress() != null) {
            last_lat = (float) mapContainerPickupAddressLocationSearchView.getAddress().getLatitude();
            last_lng = (float) mapContainerPickupAddressLocationSearchView.getAddress().getLongitude();
        }
        get_near_by_handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("STOP", "map STOP");
        get_near_by_handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("DESTROY 11", "11 MapContainer on DestroyView");
    }

    /**
     * Only the first result supplies the driver and car image URLs. An empty list leaves the mode
     * unchanged.
     */
    public void call_selected(ArrayList<CallResult> generic) {
        if (generic.size() > 0) {
            debug("Procceed to the nex step, called from call_res_valid==valid and taxis > 0");
            new ArrayList<>();
            this.generic = generic;
            d_url = generic.get(0).getDriver_image_url();
            c_url = generic.get(0).getCar_image_url();
            change_to_waiting_taxi_mode_from_driver_selected(taxiNo, d_url, c_url);
        }
    }

    /**
     * Switches to WAITING_TAXI. It clears the shown taxis and the search UI, turns off the
     * get_taxis_flag preference, then requests taxis.
     */
    public void change_to_waiting_taxi_mode() {
        mode = Mode.WAITING_TAXI;
        if (shared_preferences != null) {
            shared_preferences.edit().putBoolean("get_taxis_flag", false).apply();
        }
        if (taxi_array_list != null) {
            taxi_array_list.clear();
        }
        // MAX_VALUE acts as the starting minimum, so any real estimate replaces it.
        nearest_est_time = Integer.MAX_VALUE;
        toggleBottomView(false);
        iq_marker.setVisibility(View.GONE);
        bottom_bar_menu.setVisibility(View.INVISIBLE);
        removeSearchFields();
        call_results_container.setVisibility(View.GONE);
        NavigationDrawerFragment.lock_unlock(1);
        request_taxis();
    }

    public void change_to_waiting_taxi_mode(Integer est_response_time, String estimated_cost) {
        this.estimated_cost = estimated_cost;
        mode = Mode.WAITING_TAXI;
        if (shared_preferences != null) {
            shared_preferences.edit().putBoolean("get_taxis_flag", false).apply();
        }
        if (taxi_array_list != null) {
            taxi_array_list.clear();
        }
        nearest_est_time = Integer.MAX_VALUE;
        toggleBottomView(false);
        iq_marker.setVisibility(View.GONE);
        bottom_bar_menu.setVisibility(View.INVISIBLE);
        removeSearchFields();
        call_results_container.setVisibility(View.GONE);
        NavigationDrawerFragment.lock_unlock(1);
        request_taxis(est_response_time);
    }

    /**
     * Unlike the other mode switches, this one does not null-check shared_preferences or
     * taxi_array_list, so both must already exist.
     */
    public void change_to_waiting_taxi_mode_from_driver_selected(String taxi_no, String driverImageUrl, String carImageUrl) {
        mode = Mode.WAITING_TAXI;
        shared_preferences.edit().putBoolean("get_taxis_flag", false).apply();
        taxi_array_list.clear();
        nearest_est_time = Integer.MAX_VALUE;
        toggleBottomView(false);
        iq_marker.setVisibility(View.GONE);
        bottom_bar_menu.setVisibility(View.INVISIBLE);
        removeSearchFields();
        this.taxi_no = taxi_no;
        call_results_container.setVisibility(View.GONE);
        NavigationDrawerFragment.lock_unlock(1);
        change_to_taxis_coming(driverImageUrl, carImageUrl);
    }

    private void removeSearchFields() {
        toggleSearchFields(false);
    }

    private void showSearchFields() {
        toggleSearchFields(true);
    }

    private void toggleSearchFields(boolean show) {
        mapContainerPickupAddressLocationSearchView.setVisibility(show ? View.VISIBLE : View.GONE);
        mapContainerDestinationLocationSearchView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
