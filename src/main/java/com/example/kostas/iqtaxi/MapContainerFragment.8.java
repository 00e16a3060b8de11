package com.example.kostas.iqtaxi;

import PelteVex.Handlers.CallsHandler;
import PelteVex.Handlers.DriversHandler;
import PelteVex.Models.Calls.CallStatusInfo;
import PelteVex.Models.Calls.CallStatusInfoRequest;
import PelteVex.Models.Calls.CallStatusInfoResult;
import PelteVex.Models.Drivers.DriverInCallRequest;
import PelteVex.Models.Drivers.DriverInCallResult;
import PelteVex.Models.Drivers.DriverInfoResult;
import PelteVex.Service;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import definitions.CallDataHandler;
import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import interfaces.GetCallDetailsIF;
import java.util.ArrayList;
import java.util.Locale;
import map.MapWrapperMapFragment;

import misc.BaseServiceHandler;
import misc.JsonParamsToString;
import objects.CallResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import views.Slider;

/**
 * Hosts the map while a taxi call is pending. It polls the server for the call's result and, once
 * a driver is assigned, moves on to the "taxis coming" state. Otherwise it shows a "no cars found"
 * dialog or a connection-error dialog. The static fields are shared by every instance, so another
 * fragment holding the same list sees any change made here.
 */
public class MapContainerFragment extends Fragment implements GetCallDetailsIF,
        MapWrapperMapFragment.OnMapReadyListener, Slider.OnItemChangedListener, CompoundButton.OnCheckedChangeListener {
    public static ArrayList<CallResult> call_results_array;
    public static ProgressDialog loader;
    public static RequestQueue queue_request;
    static SharedPreferences shared_preferences;
    public static Boolean distanceFlag = false;
    String c_url;
    String call_id;
    long call_result_millisecs;
    String cancel_driver_id;
    String d_url;
    Boolean finished_get_call_results;
    ArrayList<CallResult> generic;
    Handler handlerStop;
    Loader load_async;
    ResultsToSelectDriver results_async;
    Runnable runnableCode;
    int store_call_id;
    String taxiNo;
    String lic_no;
    String model;
    int call_ID;
    int driverID;
    String driver_fname;
    String driver_lname;
    String driver_phone;
    String driver_image_url;
    String car_image_url;
    Boolean completed;

    /**
     * Polls the status of the current call once. Some outcomes schedule another poll. Each new
     * poll starts from a network callback, not directly from the caller, so the call stack does
     * not grow. finished_get_call_results is false while a request is in flight and is set true
     * once a poll settles without a further automatic request.
     */
    public void get_call_results(final String taxi_num_temp) {
        finished_get_call_results = false;
        JsonObjectRequest obj_request;
        String dest = "";
        try {
            final JSONObject call_data = CallDataHandler.call_taxi_data(getActivity());
            // The destination is optional for the poll. If the call data cannot be read, dest
            // stays empty and is still sent, encoded, in the legacy request.
            if (call_data.getString("destination") != null) {
                dest = call_data.getString("destination");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String clientcallid = shared_preferences.getString("clientcallid", "");
        // Two transports exist. The typed API takes a numeric call id; the legacy branch builds a
        // GET query by hand. Both branches must reach the same end states: change_to_taxis_coming,
        // did_not_find_car or did_not_find_car2.
        if (Service.isNewAPIAvailable(getActivity())) {
            CallStatusInfoRequest req = new CallStatusInfoRequest();
            int[] callIds = new int[1];
            // A nonzero store_call_id takes precedence over call_id. call_id must parse as an int
            // here, or parseInt throws before any request is sent.
            if (store_call_id != 0) {
                callIds[0] = store_call_id;
            } else {
                callIds[0] = Integer.parseInt(call_id);
            }
            req.callIds = callIds;
            CallsHandler.sharedInstance(getActivity()).getInfo(req, new BaseServiceHandler.OnResultReadyListener<CallStatusInfoResult.CallStatusInfo_Response>() {
                @Override
                public void onResultReady(CallStatusInfoResult.CallStatusInfo_Response result, int statusCode, int error) {
                    hide_problem_connection();
                    // Only one call id is requested, so only the first status entry is read.
                    CallStatusInfo[] responses = result.getCallsInfo();
                    CallStatusInfo response = responses[0];
                    int statusId = response.getCallStatus().getId();
                    switch (statusId) {
                        // Statuses 0 and 1 mean the call is still pending. The method polls again
                        // at once, with no delay between requests.
                        case 0:
                            get_call_results(taxi_num_temp);
                            break;
                        case 1:
                            get_call_results(taxi_num_temp);
                            break;
                        // Status 10 means a driver has been assigned.
                        case 10:
                            call_results_array.clear();
                            CallStatusInfo[] RESULTS_ARRAY = responses;
                            System.out.println("RESULTS ARRAY" + responses);
                            if (RESULTS_ARRAY.length == 1) {
                                // Runs exactly once, for the single entry.
                                for (int i = 0; i < 1; i++) {
                                    taxiNo = responses[i].getTaxiNo();
                                    call_ID = responses[i].getCallID();
                                    driverID = responses[i].getDriverId();

                                    // The driver details and the driver's phone arrive through two
                                    // independent callbacks, in no fixed order. Each callback
                                    // clears the list and adds one fresh entry. The list therefore
                                    // ends up holding a single entry built from whatever fields
                                    // have arrived so far, and it is complete only after both
                                    // callbacks have run.
                                    DriversHandler.sharedInstance(getActivity()).info(driverID, new BaseServiceHandler.OnResultReadyListener<DriverInfoResult.DriverInfo_Response>() {
                                        @Override
                                        public void onResultReady(DriverInfoResult.DriverInfo_Response result, int statusCode, int flags) {
                                            Log.d("MapContainerFragment", "asd");
                                            lic_no = result.getLicNo();
                                            model = result.getDriver().getTaxiModel();
                                            driver_fname = result.getDriver().getFirstname();
                                            driver_lname = result.getDriver().getLastname();
                                            driver_image_url = result.getDriver().getDriverImageUrl();
                                            car_image_url = result.getDriver().getTaxiImageUrl();

                                            call_results_array.clear();

                                            // Status 10 is stored in the entry, where the legacy
                                            // path stores 1. The status passed here is what tells
                                            // the two paths' results apart.
                                            CallResult taxi_object3 = new CallResult(taxiNo, lic_no, model, "", 10, String.valueOf(call_ID), driver_image_url, car_image_url, driver_fname, driver_lname, driver_phone, String.valueOf(driverID));
                                            call_results_array.add(taxi_object3);
                                        }
                                    });
                                    int[] driverIDs = new int[]{driverID};
                                    int[] callIDs = new int[]{call_ID};
                                    DriverInCallRequest driverInCallRequest = new DriverInCallRequest();
                                    driverInCallRequest.setDriverIds(driverIDs);
                                    driverInCallRequest.setCallIds(callIDs);

                                    DriversHandler.sharedInstance(getActivity()).getDriverInCallInfo(driverInCallRequest, new BaseServiceHandler.OnResultReadyListener<DriverInCallResult.DriverInCall_Response>() {
                                        @Override
                                        public void onResultReady(DriverInCallResult.DriverInCall_Response result, int statusCode, int flags) {
                                            // Only the first location is read, matching the single
                                            // driver and call id sent in the request.
                                            driver_phone = result.getLocations()[0].getPhoneNumber();
                                            call_results_array.clear();
                                            CallResult taxi_object3 = new CallResult(taxiNo, lic_no, model, "", 10, String.valueOf(call_ID), driver_image_url, car_image_url, driver_fname, driver_lname, driver_phone, String.valueOf(driverID));
                                            call_results_array.add(taxi_object3);
                                        }
                                    });
                                    cancel_driver_id = String.valueOf(driverID);

                                    // Added straight away, so the size check below sees one entry
                                    // even before either callback returns. Until then, the driver
                                    // fields keep the values left by earlier polls, or null.
                                    CallResult taxi_object2 = new CallResult(taxiNo, lic_no, model, "", 10, String.valueOf(call_ID), driver_image_url, car_image_url, driver_fname, driver_lname, driver_phone, String.valueOf(driverID));
                                    call_results_array.add(taxi_object2);
                                }
                            }
                            // Stops the other background loaders and the scheduled runnable before
                            // switching state, so none of them keeps acting on this call
                            // afterwards.
                            if (load_async != null) {
                                load_async.cancel(true);
                            }
                            if (results_async != null) {
                                results_async.cancel(true);
                            }
                            if (handlerStop != null) {
                                handlerStop.removeCallbacks(runnableCode);
                            }
                            // A non-empty generic list replaces the results entirely. From this
                            // point the field refers to that same list object; it is not a copy.
                            if (generic != null && generic.size() != 0) {
                                call_results_array = generic;

                            }
                            if (call_results_array.size() > 0) {
                                debug("Procceed to the nex step, called from call_res_valid==valid and taxis > 0");
                                change_to_taxis_coming(d_url, c_url);
                            } else {
                                debug("Make the same call again, called from call_res_valid==valid and zero taxis");
                                finished_get_call_results = true;
                            }
                            break;
                        case 40:
                            debug("No taxis in array,get_call_results Again");
                            get_call_results(taxi_num_temp);
                            break;

                        default:
                            debug("Null results array");
                            did_not_find_car(true);
                            break;
                    }
                }

                // A transport failure stops polling. finished_get_call_results is set true first,
                // so the error dialog is always shown.
                @Override
                public boolean onFailure(String errorCode, String description, int statusCode) {
                    System.out.println("GET RES ERROR " + description);
                    show_problem_connection();
                    finished_get_call_results = true;
                    did_not_find_car2(finished_get_call_results);
                    return super.onFailure(errorCode, description, statusCode);
                }
            });
        } else {


            // Legacy query: the keys and their values are sent as they are. The token, destination
            // and client call id are URI-encoded before being added.
            JSONObject json_object = new JSONObject();
            try {
                json_object.put("tp", "cr_json");
                if (store_call_id != 0) {
                    json_object.put("cids", store_call_id);
                } else {
                    json_object.put("cids", call_id);
                }
                json_object.put("calltype", "call");
                json_object.put("token", Uri.encode(UserProfileHandler.token(getActivity())));
                json_object.put("dn", Uri.encode(dest));
                json_object.put("txN", taxi_num_temp);
                json_object.put("clientcallid", Uri.encode(clientcallid));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (json_object.toString() != null) {
                // The converter joins pairs with '&'. Replacing the first '&' with '?' starts the
                // query string, for example "&tp=cr_json&cids=7" becomes "?tp=cr_json&cids=7".
                String param = JsonParamsToString.convertToString(json_object).replaceFirst("&", "?");
                String fullurl = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity()));
                final String URL1 = fullurl + param;
                // Spaces left unencoded, for instance in taxi_num_temp, are escaped before the
                // request is queued.
                fullurl = URL1.replace(" ", "%20");
                obj_request = new JsonObjectRequest(Request.Method.GET, fullurl, null, new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        // If "response" is missing or not an int, res stays -1 and falls through
                        // to the default branch. That branch then tries to parse "Results".
                        Integer res = -1;
                        System.out.println("Response of Call_Results2:");
                        System.out.println(response);
                        hide_problem_connection();

                        if (response != null) {

                            if (response.has("response")) {
                                try {
                                    res = response.getInt("response");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                switch (res) {
                                    // 0 ends polling with no dialog.
                                    case 0:
                                        debug("Stop");
                                        finished_get_call_results = true;
                                        break;
                                    // 2 asks for another poll. It goes through
                                    // get_call_results_again, which checks the completed flag
                                    // first.
                                    case 2:
                                        debug("get_call_results Again");
                                        finished_get_call_results = true;
                                        get_call_results_again(taxi_num_temp);
                                        break;

                                    default:
                                        // proceed with data
                                        debug("Get Taxi Array");
                                        JSONArray RESULTS_ARRAY = null;
                                        try {
                                            RESULTS_ARRAY = response.getJSONArray("Results");
                                            if (RESULTS_ARRAY != null) {
                                                if (RESULTS_ARRAY.length() != 0) {
                                                    debug("Find Taxis,so procceed with data (ShowConfirmation) ");
                                                    call_results_array.clear();
                                                    Boolean call_res_valid = true;
                                                    System.out.println("RESULTS ARRAY" + RESULTS_ARRAY);
                                                    // One bad entry invalidates the whole batch. A
                                                    // call_res of 30 or 40, or an empty taxi number,
                                                    // clears the list and stops the loop, so partial
                                                    // results are never kept.
                                                    for (int i = 0; i < RESULTS_ARRAY.length(); i++) {
                                                        RESULTS_ARRAY.getJSONObject(i).getInt("call_res");
                                                        if ((RESULTS_ARRAY.getJSONObject(i).getInt("call_res") == 30) || (RESULTS_ARRAY.getJSONObject(i).getInt("call_res") == 40)) {
                                                            call_res_valid = false;
                                                            debug("call_res (call_res) not valid");
                                                            call_results_array.clear();
                                                            break;
                                                        }
                                                        if (RESULTS_ARRAY.getJSONObject(i).getString("taxi").isEmpty()) {
                                                            debug("cr_json empty taxi");
                                                            call_res_valid = false;
                                                            debug("call_res (taxi) not valid");
                                                            call_results_array.clear();
                                                            break;

                                                        } else {
                                                            debug("cr_json not empty taxi");

                                                            String taxino = RESULTS_ARRAY.getJSONObject(i).getString("taxi");
                                                            String lic_no = RESULTS_ARRAY.getJSONObject(i).getString("lic_no");
                                                            String model = RESULTS_ARRAY.getJSONObject(i).getString("model");
                                                            String callid = RESULTS_ARRAY.getJSONObject(i).getString("call_ID");
                                                            String driver_id = RESULTS_ARRAY.getJSONObject(i).getString("driverid");
                                                            String driver_phone = "";
                                                            String driver_image_url = "";
                                                            String driver_fname = "";
                                                            String driver_lname = "";
                                                            // When both keys are present, DriverImage overrides
                                                            // ImageURL.
                                                            if (RESULTS_ARRAY.getJSONObject(i).has("ImageURL")) {
                                                                driver_image_url = RESULTS_ARRAY.getJSONObject(i).getString("ImageURL");
                                                            }
                                                            if (RESULTS_ARRAY.getJSONObject(i).has("DriverImage")) {
                                                                driver_image_url = RESULTS_ARRAY.getJSONObject(i).getString("DriverImage");
                                                            }

                                                            // Driver image paths are relative to the web server.
                                                            // They are prefixed only when non-empty, so a
                                                            // missing image stays "".
                                                            if (driver_image_url.length() > 0) {
                                                                driver_image_url = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), driver_image_url);
                                                            }
                                                            // The car image path is derived from the taxi
                                                            // number. For example, taxi "123" gives
                                                            // "<server>Images/Taxi_123.jpg".
                                                            String car_image_url = String.format(Locale.US, "%sImages/Taxi_%s.jpg", ServerSettingHandler.web_server_url(getActivity()), taxino);
                                                            // With several entries, the last driver processed
                                                            // becomes the one used for cancellation.
                                                            cancel_driver_id = driver_id;

                                                            System.out.println("DR_URL IS " + driver_image_url);
                                                            System.out.println("car_image_url " + car_image_url);
                                                            driver_fname = RESULTS_ARRAY.getJSONObject(i).getString("FName");
                                                            driver_lname = RESULTS_ARRAY.getJSONObject(i).getString("LName");
                                                            driver_phone = RESULTS_ARRAY.getJSONObject(i).getString("phone");

                                                            CallResult taxi_object = new CallResult(taxino, lic_no, model, "", 1, callid, driver_image_url, car_image_url, driver_fname, driver_lname, driver_phone, driver_id);

                                                            call_results_array.add(taxi_object);

                                                        }
                                                    }


                                                    if (load_async != null) {
                                                        load_async.cancel(true);
                                                    }
                                                    if (results_async != null) {
                                                        results_async.cancel(true);
                                                    }
                                                    if (handlerStop != null) {
                                                        handlerStop.removeCallbacks(runnableCode);
                                                    }
                                                    // A non-empty generic list overrides both the parsed
                                                    // results and an invalid batch.
                                                    if (generic != null && generic.size() != 0) {
                                                        call_results_array = generic;

                                                        call_res_valid = true;
                                                    }
                                                    System.out.println("CALL RES VALID IS" + call_res_valid);
                                                    System.out.println("call_results_array" + call_results_array);
                                                    // An invalid batch ends polling and shows "no cars
                                                    // found". did_not_find_car does this only while the
                                                    // list is empty, which holds here because the list
                                                    // was cleared.
                                                    if (!call_res_valid) {
                                                        debug("Stop Everything, called from call_res_valid!=valid");
                                                        finished_get_call_results = true;
                                                        hide_problem_connection();
                                                        System.out.println("COMPLETED VALUE IS");
                                                        System.out.println(completed);
                                                        did_not_find_car(true);
                                                        return;
                                                    }
                                                    if (call_results_array.size() > 0) {
                                                        debug("Procceed to the nex step, called from call_res_valid==valid and taxis > 0");

                                                        change_to_taxis_coming(d_url, c_url);
                                                    } else {
                                                        debug("Make the same call again, called from call_res_valid==valid and zero taxis");
                                                        // The batch was valid but produced no entries, so
                                                        // polling continues through get_call_results_again.
                                                        finished_get_call_results = true;
                                                        get_call_results_again(taxi_num_temp);
                                                    }

                                                } else {
                                                    debug("No taxis in array,get_call_results Again");
                                                    // An empty Results array polls again directly,
                                                    // skipping the completed check.
                                                    get_call_results(taxi_num_temp);
                                                }
                                            } else {
                                                debug("Null results array");
                                                // Unlike the other branches, this passes the current
                                                // completed flag. A dialog appears only when that
                                                // flag is true.
                                                did_not_find_car(completed);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A malformed entry discards all results and shows a
                                            // toast. No new poll is scheduled here.
                                            call_results_array.clear();
                                            Toast.makeText(getActivity(), getResources().getText(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                        }

                                        break;
                                }
                            }

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("GET RES ERROR " + error);
                        show_problem_connection();
                        finished_get_call_results = true;
                        did_not_find_car2(finished_get_call_results);
                    }
                });
                queue_request.add(obj_request);
            }

        }
    }

    /**
     * Shows the blocking "no cars found" dialog. This happens only when completed is true and no
     * results are held; otherwise nothing happens. It resets this.completed and distanceFlag to
     * false and dismisses the shared loader.
     */
    public void did_not_find_car(final Boolean completed) {
        System.out.println("DID NOT FIND 2");

        if (completed) {
            if (call_results_array.size() == 0) {
                this.completed = false;
                loader.dismiss();
                AlertDialog.Builder builder;
                AlertDialog alertDialog;
                builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialoglayout = inflater.inflate(R.layout.custom_alert_standard, null);
                builder.setView(dialoglayout);
                TextView title = (TextView) dialoglayout.findViewById(R.id.title);
                title.setText(getResources().getString(R.string.no_cars_found));
                TextView msg = (TextView) dialoglayout.findViewById(R.id.msg);
                msg.setText(getActivity().getString(R.string.no_cars_found_msg));
                Button cancelTaxiPositiveButton = (Button) dialoglayout.findViewById(R.id.cancelTaxiPositiveButton);
                Button cancelTaxiNegativeButton = (Button) dialoglayout.findViewById(R.id.cancelTaxiNegativeButton);
                cancelTaxiPositiveButton.setText(getActivity().getString(R.string.ok));
                distanceFlag = false;
                // Persists the flag so the call dialog is not shown again after the fragment is
                // recreated.
                CallDataHandler.saveShowCallDialog(getActivity(), distanceFlag);

                alertDialog = builder.create();
                cancelTaxiNegativeButton.setVisibility(View.GONE);
                cancelTaxiPositiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the call as ended with no driver, then returns the screen to its
                        // idle mode.
                        alertDialog.dismiss();
                        save_empty_killed_call();
                        restore_to_default_mode();


                    }
                });

                // Not cancelable, so OK is the only way out and the clean-up above always runs.
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        }

    }

    /**
     * Shows a server or connection error and closes the activity when the user confirms. It posts
     * to the UI thread because it is reached from network callbacks.
     */
    public void did_not_find_car2(final Boolean completed) {
        System.out.println("DID NOT FIND 3");
        if (completed) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.alert))
                            .setMessage(getString(R.string.server_or_connection_error))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            }).setCancelable(false).create().show();
                }
            });
        }
    }




    /**
     * Re-polls while completed is false. Once completed is true, polling stops and the "no cars
     * found" path runs instead. completed is unboxed here, so it must be set before this is
     * reached.
     */
    public void get_call_results_again(String taxi_num_temp) {
        long currentTimeMillis = System.currentTimeMillis();
        System.out.println("Diff1: " + currentTimeMillis);
        System.out.println("Diff2: " + call_result_millisecs);

        if (!completed) {
            // The elapsed seconds since call_result_millisecs are only logged. For example, 95000
            // ms later gives 95. The value does not affect whether polling continues.
            long difference = (currentTimeMillis - call_result_millisecs) / 1000;
            System.out.println("Difference: " + difference);
            get_call_results(taxi_num_temp);
        } else if (completed) {
            hide_problem_connection();
            completed = true;
            did_not_find_car(completed);
        }
    }

}
