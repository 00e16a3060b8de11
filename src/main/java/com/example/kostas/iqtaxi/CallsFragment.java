/*
 * Shows the user's most recent calls in a swipeable list, loading up to 10 entries, either through
 * CallsHandler when Service reports the newer API as available or through a Volley GET to the
 * configured server otherwise. onCreateView reads the favourite and blocked data from the fragment
 * arguments, builds the list and its swipe menu, and starts get_calls_history. Toggling the
 * checkbox, or a successful remove_call, resets the selection and runs get_calls_history again.
 * Each load clears the shared calls list, builds a Call from each returned entry, keeps only
 * entries whose IsRantevou is false, derives type_rate codes by matching each Result against the
 * shift lists, and installs a fresh CallsAdapter. onDestroyView cancels pending list requests on
 * the legacy path by their tag.
 */
package com.example.kostas.iqtaxi;

import Adapters.CallsAdapter;

import PelteVex.Handlers.CallsHandler;
import PelteVex.Models.Calls.CallStatusInfo;
import PelteVex.Models.Calls.CallStatusInfoRequest;
import PelteVex.Models.Calls.ListCallsRequest;
import PelteVex.Models.Calls.ListCallsResult;
import PelteVex.Models.UpdateResult;
import PelteVex.Service;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import misc.BaseServiceHandler;
import misc.JsonParamsToString;

import objects.Call;
import objects.City;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallsFragment extends Fragment{

    FrameLayout rootView;
    ProgressBar progress_bar;
    /**
     * Static, so every instance shares it; onCreateView reassigns it from the activity's default
     * preferences each time a view is created.
     */
    static SharedPreferences shared_preferences;
    /**
     * favorite_drivers and blocked_drivers come from the fragment arguments and are handed
     * unchanged to every new CallsAdapter; type_rate is rebuilt during each load from the current
     * contents of calls.
     */
    ArrayList<Integer> favorite_drivers,driver_ids,driver_ids_blocked,type_rate,blocked_drivers;
    /**
     * all_fav_shift and all_block_shift come from the arguments and may be null; their entries are
     * substring-matched against each call's Result, and the matching loops skip a list that is
     * null.
     */
    ArrayList<String> favorites_taxis,swipe_status,blocked_taxis,all_fav_shift,all_block_shift;
    ArrayList<String> favorites_alas,blocked_alias;
    /**
     * Backing list of the adapter. It is cleared and refilled in place on every load, and the
     * swipe menu handlers look up rows in it by position, so its order must match the displayed
     * rows.
     */
    ArrayList<Call> calls;
    SwipeMenuListView calls_list;
    CallsAdapter calls_adapter;
    SwipeMenuCreator creator,creator2;
    /**
     * Scratch fields overwritten for every parsed call just before its Call is built; after a load
     * they hold only the last entry's values.
     */
    private String CallID, date, RoadName, Municipality, Result, Destination, rating_driver, rating_taxi;
    private String payment,lon,lat;
    Integer RoadNo,last_id;
    Boolean completed_get_favorites,completed_get_blocked;
    private Boolean IsRantevou;
    ArrayList<String> history_CallID, history_date,history_RoadName,history_Municipality,history_Result
            ,history_Destination,history_rating_driver,history_rating_taxi,history_lat,history_lon,history_payments;
    ArrayList<Integer> history_RoadNo;
    ArrayList<Boolean> history_IsRantevou;
    String last_name,prev_clicked_tag;
    /**
     * Static row selection, where -1 means nothing is selected. A row click sets it, and it is
     * reset to -1 before each reload because the reload replaces the rows.
     */
    public static int position_selected;
    /**
     * Static reference to the list's checkbox; any change in its checked state triggers a full
     * reload.
     */
    public static CheckBox visible_or_not;
    /**
     * queue_request is created in onCreateView and carries the legacy list request, which
     * onDestroyView cancels by tag.
     */
    RequestQueue queue_request,favorites_request;
    public static DialogFragment pay_dialogFragment;
    /**
     * Both completion flags start false for every new instance.
     */
    public CallsFragment() {
        completed_get_favorites = false;
        completed_get_blocked = false;
    }

    /**
     * Requires an arguments Bundle, because getArguments() is dereferenced directly. Field setup
     * must also finish before get_calls_history runs, since that method uses progress_bar, calls
     * and queue_request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        last_name = shared_preferences.getString("last_name","");
        // Missing keys fall back to an empty name and an id of 0.
        last_id = shared_preferences.getInt("last_id",0);
        String json = shared_preferences.getString("cities", "");
        ArrayList<City> cities_list = new Gson().fromJson(json, new TypeToken<List<City>>() {}.getType());
        position_selected = -1;
        prev_clicked_tag = "";
        calls = new ArrayList<>();
        history_CallID = new ArrayList<String>();
        history_date = new ArrayList<String>();
        history_RoadName = new ArrayList<String>();
        history_Municipality = new ArrayList<String>();
        history_Result = new ArrayList<String>();
        history_Destination = new ArrayList<String>();
        history_rating_driver = new ArrayList<String>();
        history_rating_taxi = new ArrayList<String>();
        history_lat = new ArrayList<String>();
        history_lon = new ArrayList<String>();
        history_payments = new ArrayList<String>();
        history_IsRantevou = new ArrayList<Boolean>();
        history_RoadNo = new ArrayList<Integer>();

        final Bundle bundle = getArguments();
        favorite_drivers = bundle.getIntegerArrayList("favorite_drivers");
        blocked_drivers = bundle.getIntegerArrayList("blocked_drivers");
        favorites_alas = bundle.getStringArrayList("fav_alias");
        blocked_alias = bundle.getStringArrayList("block_alias");
        all_block_shift = bundle.getStringArrayList("full_block");
        all_fav_shift = bundle.getStringArrayList("full_fav");

        // rootView is kept in a field because the swipe menu creators later size their items from
        // its width.
        rootView = (FrameLayout) inflater.inflate(R.layout.fragment_calls, container, false);

        progress_bar = (ProgressBar)rootView.findViewById(R.id.call_progress_bar);
        queue_request = Volley.newRequestQueue(getActivity());
        calls_list = (SwipeMenuListView)rootView.findViewById(R.id.calls_list);
        // First load. calls_adapter is still null here, so get_calls_history skips its notify step
        // and installs the adapter when results arrive.
        get_calls_history();

        visible_or_not = (CheckBox)rootView.findViewById(R.id.visible_or_not_calls);
        visible_or_not.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                Log.i("IQTaxi","refresh");
                // The reload replaces the adapter, so any previous selection index would no longer
                // point at the same row.
                position_selected = -1;
                get_calls_history();
            }
        });

        // Adds two items in a fixed order: index 0 (red, bin icon) opens the removal confirmation,
        // and index 1 (black, route icon) opens the trip info dialog, matching the switch in
        // onMenuItemClick. Each item takes a quarter of the root width at the moment the menu is
        // created; for example, a width of 1080 gives 270 per item.
        creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x00,
                        0x00)));
                openItem.setWidth(rootView.getWidth()/4);
                openItem.setIcon(R.drawable.recyclebin);
                menu.addMenuItem(openItem);

                // create "route" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0x00, 0x00,
                        0x00)));
                deleteItem.setWidth(rootView.getWidth()/4);
                deleteItem.setIcon(R.drawable.routewh);
                menu.addMenuItem(deleteItem);
            }

        };

        creator2 = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "route" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x00,
                        0x00)));
                openItem.setWidth(rootView.getWidth()/4);
                openItem.setIcon(R.drawable.routewh);
                menu.addMenuItem(openItem);

            }
        };

        calls_list.setMenuCreator(creator);
        calls_list.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);
        calls_list.setOpenInterpolator(new BounceInterpolator());
        calls_list.setCloseInterpolator(new BounceInterpolator());

        calls_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Marks the row checked and notifies the adapter so it can redraw the checked
                // state, then records the position in the static position_selected.
                calls_list.setItemChecked(position, true);
                calls_adapter.notifyDataSetChanged();
                position_selected = position;
            }
        });

        calls_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // index is the position of the tapped item in the order the creator added it.
                switch (index) {
                    case 0:
                        AlertDialog.Builder alert_dialog = new AlertDialog.Builder(getActivity());
                        final View dialog_view;
                        // The alert is built from a custom layout, so the yes and no buttons are
                        // found and wired by hand, and each one dismisses the alert itself.
                        dialog_view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_alert_standard, null);
                        alert_dialog.setView(dialog_view);
                        TextView text_title = (TextView) dialog_view.findViewById(R.id.title);
                        text_title.setText(getActivity().getResources().getString(R.string.trip_remove_title));
                        TextView text_message = (TextView) dialog_view.findViewById(R.id.msg);
                        text_message.setText(getActivity().getResources().getString(R.string.trip_remove));
                        final Button negativeButton = (Button) dialog_view.findViewById(R.id.cancelTaxiNegativeButton);
                        final Button positiveButton = (Button) dialog_view.findViewById(R.id.cancelTaxiPositiveButton);
                        positiveButton.setText(getActivity().getResources().getText(R.string.yes));
                        negativeButton.setText(getActivity().getResources().getString(R.string.no));
                        final AlertDialog alert = alert_dialog.create();

                        negativeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });

                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                // position is the row whose menu was swiped. remove_call reloads
                                // the whole list on success instead of removing this one row.
                                remove_call(calls.get(position).getCallID());
                            }
                        });

                        alert.show();
                        break;
                    case 1:
                        // Passes the chosen call to CallTripInfo. pick_lat is read from getGeoY
                        // and pick_lon from getGeoX, matching how the legacy parser fills lat from
                        // GeoY and lon from GeoX.
                        Bundle bundle = new Bundle();
                        bundle.putString("destination", calls.get(position).getDestination());
                        bundle.putString("date", calls.get(position).getDate());
                        bundle.putString("pickup", calls.get(position).getRoadName());
                        bundle.putString("pick_lat", calls.get(position).getGeoY());
                        bundle.putString("pick_lon", calls.get(position).getGeoX());
                        bundle.putString("callID", calls.get(position).getCallID());
                        CallTripInfo call_taxi_fragment = new CallTripInfo();
                        call_taxi_fragment.setArguments(bundle);
                        // Shown full screen through the full_screen_dialog style, under the tag
                        // call_taxi_dialog_fragment.
                        call_taxi_fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                        call_taxi_fragment.show(getFragmentManager(), "call_taxi_dialog_fragment");
                        break;
                }

                return false;
            }
        });
        return rootView;
    }

    /**
     * Shows the progress bar, empties the list at once, then fetches up to 10 calls by one of two
     * paths. Both paths hide the progress bar once the result or the failure has been handled.
     */
    public void get_calls_history(){

        progress_bar.setVisibility(View.VISIBLE);
        // Cleared in place because the current adapter holds this same list object; notifying
        // right away keeps the adapter from drawing rows that no longer exist.
        calls.clear();
        if (calls_adapter != null) {
            calls_adapter.notifyDataSetChanged();
        }

        if (Service.isNewAPIAvailable(getActivity()))
        {
            final ListCallsRequest request = new ListCallsRequest();
            // The new API is asked for at most 10 calls and no reservations.
            request.setMaxResults(10);
            request.setReturnReservations(false);

            CallsHandler handler = CallsHandler.sharedInstance(getActivity());
            handler.list(request,new BaseServiceHandler.OnResultReadyListener<ListCallsResult.ListCalls_Response>() {

                @Override
                public void onResultReady(ListCallsResult.ListCalls_Response result, int what, int arg1)
                {

                    // A result with no calls shows the no_previous_calls dialog instead of a list.
                    int nr_matched_calls = result.getCalls().length;
                    if(nr_matched_calls > 0)
                    {
                        for (CallStatusInfo call : result.getCalls())
                        {

                            CallID = String.valueOf(call.getCallID());
                            date = call.getReceivedDate();
                            RoadName = call.getPickupAddress();
                            // The new API supplies no municipality, so an empty string is stored,
                            // and IsRantevou is fixed to false, so the check below keeps every
                            // entry from this path.
                            Municipality = "";
                            IsRantevou = false;
                            Result = call.getTaxiNo();
                            Destination = call.getDestination();

                            rating_driver = String.valueOf(call.getRatingDriver());
                            rating_taxi = String.valueOf(call.getRatingRide());
                            // payment is the cost rendered as a string, and amount_cost is the
                            // same value kept as a Double for the estimated cost.
                            payment = String.valueOf(call.getCost());

                            Double amount_cost = call.getCost();

                            lon = String.valueOf(call.getPickupLng());
                            lat = String.valueOf(call.getPickupLat());
                            // No road number is available on this path, so 0 is used.
                            RoadNo = 0;
                            Call c = new Call(CallID, date, RoadName, Municipality, IsRantevou, Result, Destination,
                                    rating_driver, rating_taxi, payment, lon, lat, RoadNo,amount_cost,call.getPaymentStatus());
                            if(!IsRantevou){

                                c.setEstimatedCost(amount_cost);
                                calls.add(c);
                            }

                            // type_rate is rebuilt from scratch over every call added so far, so
                            // after the last entry it covers the whole list. For each call the
                            // first block shift found as a substring of Result appends 10, the
                            // first favourite shift found appends 11, and no match at all appends
                            // 0. For example, Result "TX 42" with all_block_shift ["42"] and
                            // all_fav_shift ["7"] gives 10.
                            type_rate = new ArrayList<Integer>();
                            for(int i = 0 ; i < calls.size() ;i++) {

                                boolean found_block = false;
                                if (all_block_shift != null) {
                                    for (int j = 0; j < all_block_shift.size(); j++) {
                                        if (calls.get(i).getResult().contains(all_block_shift.get(j))) {
                                            type_rate.add(10);
                                            found_block = true;
                                            break;
                                        }
                                    }
                                }
                                if (all_fav_shift != null) {
                                    for (int j = 0; j < all_fav_shift.size(); j++) {
                                        if (calls.get(i).getResult().contains(all_fav_shift.get(j))) {
                                            type_rate.add(11);
                                            found_block = true;
                                            break;
                                        }
                                    }
                                }
                                if (!found_block) {
                                    type_rate.add(0);
                                }
                            }
                        }

                        // getView() is null once the view has been destroyed while the request was
                        // pending, and then no adapter is installed. Each successful load creates
                        // a new adapter instead of reusing the old one.
                        if(calls.size() > 0 && getView() != null){
                            calls_adapter = new CallsAdapter(getActivity(),R.layout.call_row_full_screen,calls,
                                    all_fav_shift,all_block_shift,type_rate,favorites_alas,blocked_alias,favorite_drivers,blocked_drivers);
                            calls_list.setAdapter(calls_adapter);
                        }
                    }
                    else{
                        // The dialog cannot be cancelled, so it stays until the user taps OK; the
                        // empty click handler relies on the dialog closing itself.
                        new AlertDialog.Builder(CallsFragment.this.getActivity())
                                .setTitle(getResources().getString(R.string.alert))
                                .setMessage(getResources().getString(R.string.no_previous_calls))
                                .setNegativeButton(getResources().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).setCancelable(false).create().show();
                    }
                    // Runs after both the list and the empty-result branches.
                    progress_bar.setVisibility(View.GONE);
                }

                @Override
                public boolean onFailure(String response, String errorMessage, int responseCode) {
                    progress_bar.setVisibility(View.GONE);
                    Log.i("IQTaxi", "Error Response: " + errorMessage);
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    return super.onFailure(response, errorMessage, responseCode);
                }
            });
        }
        else
        {

            // The stored token is URL-encoded before use; the same encoded form goes into the
            // request parameters below.
            String token = Uri.encode(UserProfileHandler.token(getActivity()));

            try {
                String token_data = URLDecoder.decode(token, "UTF-8");
                int size = token_data.length();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The request parameters are calltype call, tp lc, callid -1 and top 10, so the legacy
            // path also asks for 10 calls.
            JSONObject json_obj = new JSONObject();
            try {
                json_obj.put("calltype", "call");
                json_obj.put("tp", "lc");
                json_obj.put("callid", -1);
                json_obj.put("token", Uri.encode(UserProfileHandler.token(getActivity())));
                json_obj.put("top", 10);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(json_obj.toString() != null)
            {
                // replaceFirst turns the first '&' of the converted parameter string into '?', so
                // that the parameters can be appended to the base URL as a query string.
                String str = JsonParamsToString.convertToString(json_obj);
                str = str.replaceFirst("&", "?");
                // The base URL is web_server_url followed directly by postfix_url, with no
                // separator added between them.
                String url = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity()));
                url += str;
                // the query string carries the token, so only the base address is logged
                Log.i("IQTaxi", "lc: " +  url.substring(0, url.length() - str.length()));
                JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("IQTaxi", "Response2 of Call_Results: " + response);
                        try {
                            // status only has to contain "OK" as a substring. A missing status or
                            // Calls key throws a JSONException, which is caught below and shown as
                            // a toast.
                            String return_status = response.getString("status");
                            if(return_status.contains("OK"))
                            {
                                if(response.getJSONArray("Calls").length() > 0){
                                    JSONArray results_calls = response.getJSONArray("Calls");

                                    for (int i = 0; i < results_calls.length(); i++) {
                                        CallID = results_calls.getJSONObject(i).getString("CallID");
                                        date = results_calls.getJSONObject(i).getString("date");
                                        RoadName = results_calls.getJSONObject(i).getString("RoadName");
                                        Municipality = results_calls.getJSONObject(i).getString("Municipality");
                                        IsRantevou = results_calls.getJSONObject(i).getBoolean("IsRantevou");
                                        Result = results_calls.getJSONObject(i).getString("Result");
                                        Destination = results_calls.getJSONObject(i).getString("Destination");

                                        rating_driver = results_calls.getJSONObject(i).getString("rating_driver");
                                        rating_taxi = results_calls.getJSONObject(i).getString("rating_taxi");
                                        payment = results_calls.getJSONObject(i).getString("payment");

                                        // amount_calculated is optional. getDouble throws when the
                                        // key is missing or not numeric, and the cost then falls
                                        // back to 0.0.
                                        Double amount_cost;
                                        try{
                                            amount_cost = results_calls.getJSONObject(i).getDouble("amount_calculated");
                                        }catch (JSONException e){
                                            amount_cost = 0.0;
                                        }

                                        // Longitude is read from GeoX and latitude from GeoY.
                                        lon = results_calls.getJSONObject(i).getString("GeoX");
                                        lat = results_calls.getJSONObject(i).getString("GeoY");
                                        // RoadNo defaults to 0 when absent; payStatus below
                                        // defaults to -1.
                                        if(results_calls.getJSONObject(i).has("RoadNo")){
                                            RoadNo = results_calls.getJSONObject(i).getInt("RoadNo");
                                        }
                                        else{
                                            RoadNo = 0;
                                        }
                                        Log.i("IQTaxi","lc RoadNo: "+ RoadNo);

                                        int pay_status = -1;
                                        if(results_calls.getJSONObject(i).has("payStatus")){
                                            pay_status = results_calls.getJSONObject(i).getInt("payStatus");
                                        }
                                        Call c = new Call(CallID, date, RoadName, Municipality, IsRantevou, Result, Destination,
                                                rating_driver, rating_taxi, payment, lon, lat, RoadNo,amount_cost,pay_status);
                                        // Entries with IsRantevou true are skipped, so calls can
                                        // end up shorter than the Calls array. If every entry is
                                        // skipped, no adapter is set and no dialog is shown, and
                                        // the list simply stays empty.
                                        if(!IsRantevou){

                                            c.setEstimatedCost(amount_cost);
                                            calls.add(c);
                                        }

                                        type_rate = new ArrayList<Integer>();
                                        for(int i2 = 0 ; i2 < calls.size() ;i2++) {

                                            boolean found_block = false;
                                            if (all_block_shift != null) {
                                                for (int j = 0; j < all_block_shift.size(); j++) {
                                                    if (calls.get(i2).getResult().contains(all_block_shift.get(j))) {
                                                        type_rate.add(10);
                                                        found_block = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (all_fav_shift != null) {
                                                for (int j = 0; j < all_fav_shift.size(); j++) {
                                                    if (calls.get(i2).getResult().contains(all_fav_shift.get(j))) {
                                                        type_rate.add(11);
                                                        found_block = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (!found_block) {
                                                type_rate.add(0);
                                            }
                                        }
                                    }

                                    // Same guard as the new-API path: no adapter is installed if
                                    // the view is gone or nothing was kept.
                                    if(calls.size() > 0 && getView() != null){
                                        calls_adapter = new CallsAdapter(getActivity(),R.layout.call_row_full_screen,calls,
                                                all_fav_shift,all_block_shift,type_rate,favorites_alas,blocked_alias,favorite_drivers,blocked_drivers);
                                        calls_list.setAdapter(calls_adapter);
                                    }
                                }
                                else{
                                    new AlertDialog.Builder(CallsFragment.this.getActivity())
                                            .setTitle(getResources().getString(R.string.alert))
                                            .setMessage(getResources().getString(R.string.no_previous_calls))
                                            .setNegativeButton(getResources().getString(R.string.ok),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    }).setCancelable(false).create().show();
                                }
                            }
                            else{
                                // A status without "OK" leaves the list empty and shows the
                                // something_went_wrong toast.
                                Log.i("IQTaxi",getResources().getString(R.string.something_went_wrong));
                                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(),getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                        // Runs after any outcome of parsing, so the progress bar never stays
                        // visible after a response.
                        progress_bar.setVisibility(View.GONE);
                    }
                },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progress_bar.setVisibility(View.GONE);
                                Log.i("IQTaxi", "Error Response: " + error);
                                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }
                );

                // Adding request to request queue
                jsonObjRequest.setTag("GET_COST");
                // Caching is disabled so each reload fetches fresh data. The GET_COST tag set just
                // above is what onDestroyView cancels by.
                jsonObjRequest.setShouldCache(false);
                queue_request.add(jsonObjRequest);
            }
        }

    }


    /**
     * Deletes one call from the history and reloads the list on success. On the new-API path,
     * callID must parse as an int, or Integer.parseInt throws NumberFormatException before any
     * request is sent.
     */
    public void remove_call(String callID){

        if (Service.isNewAPIAvailable(getActivity()))
        {
            int[] callIDs = new int[1];
            callIDs[0] = Integer.parseInt(callID);

            CallStatusInfoRequest request = new CallStatusInfoRequest();
            // The request takes an array of ids; here it always holds just the one call.
            request.callIds = callIDs;

            CallsHandler handler = CallsHandler.sharedInstance(getActivity());
            handler.removeCallFromHistory(request,new BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse>() {

                @Override
                public void onResultReady(UpdateResult.UpdateResponse result, int what, int arg1)
                {
                    // Reset before the reload because the rows are about to be replaced.
                    position_selected = -1;
                    get_calls_history();
                }

            });

        } else
        {
            String call_type = "call_v2";
            String postfix_url1 = ServerSettingHandler.postfix_url(this.getActivity());
            String url = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(this.getActivity()),
                    postfix_url1);
            // calltype is sent both in the query string and again in the JSON body below.
            url += "?calltype=call_v2";

            RequestQueue queue = Volley.newRequestQueue(getActivity());


            Map<String, String> jsonParams = new HashMap<String, String>();
            jsonParams.put("tp", "remove_call");
            jsonParams.put("callID", callID);
            jsonParams.put("calltype",call_type);
            // The token is URL-encoded, as on the list path.
            jsonParams.put("token", Uri.encode(UserProfileHandler.token(this.getActivity())));
            JSONObject params = new JSONObject(jsonParams);

            final JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, params
                    , new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    System.out.println("RESULT IS");
                    System.out.println(response);
                    // The list reloads only when error_code is 0. Any other code is ignored
                    // without a message, and a missing error_code is caught and printed.
                    if (response != null) {
                        try {
                            int error = response.getInt("error_code");
                            if (error == 0) {
                                position_selected = -1;
                                get_calls_history();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server failure shows a long generic toast and leaves the list
                    // as it is.
                    error.printStackTrace();
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                }
            });
            // The removal goes on a fresh queue rather than queue_request, so the cancelAll in
            // onDestroyView does not reach it.
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(jsonObjRequest);
        }
    }

    /**
     * Cancelling GET_COST on queue_request stops the legacy list callback from running after the
     * view is gone. New-API requests are not cancelled here; their callbacks rely on the getView()
     * check before setting an adapter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queue_request.cancelAll("GET_COST");
        Log.i("IQTaxi","On destroy");
    }


}
