package com.example.kostas.iqtaxi;
import PelteVex.Handlers.VehiclesHandler;
import PelteVex.Models.Drivers.DriverLocationInfo;
import PelteVex.Models.Vehicles.AreaDesc;
import PelteVex.Models.Vehicles.NearByRequest;
import PelteVex.Models.Vehicles.NearByResult;
import PelteVex.Models.Vehicles.VehicleType;
import PelteVex.Service;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.widget.CompoundButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.LatLng;
import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import interfaces.GetCallDetailsIF;
import java.util.ArrayList;
import java.util.Locale;

import map.CameraPositionWrapper;
import map.MapWrapper;
import map.MapWrapperMapFragment;
import map.PolygonOptionsWrapper;
import map.PolygonWrapper;

import misc.BaseServiceHandler;
import misc.LangTools;
import misc.PolylineTools;
import misc.VehtypeMask;

import objects.AreaType;
import objects.CarType;
import objects.DriverType;
import objects.Taxi;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import views.Slider;

public class MapContainerFragment extends Fragment implements
        GetCallDetailsIF, MapWrapperMapFragment.OnMapReadyListener, Slider.OnItemChangedListener, CompoundButton.OnCheckedChangeListener {

    public static RequestQueue queue_request;
    private static String selected_car_type;
    static SharedPreferences shared_preferences;
    Integer last_id;
    String last_name;
    ArrayList<Taxi> taxi_array_list_new, taxi_array_list;
    String taxi_no;
    long _latest_nearby_epoch;
    float last_lat;
    float last_lng;
    Boolean changed;
    int occupied_taxis_counter;
    Boolean finished_showing_taxis;
    private Integer nearest_est_time;
    MapWrapper map_2;
    PolygonWrapper nearby_polygon;
    boolean moved_map;
    Boolean notify_checked;
    Boolean first_notify;
    private boolean MapLockManuallySet;
    private boolean mapManuallyLocked;
    Boolean get_vehtypes;

    public void get_nearby_taxis() {

        if (map_2 != null) {
            // The notification prompt is shown at most once. The stored flag is flipped before the
            // prompt opens.
            first_notify = shared_preferences.getBoolean("first_notify", true);
            // changed and notify_checked are Boolean objects, and unboxing throws if either is
            // null.
            if ((changed && notify_checked) && (first_notify)) {
                shared_preferences.edit().putBoolean("first_notify", false).apply();
                allow_notifications();
            }
            String lang_to_send = LangTools.getLangToSend(getActivity());
            // Both flags are reset before the request is sent, and every reply path sets
            // finished_showing_taxis back to true.
            finished_showing_taxis = false;
            occupied_taxis_counter = 0;
            showCallOutLoaderGettingTaxiPositions();
            // Cancelling by the shared tag drops any older nearby request still queued, so a slow
            // earlier reply cannot repaint the map after this newer one. The same tag is set on
            // the Volley request before it is queued.
            queue_request.cancelAll("get_near_by_taxis");

            CameraPositionWrapper camera_position = map_2.getCameraPosition();
            LatLng latLng_center;
            // fall back to the last known position while the camera has no target yet
            if (camera_position.getTarget().latitude == 0 && camera_position.getTarget().longitude == 0) {
                latLng_center = new LatLng(last_lat, last_lng);
            } else {
                latLng_center = camera_position.getTarget();
            }
            double center_lat = latLng_center.latitude;
            double center_long = latLng_center.longitude;
            // The legacy endpoint takes coordinates as integer microdegrees. For example,
            // 37.983810 becomes 37983810. The cast truncates toward zero and does not round.
            int center_lat_int = (int)(center_lat * Math.pow(10, 6));
            int center_long_int = (int)(center_long * Math.pow(10, 6));

            debug("center_lat: " + center_lat + " center_long: " + center_long);
            debug("center_lat_int: " + center_lat_int + " center_long_int: " + center_long_int);

            String selectedCarType = selected_car_type;
            // An empty selection is sent as vehicle type -1. For the new API, Integer.parseInt
            // requires a numeric string here.
            if (selectedCarType.equals("")) {
                selectedCarType = String.valueOf(-1);
            }
            debug("Requested VehType: " + selectedCarType);

            if (Service.isNewAPIAvailable(getActivity())) {
                NearByRequest request_data = new NearByRequest();
                request_data.setLng(center_long);
                request_data.setLat(center_lat);
                request_data.setVehType(Integer.parseInt(selectedCarType));
                request_data.setLang(lang_to_send);
                // Vehicle types are always requested from the new API, but they are parsed only
                // when get_vehtypes is set.
                request_data.setReturnVehTypes(true);

                VehiclesHandler.sharedInstance(getActivity()).nearBy(request_data, new BaseServiceHandler.OnResultReadyListener<NearByResult.NearBy_Response>() {
                    @Override
                    public void onResultReady(NearByResult.NearBy_Response data, int status, int status_extension) {
                        // The new list is emptied before parsing, so it only ever holds taxis from
                        // this reply.
                        taxi_array_list_new.clear();
                        // getView() is null once the fragment's view is gone. The busy flags are
                        // still reset in that case so later requests are not blocked.
                        if (getView() != null) {
                            // MAX_VALUE acts as the "no free taxi found" sentinel for the minimum
                            // search below.
                            nearest_est_time = Integer.MAX_VALUE;

                            final ArrayList<CarType> car_type_array_list = new ArrayList<>();
                            final ArrayList<AreaType> area_type_array_list = new ArrayList<>();
                            final ArrayList<DriverType> driver_type_array_list = new ArrayList<>();

                            // The new API reply is read for vehicle types only when get_vehtypes
                            // is set and at least one type is returned. The area loop sits inside
                            // this check, so areas are ignored when the type count is 0.
                            if (get_vehtypes) {
                                if (data.getVehicleTypes().getVehTypesCount() != 0) {
                                    double min_x = data.getVehicleTypes().getMinLng();
                                    double min_y = data.getVehicleTypes().getMinLat();
                                    double max_x = data.getVehicleTypes().getMaxLng();
                                    double max_y = data.getVehicleTypes().getMaxLat();
                                    // The old box is detached before a new one is added, so
                                    // repeated refreshes do not stack outlines.
                                    if (nearby_polygon != null) {
                                        nearby_polygon.getPoints().clear();
                                        nearby_polygon.remove();
                                    }
                                    nearby_polygon = map_2.addPolygon(new PolygonOptionsWrapper()
                                            .addPoints(new LatLng(max_y, min_x), new LatLng(max_y, max_x), new LatLng(min_y, max_x), new LatLng(min_y, min_x), new LatLng(max_y, min_x))
                                            .strokeColor(Color.argb(60, 255, 0, 1)));
                                    // The bounding box is kept hidden. It is drawn only so that
                                    // later code can reference its points.
                                    nearby_polygon.setVisible(false);

                                    // parse areas
                                    for (int i = 0; i < data.getVehicleTypes().getAreasCount(); i++) {

                                        AreaDesc area_dict = data.getVehicleTypes().getAreas()[i];
                                        debug("area_dict: " + area_dict);
                                        Integer id = area_dict.getId();
                                        String name = area_dict.getName();
                                        String polyline_areas = area_dict.getArea();

                                        // The preferences end up holding the last area listed in
                                        // the reply.
                                        last_id = id;
                                        last_name = name;
                                        shared_preferences.edit().putInt("last_id", last_id).apply();
                                        shared_preferences.edit().putString("last_name", last_name).apply();

                                        AreaType area_type = new AreaType(id, name, polyline_areas, null);
                                        area_type_array_list.add(area_type);
                                    }

                                    // parse vehicles
                                    for (int i = 0; i < data.getVehicleTypes().getVehTypesCount(); i++) {
                                        VehicleType vel = data.getVehicleTypes().getVehicleTypes()[i];
                                        Integer type = vel.getId();
                                        String desc = vel.getDesc();
                                        String vehicle_image_url = vel.getImageUrl();
                                        int[] aAllow = vel.getAreasAllow();
                                        int[] aReject = vel.getAreasReject();
                                        ArrayList<Integer> areas_allow = new ArrayList<>();
                                        for (int a : aAllow) {
                                            areas_allow.add(a);
                                        }
                                        ArrayList<Integer> areas_deny = new ArrayList<>();
                                        for (int a : aReject) {
                                            areas_deny.add(a);
                                        }
                                        CarType car_type = new CarType(type, desc, vehicle_image_url, areas_allow, areas_deny);
                                        car_type_array_list.add(car_type);
                                    }
                                }
                            }

                            // Taxis are parsed only when both the HTTP status and the status
                            // extension report success. Any other combination clears the markers
                            // already drawn.
                            if (status == 200 && status_extension == 0) {
                                for (int i = 0; i < data.getLocations().length; i++) {

                                    DriverLocationInfo driver_location_info = data.getLocations()[i];

                                    taxi_no = String.valueOf(driver_location_info.getTaxiNo());
                                    // Location values are cast to int here and divided by 10^6
                                    // below, which treats them as microdegrees, the same unit the
                                    // legacy JSON uses.
                                    int lat_int = (int) driver_location_info.getLat();
                                    int lng_int = (int) driver_location_info.getLng();
                                    String time = String.valueOf(driver_location_info.getDate());
                                    Integer orient = driver_location_info.getHeading();
                                    Integer vehicle_status = VehtypeMask.parseState(driver_location_info.getVehicleStatus());
                                    String veh_type = String.valueOf(driver_location_info.getVehType());
                                    int taxi_est_time = driver_location_info.getEta();

                                    Long linuxTime = driver_location_info.getTimeStamp();

                                    boolean valid = false;
                                    if (driver_location_info.isValid()) {
                                        valid = true;
                                        debug("valid: true");
                                    }
                                    LatLng taxi_location = null;
                                    if (valid) {
                                        double lat_double = lat_int;
                                        double lng_double = lng_int;
                                        lat_double = lat_double / (Math.pow(10.0, 6.0));
                                        lng_double = lng_double / (Math.pow(10.0, 6.0));
                                        taxi_location = new LatLng(lat_double, lng_double);
                                    }
                                    String polyline = null;
                                    ArrayList<LatLng> polyline_list = null;
                                    if (null != driver_location_info.getPolyline()) {
                                        polyline = driver_location_info.getPolyline();
                                        polyline_list = PolylineTools.Decode(polyline);
                                    }
                                    debug("poly: " + polyline);

                                    // Only vehicles whose parsed state is 0 count toward the
                                    // nearest estimate. nearest_est_time stays at
                                    // Integer.MAX_VALUE when no such vehicle is in the reply.
                                    if (vehicle_status.equals(0)) {
                                        if (taxi_est_time < nearest_est_time) {
                                            nearest_est_time = taxi_est_time;
                                        }
                                    }

                                    Taxi taxi = new Taxi(taxi_no, lat_int, lng_int, orient, time, vehicle_status, veh_type, taxi_est_time, linuxTime, valid, polyline, polyline_list, taxi_location, null, null, null, null);

                                    taxi_array_list_new.add(taxi);
                                }

                                showTaxisOnMap(taxi_array_list_new, car_type_array_list, area_type_array_list, driver_type_array_list);

                            } else {
                                // Markers are removed while holding the list's lock because the
                                // same list is iterated under this lock elsewhere. The clear that
                                // follows runs outside the lock.
                                synchronized(taxi_array_list) {
                                    for (Taxi taxi : taxi_array_list) {
                                        taxi.remove();
                                    }
                                }
                                taxi_array_list.clear();
                                finished_showing_taxis = true;
                                moved_map = false;
                                hideCallOutLoaderGettingTaxiPositions();
                                // The empty new list is still passed on, so the car, area and
                                // driver types parsed above reach the map even when there are no
                                // taxis.
                                showTaxisOnMap(taxi_array_list_new, car_type_array_list, area_type_array_list, driver_type_array_list);
                            }

                        } else {
                            debug("Fragment not attached");
                            finished_showing_taxis = true;
                            moved_map = false;
                            hideCallOutLoaderGettingTaxiPositions();
                        }
                        // The connection warning is cleared after any successful callback,
                        // including one with no taxis.
                        hide_problem_connection();
                    }

                    @Override
                    public boolean onFailure(String method, final String error, int reserved) {
                        debug("Error Response: " + error);
                        show_problem_connection();
                        // Failure resets the same flags as the empty-result path, so the loader
                        // never stays visible.
                        finished_showing_taxis = true;
                        moved_map = false;
                        hideCallOutLoaderGettingTaxiPositions();

                        // The return value is delegated to the base handler, which decides what
                        // the boolean means.
                        return super.onFailure(method, error, reserved);
                    }
                });
            }
            else {
                String complete_url = String.format(Locale.US, "%s%s",
                        ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity()));
                Log.i("VEH Selected car is ", selectedCarType);
                // Parameters are concatenated without URL encoding, so the token and language must
                // not contain reserved characters. get_vehtypes is sent as "true" or "false", and
                // the list is capped at 30 taxis.
                String url = complete_url +
                        "?calltype=call" +
                        "&tp=near_json" +
                        "&token=" + UserProfileHandler.token(getActivity()) +
                        "&posX=" + center_long_int +
                        "&posY=" + center_lat_int +
                        "&" + "vehType" + "=" + selectedCarType +
                        "&" + "get_vehtypes" + "=" + get_vehtypes +
                        "&" + "lang" + "=" + lang_to_send +
                        "&topCount=30";

                // Only the base URL is logged, which keeps the token out of the log.
                Log.i("Nearby taxis url: ", complete_url);

                JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Response of nearbyjson:", String.valueOf(response));
                        taxi_array_list_new.clear();
                        try {
                            // The server's map-movement flag is applied only while the user has
                            // not set the lock by hand. toggleMapLock runs only when the derived
                            // value differs from the current lock state, so repeated replies do
                            // not toggle it back and forth.
                            if (!MapLockManuallySet && response.has("AllowMapMovement")) {
                                boolean allow = (response.getInt("AllowMapMovement") == 0);
                                if (mapManuallyLocked != allow) {
                                    toggleMapLock(allow);
                                }
                            }

                            if (getView() != null) {
                                nearest_est_time = Integer.MAX_VALUE;
                                final ArrayList<CarType> car_type_array_list = new ArrayList<>();
                                final ArrayList<DriverType> driver_type_array_list = new ArrayList<>();
                                final ArrayList<AreaType> area_type_array_list = new ArrayList<>();
                                // Type metadata is parsed only when it was requested through
                                // get_vehtypes and the reply actually carries carTypes. Otherwise
                                // the three type lists stay empty.
                                if (get_vehtypes && response.has("carTypes")) {
                                    JSONObject jsonobject_car_types = response.getJSONObject("carTypes");
                                    // "areas" and "cartypes" are required once carTypes is
                                    // present. If either is missing, getJSONArray throws, and the
                                    // catch block below shows the connection problem.
                                    JSONArray jsonarray_areas = jsonobject_car_types.getJSONArray("areas");
                                    JSONArray jsonarray_car_types = jsonobject_car_types.getJSONArray("cartypes");
                                    JSONArray jsonarray_driver_types = null;
                                    if (response.has("drvTypes")) {
                                        jsonarray_driver_types = response.getJSONArray("drvTypes");
                                    }
                                    int min_x = jsonobject_car_types.getInt("min_lng");
                                    int min_y = jsonobject_car_types.getInt("min_lat");
                                    // Bounds arrive in microdegrees and are scaled to degrees. For
                                    // example, min_lat 37900000 becomes 37.9.
                                    double min_double_x = min_x / Math.pow(10.0, 6.0);
                                    double min_double_y = min_y / Math.pow(10.0, 6.0);
                                    int max_x = jsonobject_car_types.getInt("max_lng");
                                    int max_y = jsonobject_car_types.getInt("max_lat");
                                    double max_double_x = max_x / Math.pow(10.0, 6.0);
                                    double max_double_y = max_y / Math.pow(10.0, 6.0);

                                    // Any previous box is taken off the map first, so at most one
                                    // nearby polygon exists at a time.
                                    if (nearby_polygon != null) {
                                        nearby_polygon.getPoints().clear();
                                        nearby_polygon.remove();
                                    }
                                    // The five points trace the bounding box corner by corner and
                                    // repeat the first corner to close the ring: top-left,
                                    // top-right, bottom-right, bottom-left, then top-left again.
                                    nearby_polygon = map_2.addPolygon(new PolygonOptionsWrapper()
                                            .addPoints(new LatLng(max_double_y, min_double_x), new LatLng(max_double_y, max_double_x), new LatLng(min_double_y, max_double_x), new LatLng(min_double_y, min_double_x), new LatLng(max_double_y, min_double_x))
                                            .strokeColor(Color.argb(60, 255, 0, 1)));
                                    nearby_polygon.setVisible(false);

                                    //parse out areas
                                    for (int i = 0; i < jsonarray_areas.length(); i++) {
                                        JSONObject area_dict = jsonarray_areas.getJSONObject(i);
                                        debug("area_dict: " + area_dict);
                                        Integer id = area_dict.getInt("id");
                                        String name = area_dict.getString("name");
                                        String polyline_areas = area_dict.getString("poly");

                                        // Each area overwrites the stored last_id and last_name,
                                        // so after the loop the preferences hold the last area in
                                        // the reply. With no areas, the previous values remain.
                                        last_id = id;
                                        last_name = name;
                                        shared_preferences.edit().putInt("last_id", last_id).apply();
                                        shared_preferences.edit().putString("last_name", last_name).apply();
                                        AreaType area_type = new AreaType(id, name, polyline_areas, null);
                                        area_type_array_list.add(area_type);
                                    }

                                    for (int i = 0; i < jsonarray_car_types.length(); i++) {
                                        JSONObject car_type_dict = jsonarray_car_types.getJSONObject(i);
                                        Integer type = car_type_dict.getInt("vehType");
                                        String desc = car_type_dict.getString("name");
                                        String vehicle_image_url = car_type_dict.getString("picker_image");
                                        JSONArray jsonarray_areas_allowed = car_type_dict.getJSONArray("areas_allow");
                                        JSONArray jsonarray_areas_forbidden = car_type_dict.getJSONArray("areas_reject");
                                        ArrayList<Integer> areas_allow = new ArrayList<>();
                                        for (int ii = 0; ii < jsonarray_areas_allowed.length(); ii++) {
                                            areas_allow.add(jsonarray_areas_allowed.getInt(ii));
                                        }
                                        ArrayList<Integer> areas_deny = new ArrayList<>();
                                        for (int ii = 0; ii < jsonarray_areas_forbidden.length(); ii++) {
                                            areas_deny.add(jsonarray_areas_forbidden.getInt(ii));
                                        }
                                        CarType car_type = new CarType(type, desc, vehicle_image_url, areas_allow, areas_deny);
                                        car_type_array_list.add(car_type);
                                    }
                                    if (null != jsonarray_driver_types) {
                                        for (int i = 0; i < jsonarray_driver_types.length(); i++) {
                                            JSONObject driver_dict = jsonarray_driver_types.getJSONObject(i);
                                            DriverType driver_type;
                                            driver_type = new DriverType();
                                            driver_type.setDrv_id(driver_dict.getInt("drv_id"));
                                            driver_type.setName(driver_dict.getString("name"));
                                            driver_type.setImage_url(driver_dict.getString("image_url"));
                                            driver_type_array_list.add(driver_type);
                                        }
                                    }
                                }

                                if (response.has("Result")) {

                                    String result_string = response.getString("Result");

                                    // This is a substring test, so any Result text containing "OK"
                                    // is treated as success.
                                    if (result_string.contains("OK")) {

                                        JSONArray jsonarray_taxis = response.getJSONArray("taxis");

                                        for (int i = 0; i < jsonarray_taxis.length(); i++) {
                                            JSONObject taxi = jsonarray_taxis.getJSONObject(i);
                                            taxi_no = taxi.getString("taxino");
                                            Integer lat_int = taxi.getInt("lat");
                                            Integer lng_int = taxi.getInt("lng");
                                            String time = taxi.getString("date");
                                            Integer orient = taxi.getInt("orient");
                                            Integer vehicle_status = VehtypeMask.parseState(taxi.getInt("mask"));
                                            String veh_type = taxi.getString("vehType");
                                            // estTime is delivered as a string. A non-numeric
                                            // value throws NumberFormatException, which the
                                            // JSONException handler does not catch.
                                            Integer taxi_est_time = Integer.parseInt(taxi.getString("estTime"));
                                            Log.i("taxi_est_time", "taxi_est_time: " + taxi_est_time);
                                            Long linuxTime = null;
                                            if (taxi.has("linuxTime")) {
                                                linuxTime = taxi.getLong("linuxTime");
                                                // The latest nearby epoch is set to the last taxi in
                                                // the list that carries linuxTime, not to the
                                                // largest value.
                                                _latest_nearby_epoch = linuxTime;

                                                debug("linuxTime: " + linuxTime);
                                            }
                                            boolean valid = false;
                                            // A taxi without a "valid" key is treated as invalid
                                            // and gets no LatLng position.
                                            if (taxi.has("valid")) {
                                                valid = taxi.getBoolean("valid");
                                                debug("valid: " + valid);
                                            }
                                            LatLng taxi_location = null;
                                            if (valid) {
                                                double lat_double = lat_int;
                                                double lng_double = lng_int;
                                                lat_double = lat_double / (Math.pow(10.0, 6.0));
                                                lng_double = lng_double / (Math.pow(10.0, 6.0));
                                                taxi_location = new LatLng(lat_double, lng_double);
                                            }
                                            String polyline = null;
                                            ArrayList<LatLng> polyline_list = null;
                                            // The route is decoded only when "poly" is present.
                                            // Otherwise both the raw and decoded polyline stay
                                            // null in the Taxi.
                                            if ((taxi.has("poly"))) {
                                                polyline = taxi.getString("poly");
                                                polyline_list = PolylineTools.Decode(polyline);
                                            }
                                            debug("poly: " + polyline);

                                            if (vehicle_status.equals(0)) {
                                                if (taxi_est_time < nearest_est_time) {
                                                    nearest_est_time = taxi_est_time;
                                                }
                                            }

                                            Taxi taxi_item = new Taxi(taxi_no, lat_int, lng_int, orient, time, vehicle_status, veh_type, taxi_est_time, linuxTime, valid, polyline, polyline_list, taxi_location, null, null, null, null);
                                            taxi_array_list_new.add(taxi_item);
                                        }
                                        showTaxisOnMap(taxi_array_list_new, car_type_array_list, area_type_array_list, driver_type_array_list);
                                    } else {
                                        synchronized(taxi_array_list) {
                                            for (Taxi taxi : taxi_array_list) {
                                                taxi.remove();
                                            }
                                        }
                                        taxi_array_list.clear();

                                        finished_showing_taxis = true;
                                        moved_map = false;
                                        hideCallOutLoaderGettingTaxiPositions();
                                        showTaxisOnMap(taxi_array_list_new, car_type_array_list, area_type_array_list, driver_type_array_list);
                                    }
                                } else {
                                    // With no Result key at all, existing markers are cleared in
                                    // the same way as a non-OK result.
                                    synchronized(taxi_array_list) {
                                        for (Taxi taxi : taxi_array_list) {
                                            taxi.remove();
                                        }
                                    }
                                    taxi_array_list.clear();
                                    finished_showing_taxis = true;
                                    moved_map = false;
                                    hideCallOutLoaderGettingTaxiPositions();
                                    showTaxisOnMap(taxi_array_list_new, car_type_array_list, area_type_array_list, driver_type_array_list);
                                }
                            } else {
                                debug("Fragment not attached");
                                finished_showing_taxis = true;
                                moved_map = false;
                                hideCallOutLoaderGettingTaxiPositions();
                            }
                            hide_problem_connection();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            debug("Json parsing error for near_json");
                            show_problem_connection();
                            finished_showing_taxis = true;
                            moved_map = false;
                            hideCallOutLoaderGettingTaxiPositions();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        debug("Error Response: " + error);
                        show_problem_connection();
                        finished_showing_taxis = true;
                        // moved_map is cleared on every terminal path so the next map move can
                        // trigger a fresh request.
                        moved_map = false;
                        hideCallOutLoaderGettingTaxiPositions();
                    }
                }
                );
                postRequest.setTag("get_near_by_taxis");
                queue_request.add(postRequest);
            }
        }
    }

}
