package com.example.kostas.iqtaxi;
import PelteVex.Service;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.model.LatLng;
import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import interfaces.GetCallDetailsIF;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import map.MapWrapper;
import map.MapWrapperMapFragment;
import misc.GeocodingUtils;
import misc.JsonParamsToString;
import objects.CallResult;
import objects.CarType;
import objects.Driver;
import objects.Taxi;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

import tasks.CarTypeImagesHandler;

import views.LocationSearchView;
import views.Slider;

/**
 * Map screen fragment that holds the pickup and destination search fields, the bottom sliders for
 * car type, passengers and car count, and the call flow. Several listeners are implemented here,
 * so slider changes, map readiness and toggles all come back to this class.
 */
public class MapContainerFragment extends Fragment implements GetCallDetailsIF, MapWrapperMapFragment.OnMapReadyListener,
        Slider.OnItemChangedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Field separator in server responses. Each driver line is split on this character, so a value
     * that contains it would shift every later field.
     */
    private final static String API_COMMA = "~";
    /**
     * Static, so the selected car type is shared by every instance of this fragment and survives
     * when the view is recreated.
     */
    private static String selected_car_type;


    private FloatingActionMenu mapContainerFloatingMenu;
    int callType;
    int final_call_id;
    private Slider bottomSlidersPassengersNumberSlider;
    private Slider bottomSlidersCarsNumberSlider;
    private Slider bottomSlidersCarTypeSlider;

    private View mapViewBottomView;
    private ImageView bottomSlidersTopArrow;
    private ImageView driverInfoTopArrow;

    private LocationSearchView mapContainerPickupAddressLocationSearchView;
    private LocationSearchView mapContainerDestinationLocationSearchView;
    private boolean expandedBottomView;
    private float SECOND_LOCATION_SEARCH_VIEW_RATIO;

    /**
     * Static and shared. Every response and error path below calls dismiss on it, so it must be
     * set before showRateDialog runs.
     */
    public static ProgressDialog loader;
    public static RequestQueue queue_request;


    ArrayList<CallResult> call_results_data;
    MapWrapper map_2;
    ArrayList<Taxi> taxi_array_list;


    Location my_location_global;
    boolean moved_map;
    boolean gps_delay;
    List<Address> current_address_results;

    private boolean mapManuallyLocked;
    private Timer mapTimer;
    float distanceToNearestTaxi;

    /**
     * Asks the server whether the current call can be rated and, if so, opens RateDialogFragment
     * for the driver assigned to it. call_results_data must hold at least one entry, because index
     * 0 is read without a check when the response is OK.
     */
    private void showRateDialog() {

        //CHECK IF CALL IS READY FOR RATING FROM SERVER
        queue_request = Volley.newRequestQueue(getContext());
        // A new queue is created and started on each call, and it replaces the shared static one.
        queue_request.start();
        JSONObject params_post = new JSONObject();
        try {
            params_post.put("calltype", "rate");
            // Token and email are URI-encoded before they go into the JSON, because the JSON is
            // turned into query parameters below.
            params_post.put("token", Uri.encode(UserProfileHandler.token(getContext())));
            params_post.put("callid", final_call_id);
            params_post.put("email", Uri.encode(UserProfileHandler.email(getContext())));
            params_post.put("action", "get");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON toString result is never null in practice, so this branch always runs.
        if (params_post.toString() != null) {
            // Only the first "&" from the converter becomes "?". For example, "&a=1&b=2" becomes
            // "?a=1&b=2", which is then appended to the base URL.
            String string_params = JsonParamsToString.convertToString(params_post).replaceFirst("&", "?");
            String phpUrl = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getContext()), ServerSettingHandler.postfix_url(getContext()));
            String url = phpUrl + string_params;
            Log.i("IQTaxi", "Rating get URL: " + phpUrl);
            final ArrayList<Driver> processed_taxi_array_list = new ArrayList<>();

            StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Any response containing "OK" anywhere counts as success. The first
                            // line is the status, and each later line is one driver.
                            if (response.contains("OK")) {
                                String[] taxi_details_array;
                                String[] confirmed_data;
                                confirmed_data = response.split("\\r\\n");
                                Log.i("IQTaxi", "confirmed data is size: " + confirmed_data.length);
                                for (int i = 1; i < confirmed_data.length; i++) {//start from 1 because response always start with OK
                                    Log.i("IQTaxi", String.format(Locale.US, "driver %d : %s: ", i, confirmed_data[i]));
                                    if (!confirmed_data[i].isEmpty()) {
                                        taxi_details_array = confirmed_data[i].split(API_COMMA);
                                        // A line with no separator still gives length 1, yet
                                        // indices 0 to 4 are read, so every line must have at
                                        // least five fields.
                                        if (taxi_details_array.length > 0) {
                                            //got driver details from server
                                            Driver current_driver = new Driver(taxi_details_array[0], taxi_details_array[1], taxi_details_array[2], taxi_details_array[3], taxi_details_array[4]);
                                            processed_taxi_array_list.add(current_driver);
                                        }
                                    }
                                }
                                //keep only the driver that was assigned to this call, remove all the others
                                Driver assigned_driver = null;
                                for (Driver driver : processed_taxi_array_list) {
                                    if (Objects.equals(driver.getId(), call_results_data.get(0).getDriver_id())) {
                                        //driver we found in our call is this driver
                                        assigned_driver = driver;
                                    }
                                }
                                processed_taxi_array_list.clear();
                                if (assigned_driver != null) {
                                    processed_taxi_array_list.add(assigned_driver);
                                }

                                Log.i("IQTaxi", "post response: " + response);
                                loader.dismiss();
                                if (processed_taxi_array_list.size() > 0) {
                                    Bundle tBundle = new Bundle();
                                    tBundle.putString("call_id", call_results_data.get(0).getTaxi_call_id());
                                    tBundle.putString("driver_id", processed_taxi_array_list.get(0).getId());
                                    tBundle.putString("taxino", processed_taxi_array_list.get(0).getTaxi_num());
                                    tBundle.putInt("types", callType);

                                    RateDialogFragment rateDialog = new RateDialogFragment();
                                    rateDialog.setArguments(tBundle);
                                    rateDialog.show(getFragmentManager(), "rate_dialog");
                                } else {
                                    // The second dismiss is harmless because the loader was
                                    // already dismissed above.
                                    loader.dismiss();
                                    AlertDialog myDialog = new AlertDialog.Builder(getContext())
                                            .setTitle(getContext().getString(R.string.rating_not_available))
                                            .setMessage(getContext().getString(R.string.call_not_available_for_rating))
                                            .setNegativeButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).setCancelable(false).create();
                                    myDialog.show();
                                }

                            } else {
                                loader.dismiss();
                                AlertDialog myDialog = new AlertDialog.Builder(getContext())
                                        .setTitle(getContext().getString(R.string.rating_not_available))
                                        .setMessage(getContext().getString(R.string.call_not_available_for_rating))
                                        .setNegativeButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).setCancelable(false).create();
                                myDialog.show();

                            }//close else contains OK
                        }//close on response
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("IQTaxi", "post response error: " + error);
                    loader.dismiss();
                    Toast.makeText(getContext(), getContext().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                }
            });

            // Caching is turned off so that each check reflects the current rating state on the
            // server.
            postRequest.setShouldCache(false);
            queue_request.add(postRequest);


        }
    }


    /**
     * The view starts moved 1000 px down, so it is off screen until the first layout pass places
     * it through hide_show_elements_from_map. The listener removes itself so this placement runs
     * only once.
     */
    private void initMapViewBottomView() {

        mapViewBottomView.setTranslationY(1000);
        mapViewBottomView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // getHeight is never negative, so this guard never returns.
                if (mapViewBottomView.getHeight() < 0) return;
                mapViewBottomView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                hide_show_elements_from_map(true);
            }
        });

        bottomSlidersCarTypeSlider = (Slider) mapViewBottomView.findViewById(R.id.bottomSlidersCarTypeSlider);
        bottomSlidersPassengersNumberSlider = (Slider) mapViewBottomView.findViewById(R.id.bottomSlidersPassengersNumberSlider);
        bottomSlidersCarsNumberSlider = (Slider) mapViewBottomView.findViewById(R.id.bottomSlidersCarsNumberSlider);
        bottomSlidersTopArrow = (ImageView) mapViewBottomView.findViewById(R.id.bottomSlidersTopArrow);
        setBottomViewImage();

        bottomSlidersTopArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandedBottomView = !expandedBottomView;
                setBottomViewImage();
                hide_show_elements_from_map(true);
            }
        });

        bottomSlidersCarTypeSlider.setExternalItemChangedListener(this);
        bottomSlidersPassengersNumberSlider.setExternalItemChangedListener(this);
        bottomSlidersCarsNumberSlider.setExternalItemChangedListener(this);

        // The car type slider stays hidden here. The selection is still reset to index 0 in
        // reset_sliders.
        bottomSlidersCarTypeSlider.setVisibility(View.GONE);

        reset_sliders();

    }

    private void setBottomViewImage() {
        // The arrow shows the direction the panel will move next: down when it is expanded, up
        // when it is collapsed.
        bottomSlidersTopArrow.setImageResource(expandedBottomView ? R.drawable.arrow_down : R.drawable.arrow_up_single);
    }

    /**
     * This uses the opposite mapping from setBottomViewImage, although it reads the same
     * expandedBottomView flag.
     */
    private void setDriverInfoViewImage() {
        driverInfoTopArrow.setImageResource(expandedBottomView ? R.drawable.arrow_up_single : R.drawable.arrow_down);
    }

    private void reset_sliders() {
        System.out.println("refresh_car_type_list0");
        bottomSlidersCarTypeSlider.selectItemByIndex(0);
        GeneralUtils.resetPassengersCarsSliders(bottomSlidersPassengersNumberSlider, bottomSlidersCarsNumberSlider);
    }

    @Override
    public void onItemChanged(Slider slider, Object item) {
        if (slider.equals(bottomSlidersCarTypeSlider)) {
            System.out.println("refresh_car_type_list3");
            CarType carType = ((CarType) item);
            System.out.println("CAR TYPE");
            System.out.println(item);

            // getCar_id must not be null, or toString will throw.
            selected_car_type = carType.getCar_id().toString();
            bottomSlidersCarTypeSlider.setTitle(getString(R.string.car_type, item.toString()));
            bottomSlidersCarTypeSlider.setThumb(CarTypeImagesHandler.getInstance().imageForCarType(carType.getCar_id().toString()));
            moved_map = true;
            time_to_nearest_taxi();
        } else if (slider.equals(bottomSlidersPassengersNumberSlider)
                || slider.equals(bottomSlidersCarsNumberSlider)) {
            GeneralUtils.handlePassengersCarsSlider(getActivity(), slider,
                    bottomSlidersPassengersNumberSlider, bottomSlidersCarsNumberSlider, item);
        }
    }

    /**
     * Swaps which search field sits on top. The clicked field slides to translationY 0 and the
     * other slides down by one step, which is the field height times
     * SECOND_LOCATION_SEARCH_VIEW_RATIO. For example, a height of 120 px and a ratio of 0.5 gives
     * a 60 px step.
     */
    public void changeSearchFieldsOrder(boolean pickup_up_click) {
        float one_step = (mapContainerPickupAddressLocationSearchView.getHeight() * SECOND_LOCATION_SEARCH_VIEW_RATIO);
        final View currentExMef = pickup_up_click ? mapContainerPickupAddressLocationSearchView : mapContainerDestinationLocationSearchView;
        View currentUpper = !pickup_up_click ? mapContainerPickupAddressLocationSearchView : mapContainerDestinationLocationSearchView;

        // Returns early if the fields are already in the requested order, so a repeated click does
        // not replay the animation from its start values.
        if (currentExMef.getTranslationY() == 0 && currentUpper.getTranslationY() == one_step)
            return;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(currentExMef, "translationY", one_step, 0),
                ObjectAnimator.ofFloat(currentExMef, "alpha", 0.9f, 1f),
                ObjectAnimator.ofFloat(currentUpper, "translationY", 0, one_step),
                ObjectAnimator.ofFloat(currentUpper, "alpha", 1f, 0.9f));

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Bringing the field to the front at the start keeps the moving field drawn above
                // the other one while they cross.
                currentExMef.bringToFront();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.start();
    }

    /**
     * Validates a taxi call before showing the call screen. It needs Google Maps and a known
     * location. It rejects pickups beyond call_max_distance and asks for confirmation beyond
     * allow_passenger_distance. Both distances are in meters from the user's location to the
     * geocoded address.
     */
    public void call_taxi_clicked() {
        if (MapWrapper.isGoogleMapsInstalled(getActivity())) {
            if (my_location_global != null) {
                // Reverse geocoding runs only when there are no cached results. An IOException
                // leaves the results empty, and then nothing happens at all.
                if (current_address_results == null || current_address_results.size() == 0) {
                    try {
                        current_address_results = GeocodingUtils.getInstance().getFromLocation(my_location_global.getLatitude(), my_location_global.getLongitude(), 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (current_address_results != null && current_address_results.size() > 0) {//if it has any results
                    Address addresses_obj = current_address_results.get(0);

                    double current_address_long = addresses_obj.getLongitude();
                    double current_address_lat = addresses_obj.getLatitude();

                    Location centerLocation = new Location("");
                    centerLocation.setLatitude(current_address_lat);
                    centerLocation.setLongitude(current_address_long);

                    // Starts at 1,000,000 m so that any real taxi is closer. If no taxi qualifies,
                    // the value stays at 1e6.
                    distanceToNearestTaxi = (float) Math.pow(10, 6);

                    // Synchronized because the taxi list is shared with other code that holds the
                    // same lock.
                    synchronized (taxi_array_list) {
                        for (Taxi taxi_obj : taxi_array_list) {

                            // The null check is on getLat and getLng, but the distance uses
                            // getLast_coordinate, so that coordinate must also be set for these
                            // taxis.
                            if (taxi_obj.getLat() != null && taxi_obj.getLng() != null && taxi_obj.getMask().equals(0)) {
                                //taxi has valid gps coordinates and mask 0

                                Location location = new Location("");
                                double tLat = taxi_obj.getLast_coordinate().latitude;
                                double tLng = taxi_obj.getLast_coordinate().longitude;

                                location.setLatitude(tLat);
                                location.setLongitude(tLng);
                                if (location.distanceTo(centerLocation) < distanceToNearestTaxi) {
                                    distanceToNearestTaxi = location.distanceTo(centerLocation);
                                }
                            }
                        }
                    }
                    debug("distanceToNearestTaxi: " + distanceToNearestTaxi);
                    debug("first_radius in meters: " + ServerSettingHandler.first_radius(getActivity()));
                    float distance_to_selected_point = my_location_global.distanceTo(centerLocation);
                    String sSelected_Point_Distance = "";
                    // Both branches format the distance the same way. Kilometers are shown with
                    // two decimals above 1000 m, meters are shown as whole numbers, and any unit
                    // setting without "k" is treated as miles. For example, 2500 m becomes "2.50
                    // km" or "1.55 mi".
                    if (Service.isNewAPIAvailable(getActivity())) {
                        if (UserProfileHandler.user_distance_metric(getActivity()).toLowerCase().contains("k")) {
                            if (distance_to_selected_point > 1000) {
                                sSelected_Point_Distance = String.format(Locale.US, "%.2f %s", (distance_to_selected_point / 1000), getResources().getString(R.string.kilometers));
                            } else {
                                sSelected_Point_Distance = String.format(Locale.US, "%.0f %s", (float) distance_to_selected_point, getResources().getString(R.string.meters));
                            }
                        } else {
                            sSelected_Point_Distance = String.format(Locale.US, "%.2f %s", (distance_to_selected_point / 1000 * 0.621371f), getResources().getString(R.string.miles));
                        }
                    } else {
                        if (UserProfileHandler.user_distance_metric(getActivity()).toLowerCase().contains("k")) {
                            if (distance_to_selected_point > 1000) {
                                sSelected_Point_Distance = String.format(Locale.US, "%.2f %s", (distance_to_selected_point / 1000), getResources().getString(R.string.kilometers));
                            } else {
                                sSelected_Point_Distance = String.format(Locale.US, "%.0f %s", (float) distance_to_selected_point, getResources().getString(R.string.meters));
                            }
                        } else {
                            sSelected_Point_Distance = String.format(Locale.US, "%.2f %s", (distance_to_selected_point / 1000 * 0.621371f), getResources().getString(R.string.miles));
                        }
                    }

                    // The return value of this call is discarded.
                    ServerSettingHandler.call_max_distance(getActivity());
                    int allowablepassengerdistance = ServerSettingHandler.allow_passenger_distance(getActivity());
                    System.out.println("Allow distance" + allowablepassengerdistance);

                    // A distance equal to the maximum is also rejected.
                    if (distance_to_selected_point >= ServerSettingHandler.call_max_distance(getActivity())) {
                        //selected point is beyond the maximum call distance, so don't call
                        debug("distance is more than 10km");
                        String call_distance_text = "";
                        if (UserProfileHandler.user_distance_metric(getActivity()).toLowerCase().contains("k")) {
                            call_distance_text = String.format(Locale.US, "%d %s", ServerSettingHandler.call_max_distance(getActivity()), getResources().getString(R.string.kilometers));
                        } else {
                            // The miles text is a fixed 6.21371, which is 10 km in miles. It does
                            // not follow call_max_distance, unlike the kilometer text above.
                            call_distance_text = String.format(Locale.US, "%.2f %s", 6.21371f, getResources().getString(R.string.miles));
                        }
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.custom_alert_standard, null);
                        dialogBuilder.setView(dialogView);
                        TextView title_txt = (TextView) dialogView.findViewById(R.id.title);
                        title_txt.setText(getResources().getString(R.string.alert));
                        TextView dialog_txt = (TextView) dialogView.findViewById(R.id.msg);
                        dialog_txt.setText(String.format(Locale.US, getResources().getString(R.string.not_more_ten_km), call_distance_text));
                        dialog_txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                        final Button negativeButton = (Button) dialogView.findViewById(R.id.cancelTaxiNegativeButton);
                        final Button positiveButton = (Button) dialogView.findViewById(R.id.cancelTaxiPositiveButton);
                        final AlertDialog alertDialog = dialogBuilder.create();
                        positiveButton.setText(getActivity().getResources().getText(R.string.ok));
                        negativeButton.setText(getActivity().getResources().getString(R.string.Cancel));
                        negativeButton.setVisibility(View.GONE);

                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View e) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();

                    } else if (distance_to_selected_point > allowablepassengerdistance) {
                        //farther than the allowed passenger distance from the selected point, ask for confirmation
                        debug("distance over 150m");
                        ask_about_distance(sSelected_Point_Distance, mapContainerPickupAddressLocationSearchView.getAddress());
                    } else {
                        take_snapshot_and_show_call_taxi();
                    }
                }
            } else {//my location global is null

                LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = false;
                boolean network_enabled = false;
                try {
                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // With both providers off, the call goes ahead without a location. If a provider
                // is enabled, the user is asked about GPS instead, because a fix should become
                // available.
                if (!gps_enabled && !network_enabled) {
                    take_snapshot_and_show_call_taxi();
                } else {
                    ask_about_gps();
                }

                debug("fair enought distance less than 200m");
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.cant_place_calls_no_google_maps_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fades the bottom panel and the floating menu in or out together. Both are made visible
     * before a fade-in and hidden with GONE only after a fade-out ends, so GONE is never set while
     * they are still fading.
     */
    public void toggleBottomView(final boolean on) {
        AnimatorSet set = new AnimatorSet();
        Animator[] animators = new Animator[0];
        // A fade-in starts from the current alpha to avoid a jump, while a fade-out always starts
        // from 1.
        float from = on ? mapViewBottomView.getAlpha() : 1f;
        float to = on ? 1f : 0f;
        animators = ArrayUtils.add(animators, ObjectAnimator.ofFloat(mapViewBottomView, "alpha", from, to));
        animators = ArrayUtils.add(animators, ObjectAnimator.ofFloat(mapContainerFloatingMenu, "alpha", from, to));
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (on) {
                    mapViewBottomView.setVisibility(View.VISIBLE);
                    mapContainerFloatingMenu.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!on) {
                    mapViewBottomView.setVisibility(View.GONE);
                    mapContainerFloatingMenu.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.playTogether(animators);
        set.start();
    }

    /**
     * Sets the lock state, notifies listeners through a local broadcast, and schedules the
     * opposite state after 5 minutes (300,000 ms). As a result the lock keeps flipping every 5
     * minutes until the timer is cancelled.
     */
    private void toggleMapLock(boolean toLock) {
        this.mapManuallyLocked = toLock;

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("gr.iqtaxi.client.SETTINGS_UPDATED_ACTION"));

        // The previous timer is cancelled first, so only one pending toggle ever exists.
        if (mapTimer != null) {
            mapTimer.cancel();
            mapTimer.purge();
        }

        if (!toLock) {
            mapTimer = new Timer();
            mapTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on a background thread, and map and view calls need the UI
                    // thread. If the fragment has been detached, getActivity may be null here.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toggleMapLock(true);
                        }
                    });
                }
            }, 5 * 60 * 1000);

            map_2.setMyLocationEnabled(false);
        } else {

            mapTimer = new Timer();
            mapTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toggleMapLock(false);
                        }
                    });
                }
            }, 5 * 60 * 1000);

            map_2.setMyLocationEnabled(true);
            // gps_delay is set whenever locking centers the camera on the user.
            gps_delay = true;

            LatLng location = map_2.getMyLocation();
            // The last known location from the fix takes priority over the map's own location.
            if (my_location_global != null) location = new LatLng(my_location_global.getLatitude(), my_location_global.getLongitude());
            map_2.animateCamera(location);
        }
    }
}
