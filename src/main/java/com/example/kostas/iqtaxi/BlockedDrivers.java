/*
 * Lists the aliases of drivers with mark type 10 in a ListView, fetched as soon as the view is
 * created. get_blocked takes one of two paths. When Service reports the new API, DriversHandler
 * delivers typed MarkedDriverInfo results; otherwise a Volley GET to UserDriverFav.aspx returns
 * JSON that is filtered on restrict_type instead. Both paths rebuild two index-aligned lists,
 * aliases and driver ids, and hand them to yourAdapter together with the string "blocked". The
 * Volley request carries the tag "OK" so that onStop and onDestroy can cancel it once the fragment
 * stops.
 */
package com.example.kostas.iqtaxi;

import PelteVex.Handlers.DriversHandler;
import PelteVex.Models.Drivers.MarkedDriverInfo;
import PelteVex.Models.Drivers.MarkedDriversResult;
import PelteVex.Service;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.util.ArrayList;

import misc.BaseServiceHandler;
import misc.JsonParamsToString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockedDrivers extends Fragment {

    RelativeLayout rootView;
    ListView blockedList;
    /**
     * Volley queue owned by this fragment. Only the legacy path adds to it, and it is what onStop
     * and onDestroy cancel.
     */
    RequestQueue blocked_request;
    /**
     * Aliases shown in the list. driver_ids holds the matching driver id at the same index, so the
     * two are always appended together.
     */
    ArrayList<String> blocked_taxis;
    ArrayList<Integer> driver_ids;
    SharedPreferences shared_preferences;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        rootView =(RelativeLayout) inflater.inflate(R.layout.fragment_blocked_drivers, container, false);
        blockedList  = (ListView) rootView.findViewById(R.id.blocked_list);
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The queue must exist before get_blocked runs, because the legacy path adds its request
        // to it.
        blocked_request = Volley.newRequestQueue(getActivity());
        // Starts empty so the field is non-null before any result arrives; each usable result
        // replaces it.
        blocked_taxis = new ArrayList<String>();
        get_blocked();
        return rootView;
    }

    public void get_blocked()
    {
        if (Service.isNewAPIAvailable(getActivity())) {
            DriversHandler.sharedInstance(getActivity()).getMarkedDrivers(new BaseServiceHandler.OnResultReadyListener<MarkedDriversResult.MarkedDrivers_Response>() {
                @Override
                public void onResultReady(MarkedDriversResult.MarkedDrivers_Response result, int resultId, int error_code) {
                    // An empty driver array leaves the list untouched. Otherwise both lists are
                    // recreated, so a repeated fetch does not append to earlier results.
                    if (result.getDrivers().length > 0) {
                        blocked_taxis = new ArrayList<>();
                        driver_ids = new ArrayList<>();
                        for (MarkedDriverInfo driver : result.getDrivers()) {
                            // Only mark type id 10 is kept; drivers with any other mark type are
                            // skipped.
                            if (driver.getMarkType().getId() == 10) {
                                int taxi_no = driver.getTaxiNo();
                                int driver_id = driver.getDriverId();
                                String firstname = driver.getFirstName();
                                String lastname = driver.getLastName();
                                String shift = driver.getTaxiShift();
                                String alias = driver.getAlias();
                                if (shift.length() == 0 || shift.equalsIgnoreCase(" ")) {
                                    shift = "";
                                }
                                if (firstname.length() != 0) {
                                    String name = shift + "_" + firstname;
                                }
                                if (lastname.length() != 0) {
                                    String last_name = lastname;
                                }
                                // Alias and id are appended in the same step, keeping index i of
                                // blocked_taxis paired with index i of driver_ids; the adapter
                                // receives them as separate arguments.
                                blocked_taxis.add(alias);
                                driver_ids.add(driver_id);
                            }
                        }
                        // The adapter is replaced only when at least one type-10 driver was found.
                        // If none match, the list keeps whatever adapter it had before.
                        if (blocked_taxis.size() > 0) {
                            ArrayAdapter<String> availableTaxisAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, blocked_taxis.toArray(new String[0]));
                            blockedList.setAdapter(new yourAdapter(getContext(), blocked_taxis.toArray(new String[0]), driver_ids, "blocked"));
                        }

                    }
                }
            });
        } else {
            JSONObject params = new JSONObject();
            try {
                params.put("tp", "get");
                // The token is URI-encoded before it goes into the params, so characters such as
                // '&' or '=' inside it cannot split the query string.
                String token = Uri.encode(UserProfileHandler.token(getContext()));
                params.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (params.toString() != null) {
                String encoded_params = JsonParamsToString.convertToString(params);
                // Turns the first '&' into '?'. If the converter yields "&tp=get&token=abc", this
                // gives "?tp=get&token=abc", which can follow the page name directly.
                encoded_params = encoded_params.replaceFirst("&", "?");
                String url = ServerSettingHandler.web_server_url(getActivity()) + "UserDriverFav.aspx" + encoded_params;
                System.out.println("before");
                System.out.println("after");
                System.out.println(ServerSettingHandler.web_server_url(getActivity()));
                JsonObjectRequest JSONRequest2 = new JsonObjectRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.i("IQTaxi", "Response2 of Call_Results: " + response);
                                try {
                                    // getInt throws if error_code is missing. That lands in the
                                    // catch below and leaves the list as it was.
                                    int error_code = response.getInt("error_code");
                                    if (error_code == 0) {
                                        // A missing or empty drivers array counts as no result,
                                        // and the list stays as it was.
                                        if (response.has("drivers") && response.getJSONArray("drivers").length() > 0) {
                                            JSONArray jsonArray = response.getJSONArray("drivers");
                                            blocked_taxis = new ArrayList<>();
                                            driver_ids = new ArrayList<>();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                // Each kept entry must carry restrict_type, TaxiNo,
                                                // DriverID, FName, LName, TaxiShift and alias. If
                                                // any is missing, getInt or getString throws and
                                                // parsing stops; the adapter step is then skipped,
                                                // so even the entries gathered so far are not shown.
                                                if (jsonArray.getJSONObject(i).getInt("restrict_type") == 10) {
                                                    int taxi_no = jsonArray.getJSONObject(i).getInt("TaxiNo");
                                                    int driver_id = jsonArray.getJSONObject(i).getInt("DriverID");
                                                    String firstname = jsonArray.getJSONObject(i).getString("FName");
                                                    String lastname = jsonArray.getJSONObject(i).getString("LName");
                                                    String shift = jsonArray.getJSONObject(i).getString("TaxiShift");
                                                    String alias = jsonArray.getJSONObject(i).getString("alias");
                                                    if (shift.length() == 0 || shift.equalsIgnoreCase(" ")) {
                                                        shift = "";
                                                    }
                                                    if (firstname.length() != 0) {
                                                        String name = shift + "_" + firstname;
                                                    }
                                                    if (lastname.length() != 0) {
                                                        String last_name = lastname;
                                                    }
                                                    blocked_taxis.add(alias);
                                                    driver_ids.add(driver_id);
                                                }
                                            }
                                            if (blocked_taxis.size() > 0) {
                                                ArrayAdapter<String> availableTaxisAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, blocked_taxis.toArray(new String[0]));
                                                blockedList.setAdapter(new yourAdapter(getContext(), blocked_taxis.toArray(new String[0]), driver_ids, "blocked"));
                                            }
                                        }

                                    } else {
                                        // A non-zero error_code is only logged, and the list is
                                        // left unchanged.
                                        Log.i("IQTaxi", getResources().getString(R.string.something_went_wrong));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network and HTTP failures are only logged, so the list keeps its
                                // previous contents.
                                Log.i("IQTaxi", "Error Response: " + error);
                            }
                        }
                );

                // cancelAll in onStop and onDestroy matches on this tag; a request added without
                // it would still deliver its response after the fragment stops.
                JSONRequest2.setTag("OK");
                blocked_request.add(JSONRequest2);
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        System.out.println("AKA");
        // Cancels only the tagged requests in this fragment's own queue. The DriversHandler call
        // on the new-API path never goes through this queue, so it is not affected.
        blocked_request.cancelAll("OK");
    }
    @Override
    public void onStop(){
        super.onStop();
        System.out.println("AKA1");
        // Cancelling here drops a pending response once the fragment leaves the screen. The second
        // cancel in onDestroy then finds nothing left and has no effect.
        blocked_request.cancelAll("OK");
    }
}
