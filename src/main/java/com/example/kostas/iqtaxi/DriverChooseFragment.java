/*
 * Runs the dialog where a rider picks one of the drivers who answered a taxi call, within a
 * 30-second countdown. A poll loop fetches drivers, through CallsHandler when
 * Service.isNewAPIAvailable is true, or else through HTTP posts chained from ResultsToSelectDriver
 * into one DriverElements task per driver, and repeats until the server reports the request
 * completed. Both paths refill the same parallel per-driver lists, indexed by row, and the
 * selected flags that the adapter, row taps and confirm button read. Confirming, cancelling and
 * timing out each post their action to the server; the dialog is dismissed on cancel or on a
 * handled reply, and onDismiss then passes the chosen CallResult, or a reset, to the map fragment.
 */
package com.example.kostas.iqtaxi;

import Adapters.DriverChooseAdapter;

import PelteVex.Handlers.CallsHandler;
import PelteVex.Models.BaseResult;
import PelteVex.Models.Calls.CallStatusInfoRequest;
import PelteVex.Models.Calls.DriverSelectAction;
import PelteVex.Models.Calls.DriverSelectResult;
import PelteVex.Models.DriverInfo;
import PelteVex.Models.SelectActions;
import PelteVex.Service;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import definitions.CallDataHandler;
import definitions.CallUnexpectedKilled;
import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import misc.BaseServiceHandler;
import misc.ConvertToMd5;

import objects.CallResult;
import objects.DriverElementsObj;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a DialogFragment, the dialog it shows is reached through getDialog(), which the success,
 * cancel and timeout paths all dismiss so that onDismiss runs the hand-off to the map fragment.
 */
public class DriverChooseFragment extends DialogFragment {
    SharedPreferences shared_preferences;
    TextView loading_drivers, timer, timerDynamic;
    ArrayList<ArrayList<String>> all_features;
    ArrayList<ArrayList<Integer>> all_features_images;
    ProgressDialog dialog_load;
    AlphaAnimation loading_problem_animation;
    /**
     * pos is the index into new_driverIDS of the driver whose details are fetched next, and both
     * polling paths move it forward. position is the copy of pos taken when a DriverElements task
     * starts, so its result is filed under the index it asked for. drivers_results_size is the
     * driver count of the latest poll and marks when the last driver has arrived.
     */
    int pos, position, generic_call_id,drivers_results_size, callid;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * callID is the call whose driver choices are polled. It comes from the arguments and is reset
     * by each ResultsToSelectDriver run to its own argument.
     */
    int callID,error_code_seven=0;
    /**
     * Holds the server's "completed" flag from the latest poll. While it is false, every finished
     * poll schedules another; once true, the loop stops and an empty list ends in the not-found
     * message.
     */
    Boolean completed_request=false;
    ArrayList<String> inner_elements, features_names;
    /**
     * Guards timerStart so the countdown begins only once, on the first rendered list. It can
     * already be true from the "timerBegin" argument, in which case no countdown is started here.
     */
    public boolean timer_begin = false;
    Button cancel, confirm;
    ArrayList<Integer> favorites;
    /**
     * Snapshot of the row chosen at confirm time, built before the selection request is sent, so
     * the success handler can pass it on even if a poll has since replaced the lists.
     */
    CallResult callResult;
    ArrayList<Integer> features_images;
    /**
     * These lists, with taxiNumbers, driverIDS and the rate lists, are parallel: index i in each
     * describes the driver on row i. Each poll replaces them with fresh empty lists and appends
     * one entry per driver in the same order.
     */
    ArrayList<String> fnames, lnames, driverimages, taxiImages, carMakes, taxiModels;
    AsyncTask resultsTask, driver_elementsTask, callTask;
    /**
     * new_driverIDS holds the ids from the latest poll response, in server order, and is what a
     * row tap reads to store the selection. driverIDS is filled alongside the other per-driver
     * lists, so it matches the rows on screen.
     */
    ArrayList<Integer> taxiNumbers, driverIDS, new_driverIDS;
    /**
     * ratesNew and ratesNeo receive the same rating for each driver; ratesNeo is the list given to
     * the adapter and both are turned into double arrays for driver_bundle.
     */
    ArrayList<Double> rates2, ratesNew, ratesNeo;
    double[] ratesNea;
    Bundle driver_bundle;
    ImageView imageView, bottom_bar_menu;
    Handler handlerStop;
    String token = "";
    int features_size, final_call_id;
    Bundle data_new;
    public static final String TAG = "DriverChooseFragment";
    public long counter;
    AlertDialog alert2, alert3;
    Runnable runnableCode, runnableTimer;
    /**
     * Set once the selection is cancelled, confirmed or timed out. The countdown's tick checks it
     * and stops itself, so the timer text stops updating after any of these.
     */
    public boolean is_canceled = false;
    int position_clicked;
    CountDownTimer countDown;
    ArrayList<ArrayList<String>> outer_elements;
    ArrayList<ArrayList<String>> featues_all;
    /**
     * Set only by a successful driver selection; onDismiss reads it to choose between handing the
     * call result to the map fragment and restoring the map's default mode.
     */
    Boolean will_call_taxi=false;
    private String selected_car_type;
    /**
     * Static, so the list outlives this fragment instance. It is replaced with a one-element list
     * holding callResult each time a selection succeeds.
     */
    public static ArrayList<CallResult> call_results_array;
    private RecyclerView recyclerView;
    /**
     * One flag per displayed row, at most one of them true. It is rebuilt whenever the list is
     * rendered, by comparing each row's driver id with selected_driver.
     */
    ArrayList<Boolean> selected;
    /**
     * Either a driver id as text or "no_driver"; the same value is kept in shared preferences
     * under "selected_driver", which is where row taps write it and renders read it back, so a
     * choice survives a poll that rebuilds the list.
     */
    String selected_driver;
    String driver_U;
    long call_result_millisecs;
    /**
     * Reads the driver data passed in the arguments, wires up the views and handlers, and starts
     * the first poll. Every later list refresh comes from the poll callbacks, not from here.
     */
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver_choose, container, false);
        driver_U=ServerSettingHandler.web_server_url(getActivity());
        System.out.println("DRIVER U IS"+driver_U);
        counter =0;
        // Arguments are optional; without them the per-driver lists stay null until the first poll
        // fills them, and callID keeps its default of 0.
        data_new = getArguments();
        selected=new ArrayList<>();
        features_images=new ArrayList<>();
        features_names=new ArrayList<>();
        all_features_images=new ArrayList<>();
        favorites=new ArrayList<>();
        selected_car_type="";
        shared_preferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
        selected_driver=shared_preferences.getString("selected_driver","no_driver");
        if (data_new != null) {
            token = data_new.getString("token");
            // A missing "timer" entry gives 30, but the countdown in timerStart uses its own fixed
            // 30000 ms, so this value does not set its length.
            counter = data_new.getLong("timer", 30);
            timer_begin = data_new.getBoolean("timerBegin", false);
            fnames = data_new.getStringArrayList("fnames");
            lnames = data_new.getStringArrayList("lnames");
            driverimages = data_new.getStringArrayList("driver_images");
            taxiImages = data_new.getStringArrayList("taxi_images");
            taxiModels = data_new.getStringArrayList("taxi_models");
            carMakes = data_new.getStringArrayList("carmakes");
            taxiNumbers = data_new.getIntegerArrayList("taxi_no");
            ratesNea = data_new.getDoubleArray("rates");
            callID = data_new.getInt("callID");
            final_call_id=callID;
            driverIDS = data_new.getIntegerArrayList("driverIDS");
            token = data_new.getString("token");
            features_size=data_new.getInt("features_size");
            favorites=data_new.getIntegerArrayList("favorites");
        }
        System.out.println("DRIVER IMAGES");
        System.out.println(driverimages);
        System.out.println("TAXI IMAGES");
        System.out.println(taxiImages);
        loading_drivers = (TextView) view.findViewById(R.id.load);
        timer=(TextView)view.findViewById(R.id.timer);
        timerDynamic=(TextView)view.findViewById(R.id.timerDynamic);
        imageView=(ImageView)view.findViewById(R.id.count);
        cancel=(Button)view.findViewById(R.id.cancel);
        confirm = (Button)view.findViewById(R.id.confirm);
        recyclerView=(RecyclerView)view.findViewById(R.id.drivers_list);
        // Fades the loading label from transparent to opaque and back without end, so it pulses
        // until a driver list is rendered and the animation is cleared.
        loading_problem_animation = new AlphaAnimation(0.0F, 1.0F);
        loading_problem_animation.setDuration(getResources().getInteger(R.integer.problem_loading_duration));
        loading_problem_animation.setRepeatMode(Animation.REVERSE);
        loading_problem_animation.setRepeatCount(Animation.INFINITE);
        loading_drivers.clearAnimation();
        loading_drivers.setAnimation(loading_problem_animation);
        loading_drivers.startAnimation(loading_problem_animation);
        // Both buttons stay hidden until the first full list is rendered, so no confirm or cancel
        // can be sent before there is a list to act on.
        confirm.setVisibility(View.INVISIBLE);//defines no visibility
        cancel.setVisibility(View.INVISIBLE);//defines no visibility
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        selected_driver=shared_preferences.getString("selected_driver", "no_driver");
        // Restores the row selection from the passed-in data. Example: driverIDS [12, 40] with
        // "40" stored as selected_driver gives selected [false, true]. lnames and driverIDS are
        // read at the same index, so they must be at least as long as fnames.
        if(fnames!=null) {
            List<String> data_names = new ArrayList<>();
            selected=new ArrayList<>();
            for(int i=0;i<fnames.size();i++){
                data_names.add(fnames.get(i) + " " + lnames.get(i));
                if((String.valueOf(driverIDS.get(i))).equals(selected_driver)){
                    selected.add(true);
                }
                else{
                  selected.add(false);
                }
            }
        }
        // Starts polling for this call's drivers. The new API path reschedules itself from its
        // callback; the legacy path keeps its AsyncTask in resultsTask so cancel handlers and
        // onDestroy can stop it.
        if(!completed_request){
            if(Service.isNewAPIAvailable(getActivity())){
                ResultToSelectDriverNewApi();
            }
            else {
                resultsTask = new ResultsToSelectDriver().execute(callID);
            }
        }
        // Returning true consumes the back key for this view; the dialog key listener further down
        // does the same for the dialog itself.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode==KeyEvent.KEYCODE_BACK){
                    is_canceled=false;
                    return true;
                }
                return false;
            }
        });
        // Asks the rider to confirm with a yes/no alert. Yes stops the countdown and closes both
        // dialogs at once, then tells the server: cancelDriverSelection through CallsHandler, or a
        // "select_driver_cancel" post with cancel_type "0" on the legacy path.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater2 = getActivity().getLayoutInflater();
                View alertView = inflater2.inflate(R.layout.custom_alert_standard, null);
                builder2.setView(alertView);
                TextView title = (TextView) alertView.findViewById(R.id.title);
                title.setText(getResources().getString(R.string.alert));
                TextView msg = (TextView) alertView.findViewById(R.id.msg);
                msg.setText(getResources().getString(R.string.driver_cancel));
                Button cancel = (Button) alertView.findViewById(R.id.cancelTaxiNegativeButton);
                Button cancel_taxi = (Button) alertView.findViewById(R.id.cancelTaxiPositiveButton);
                cancel_taxi.setText(getResources().getText(R.string.yes));
                cancel.setText(getResources().getString(R.string.no));

                alert2 = builder2.create();
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert2.dismiss();
                    }
                });
                cancel_taxi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The local teardown runs before any server reply, so the dialog closes
                        // even if the request fails. The reply handlers repeat the same steps, and
                        // the null checks on countDown let them run a second time without acting
                        // on a cleared timer.
                        is_canceled = true;
                        if (countDown != null) {
                            countDown.cancel();
                            countDown = null;
                        }
                        if (alert2 != null) {
                            alert2.dismiss();
                        }
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                        if(Service.isNewAPIAvailable(getActivity())){
                            DriverSelectAction params = new DriverSelectAction();
                            params.setCallId(callID);
                            params.setAction(SelectActions.cancelDriverSelection);

                            CallsHandler.sharedInstance(getActivity()).selectDrivers(params, new BaseServiceHandler.OnResultReadyListener<BaseResult>() {
                                @Override
                                public void onResultReady(BaseResult result, int ResultCallStatus, int FailureStatus) {
                                    is_canceled = true;
                                    if (countDown != null) {
                                        countDown.cancel();
                                        countDown = null;
                                    }
                                    if (alert2 != null) {
                                        alert2.dismiss();
                                    }
                                    if (getDialog() != null) {
                                        getDialog().dismiss();
                                    }
                                }
                            });
                        }
                        else{
                            String postfix = "?calltype=call_v2";
                            // When the fragment is no longer attached the URL is left empty
                            // instead of calling getActivity, which would then be null.
                            String web_server_url = (isAdded()) ? String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity())).concat(postfix) : "";
                            RequestQueue mRequestQueue=Volley.newRequestQueue(getActivity());
                            Map<String,String > postParam= new HashMap<String, String>();
                            postParam.put("tp", "select_driver_cancel");
                            postParam.put("cancel_type", "0");
                            postParam.put("callid", String.valueOf(callID));
                            postParam.put("calltype", "call_v2");
                            if (isAdded()){
                                postParam.put("token", Uri.encode(UserProfileHandler.token(getActivity())));}
                            JSONObject jsonObject = new JSONObject(postParam);
                            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, web_server_url, jsonObject,
                                    new com.android.volley.Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            Log.i("CANCEL RESPONSE IS ",String.valueOf(response));
                                            // A non-null reply also cancels the legacy poll task,
                                            // so no further result arrives to rebuild the list
                                            // after the dialog is gone.
                                            if (response != null) {
                                                if(resultsTask!=null){
                                                    resultsTask.cancel(true);
                                                }
                                                is_canceled = true;
                                                if (countDown != null) {
                                                    countDown.cancel();
                                                    countDown = null;
                                                }
                                                if (alert2 != null) {
                                                    alert2.dismiss();
                                                }
                                                if (getDialog() != null) {
                                                    getDialog().dismiss();
                                                }
                                            }
                                        }
                                    }, new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();
                                }
                            });
                            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
                            requestQueue.add(jsObjRequest);
                            mRequestQueue.add(jsObjRequest);

                        }
                    }
                });
                alert2.show();
            }
        });
        // First checks that some row is selected and, if none is, shows an OK-only alert. The
        // second loop then finds no true flag and sends nothing, so the alert is the only effect;
        // with a selection, that row's data is captured and the selection request is sent.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean not_selected=true;
                for(int i=0;i<selected.size();i++){
                    if(selected.get(i)){
                        not_selected=false;
                        break;
                    }
                }
                if(not_selected){
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater2 = getActivity().getLayoutInflater();
                    View alertView = inflater2.inflate(R.layout.custom_alert_standard, null);
                    builder2.setView(alertView);
                    TextView title = (TextView) alertView.findViewById(R.id.title);
                    title.setText(getResources().getString(R.string.alert));
                    TextView msg = (TextView) alertView.findViewById(R.id.msg);
                    msg.setText(getResources().getString(R.string.select_a_driver));
                    Button cancel = (Button) alertView.findViewById(R.id.cancelTaxiNegativeButton);
                    Button ok = (Button) alertView.findViewById(R.id.cancelTaxiPositiveButton);
                    ok.setText(getResources().getText(R.string.ok));

                    final AlertDialog alert3 = builder2.create();
                    cancel.setVisibility(View.GONE);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert3.dismiss();
                        }
                    });
                    alert3.show();
                }
                for(int i=0;i<selected.size();i++) {
                    if (selected.get(i)) {
                        position_clicked=i;
                        // Index i comes from selected, the rows shown. A poll may have cleared the
                        // per-driver lists and be refilling them, so they are read only up to their
                        // length, and the chosen driver's data is taken now, with the id sent.
                        if(driverIDS.size()>i) {
                            // Built from the same index in each parallel list, so the lists must
                            // still line up with the selected flags; the guard above checks only
                            // driverIDS.
                            callResult =   new CallResult(String.valueOf(taxiNumbers.get(position_clicked)),
                                    "---",
                                    taxiModels.get(position_clicked), "", 1,
                                    String.valueOf(callID),
                                    driverimages.get(position_clicked), taxiImages.get(position_clicked), fnames.get(position_clicked),
                                    lnames.get(position_clicked),"",String.valueOf(driverIDS.get(position_clicked)));
                            // Both branches end in the same success handling: stop the timer, set
                            // will_call_taxi, publish callResult and dismiss, which triggers
                            // onDismiss.
                            if(Service.isNewAPIAvailable(getActivity())){
                               CallDriverNewApi(driverIDS.get(i));
                            }
                            else {
                                callTask = new CallDriver().execute(driverIDS.get(i),callID);
                            }
                        }
                    }
                }
            }
        });
        // Implements single selection: the tapped row is set true and all others false. Example:
        // tapping row 1 of three gives [false, true, false]. The tapped driver's id from
        // new_driverIDS is stored in preferences, or "no_driver" when that list is null or empty,
        // so the next render keeps the choice. The adapter is then rebuilt to show it.
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        List<String> data_names = new ArrayList<>();
                        if(fnames!=null) {
                            for(int i=0;i<fnames.size();i++){
                                data_names.add(fnames.get(i) + " " + lnames.get(i));
                            }
                        }
                        for(int i=0;i<selected.size();i++){
                            if(i!=position){
                                selected.set(i,false);
                            }
                            else{
                                selected.set(i,true);
                                System.out.println("D_IDS1");
                                System.out.println(driverIDS);
                                System.out.println("NEWD_IDS1");
                                System.out.println(new_driverIDS);
                                if(new_driverIDS!=null && new_driverIDS.size()!=0) {
                                    shared_preferences.edit().putString("selected_driver", String.valueOf(new_driverIDS.get(position))).apply();
                                }
                                else{
                                    selected_driver="no_driver";
                                    shared_preferences.edit().putString("selected_driver", selected_driver).apply();
                                }

                            }
                        }
                        mAdapter=new DriverChooseAdapter(data_names,all_features_images,ratesNeo,selected,driverimages,outer_elements,carMakes,taxiModels,driverIDS,favorites,taxiImages,driver_U);
                        recyclerView.setAdapter(mAdapter);
                    }
                }));
        // Consuming the back key on the dialog means it can only close through confirm, cancel,
        // timeout or the not-found path.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Sends the selectDriver action for this call and driver. On success it stops the timer, marks
     * the call as taken and dismisses, which runs onDismiss. On failure it shows a
     * driver-not-available alert whose OK button clears the selection and redraws the list,
     * leaving the countdown running so the rider can pick again.
     */
    private void CallDriverNewApi(final int driver_id) {
        DriverSelectAction params = new DriverSelectAction();
        params.setAction(SelectActions.selectDriver);
        params.setCallId(callID);
        params.setDriverId(driver_id);


        // The listener's onFailure returns the base listener's result after showing the alert, so
        // the base handling of the failure still takes place.
        CallsHandler.sharedInstance(getActivity()).selectDrivers(params, new BaseServiceHandler.OnResultReadyListener<BaseResult>() {
            @Override
            public void onResultReady(BaseResult result, int statusCode, int errorCode) {
                is_canceled = true;
                if (countDown != null) {
                    countDown.cancel();
                    countDown = null;
                }

                will_call_taxi=true;
                call_results_array = new ArrayList<>();
                // callResult was taken at confirm: a poll since then may have replaced the
                // per-driver lists.
                call_results_array.add(callResult);
                getDialog().dismiss();
            }

            @Override
            public boolean onFailure(String message, String showOnField, int status) {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater2 = getActivity().getLayoutInflater();
                View alertView = inflater2.inflate(R.layout.custom_alert_standard, null);
                builder2.setView(alertView);
                TextView title = (TextView) alertView.findViewById(R.id.title);
                title.setText(getResources().getString(R.string.alert));
                TextView msg = (TextView) alertView.findViewById(R.id.msg);
                msg.setText(getResources().getString(R.string.not_available_driver));
                Button cancel_taxi = (Button) alertView.findViewById(R.id.cancelTaxiNegativeButton);
                Button cancel = (Button) alertView.findViewById(R.id.cancelTaxiPositiveButton);
                cancel.setText(getActivity().getString(R.string.ok));
                cancel_taxi.setVisibility(View.GONE);
                final AlertDialog alert3 = builder2.show();

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> data_names = new ArrayList<>();
                        if(fnames!=null) {
                            for(int i=0;i<fnames.size();i++){
                                data_names.add(fnames.get(i) + " " + lnames.get(i));
                                // selected is read at each name index, so it must have at least as
                                // many entries as fnames; both are rebuilt together on every
                                // render, which keeps them the same length.
                                if(selected.get(i)==true){
                                    selected.set(i,false);
                                }
                            }
                        }
                        selected_driver="no_driver";
                        // Clearing the stored choice as well keeps the next poll's render from
                        // selecting the unavailable driver again.
                        shared_preferences.edit().putString("selected_driver", selected_driver).apply();
                        mAdapter=new DriverChooseAdapter(data_names,all_features_images,ratesNeo,selected,driverimages,outer_elements,carMakes,taxiModels,driverIDS,favorites,taxiImages,driver_U);
                        recyclerView.setAdapter(mAdapter);
                        alert3.dismiss();
                    }
                });
                return super.onFailure(message, showOnField, status);
            }
        });
    }
    //CALL DRIVER//
    class CallDriver extends AsyncTask<Integer, Void, JSONObject> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Legacy selection request: the first argument is the driver id and the second the call
         * id, which is also stored in the callid field. It posts a "select_driver" body built by
         * buildJsonDriverElements(driver_id, callid) to the web server URL with the call_v2
         * postfix.
         */
        @Override
        protected JSONObject doInBackground(Integer... idd) {
            int driver_id = idd[0];
            callid=idd[1];
            String web_server_url =String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity()));
            String postfix = "?calltype=call_v2";
            web_server_url = web_server_url.concat(postfix);
            return postJsonObjectCall(web_server_url, buildJsonDriverElements(driver_id,callid));
        }

        @Override
        protected void onPostExecute(JSONObject results) {
            super.onPostExecute(results);


            if (results != null) {
                try {
                    int error_code = results.getInt("error_code");
                    if (error_code == 0) {
                        is_canceled = true;
                        if (countDown != null) {
                            countDown.cancel();
                            countDown = null;
                        }

                        will_call_taxi=true;
                        call_results_array = new ArrayList<>();
                        call_results_array.add(callResult);
                        getDialog().dismiss();
                    } else {
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                        LayoutInflater inflater2 = getActivity().getLayoutInflater();
                        View alertView = inflater2.inflate(R.layout.custom_alert_standard, null);
                        builder2.setView(alertView);
                        TextView title = (TextView) alertView.findViewById(R.id.title);
                        title.setText(getResources().getString(R.string.alert));
                        TextView msg = (TextView) alertView.findViewById(R.id.msg);
                        msg.setText(getResources().getString(R.string.not_available_driver));
                        Button cancel_taxi = (Button) alertView.findViewById(R.id.cancelTaxiNegativeButton);
                        Button cancel = (Button) alertView.findViewById(R.id.cancelTaxiPositiveButton);
                        cancel.setText(getActivity().getString(R.string.ok));
                        cancel_taxi.setVisibility(View.GONE);
                        final AlertDialog alert3 = builder2.show();

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                List<String> data_names = new ArrayList<>();
                                if(fnames!=null) {
                                    for(int i=0;i<fnames.size();i++){
                                        data_names.add(fnames.get(i) + " " + lnames.get(i));
                                        if(selected.get(i)){
                                            selected.set(i,false);
                                        }
                                    }
                                }
                                selected_driver="no_driver";
                                shared_preferences.edit().putString("selected_driver", selected_driver).apply();
                                mAdapter=new DriverChooseAdapter(data_names,all_features_images,ratesNeo,selected,driverimages,outer_elements,carMakes,taxiModels,driverIDS,favorites,taxiImages,driver_U);
                                recyclerView.setAdapter(mAdapter);
                                alert3.dismiss();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    //CREATE JSON CALL//
    public JSONObject buildJsonDriverElements(Integer driver_id,Integer callid) {

        // The token is URI-encoded and sent only while the fragment is attached, since it is read
        // through getActivity.
        JSONObject jo = new JSONObject();
        try {
            jo.put("tp", "select_driver");
            jo.put("driverid",driver_id);
            jo.put("callid", callid);
            jo.put("calltype", "call_v2");
            if (isAdded()){
                jo.put("token", Uri.encode(UserProfileHandler.token(getActivity())));}
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    //POST JSON CALL//
    public JSONObject postJsonObjectCall(String input2,JSONObject object) {
        // Returns null whenever the reply is not a JSON object: after an exception result stays
        // "", and with no stream it becomes "Did not work!", and both make the JSONObject
        // constructor throw, which is caught below. Callers check for null before reading
        // error_code.
        JSONObject main = null;
        String result = "";
        try {
            InputStream inputStream;
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(input2);
            Log.i("URL IS ",input2);
            String jsonString = object.toString();
            StringEntity se = new StringEntity(jsonString, "UTF-8");
            se.setContentType("application/json");
            post.setEntity(se);
            HttpResponse httpResponse = client.execute(post);
            inputStream = httpResponse.getEntity().getContent();

            if (inputStream != null) {
                result = convertInputCall(inputStream);
                Log.i(" result12 ", result);
            } else {
                result = "Did not work!";
                Log.i(" result2 ", "Did not work!");
            }
        } catch (Exception e) {
            Log.d("InputStream", e.getLocalizedMessage());
        }
        try {
            main = new JSONObject(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return main;
    }

    //CONVERT INPUT STREAM TO STRING//
    private String convertInputCall(InputStream inputStream) throws IOException {
        // Joins the body's lines with no separator, which drops line breaks; this does not change
        // a JSON reply, since they only appear between tokens.
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();

        return result;
    }

    /**
     * Counts down 30 seconds in one-second ticks. Each tick shows the whole seconds left, e.g.
     * 29999 ms gives 29 by integer division, shown as 29". When is_canceled is set, the next tick
     * stops the timer. On finish it reports the timeout to the server and, while attached, shows a
     * time-expired alert.
     */
    private void timerStart() {
        timer_begin=true;
        countDown = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
                System.out.println("TIMER");
                System.out.println(""+millisUntilFinished / 1000);
                // The runnable is created and run at once on the tick's own thread, so the views
                // are updated directly from the timer callback.
                runnableTimer=new Runnable() {
                    @Override
                    public void run() {
                        if(!is_canceled) {
                            if(counter==0&&counter==30)
                                counter=millisUntilFinished;
                            timer.setText(getString(R.string.wait_time_driver));
                            timerDynamic.setText(millisUntilFinished / 1000 + "\"");
                            Glide.with(getActivity()).load(R.drawable.ring).into(new DrawableImageViewTarget(imageView));
                        }
                        else {
                            // Inside the anonymous CountDownTimer this calls the timer's own
                            // cancel(), so no further ticks or onFinish follow.
                            cancel();
                         }
                    }
                };
                runnableTimer.run();
            }

            public void onFinish() {
                // Timeout uses timeoutDriverSelection on the new API, or a "select_driver_cancel"
                // post with cancel_type "1" where the cancel button sends "0"; the dialog closes
                // only when the server's reply is handled.
                timerDynamic.setText("0" + "\"");
                if(Service.isNewAPIAvailable(getActivity())){
                    DriverSelectAction params = new DriverSelectAction();
                    params.setAction(SelectActions.timeoutDriverSelection);
                    params.setCallId(callID);
                    CallsHandler.sharedInstance(getActivity()).selectDrivers(params, new BaseServiceHandler.OnResultReadyListener<BaseResult>() {
                        @Override
                        public void onResultReady(BaseResult result, int ResultCallStatus, int FailureStatus) {
                           is_canceled = true;
                            if (countDown != null) {
                                countDown.cancel();
                                countDown = null;
                            }
                            if (alert2 != null) {
                                alert2.dismiss();
                            }
                            if (getDialog() != null) {
                                getDialog().dismiss();
                            }
                        }
                    });
                }
                else{
                    String postfix = "?calltype=call_v2";
                    String web_server_url = (isAdded()) ? String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity())).concat(postfix) : "";
                    RequestQueue mRequestQueue = Volley.newRequestQueue(getActivity());
                    Map<String, String> postParam = new HashMap<String, String>();
                    postParam.put("tp", "select_driver_cancel");
                    postParam.put("cancel_type", "1");
                    postParam.put("callid", String.valueOf(callID));
                    postParam.put("calltype", "call_v2");
                    if(isAdded()){postParam.put("token", Uri.encode(UserProfileHandler.token(getActivity())));}
                    JSONObject jsonObject = new JSONObject(postParam);
                    JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, web_server_url, jsonObject,
                            new com.android.volley.Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.i("CANCEL RESPONSE IS ",String.valueOf(response));
                                    if (response != null) {
                                        if(resultsTask!=null){
                                            resultsTask.cancel(true);
                                        }
                                        is_canceled = true;
                                        if (countDown != null) {
                                            countDown.cancel();
                                            countDown = null;
                                        }
                                        if (alert2 != null) {
                                            alert2.dismiss();
                                        }
                                        if (getDialog() != null) {
                                            getDialog().dismiss();
                                        }
                                    }
                                }
                            }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
                    RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
                    requestQueue.add(jsObjRequest);
                }
                // The alert needs getActivity and resources, so it is shown only while the
                // fragment is still attached; after a detach the timeout is still reported but not
                // shown.
                if(isAdded()) {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater2 = getActivity().getLayoutInflater();
                    View alertView = inflater2.inflate(R.layout.custom_alert_standard, null);
                    builder2.setView(alertView);
                    TextView title = (TextView) alertView.findViewById(R.id.title);
                    title.setText(getResources().getString(R.string.alert));
                    TextView msg = (TextView) alertView.findViewById(R.id.msg);
                    msg.setText(getResources().getString(R.string.time_expired));
                    Button cancel = (Button) alertView.findViewById(R.id.cancelTaxiNegativeButton);
                    Button ok = (Button) alertView.findViewById(R.id.cancelTaxiPositiveButton);
                    ok.setText(getResources().getText(R.string.ok));
                    alert3 = builder2.create();
                    cancel.setVisibility(View.GONE);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert3.dismiss();
                        }
                    });
                    alert3.show();
                    // Not cancelable, so back presses and outside touches leave it open and only
                    // the OK button closes it.
                    alert3.setCancelable(false);
                }
            }
        }.start();
    }
    /**
     * Runs for every way the dialog closes. The countdown is stopped first so no tick or timeout
     * fires after dismissal. A selected call is saved through CallUnexpectedKilled with its id and
     * the current time, then passed to the map fragment's call_selected; otherwise the map is told
     * to restore its default mode.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
        Fragment map = getFragmentManager().findFragmentByTag("map_container_fragment");
        if (will_call_taxi) {
            if (map != null) {
                CallUnexpectedKilled.save_killed_call_id(getActivity(),String.valueOf(callID));
                call_result_millisecs = System.currentTimeMillis();
                CallUnexpectedKilled.save_killed_time(getActivity(),call_result_millisecs);
                ((MapContainerFragment) map).call_selected(call_results_array);
            } else {
                Log.i("IQTaxi", "map_frag is null");
            }
        }
        else{
           if (map != null) {
               ((MapContainerFragment) map).restore_to_default_mode();
           }
        }
    }

    /**
     * Posts a new-call request built by buildJson and, on error_code 0, reads the call id from
     * result.callid into generic_call_id and final_call_id. It then posts a runnable that starts a
     * ResultsToSelectDriver run if completed_request is false and reposts itself every 5 seconds
     * whether or not a run started.
     */
    class Loader extends AsyncTask<Void, Void, JSONObject> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            String web_server_url =String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity()));
            String postfix = "?calltype=call_v2";
            web_server_url = web_server_url.concat(postfix);
            return postJsonObject(web_server_url, buildJson());
        }

        @Override
        protected void onPostExecute(JSONObject results) {
            super.onPostExecute(results);
            int error_code;
            if (results != null) {
                try {
                    error_code = results.getInt("error_code");
                    if (error_code==0) {
                        error_code_seven=0;
                        // This local callID shadows the field, so the field is not changed here;
                        // the runnable below polls with the new id.
                        int callID =  results.getJSONObject("result").getInt("callid");
                        Log.i("CALL ID IS:",String.valueOf(callID));
                        generic_call_id=callID;
                        final_call_id=callID;
                        handlerStop = new Handler();
                        runnableCode = new Runnable() {
                            @Override
                            public void run() {
                                if(!completed_request) {
                                    resultsTask = new ResultsToSelectDriver().execute(callID);
                                }
                                handlerStop.postDelayed(this, 5000);
                            }
                        };
                        handlerStop.post(runnableCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Gathers the call details from CallDataHandler.call_taxi_data into a "sc" request. Each key
     * is read in its own try, so a missing or unreadable key keeps its default: pass_num "1",
     * adjusted_address_number "0", the rest "". gx, gy, tn and pass_no are parsed from these
     * strings into numbers.
     */
    public JSONObject buildJson() {
        String destinat = "", dest_l_x = "", dest_l_y = "",location_x="",location_y="",pass_num="1",taxis_num = "",note="",adjusted_address_number="0";
        try {
            if (CallDataHandler.call_taxi_data(getActivity()).getString("destination") != null) {
                destinat = CallDataHandler.call_taxi_data(getActivity()).getString("destination");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (CallDataHandler.call_taxi_data(getActivity()).getString("pick_up_long") != null) {
                location_x = CallDataHandler.call_taxi_data(getActivity()).getString("pick_up_long");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (CallDataHandler.call_taxi_data(getActivity()).getString("pick_up_lat") != null) {
                location_y = CallDataHandler.call_taxi_data(getActivity()).getString("pick_up_lat");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (CallDataHandler.call_taxi_data(getActivity()).getString("taxis_num") != null) {
                taxis_num = CallDataHandler.call_taxi_data(getActivity()).getString("taxis_num");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (CallDataHandler.call_taxi_data(getActivity()).getString("destination") != null) {
                destinat = CallDataHandler.call_taxi_data(getActivity()).getString("destination");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }try {
            if (CallDataHandler.call_taxi_data(getActivity()).getString("pass_num") != null) {
                pass_num = CallDataHandler.call_taxi_data(getActivity()).getString("pass_num");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (CallDataHandler.call_taxi_data(getActivity()).getString("dest_lng") != null) {
                dest_l_x = CallDataHandler.call_taxi_data(getActivity()).getString("dest_lng");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (CallDataHandler.call_taxi_data(getActivity()).getString("dest_lat") != null) {
                dest_l_y = CallDataHandler.call_taxi_data(getActivity()).getString("dest_lat");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty vehicle type is sent as "-1".
        if(selected_car_type.equals("")){
            selected_car_type="-1";
        }
        try {
            if (CallDataHandler.call_taxi_data(getActivity()).getString("note") != null) {
                note = CallDataHandler.call_taxi_data(getActivity()).getString("note");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (CallDataHandler.call_taxi_data(getActivity()).getString("adjusted_address_num") != null) {
                adjusted_address_number = CallDataHandler.call_taxi_data(getActivity()).getString("adjusted_address_num");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jo = new JSONObject();
        // A fresh id from the MD5 of the current time is stored under "clientcallid" before being
        // sent, so the same value is kept on the device and on the request.
        String md5 = ConvertToMd5.md5(String.valueOf(System.currentTimeMillis()));
        shared_preferences.edit().putString("clientcallid", md5).apply();
        try {
            jo.put("dev", "Android");
            jo.put("tp", "sc");
            jo.put("cp", UserProfileHandler.mobile(getActivity()));
            jo.put("rnm", CallDataHandler.pick_up_address(getActivity()));
            jo.put("mn", CallDataHandler.pick_up_city(getActivity()));
            jo.put("rn", adjusted_address_number);
            jo.put("cm", note);
            jo.put("status", 1);
            jo.put("gx", Double.parseDouble(location_x));
            jo.put("gy", Double.parseDouble(location_y));
            jo.put("ir", false);
            debug("Taxis Num: " + taxis_num);
            jo.put("tn", Integer.parseInt(taxis_num));
            jo.put("calltype", "call_v2");
            jo.put("token", UserProfileHandler.token(getActivity()));
            jo.put("dn", destinat);
            jo.put("pn", UserProfileHandler.fname(getActivity()) + " " + UserProfileHandler.sname(getActivity()));
            jo.put("vt", selected_car_type);//vehicle type
            jo.put("pi", "-1");
            jo.put("gcm", UserProfileHandler.gcm_id(getActivity()));
            jo.put("pass_no", Integer.parseInt(pass_num));//passengers number
            jo.put("bp", false);
            jo.put("clientcallid",md5 );
            // Destination coordinates are added only when both strings are non-empty; note that
            // dest_lng feeds dest_l_x and dest_lat feeds dest_l_y.
            if (dest_l_y.length() > 0 && dest_l_x.length() > 0) {
                Double aDouble = Double.parseDouble(dest_l_x);
                jo.put("dest_lat", Double.parseDouble(dest_l_y));
                jo.put("dest_lng", aDouble);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    //POST JSON//
    public JSONObject postJsonObject(String input2,JSONObject object) {
        JSONObject main = null;
        String result;
        try {
            InputStream inputStream;
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(input2);
            System.out.println(input2);
            String jsonString = object.toString();
            StringEntity se = new StringEntity(jsonString, "UTF-8");
            se.setContentType("application/json");
            post.setEntity(se);
            HttpResponse httpResponse = client.execute(post);
            inputStream = httpResponse.getEntity().getContent();
            result = inputStream != null ? convertInputStreamToString(inputStream) : "Did not work!";
        } catch (Exception e) {
            Log.d("InputStream", e.getLocalizedMessage());
            result = "";
        }

        // try parse the string to a JSON object
        try {
            main = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return main;
    }

    //CONVERT INPUT STREAM TO STRING//
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        return result;
    }

    //NEW API//
    private void ResultToSelectDriverNewApi() {
        // New-API poll for this one call. A reply with drivers replaces every per-driver list from
        // DriverInfo entries in one pass. pos then counts replies: with three drivers the first
        // reply moves pos 0 to 1 and asks again, the second moves it to 2, and the third matches
        // size - 1, renders and resets pos to 0. With one driver the first reply renders. An empty
        // reply resets pos and waits 2 seconds before redrawing.
        int[] call_ids_param=new int[1];
        call_ids_param[0]=callID;

        final CallStatusInfoRequest params = new CallStatusInfoRequest();
        params.callIds=call_ids_param;

        CallsHandler.sharedInstance(getActivity()).resultForSelectDriver(params, new BaseServiceHandler.OnResultReadyListener<DriverSelectResult.DriverSelect_Response>() {
            @Override
            public void onResultReady(DriverSelectResult.DriverSelect_Response result, int ResultCallStatus, int FailureStatus) {
                // Replaced on every reply, even an empty one, so row taps read only the latest ids
                // and store "no_driver" when there are none.
                new_driverIDS = new ArrayList<>();
                if(result.getDrivers().length>0) {
                    fnames = new ArrayList<>();
                    lnames = new ArrayList<>();
                    driverimages = new ArrayList<>();
                    taxiImages = new ArrayList<>();
                    carMakes = new ArrayList<>();
                    taxiModels = new ArrayList<>();
                    rates2 = new ArrayList<>();
                    taxiNumbers = new ArrayList<>();
                    featues_all = new ArrayList<>();
                    ratesNeo = new ArrayList<>();
                    ratesNew = new ArrayList<>();
                    rates2 = new ArrayList<>();
                    driverIDS = new ArrayList<>();
                    all_features = new ArrayList<>();
                    outer_elements = new ArrayList<>();

                    int driver__id = 0;
                    String firstname = "";
                    String lastname = "";
                    String driverImageUrl = "";
                    String taxiImageUrl = "";
                    String tMake = "";
                    String tModel = "";
                    Integer taxiNo = 0;
                    double rate2 = 0.0;

                    DriverInfo json[] = result.getDrivers();
                    completed_request = result.isCompleted();
                    drivers_results_size = json.length;
                    for (DriverInfo outerObj : json) {
                        driver__id = outerObj.getDriverId();
                        driverIDS.add(driver__id);
                        new_driverIDS.add(driver__id);
                        firstname = outerObj.getFirstname();
                        lastname = outerObj.getLastname();
                        driverImageUrl = outerObj.getDriverImageUrl();
                        taxiImageUrl = outerObj.getTaxiImageUrl();
                        tMake = outerObj.getCarMake();
                        tModel = outerObj.getTaxiModel();
                        taxiNo = outerObj.getTaxiNo();
                        inner_elements = new ArrayList<>();
                        rate2 = outerObj.getRating();
                        ratesNew.add(rate2);
                        fnames.add(firstname);
                        lnames.add(lastname);
                        driverimages.add(driverImageUrl);
                        taxiImages.add(taxiImageUrl);
                        carMakes.add(tMake);
                        taxiModels.add(tModel);
                        taxiNumbers.add(taxiNo);
                        ratesNeo.add(rate2);
                    }
                    // ArrayUtils.toPrimitive unboxes the ratings, e.g. [4.5, 3.0] becomes
                    // double[]{4.5, 3.0}, as Bundle stores double arrays, not lists.
                    double[] primitiveRates = ArrayUtils.toPrimitive(ratesNew.toArray(new Double[ratesNew.size()]));
                    if (pos == drivers_results_size - 1) {
                        pos = 0;
                        driver_bundle = new Bundle();
                        driver_bundle.putStringArrayList("fnames", fnames);
                        driver_bundle.putStringArrayList("lnames", lnames);
                        driver_bundle.putStringArrayList("driver_images", driverimages);
                        driver_bundle.putStringArrayList("taxi_images", taxiImages);
                        driver_bundle.putStringArrayList("carmakes", carMakes);
                        driver_bundle.putStringArrayList("taxi_models", taxiModels);
                        driver_bundle.putDoubleArray("rates", primitiveRates);
                        driver_bundle.putIntegerArrayList("taxi_no", taxiNumbers);
                        double[] array3 = ArrayUtils.toPrimitive(ratesNeo.toArray(new Double[ratesNeo.size()]));
                        // This second put under "rates" replaces the first; the two arrays hold
                        // the same values because each rating is added to both lists.
                        driver_bundle.putDoubleArray("rates", array3);
                        driver_bundle.putInt("callID", final_call_id);
                        driver_bundle.putIntegerArrayList("driverIDS", driverIDS);
                        // all_features was emptied above and nothing here adds to it, so
                        // features_size is 0 and the loop puts no feature lists.
                        driver_bundle.putInt("features_size", all_features.size());
                        for (int i = 0; i < all_features.size(); i++) {
                            driver_bundle.putStringArrayList("features" + i, all_features.get(i));
                        }
                        selected_driver = shared_preferences.getString("selected_driver", "no_driver");
                        List<String> data_names = new ArrayList<>();

                        selected = new ArrayList<>();

                        if (fnames != null) {
                            for (int i = 0; i < fnames.size(); i++) {
                                data_names.add(fnames.get(i) + " " + lnames.get(i));

                                if (String.valueOf(driverIDS.get(i)).equals(selected_driver)) {
                                    selected.add(true);
                                } else {
                                    selected.add(false);
                                }
                            }
                        }


                        loading_drivers.setVisibility(View.INVISIBLE);
                        loading_drivers.clearAnimation();
                        // The countdown begins when the first full list is shown, not when the
                        // dialog opens, so the rider has the whole 30 seconds with drivers
                        // visible.
                        if (!timer_begin) {
                            timerStart();
                        }
                        confirm.setVisibility(View.VISIBLE);//reverse visibility
                        cancel.setVisibility(View.VISIBLE);//reverse visibility
                        if (dialog_load != null) {
                            dialog_load.dismiss();
                        }
                        mAdapter = new DriverChooseAdapter(data_names, all_features_images, ratesNeo, selected, driverimages, outer_elements, carMakes, taxiModels, driverIDS,favorites,taxiImages,driver_U);
                        recyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        // Schedules the next poll 5 seconds after each render; it is skipped once
                        // the server reports completion or the fragment is detached.
                        Handler handlerStop1 = new Handler();
                        handlerStop1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!completed_request && isAdded()) {
                                    ResultToSelectDriverNewApi();
                                }
                            }
                        }, 5 * 1000);
                    } else {
                        pos++;
                        ResultToSelectDriverNewApi();
                    }
                }
                else{
                    // With no drivers the selection is cleared, and after 2 seconds the list is
                    // redrawn from the previous lists with every row unselected. If the request is
                    // still open it polls again at once; otherwise it shows the not-found text and
                    // closes the dialog 7 seconds later.
                    pos=0;
                    selected_driver="no_driver";
                    shared_preferences.edit().putString("selected_driver", selected_driver).apply();
                    completed_request = result.isCompleted();
                    Handler handlerStop1=new Handler();
                    handlerStop1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed runnable can fire after the fragment is gone, so it
                            // stops here before touching views or resources.
                            if (!isAdded()) return;
                            List<String> data_names = new ArrayList<>();
                            selected = new ArrayList<>();
                            if(fnames!=null) {
                                for(int i=0;i<fnames.size();i++){
                                    data_names.add(fnames.get(i) + " " + lnames.get(i));
                                    selected.add(false);
                                }
                            }
                            mAdapter=new DriverChooseAdapter(data_names,all_features_images,ratesNeo,selected,driverimages,outer_elements,carMakes,taxiModels,driverIDS,favorites,taxiImages,driver_U);
                            recyclerView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                            if(!completed_request){
                                ResultToSelectDriverNewApi();//all from start
                            }
                            else {
                                loading_drivers.setVisibility(View.INVISIBLE);
                                loading_drivers.clearAnimation();
                                loading_drivers.setVisibility(View.VISIBLE);
                                loading_drivers.setText(getResources().getString(R.string.not_found_driver));

                                Handler close_dialog_not_found_driver = new Handler();
                                close_dialog_not_found_driver.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(getDialog()!=null){
                                            getDialog().dismiss();
                                        }
                                    }
                                }, 7000);
                            }
                        }
                    }, 2000);
                }
            }
        });
    }

    //RESULT TO SELECT DRIVER//
    class ResultsToSelectDriver extends AsyncTask<Integer, Void, JSONObject> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Also resets the callID field to its argument before building the request, which is what
         * buildJsonResultsToSelect reads.
         */
        @Override
        protected JSONObject doInBackground(Integer... idd) {
            int call_id = idd[0];
            callID=call_id;
            String postfix = "?calltype=call_v2";
            String web_server_url =(isAdded())?String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity())).concat(postfix):"";
            return postJsonObjectResultsToSelect(web_server_url, buildJsonResultsToSelect(call_id));
        }

        /**
         * error_code 0 collects the driver ids in reply order, empties every per-driver list and
         * starts the DriverElements chain at pos 0. error_code 7 clears the selection and follows
         * the same 2-second redraw, repoll-or-not-found steps as the empty new-API reply. A null
         * reply retries after 5 seconds while the request is open; other codes schedule nothing.
         */
        @Override
        protected void onPostExecute(JSONObject results) {
            super.onPostExecute(results);
            System.out.println("res result is "+results);
            int success=0;

            if (results != null) {
                try {
                    new_driverIDS = new ArrayList<>();
                   success=results.getInt("error_code");
                   if(success==0) {
                       JSONObject json_res = results.getJSONObject("result");
                       JSONArray json = json_res.getJSONArray("drivers");
                       completed_request = json_res.getBoolean("completed");
                       drivers_results_size = json.length();
                       for (int i = 0; i < json.length(); i++) {
                           JSONObject outerObj = json.getJSONObject(i);
                           int driver_ = outerObj.getInt("DriverID");
                           new_driverIDS.add(driver_);
                       }
                       fnames = new ArrayList<>();
                       lnames = new ArrayList<>();
                       driverimages = new ArrayList<>();
                       taxiImages = new ArrayList<>();
                       carMakes = new ArrayList<>();
                       taxiModels = new ArrayList<>();
                       rates2 = new ArrayList<>();
                       taxiNumbers = new ArrayList<>();
                       featues_all = new ArrayList<>();
                       ratesNeo = new ArrayList<>();
                       ratesNew = new ArrayList<>();
                       rates2 = new ArrayList<>();
                       driverIDS = new ArrayList<>();
                       all_features = new ArrayList<>();
                       outer_elements = new ArrayList<>();
                       pos = 0;
                       // Only the third argument is read, as the call id; which driver to fetch
                       // comes from the shared pos field.
                       driver_elementsTask = new DriverElements().execute(0, 0, callID);
                   }
                   else if(success==7) {
                       selected_driver = "no_driver";
                       shared_preferences.edit().putString("selected_driver", selected_driver).apply();
                       JSONObject json_res = results.getJSONObject("result");
                       completed_request = json_res.getBoolean("completed");
                       Handler handlerStop1 = new Handler();
                       handlerStop1.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               // Same detach guard as the new-API path: the delayed redraw may run
                               // after the fragment has left its activity.
                               if (!isAdded()) return;
                               List<String> data_names = new ArrayList<>();
                               selected = new ArrayList<>();
                               if (fnames != null) {
                                   for (int i = 0; i < fnames.size(); i++) {
                                       data_names.add(fnames.get(i) + " " + lnames.get(i));
                                       selected.add(false);
                                   }
                               }
                               mAdapter = new DriverChooseAdapter(data_names, all_features_images, ratesNeo, selected, driverimages, outer_elements, carMakes, taxiModels, driverIDS, favorites, taxiImages,driver_U);
                               recyclerView.setAdapter(mAdapter);
                               mAdapter.notifyDataSetChanged();
                               if (!completed_request) {
                                   resultsTask = new ResultsToSelectDriver().execute(callID);
                               } else {
                                   loading_drivers.setVisibility(View.INVISIBLE);
                                   loading_drivers.clearAnimation();
                                   loading_drivers.setVisibility(View.VISIBLE);
                                   loading_drivers.setText(getResources().getString(R.string.not_found_driver));

                                   Handler close_dialog_not_found_driver = new Handler();
                                   close_dialog_not_found_driver.postDelayed(new Runnable() {
                                       @Override
                                       public void run() {
                                           if (getDialog() != null) {
                                               getDialog().dismiss();
                                           }
                                       }
                                   }, 7000);
                               }
                           }
                       }, 2000);
                   }
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
            }
            else if (isAdded() && !completed_request) {
                // A network or parse failure leaves the loop running: it is retried after 5
                // seconds, checked again at run time in case the fragment detached or polling
                // finished meanwhile.
                Handler handlerRetry = new Handler();
                handlerRetry.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && !completed_request) {
                            resultsTask = new ResultsToSelectDriver().execute(callID);
                        }
                    }
                }, 5*1000);
            }
        }
    }

    //CREATE JSON RESULTS TO SELECT DRIVER//
    public JSONObject buildJsonResultsToSelect(Integer call_id) {
        // Sends the callID field, not its argument; ResultsToSelectDriver sets that field to the
        // same value just before calling this.
        JSONObject jo = new JSONObject();
        try {
            jo.put("tp", "results_to_select_driver");
            jo.put("callid", callID);
            jo.put("calltype", "call_v2");
            if (isAdded()){
                jo.put("token", Uri.encode(UserProfileHandler.token(getActivity())));}


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    //POST JSON RESULTS TO SELECT//
    public JSONObject postJsonObjectResultsToSelect(String input2,JSONObject object) {
        // Same null-on-failure contract as the other post helpers: a failed request leaves result
        // as "" and a missing stream gives "Did not work!", neither of which parses.
        JSONObject main = null;
        String result = "";
        try {
            InputStream inputStream;
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(input2);
            Log.i("URL IS ",input2);
            String jsonString = object.toString();
            StringEntity se = new StringEntity(jsonString, "UTF-8");
            se.setContentType("application/json");
            post.setEntity(se);
            HttpResponse httpResponse = client.execute(post);
            inputStream = httpResponse.getEntity().getContent();

            if (inputStream != null) {
                result = convertInputStreamToStringResultsToSelect(inputStream);
                Log.i(" result16 ", result);
            } else {
                result = "Did not work!";
                Log.i(" result2 ", "Did not work!");
            }
        } catch (Exception e) {
            Log.d("InputStream", e.getLocalizedMessage());
        }

        // try parse the string to a JSON object
        try {
            main = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return main;
    }

    //CONVERT INPUT TO STRING//
    private String convertInputStreamToStringResultsToSelect(InputStream inputStream) throws IOException {
        // Lines are joined without separators, as in the other readers; the stream is closed after
        // the last line is read.
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;

        }
        /* Close Stream */
        if (null != inputStream) {
            inputStream.close();
        }
        return result;
    }
    //DRIVER INFO//
    class DriverElements extends AsyncTask<Integer, Void, JSONObject> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Fetches one driver's details, the one at pos in new_driverIDS. With ids [12, 40] the
         * first task fetches 12 and appends it; since 0 is not 1 it moves pos to 1 and starts a
         * task that fetches 40, whose index matches size - 1, so the list is rendered. A failed or
         * non-zero reply ends the chain with no further poll.
         */
        @Override
        protected JSONObject doInBackground(Integer... idd) {
            int driver_id = new_driverIDS.get(pos);
            final_call_id=idd[2];
            // pos is copied here so the result is filed under the index this task requested, even
            // though pos is shared with other code.
            position=pos;
            String postfix = "?calltype=call_v2";
            String web_server_url = (isAdded())?String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity())).concat(postfix):"";
            return postJsonObjectDriverElements(web_server_url, buildJsonDriverElements(driver_id),position);
        }

        @Override
        protected void onPostExecute(JSONObject results) {
            super.onPostExecute(results);

            if (results != null) {
                try {
                    int success = results.getInt("error_code");
                    if (success == 0) {
                        JSONObject json = results.getJSONObject("result");
                        System.out.println("ELEMENTS ARE");
                        System.out.println(json);
                        // DriverElementsObj reads the reply's result object; one value per field
                        // is appended to each parallel list, keeping them the same length.
                        DriverElementsObj driver_elements= new DriverElementsObj(json);

                        String fname = driver_elements.getFName();
                        String lname = driver_elements.getLName();
                        String driver_image = driver_elements.getDriverImage();
                        String taxi_image = driver_elements.getTaxiImage();
                        String car_make = driver_elements.getCarMake();
                        String taxi_model = driver_elements.getTaxiModel();
                        Integer taxi_no = driver_elements.getTaxiNo();
                        double rate2 = 0.0;

                        inner_elements = new ArrayList<>();
                        ArrayList<String> get_features;
                        // One entry per driver is added to outer_elements, keeping it parallel to
                        // the other lists the adapter receives.
                        get_features=driver_elements.getFeatures(inner_elements);
                        outer_elements.add(get_features);
                        rate2 =driver_elements.getRate();
                        ratesNew.add(rate2);
                        fnames.add(fname);
                        lnames.add(lname);
                        driverimages.add(driver_image);
                        taxiImages.add(taxi_image);
                        carMakes.add(car_make);
                        taxiModels.add(taxi_model);
                        taxiNumbers.add(taxi_no);
                        ratesNeo.add(rate2);
                        double[] primitiveRates = ArrayUtils.toPrimitive(ratesNew.toArray(new Double[ratesNew.size()]));
                        // The id is taken from new_driverIDS at this task's own index, so
                        // driverIDS lines up with the rows appended just above.
                        driverIDS.add(new_driverIDS.get(position));
                        if (position == drivers_results_size - 1) {
                            driver_bundle = new Bundle();
                            driver_bundle.putStringArrayList("fnames", fnames);
                            driver_bundle.putStringArrayList("lnames", lnames);
                            driver_bundle.putStringArrayList("driver_images", driverimages);
                            driver_bundle.putStringArrayList("taxi_images", taxiImages);
                            driver_bundle.putStringArrayList("carmakes", carMakes);
                            driver_bundle.putStringArrayList("taxi_models", taxiModels);
                            driver_bundle.putDoubleArray("rates", primitiveRates);
                            driver_bundle.putIntegerArrayList("taxi_no", taxiNumbers);
                            double[] array3 = ArrayUtils.toPrimitive(ratesNeo.toArray(new Double[ratesNeo.size()]));
                            driver_bundle.putDoubleArray("rates", array3);
                            // Only this legacy render stores the token in driver_bundle; the
                            // new-API render does not.
                            driver_bundle.putString("token", UserProfileHandler.token(getActivity()));
                            driver_bundle.putInt("callID", final_call_id);
                            driver_bundle.putIntegerArrayList("driverIDS", driverIDS);
                            driver_bundle.putInt("features_size", all_features.size());
                            for(int i=0;i<all_features.size();i++){
                                driver_bundle.putStringArrayList("features"+i,all_features.get(i));
                            }
                            selected_driver=shared_preferences.getString("selected_driver", "no_driver");
                            List<String> data_names=new ArrayList<>();

                            selected=new ArrayList<>();
                            if(fnames!=null) {
                                for(int i=0;i<fnames.size();i++){
                                    data_names.add(fnames.get(i) + " " + lnames.get(i));
                                    if((String.valueOf(driverIDS.get(i))).equals(selected_driver)){
                                        selected.add(true);
                                    }
                                    else{
                                        selected.add(false);
                                    }
                                }
                            }


                            loading_drivers.setVisibility(View.INVISIBLE);
                            loading_drivers.clearAnimation();
                            // The first full render starts the countdown, as on the new-API path;
                            // later renders leave the running timer alone.
                            if(!timer_begin) {
                                timerStart();
                            }
                            confirm.setVisibility(View.VISIBLE);//reverse visibility
                            cancel.setVisibility(View.VISIBLE);//reverse visibility
                            if(dialog_load!=null) {
                                dialog_load.dismiss();
                            }
                            mAdapter=new DriverChooseAdapter(data_names,all_features_images,ratesNeo,selected,driverimages,outer_elements,carMakes,taxiModels,driverIDS,favorites,taxiImages,driver_U);
                            recyclerView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                            // Schedules the next legacy poll 5 seconds after the last driver's
                            // details are rendered, unless polling has completed or the fragment
                            // is detached.
                            Handler handlerStop1=new Handler();
                            handlerStop1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(!completed_request && isAdded()) {
                                        resultsTask = new ResultsToSelectDriver().execute(callID);
                                    }
                                }
                            }, 5*1000);
                        } else {
                            // Not the last driver yet, so the next index is fetched; the chain
                            // runs one request at a time, in the order of new_driverIDS.
                            pos++;
                            driver_elementsTask = new DriverElements().execute(0, 0, callID);
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //CREATE JSON//
    public JSONObject buildJsonDriverElements(Integer driver_id) {
        // Builds a "driver_info" request with the call id from final_call_id; unlike the other
        // builders the token is added without URI-encoding and without an isAdded check.
        JSONObject jo = new JSONObject();
        try {
            jo.put("tp", "driver_info");
            jo.put("driverid", driver_id);
            jo.put("calltype", "call_v2");
            jo.put("callid",final_call_id);
            jo.put("token", UserProfileHandler.token(getActivity()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
    //POST JSON//
    public JSONObject postJsonObjectDriverElements(String input2,JSONObject object,int pos) {
        // Same post-and-parse steps as the other helpers, reading the body through
        // convertInputStreamToStringResultsToSelect; null means failure or a non-JSON reply.
        JSONObject main = null;
        String result = "";
        try {
            InputStream inputStream;
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(input2);
            Log.i("URL IS ",input2);
            String jsonString = object.toString();
            StringEntity se = new StringEntity(jsonString, "UTF-8");
            se.setContentType("application/json");
            post.setEntity(se);
            HttpResponse httpResponse = client.execute(post);
            inputStream = httpResponse.getEntity().getContent();

            if (inputStream != null) {
                result = convertInputStreamToStringResultsToSelect(inputStream);
                Log.i(" result117 ", result);
            } else {
                result = "Did not work!";
                Log.i(" result2 ", "Did not work!");
            }
        } catch (Exception e) {
            Log.d("InputStream", e.getLocalizedMessage());
        }

        // try parse the string to a JSON object
        try {
            main = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return main;
    }

    ////CANCELS DRIVER SELECTION///
    class CancelDriver extends AsyncTask<Integer, Void, JSONObject> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Takes the cancel type and the call id, stores the call id in callid, and posts a
         * "select_driver_cancel" body. A non-null reply runs the same teardown as the Volley
         * cancel handlers: stop the legacy poll, the timer, the confirm alert and the dialog.
         */
        @Override
        protected JSONObject doInBackground(Integer... idd) {
            int cancel_type = idd[0];
            callid=idd[1];
            String postfix = "?calltype=call_v2";
            String web_server_url =(isAdded())?String.format(Locale.US, "%s%s",  ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity())).concat(postfix):"";
            return postJsonObjectCallCancel(web_server_url, buildJsonDriverCancel(cancel_type,callid));
        }

        @Override
        protected void onPostExecute(JSONObject results) {
            super.onPostExecute(results);
            if (results != null) {
                if(resultsTask!=null){
                    resultsTask.cancel(true);
                }
                is_canceled = true;
                if (countDown != null) {
                    countDown.cancel();
                    countDown = null;
                }
                if (alert2 != null) {
                    alert2.dismiss();
                }
                if (getDialog() != null) {
                    getDialog().dismiss();
                 }
            }
        }
    }

    //CREATE JSON DRIVER CANCEL//
    public JSONObject buildJsonDriverCancel(Integer cancelType,Integer callid) {
        // Here cancel_type is put as a number, while the Volley cancel paths send it as the text
        // "0" or "1".
        JSONObject jo = new JSONObject();
        try {
            jo.put("tp", "select_driver_cancel");
            jo.put("cancel_type", cancelType);
            jo.put("callid", callid);
            jo.put("calltype", "call_v2");
            if (isAdded()){
                jo.put("token", Uri.encode(UserProfileHandler.token(getActivity())));}


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
    //POST JSON CANCEL//
    public JSONObject postJsonObjectCallCancel(String input2,JSONObject object) {
        // Same null-on-failure contract as the other post helpers; onPostExecute acts only on a
        // parsed reply.
        JSONObject main = null;
        String result = "";
        try {
            InputStream inputStream;
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(input2);
            Log.i("URL IS ",input2);
            String jsonString = object.toString();
            StringEntity se = new StringEntity(jsonString, "UTF-8");
            se.setContentType("application/json");
            post.setEntity(se);
            HttpResponse httpResponse = client.execute(post);
            inputStream = httpResponse.getEntity().getContent();

            if (inputStream != null) {
                result = convertInputCancel(inputStream);
                Log.i(" result17 ", result);
            } else {
                result = "Did not work!";
                Log.i(" result2 ", "Did not work!");
            }
        } catch (Exception e) {
            Log.d("InputStream", e.getLocalizedMessage());
        }

        // try parse the string to a JSON object
        try {
            main = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return main;
    }
    //CANCEL CONVERT INPUT STREAM TO STRING//
    private String convertInputCancel(InputStream inputStream) throws IOException {
        // Joins the reply lines without separators and closes the stream after the last line.
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        return result;
    }

    /**
     * Cancels any unfinished AsyncTask with interruption, so under the AsyncTask contract its
     * onPostExecute does not run on a destroyed fragment. Runnables posted to handlers are not
     * removed here; several of them check isAdded or completed_request before acting.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("CANCELED 1");
        if (resultsTask != null&&resultsTask.getStatus() != AsyncTask.Status.FINISHED){
            System.out.println("CANCELED RES TASK");
            resultsTask.cancel(true);}//check to cancel
        if (driver_elementsTask != null&&driver_elementsTask.getStatus() != AsyncTask.Status.FINISHED) {
            System.out.println("CANCELED D TASK");
           driver_elementsTask.cancel(true);
        }
        if (callTask != null&&callTask.getStatus() != AsyncTask.Status.FINISHED) {
            System.out.println("CANCELED CALL TASK");
            callTask.cancel(true);
        }
    }
    /**
     * The body is empty, so calls such as the taxi-count message in buildJson produce no output.
     */
    private static void debug(String message, Object... args) {

    }
}
