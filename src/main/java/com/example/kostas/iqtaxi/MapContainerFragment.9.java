package com.example.kostas.iqtaxi;

import PelteVex.Handlers.DriversHandler;
import PelteVex.Models.Drivers.ActiveCallStatus;
import PelteVex.Models.Drivers.DriverInCallRequest;
import PelteVex.Models.Drivers.DriverInCallResult;
import PelteVex.Models.Drivers.DriverLocationInfo;
import PelteVex.Service;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.LatLng;

import definitions.CallDataHandler;
import definitions.CallUnexpectedKilled;
import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import interfaces.GetCallDetailsIF;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import map.MapWrapper;
import map.MapWrapperMapFragment;

import misc.BaseServiceHandler;
import misc.JsonParamsToString;
import misc.PolylineTools;
import objects.CallResult;
import objects.RouteInfo;
import objects.Taxi;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import views.Slider;

/**
 * Map screen shown while a call is active. It polls nearby taxis on a timer, animates taxi markers
 * once a second and fetches positions of the taxis coming to the pick-up.
 */
public class MapContainerFragment extends Fragment implements GetCallDetailsIF,
        MapWrapperMapFragment.OnMapReadyListener,
        Slider.OnItemChangedListener,
        CompoundButton.OnCheckedChangeListener {
    public static ArrayList<CallResult> call_results_array;
    public static RequestQueue queue_request;
    static SharedPreferences shared_preferences;
    public static Boolean distanceFlag = false;
    Boolean active_taxi_handler;
    Boolean changed;
    ArrayList<Taxi> coming_taxi_array_list_new;
    Boolean finished_get_taxi_positions;
    Boolean finished_showing_taxis;
    ArrayList<CallResult> generic;
    Handler get_near_by_handler;
    Integer getting_taxi_positions_counter;
    MapWrapper map_2;
    ArrayList<Taxi> taxi_array_list;
    int time_to_delay_get_taxis;
    Boolean notify_checked;
    Boolean first_notify;
    String taxiNo;
    Handler handler_taxis_animator;
    Location lastLocation;
    public Boolean comingTaxiFlag;
    List<Address> current_address_results;
    String comingTaxiPoly;
    RouteInfo routeInfo;

    /**
     * Starts two repeating loops on the fragment's handlers. Each call to this method posts
     * another pair of loops, so calling it twice doubles the polling and the animation rate.
     */
    public void get_near_by_interval() {
        debug("entered1");
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        notify_checked = shared_preferences.getBoolean("notify_check", true);
        changed = shared_preferences.getBoolean("notify_change", true);
        first_notify = shared_preferences.getBoolean("first_notify", true);

        time_to_delay_get_taxis = getResources().getInteger(R.integer.refresh_nearby_taxis);
        // This overrides the resource value, so the first nearby poll always runs after 1000 ms.
        // Later polls use the resource interval.
        time_to_delay_get_taxis = 1000;
        if (active_taxi_handler) {
            debug("entered2");
            get_near_by_handler.postDelayed(new Runnable() {
                long time = 0;

                @Override
                public void run() {
                    // Re-reads the flag on every tick. Setting "get_taxis_flag" to false stops the
                    // loop, because the runnable is then not posted again. Nothing here restarts
                    // it.
                    active_taxi_handler = shared_preferences.getBoolean("get_taxis_flag", true);
                    debug("entered3");
                    if (active_taxi_handler) {
                        Log.i("entered4", "ok");
                        // The counter adds 5000 per tick regardless of the real interval, so it is
                        // only a rough log figure.
                        Log.i("Gettingneary ", String.valueOf(time += 5000));
                        if (finished_showing_taxis) {
                            debug("entered5");
                            finished_showing_taxis = false;
                        }

                        get_nearby_taxis();

                        get_near_by_handler.postDelayed(this, getResources().getInteger(R.integer.refresh_nearby_taxis));
                    }
                }
            }, time_to_delay_get_taxis);
        }
        // The animation loop has no stop condition and reposts itself every 1000 ms for as long as
        // the handler runs.
        handler_taxis_animator.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Locks taxi_array_list so markers can be advanced while other code replaces or
                // edits the list under the same lock.
                synchronized (taxi_array_list) {
                    for (Taxi taxi : taxi_array_list) {
                        taxi.moveToNextPoint();
                    }
                }
                handler_taxis_animator.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * Requests the live positions of the taxis assigned to this call and redraws them. With the
     * new API it uses DriversHandler, otherwise it sends a "gp_json" GET through Volley.
     * finished_get_taxi_positions is cleared here and set to true only on the failure and
     * empty-result paths.
     */
    public void get_coming_taxis() {

        finished_get_taxi_positions = false;
        int array_size = 0;
        if (generic != null)
            array_size = generic.size();
        String taxi_no = "", taxi_call_id = "", drv_id = "";

        // Builds comma-separated lists with no trailing comma. For two results with taxi numbers
        // 12 and 34 this gives "12,34". An empty call_results_array leaves all three strings
        // empty.
        for (int i = 0; i < call_results_array.size(); i++) {
            taxi_no = taxi_no + call_results_array.get(i).getTaxi_no();
            if (i < call_results_array.size() - 1) {
                taxi_no = taxi_no + ",";
            }
            taxi_call_id = taxi_call_id + call_results_array.get(i).getTaxi_call_id();
            if (i < call_results_array.size() - 1) {
                taxi_call_id = taxi_call_id + ",";
            }
            drv_id = drv_id + call_results_array.get(i).getDriver_id();
            if (i < call_results_array.size() - 1) {
                drv_id = drv_id + ",";
            }
        }

        // Sent as "dcc" on the legacy path, so the server sees a growing request count. This
        // throws if the counter was never initialised.
        getting_taxi_positions_counter++;


        String pick_up_long = "";
        try {
            // getString throws JSONException when the key is missing rather than returning null.
            // The catch then leaves the coordinate as an empty string.
            if (CallDataHandler.call_taxi_data(getActivity()).getString("pick_up_long") != null) {
                pick_up_long = CallDataHandler.call_taxi_data(getActivity()).getString("pick_up_long");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String pick_up_lat = "";
        try {
            if (CallDataHandler.call_taxi_data(getActivity()).getString("pick_up_lat") != null) {
                pick_up_lat = CallDataHandler.call_taxi_data(getActivity()).getString("pick_up_lat");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        final String client_callid = shared_preferences.getString("clientcallid", "");

        if (Service.isNewAPIAvailable(getActivity())) {

            int[] drvIds = new int[1];
            int[] callIds = new int[1];

            // parseInt accepts only a single number. With more than one call result the joined
            // "12,34" throws NumberFormatException, and an empty list throws as well. This path
            // therefore assumes exactly one result.
            drvIds[0] = Integer.parseInt(drv_id);
            callIds[0] = Integer.parseInt(taxi_call_id);

            DriverInCallRequest driverInCallRequest = new DriverInCallRequest();
            driverInCallRequest.setDriverIds(drvIds);
            driverInCallRequest.setCallIds(callIds);

            DriversHandler.sharedInstance(getActivity()).getDriverInCallInfo(driverInCallRequest, new BaseServiceHandler.OnResultReadyListener<DriverInCallResult.DriverInCall_Response>() {
                @Override
                public void onResultReady(DriverInCallResult.DriverInCall_Response result, int asyncTaskId, int successIndication) {

                    hide_problem_connection();

                    DriverLocationInfo[] locationInfoArray = result.getLocations();
                    coming_taxi_array_list_new.clear();
                    // The same index i is used to read result.getCalls(), so the calls array must
                    // be at least as long as the locations array.
                    if (locationInfoArray.length > 0) {

                        for (int i = 0; i < locationInfoArray.length; i++) {
                            DriverLocationInfo driverLocationInfo = locationInfoArray[i];
                            String taxi_no = String.valueOf(driverLocationInfo.getTaxiNo());
                            // Coordinates arrive as degrees times 10^6 and are truncated to int.
                            // They are divided back below, for example 37983810 becomes 37.983810.
                            Integer lat = (int) driverLocationInfo.getLat();
                            Integer lng = (int) driverLocationInfo.getLng();
                            Integer orient = driverLocationInfo.getHeading();
                            String date = driverLocationInfo.getDate();
                            Integer callStatus = result.getCalls()[i].getDriverStatus().getId();
                            Integer driverId = result.getCalls()[i].getDriverId();
                            String phoneNumber = driverLocationInfo.getPhoneNumber();
                            String encoddedPoline = driverLocationInfo.getPolyline();
                            ArrayList<LatLng> polyline = PolylineTools.Decode(encoddedPoline);
                            Long linuxtime = driverLocationInfo.getTimeStamp();
                            LatLng position = null;
                            double lat1_2 = lat;
                            double lng1_2 = lng;
                            lat1_2 = lat1_2 / Math.pow(10, 6);
                            lng1_2 = lng1_2 / Math.pow(10, 6);
                            position = new LatLng(lat1_2, lng1_2);
                            // The call status is passed for both status arguments here, while the
                            // legacy path passes a separate taxiStatus.
                            Taxi taxi = new Taxi(String.valueOf(taxi_no), lat, lng, orient, date, null, null, null, linuxtime,
                                    true, encoddedPoline, polyline, position, null, callStatus, callStatus, phoneNumber);
                            coming_taxi_array_list_new.add(taxi);
                        }
                        showComingTaxisOnMap(coming_taxi_array_list_new, true);
                        checkForMessages();
                    } else {
                        finished_get_taxi_positions = true;
                        debug("Can not locate vehycle.");
                        Toast.makeText(getActivity(), getResources().getString(R.string.can_not_locate_vehycle), Toast.LENGTH_SHORT).show();
                    }

                    for (ActiveCallStatus activeCallStatus : result.getCalls()) {
                        // Status ids 30 and 40 end the call on this path. The map is cleared, the
                        // killed-call record is emptied and the default mode is restored for every
                        // matching call.
                        if (activeCallStatus.getCallStatus().getId() == 30 || activeCallStatus.getCallStatus().getId() == 40) {

                            map_2.clear();

                            // The dialog appears only when a killed call id was stored. "Yes" then
                            // switches to waiting-taxi mode.
                            if (!CallUnexpectedKilled.killed_call_id(getActivity()).equals("")) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getResources().getString(R.string.call_canceled))
                                        .setMessage(getResources().getString(R.string.call_canceled_by_driver))
                                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                debug("Clicked NO");
                                            }
                                        }).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        debug("Clicked YES");
                                        change_to_waiting_taxi_mode();
                                    }
                                }).setCancelable(false)
                                        .create().show();
                            }
                            save_empty_killed_call();
                            restore_to_default_mode();
                        }
                    }
                }

                @Override
                public boolean onFailure(String error, String tag, int asyncTaskId) {
                    show_problem_connection();
                    finished_get_taxi_positions = true;
                    // Defers to the base handler for its return value, after marking the fetch as
                    // finished so the caller can try again.
                    return super.onFailure(error, tag, asyncTaskId);
                }
            });
        } else {

            JSONObject json_request = new JSONObject();
            try {
                json_request.put("tp", "gp_json");
                json_request.put("calltype", "call");
                json_request.put("taxi", taxi_no);
                json_request.put("posx", pick_up_long);
                json_request.put("posy", pick_up_lat);
                json_request.put("dcc", String.valueOf(getting_taxi_positions_counter));
                json_request.put("token", Uri.encode(UserProfileHandler.token(getActivity())));
                json_request.put("CallID", taxi_call_id);
                Log.i("CA CA2", taxi_call_id);
                // drvIDs is filled with the call ids, not with drv_id.
                json_request.put("drvIDs", taxi_call_id);
                json_request.put("clientcallid", Uri.encode(client_callid));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            System.out.println("params size " + json_request.length());
            String params_form = "";
            if (json_request.toString() != null) {
                String temp_str = JsonParamsToString.convertToString(json_request);
                // The converter output starts with "&"; the first one becomes "?" so the string
                // can be appended straight to the base URL.
                params_form = temp_str.replaceFirst("&", "?");
            }

            String form_url = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity()));
            form_url = form_url + params_form;

            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, form_url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    hide_problem_connection();
                    Boolean resultOK = false;
                    Boolean callStatusOK = false;
                    boolean add_to_map = false;

                    try {

                        // A taxi list is read only when both "result" and "callStatus" contain
                        // "OK". If result is OK but callStatus is not, the call is treated as
                        // cancelled.
                        if (response.has("result"))
                            resultOK = response.getString("result").contains("OK");
                        if (resultOK && response.has("callStatus"))
                            callStatusOK = response.getString("callStatus").contains("OK");

                        System.out.println("RESULT BOOL IS" + resultOK);
                        System.out.println("CALL_STATUS_BOOL" + callStatusOK);

                        if (resultOK && callStatusOK) {
                            coming_taxi_array_list_new.clear();
                            JSONArray taxis = response.getJSONArray("taxis");

                            System.out.println("COMING....");
                            System.out.println(taxis);
                            LatLng position = null;

                            if (taxis.length() > 0) {
                                for (int i = 0; i < taxis.length(); i++) {
                                    JSONObject taxi_object = taxis.getJSONObject(i);
                                    String taxi_no = taxi_object.getString("taxino");
                                    Integer lat = taxi_object.getInt("lat");
                                    Integer lng = taxi_object.getInt("lng");
                                    Integer orient = taxi_object.getInt("orient");
                                    String date = taxi_object.getString("date");
                                    Integer call_status = taxi_object.getInt("callStatus");
                                    Integer taxi_status = taxi_object.getInt("taxiStatus");

                                    // the driver's phone number is not always available
                                    String phone_number;
                                    if (taxi_object.has("PhoneNumber")) {
                                        debug("Contains PhoneNumber");
                                        phone_number = taxi_object.getString("PhoneNumber");
                                    } else {
                                        debug("Contains does not contain PhoneNumber");
                                        phone_number = "";
                                    }
                                    String poly = null;
                                    ArrayList<LatLng> polyline = null;
                                    if (taxi_object.has("poly")) {
                                        poly = taxi_object.getString("poly");
                                        polyline = PolylineTools.Decode(poly);
                                        debug("poly: " + poly);
                                    }
                                    Long linux_timeStamp = null;
                                    if (taxi_object.has("linuxTime"))
                                        linux_timeStamp = taxi_object.getLong("linuxTime");
                                    Boolean valid = false;
                                    // Without "valid", or when it is false, the position is left
                                    // null and the taxi carries no LatLng.
                                    if (taxi_object.has("valid"))
                                        valid = taxi_object.getBoolean("valid");
                                    if (valid) {
                                        double lat1 = 0.0, lng1 = 0.0;
                                        lat1 = lat;
                                        lng1 = lng;
                                        lat1 = lat1 / Math.pow(10, 6);
                                        lng1 = lng1 / Math.pow(10, 6);
                                        position = new LatLng(lat1, lng1);
                                    } else {
                                        position = null;
                                    }
                                    Taxi taxi = new Taxi(taxi_no, lat, lng, orient, date, null, null, null, linux_timeStamp,
                                            valid, poly, polyline, position, null, call_status, taxi_status, phone_number);
                                    coming_taxi_array_list_new.add(taxi);
                                    try {
                                        // Runs for every taxi but always compares against the
                                        // first taxi's poly. The distance is recalculated only
                                        // when that polyline changes and distanceFlag is off. A
                                        // null comingTaxiPoly, lastLocation or routeInfo throws
                                        // here, and the catch below then skips the update.
                                        if (!distanceFlag && !comingTaxiPoly.equals(coming_taxi_array_list_new.get(0).getPoly())) {
                                            comingTaxiPoly = coming_taxi_array_list_new.get(0).getPoly();
                                            add_to_map = true;

                                            // length of the new route along its polyline
                                            ArrayList<LatLng> route = coming_taxi_array_list_new.get(0).getPolyline();
                                            int poly_distance = 0;
                                            // Sums the segment lengths in metres. A route with
                                            // fewer than two points gives 0, and a null route
                                            // throws into the catch.
                                            for (int j = 0; j < route.size() - 1; j++) {
                                                Location from = new Location("");
                                                from.setLatitude(route.get(j).latitude);
                                                from.setLongitude(route.get(j).longitude);
                                                Location to = new Location("");
                                                to.setLatitude(route.get(j + 1).latitude);
                                                to.setLongitude(route.get(j + 1).longitude);
                                                poly_distance += from.distanceTo(to);
                                            }

                                            Location taxi_location = new Location("");
                                            taxi_location.setLatitude(taxi.getLat() / 1E06);
                                            taxi_location.setLongitude(taxi.getLng() / 1E06);
                                            int moved = (int) lastLocation.distanceTo(taxi_location);
                                            int remaining;
                                            // Subtracts whichever is larger, the straight-line
                                            // distance from the last recorded position or the
                                            // polyline length, from the stored route distance.
                                            if (moved > poly_distance) {
                                                remaining = routeInfo.getDistance_value() - moved;
                                            } else {
                                                remaining = routeInfo.getDistance_value() - poly_distance;
                                            }

                                            Location pick_up = new Location("");
                                            pick_up.setLatitude(current_address_results.get(0).getLatitude());
                                            pick_up.setLongitude(current_address_results.get(0).getLongitude());
                                            int direct = (int) pick_up.distanceTo(taxi_location);
                                            // Keeps the stored distance at least the straight-line
                                            // distance from the taxi to the pick-up. For example,
                                            // with remaining = 800 and direct = 1200, it stores
                                            // 1200.
                                            if (direct > remaining) {
                                                routeInfo.setDistance_value(direct);
                                            } else {
                                                routeInfo.setDistance_value(remaining);
                                            }

                                            // Moves the reference point to the taxi, so the next
                                            // run measures from here.
                                            lastLocation.setLatitude(taxi.getLat() / 1E06);
                                            lastLocation.setLongitude(taxi.getLng() / 1E06);
                                            routeInfo.setDistance(calcDistance(routeInfo.getDistance_value()));
                                        }
                                    } catch (Exception e1) {
                                        Log.w("IQTAXI", "driverPosInterval error  " + e1.getMessage());
                                    }
                                    // While distanceFlag is set, the distance comes from
                                    // get_distance using the latest taxi instead. comingTaxiFlag
                                    // is raised to mark this.
                                    if (distanceFlag) {
                                        lastLocation.setLatitude(lat / 1E06);
                                        lastLocation.setLongitude(lng / 1E06);
                                        get_distance(lat / 1E06, lng / 1E06,
                                                current_address_results.get(0).getLatitude(),
                                                current_address_results.get(0).getLongitude());
                                        comingTaxiFlag = true;
                                    }
                                }

                                // Markers are redrawn every time, but the route is added to the
                                // map only if a new polyline was seen above.
                                showComingTaxisOnMap(coming_taxi_array_list_new, add_to_map);

                                checkForMessages();
                            } else {

                                finished_get_taxi_positions = true;
                                debug("Can not locate vehycle.");
                                Toast.makeText(getActivity(), getResources().getString(R.string.can_not_locate_vehycle), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            debug("Either Result or callStatus not OK");
                            // A result that is not OK shows a notice only. In both failure cases
                            // the killed-call record is then emptied and the default mode is
                            // restored.
                            if (!(resultOK)) {
                                map_2.clear();
                                new android.app.AlertDialog.Builder(getActivity())
                                        .setTitle(getResources().getString(R.string.notice))
                                        .setMessage(getResources().getText(R.string.can_not_locate_vehycle))
                                        .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).setCancelable(false)
                                        .create().show();

                            } else {
                                map_2.clear();
                                if (!CallUnexpectedKilled.killed_call_id(getActivity()).equals("")) {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(getResources().getString(R.string.call_canceled))
                                            .setMessage(getResources().getString(R.string.call_canceled_by_driver))
                                            .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    debug("Clicked NO");
                                                }
                                            }).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            debug("Clicked YES");

                                            change_to_waiting_taxi_mode();
                                        }
                                    }).setCancelable(false)
                                            .create().show();
                                }
                            }
                            save_empty_killed_call();
                            restore_to_default_mode();
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        debug("Json parsing error for gp_json");
                        show_problem_connection();
                        finished_get_taxi_positions = true;
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    debug("Error of positions of coming: " + error);
                    show_problem_connection();
                    finished_get_taxi_positions = true;

                }
            });

            queue_request.add(jsonObjRequest);
        }
    }
}
