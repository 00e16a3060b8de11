package com.example.kostas.iqtaxi;

import PelteVex.Handlers.CallsHandler;
import PelteVex.Models.Calls.RegisterCallInfo;
import PelteVex.Models.Calls.RegisterCallResult;
import PelteVex.Models.Payments.ClientPaymentInfoResult;
import PelteVex.Service;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.kostas.iqtaxi.Payments.PaymentsWebView;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.model.LatLng;

import definitions.CallDataHandler;
import definitions.CallUnexpectedKilled;
import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import interfaces.GetCallDetailsIF;
import java.util.ArrayList;
import java.util.Locale;
import map.MapWrapper;
import map.MapWrapperMapFragment;

import misc.BaseServiceHandler;
import objects.CallResult;
import objects.Taxi;
import org.json.JSONException;
import org.json.JSONObject;

import views.LocationSearchView;
import views.Slider;

/**
 * Map screen that moves through the call flow: idle map, sending a call, waiting for results,
 * taxis on their way, and trip completed with payment. Several views and flags are static, so they
 * are shared by every instance and outlive a single fragment.
 */
public class MapContainerFragment extends Fragment implements
        GetCallDetailsIF,
        MapWrapperMapFragment.OnMapReadyListener,
        Slider.OnItemChangedListener,
        CompoundButton.OnCheckedChangeListener {

    // loaders and handlers
    public static ProgressDialog loader;
    Loader load_async;
    Handler handlerStop;
    Runnable runnableCode;
    ResultsToSelectDriver results_async;
    Integer getting_taxi_positions_counter;


    MapWrapper map_2;
    ListView call_results_list;
    String estimated_cost;

    // modes (states)
    private Mode mode;
    private int lastMode;

    // Content views
    View rootView;
    private View driverInfoView;
    ImageView iq_marker;

    public static ConstraintLayout payInfo;
    public static TextView total_amount_txt;
    public static ProgressBar payment_loader;
    Button complete_call_finish;
    public static Button complete_call_pay_app;
    public static LinearLayout payOptions = null;
    LinearLayout bottom_coming_view;
    LinearLayout call_results_container;
    public static boolean completeCallFlag = true;

    ProgressBar coming_taxis_progressBar;
    LinearLayout completed_linear_top;

    Button call_results_cancel;
    TextView call_results_pickup_address;

    // arraylists
    ArrayList<Taxi> coming_taxi_array_list;
    ArrayList<String> coming_taxis_arrivated;
    public static ArrayList<CallResult> call_results_array;
    ArrayList<CallResult> generic;
    int store_call_id;
    long call_result_millisecs;
    String call_id;

    // boolean flags
    public static Boolean distanceFlag = false;
    Boolean finished_get_taxi_positions;
    Boolean finished_showing_taxis;
    Boolean active_taxi_handler;
    Boolean active_taxi_positions_handler;

    // shared prefs
    static SharedPreferences shared_preferences;
    static String store_taxi_num = "";

    ImageView bottom_bar_menu;
    //Payment
    public static FloatingActionButton payment_fb;

    private ClientPaymentInfoResult.ClientPaymentInfo lastPaymentResponse;
    private boolean lastPaymentCompleted;

    Location my_location_global;
    private LocationSearchView mapContainerDestinationLocationSearchView;

    // modes enum
    private enum Mode {
        NORMAL,
        EDIT_FAVORITES,
        WAITING_TAXI,
        CALLING_TAXI,
        COMING_TAXIS,
    }

    /**
     * Switches to the view of taxis on their way. It needs at least one entry in
     * call_results_array, or in generic when that is set. With none, the call is cleared and the
     * screen returns to the normal mode.
     */
    public void change_to_taxis_coming(String driverImagePath, String carImagePath) {
        mode = Mode.COMING_TAXIS;
        toggleBottomView(false);
        loader.dismiss();
        coming_taxis_progressBar.setVisibility(View.VISIBLE);
        bottom_bar_menu.setVisibility(View.INVISIBLE);
        removeSearchFields();
        // change layout to list
        call_results_container.setVisibility(View.VISIBLE);
        if (call_results_container.getVisibility() == View.VISIBLE) {
            String driverPhotoUrl = "";
            String carPhotoUrl = "";
            // A null path leaves the photo URL empty. An empty path falls back to the first
            // result's image, and a non-empty path is taken relative to the web server URL.
            if (driverImagePath != null) {
                if (driverImagePath.length() != 0) {
                    driverPhotoUrl = ServerSettingHandler.web_server_url(getActivity()) + driverImagePath;
                } else if (call_results_array.size() > 0) {
                    driverPhotoUrl = call_results_array.get(0).getDriver_image_url();
                }
            }
            if (carImagePath != null) {
                if (carImagePath.length() != 0) {
                    carPhotoUrl = ServerSettingHandler.web_server_url(getActivity()) + carImagePath;
                } else if (call_results_array.size() > 0) {
                    carPhotoUrl = call_results_array.get(0).getCar_image_url();
                }
            }
            initDriverInfoView(driverPhotoUrl, carPhotoUrl);
        }

        call_results_cancel.setVisibility(View.VISIBLE);

        // Pickup coordinates are stored as integers scaled by 1E6. For example, 37983810 becomes
        // 37.98381 degrees.
        LatLng myLatLng = new LatLng((float) CallDataHandler.pick_up_lat_int(getActivity()) / 1E6, (float) CallDataHandler.pick_up_long_int(getActivity()) / 1E6);
        UserProfileHandler.save_lastLocation(getActivity(), myLatLng);

        call_results_pickup_address.setText(String.format(Locale.US, "%s: %s %s",
                getActivity().getResources().getString(R.string.pickup_word),
                CallDataHandler.pick_up_address(getActivity()),
                CallDataHandler.pick_up_city(getActivity())));
        // lock the drawer
        NavigationDrawerFragment.lock_unlock(1);
        // set active_taxi_positions_handler to true
        active_taxi_positions_handler = true;
        // Persisted so the taxi position polling knows it is active even outside this instance.
        shared_preferences.edit().putBoolean("get_taxi_positions_flag", true).apply();
        // generic, when set, replaces the result list before the empty check below.
        if (generic != null)
            call_results_array = generic;

        // Resets the poll counter and marks the previous fetch finished before starting the
        // immediate fetch and the repeating one.
        if (call_results_array.size() > 0) {
            map_2.clear();
            finished_get_taxi_positions = true;
            System.out.println("CH1 CH1");
            getting_taxi_positions_counter = 0; // reset the counter
            get_coming_taxis();
            get_coming_taxis_interval();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_available_taxis), Toast.LENGTH_SHORT).show();
            save_empty_killed_call();
            restore_to_default_mode();
        }
    }


    /**
     * Resumes a call after the app was killed. It shows the sending loader and asks for call
     * results again, using the taxi numbers saved with the call data.
     */
    public void resume_killed_call_mode() {
        mode = Mode.CALLING_TAXI;
        loader.setTitle(getResources().getString(R.string.sending_request));
        loader.setMessage(getResources().getString(R.string.wait_while_loading2));
        loader.show();
        toggleBottomView(false);
        iq_marker.setVisibility(View.GONE);
        bottom_bar_menu.setVisibility(View.INVISIBLE);
        showSearchFields();
        // hide list
        call_results_container.setVisibility(View.GONE);
        // Lock the drawer
        NavigationDrawerFragment.lock_unlock(1);
        debug("Resume killed call");
        // get the taxi numbers from storage
        String taxis_num = "";
        try {
            // taxis_num stays "" when the saved call data lacks the key or reading it fails.
            if (CallDataHandler.call_taxi_data(getActivity()).getString("taxis_num") != null) {
                taxis_num = CallDataHandler.call_taxi_data(getActivity()).getString("taxis_num");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Restarts the results timer from now rather than from the original call time.
        this.call_result_millisecs = System.currentTimeMillis();
        shared_preferences.edit().putBoolean("get_taxis_flag", false).apply();
        get_call_results(taxis_num);
    }


    /**
     * Shows the trip-completed panel. With status 9 and payments enabled, it asks the server for
     * payment info. With any other status, it closes the payment UI and opens the rating dialog.
     */
    public void complete_call_mode(int call_status, boolean showPayments) {
        boolean show = true;
        // show is true only when the completed panel was hidden before this call. Payment state is
        // therefore reset only on first entry, and repeated calls keep lastPaymentCompleted and
        // the payment options.
        if (completed_linear_top.getVisibility() != View.GONE) show = false;
        completed_linear_top.setVisibility(View.VISIBLE);
        if (show) {
            lastPaymentCompleted = false;
            payOptions.setVisibility(View.GONE);
        }
        ((TextView) completed_linear_top.findViewById(R.id.passenger_board)).setText(getResources().getString(R.string.trip_completed));

        if (getResources().getString(R.string.server_id).equals("45")
                || getResources().getString(R.string.server_id).equals("57"))
            call_results_cancel.setVisibility(View.GONE);
        
        if (call_status == 9 &&  ServerSettingHandler.paymentEnabled(getActivity())) {
            payInfo.setVisibility(View.VISIBLE);
            payment_fb.setEnabled(false);
            payment_loader.setVisibility(View.VISIBLE);
            payOptions.setVisibility(View.GONE);
            // The size check guards get(0). parseInt throws if the taxi call id is not numeric.
            if (!lastPaymentCompleted && call_results_array.size() > 0) {
                int taxiId = Integer.parseInt(call_results_array.get(0).getTaxi_call_id());
                int iLat = 0;
                // Location in degrees is scaled to integers, for example 37.983810 becomes
                // 37983810. Both values stay 0 when no location is known.
                if (my_location_global != null) iLat = (int) (my_location_global.getLatitude() * 1E6);
                int iLng = 0;
                if (my_location_global != null) iLng = (int) (my_location_global.getLongitude() * 1E6);
                complete_call_finish.setVisibility(View.INVISIBLE);
                // The amount is hidden only when the status differs from lastMode.
                if (lastMode != call_status) {
                    total_amount_txt.setVisibility(View.INVISIBLE);
                }
                Service.checkPaymentInfo(getActivity(), taxiId, iLat, iLng, new BaseServiceHandler.OnResultReadyListener<ClientPaymentInfoResult.ClientPaymentInfo>() {
                    @Override
                    public void onResultReady(ClientPaymentInfoResult.ClientPaymentInfo result, int resultCode, int errorCode) {
                        lastPaymentResponse = result;
                        // The result may arrive off the UI thread, so views are only touched
                        // inside runOnUiThread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a result with a payments URL and a positive cost updates
                                // the panel. Otherwise the loader stays visible and the payment
                                // button stays disabled.
                                if (result != null && result.getPaymentsURL().length() > 0 && result.getCost() > 0) {
                                    int paidWithApp = 0;
                                    String oldText = total_amount_txt.getText().toString();
                                    String text = String.format(Locale.getDefault(), "%s %.02f%s",
                                            getResources().getString(R.string.payment),
                                            result.getCost(),
                                            ServerSettingHandler.currency(getActivity()));
                                    if (text != oldText) {
                                        total_amount_txt.setText(text);
                                    }
                                    // With showPayments, the cost is fetched from the server
                                    // instead of showing the options here.
                                    if (showPayments)
                                        get_cost_from_server();
                                    else {
                                        try {
                                            // A single pay type allowing in-app payment is enough
                                            // to show the in-app pay button.
                                            for (int i = 0; i < result.getPaytypes().length; i++) {
                                                if (result.getPaytypes()[i].getPayInApp()) {
                                                    paidWithApp = 1;
                                                }
                                            }
                                            payOptions.setVisibility(View.VISIBLE);
                                            if (paidWithApp == 1)
                                                complete_call_pay_app.setVisibility(View.VISIBLE);
                                            else
                                                complete_call_pay_app.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            Log.i("IQTAXI", "CallPaymentDriverType: " + e.getMessage());
                                            // If reading pay types fails, the options are still
                                            // shown, with the in-app button left as it was.
                                            payOptions.setVisibility(View.VISIBLE);
                                        }
                                        total_amount_txt.setVisibility(View.VISIBLE);
                                        payment_loader.setVisibility(View.GONE);
                                        payment_fb.setEnabled(true);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public boolean onFailure(String errorDescription, String result, int errorCode) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the cached payment info is dropped and the user goes
                                // straight to finishing and rating.
                                lastPaymentResponse = null;
                                payOptions.setVisibility(View.INVISIBLE);
                                total_amount_txt.setVisibility(View.INVISIBLE);
                                complete_call_finish.setVisibility(View.VISIBLE);
                                showRateDialog();
                            }
                        });
                        return false;
                    }
                });
            }
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both views visible means payment was being offered. A status other than 9 at
                    // that point is reported to the user as the driver marking a direct payment,
                    // and any open payments web view is completed first.
                    if (payOptions.getVisibility() == View.VISIBLE && total_amount_txt.getVisibility() == View.VISIBLE) {
                        if (PaymentsWebView.getLastInstance() != null)
                            PaymentsWebView.getLastInstance().Complete();
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getResources().getString(R.string.payment))
                                .setMessage(R.string.driver_marked_that_you_payed_directly_to_him)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {}
                                })
                                .setCancelable(true)
                                .create()
                                .show();
                    }
                    payInfo.setVisibility(View.GONE);
                    payOptions.setVisibility(View.GONE);
                    complete_call_finish.setVisibility(View.VISIBLE);
                    showRateDialog();
                    shared_preferences.edit().putBoolean("get_taxi_positions_flag", false).apply();
                }
            });
        }
        // remove handler
        active_taxi_positions_handler = false;
        // Status 8 also clears the saved killed-call record.
        if (call_status == 8) { // save empty killed call
            save_empty_killed_call();
        }
        // mark the coming cars as completed
        for (int k = 0; k < call_results_array.size(); k++) {
            View coming_car_image = rootView.findViewWithTag("coming_car_image" + k);
            View coming_car_cancel = rootView.findViewWithTag("coming_car_cancel" + k);
            if (coming_car_image != null && coming_car_cancel != null) {
                ImageView coming_car = (ImageView) rootView.findViewWithTag("coming_car_image" + k);
                LinearLayout car_cancel = (LinearLayout) rootView.findViewWithTag("coming_car_cancel" + k);
                TextView coming_car_number = (TextView) rootView.findViewWithTag("coming_car_number" + k);
                coming_car.setImageResource(R.drawable.tick_circle);
                car_cancel.setVisibility(View.INVISIBLE);
                coming_car_number.setVisibility(View.INVISIBLE);
                call_results_cancel.setVisibility(View.GONE);
                int car_image_height = (int) getResources().getDimension(R.dimen.call_row_tick_height);
                coming_car.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        car_image_height));
            }
        }
        // Campaign points request for a completed call (action type 1). The mins argument is not
        // used in the request.
        get_points_task(1, -1, call_id);
    }

    /**
     * Requests campaign points. This only works with the old API; with the new API it only logs.
     */
    public void get_points_task(int action_type, int mins, String call_id) {
        //Check for new API
        if (Service.isNewAPIAvailable(getActivity())) {
            Log.d("No support !!!","Campaings is not supported with new API");
        } else {
            RequestQueue queue_2 = Volley.newRequestQueue(getActivity());
            String url_2 = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), "Campains.aspx");
            url_2 = url_2 + "?tp=credit&token=" + UserProfileHandler.token(getActivity()) + "&actype=" + action_type;
            // "-1" means no call id, and the acID parameter is added only otherwise.
            if (!call_id.equals("-1")) {
                url_2 = url_2 + "&acID=" + call_id;
            }

            // the url holds the user token, so it is not logged
            Log.i("Campaigns", "Get Points, actype: " + action_type + ", acID: " + call_id);

            // Request a string response from the provided URL.
            JsonObjectRequest test = new JsonObjectRequest
                    (Request.Method.GET, url_2, null,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    debug("Response of Get Points: " + response);
                                    // 9999 makes a response without resultCode count as an error.
                                    // If resultCode parses but pts is missing, the result is still
                                    // a success with 0 points.
                                    int resultCode = 9999;
                                    int points = 0;
                                    try {
                                        resultCode = response.getInt("resultCode");
                                        points = response.getInt("pts");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (resultCode == 0) {
                                        // success, update user total points
                                        debug("SUCCESS");
                                        // Points are only announced when campaigns are enabled in
                                        // the server settings.
                                        if (ServerSettingHandler.campaignsEnabled(getActivity())) {
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle(getResources().getString(R.string.congratulations_text))
                                                    .setMessage(String.format(Locale.US, getResources().getString(R.string.won_number_of_points), String.format(Locale.US, "%d", points)))
                                                    .setNegativeButton(getResources().getString(R.string.THANKS), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    })
                                                    .setCancelable(false)
                                                    .create()
                                                    .show();
                                            won_points_notification(String.format(Locale.US, "%d", points));
                                        }
                                    } else {
                                        // error
                                        debug("ERROR");
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            debug("Error Response: " + error);
                        }
                    });
            queue_2.add(test);
        }
    }

    /**
     * Returns to the idle map. Pending tasks and the polling runnable are stopped first, so none
     * of them runs against the reset views.
     */
    public void restore_to_default_mode() {
        completeCallFlag = true;
        if (load_async != null) load_async.cancel(true);
        if (results_async != null) results_async.cancel(true);
        if (handlerStop != null) handlerStop.removeCallbacks(runnableCode);

        mode = Mode.NORMAL;
        toggleBottomView(true);
        mapContainerDestinationLocationSearchView.emptyAddressText(null, 1);
        driverInfoView.setVisibility(View.INVISIBLE);
        bottom_coming_view.setVisibility(View.INVISIBLE);
        coming_taxi_array_list.clear();
        coming_taxis_arrivated.clear();
        iq_marker.setVisibility(View.VISIBLE);
        call_results_list.setAdapter(null);
        map_2.clear();
        bottom_bar_menu.setVisibility(View.VISIBLE);
        showSearchFields();
        call_results_container.setVisibility(View.GONE);
        completed_linear_top.setVisibility(View.GONE);
        // remove active_taxi_positions_handler and add back active_taxi_handler
        active_taxi_positions_handler = false;
        shared_preferences.edit().putBoolean("get_taxi_positions_flag", false).apply();
        NavigationDrawerFragment.lock_unlock(0);
        active_taxi_handler = true;
        shared_preferences.edit().putBoolean("get_taxis_flag", true).apply();
        System.out.println("FINISHED TAXIS" + finished_showing_taxis);
        get_near_by_interval();
    }


    public void request_taxis() {
        request_taxis(null);
    }

    /**
     * A null paytype sends the call without a payment type. The new API is used whenever it is
     * available, and the old StoreCall task otherwise.
     */
    public void request_taxis(Integer paytype) {
        if (Service.isNewAPIAvailable(getActivity()) && paytype == null) {
            StoreCallNewApi(null);
        } else if (Service.isNewAPIAvailable(getActivity())) {
            StoreCallNewApi(paytype);
        } else {
            if (paytype == null) {
                new StoreCall().execute();
            } else {
                new StoreCall().execute(paytype);
            }
        }
    }

    public static String addValueFromSavedObject(String key) {
        return addValueFromSavedObject(key, "");
    }

    /**
     * Returns defaultValue when the saved call data lacks the key, holds null for it, or cannot be
     * read.
     */
    private static String addValueFromSavedObject(String key, String defaultValue) {
        try {
            String value = CallDataHandler.call_taxi_data(getInstance().getActivity()).getString(key);
            if (value != null) return value;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    private void StoreCallNewApi(Integer paytype) {
        String cost="";
        // A null or empty estimate is sent as "".
        if (estimated_cost != null && estimated_cost.length() != 0) {
            cost = estimated_cost;
        }

        RegisterCallInfo info = getParamsForCall(paytype, cost);
        CallsHandler.sharedInstance(getActivity()).register(info, new BaseServiceHandler.OnResultReadyListener<RegisterCallResult.RegisterCall_Response>() {
            @Override
            public void onResultReady(RegisterCallResult.RegisterCall_Response result, int resultCode,int errorCode) {
                Log.d("MapContainerFragment", "Call Registered");
                // A null result or a non-zero errorCode is handled as a failure: the killed-call
                // record is cleared and the screen resets.
                if (result == null || errorCode != 0) {
                    loader.dismiss();
                    save_empty_killed_call();
                    restore_to_default_mode();
                    return;
                }

                loader.setTitle(getResources().getString(R.string.sending_request));
                loader.setMessage(getResources().getString(R.string.wait_while_loading));

                // The Cancel button uses store_call_id, which is set below before the loader is
                // shown, so it refers to this call.
                loader.setButton(DialogInterface.BUTTON_NEUTRAL, Html.fromHtml(String.format("<b>%s</b>",
                        getString(R.string.Cancel))), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel the request
                        cancel_taxi(getActivity(),String.format("%s", store_call_id),
                                null,
                                null,
                                null);

                        // set the boolean to false because user cancelled the request
                        distanceFlag = false;
                        CallDataHandler.saveShowCallDialog(getActivity(), distanceFlag);


                    }
                });
                loader.show();

                // related to the taxi search killed
                int call_id = result.getId();

                // The id and the start time are persisted so the call can be recognised if the app
                // is killed while waiting for a taxi.
                store_call_id = call_id;

                Log.i("CALL ID IS:", String.valueOf(call_id));
                call_result_millisecs = System.currentTimeMillis();
                System.out.println("CURRENT MILI IS" + call_result_millisecs);

                System.out.println("KILLED CALL ID IS" + call_id);
                CallUnexpectedKilled.save_killed_call_id(getActivity(), String.valueOf(call_id));

                CallUnexpectedKilled.save_killed_time(getActivity(), call_result_millisecs);
                // Saved as true so the call dialog is shown. Cancelling sets it back to false.
                distanceFlag = true;
                CallDataHandler.saveShowCallDialog(getActivity(), distanceFlag);

                // Results are requested with the taxi number kept in store_taxi_num, which is ""
                // unless set elsewhere.
                get_call_results(store_taxi_num);
            }

            @Override
            public boolean onFailure(String errorDescription, String result, int errorCode) {
                Log.d("MapContainerFragment", "Fail to register call");
                save_empty_killed_call();
                restore_to_default_mode();
                // The outcome of the base handler's failure handling is passed on after the local
                // reset.
                return super.onFailure(errorDescription, result, errorCode);
            }
        });
    }
}
