/*
 * Fetches the drivers the user has marked and lists the aliases of those whose mark is 11, the
 * favourite mark. Service.isNewAPIAvailable picks the path: a DriversHandler callback, or a Volley
 * GET to UserDriverFav.aspx whose query is built from a JSON object. Each path rebuilds
 * favorites_taxis and driver_ids as parallel lists and hands them to yourAdapter tagged "fav". The
 * fetch starts in onCreateView, and the Volley request, tagged "NOK", is cancelled in onStop and
 * onDestroy.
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

public class FavoriteDrivers extends Fragment {
    RelativeLayout rootView;
    ListView favoritesList;
    ArrayList<String> favorites_taxis;
    /**
     * Holds ids index-for-index with favorites_taxis, so the alias at position i belongs to the
     * driver id at position i.
     */
    ArrayList<Integer>  driver_ids;
    RequestQueue favorites_request, unselect_request;
    String toWrite;
    SharedPreferences shared_preferences;
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FavoriteDrivers() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(
                R.layout.fragment_favorite_drivers, container, false);
        favoritesList = (ListView) rootView.findViewById(R.id.favorite_list);
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A new queue is made each time the view is created; only the legacy request path uses it.
        favorites_request = Volley.newRequestQueue(getActivity());
        favorites_taxis = new ArrayList<String>();

        get_favorites();


        return rootView;


    }
    @Override
    public void onResume() {
        super.onResume();

    }

    public void get_favorites(){
		
		// Chooses between the handler-based service and the older URL request.
		if(Service.isNewAPIAvailable(getActivity())){
        	DriversHandler.sharedInstance(getActivity()).getMarkedDrivers(new BaseServiceHandler.OnResultReadyListener<MarkedDriversResult.MarkedDrivers_Response>() {
				
				@Override
				public void onResultReady(MarkedDriversResult.MarkedDrivers_Response response, int HttpResponseCode, int responseCode) {
					// the screen was left before the answer came
					if (!isAdded())
						return;
					// An empty driver array leaves the list untouched, and so does a response with
					// no favourite among its entries, since no adapter is set then.
					if (response.getDrivers().length > 0) {

                        // Fresh lists for each response keep entries from an earlier load from
                        // being duplicated.
                        favorites_taxis = new ArrayList<String>();
                        driver_ids = new ArrayList<Integer>();
                        for(MarkedDriverInfo info: response.getDrivers()){
                        	// Mark type 11 means favorite
                        	if(info.getMarkType().getId()==11){
                        		int driverId = info.getDriverId();
                                 String alias = info.getAlias();
                                // Adding alias and id together keeps the two lists aligned for the
                                // adapter.
                                favorites_taxis.add(alias);
                                driver_ids.add(driverId);
                        	}
                        	
                        }
                        
                        if (favorites_taxis.size() > 0) {
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),
                                android.R.layout.simple_list_item_1, android.R.id.text1,
                                favorites_taxis.toArray(new String[0]));
                            // The aliases go in as an array and the ids as a list in the same
                            // order, with the "fav" tag for this screen.
                            favoritesList.setAdapter(new yourAdapter(getContext(), favorites_taxis.toArray(new String[0])
                                ,driver_ids, "fav"));
                        }
                       
				}
            }
		});
		}else {
            JSONObject holder = new JSONObject();
        String url = null;
        try {
            holder.put("tp", "get");
            // The token is URI-encoded before it enters the query parameters.
            holder.put("token", Uri.encode(UserProfileHandler.token(getContext())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
            if (holder.toString() != null) {
            // replaceFirst turns the first '&' into '?', so a string such as "&tp=get&token=t"
            // becomes "?tp=get&token=t" before the page URL is put in front.
            url = JsonParamsToString.convertToString(holder).replaceFirst("&", "?");
            url = ServerSettingHandler.web_server_url(getActivity()) + "UserDriverFav.aspx"+ url;
        }


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("IQTaxi", "Response of Call_Results: " + response);

                        try {
                        // Only error_code 0 is treated as success; any other code is just logged,
                        // and a missing key throws JSONException, which the catch below logs.
                        if(response.getInt("error_code")==0) {

                                if (response.has("drivers") && response.getJSONArray("drivers").length() > 0) {

                                    JSONArray drivers_array = response.getJSONArray("drivers");

                                    favorites_taxis = new ArrayList<String>();
                                    driver_ids = new ArrayList<Integer>();
                                    for(int i=0; i<drivers_array.length(); i++){
                                        // A missing key in any entry throws JSONException and ends
                                        // the loop, leaving partly filled lists with no adapter
                                        // set.
                                        if(drivers_array.getJSONObject(i).getInt("restrict_type") == 11){
                                        int driverId = drivers_array.getJSONObject(i).getInt("DriverID");
                                        String alias = drivers_array.getJSONObject(i).getString("alias");
                                        favorites_taxis.add(alias);
                                        driver_ids.add(driverId);

                                        }
                                    }
                                    if (favorites_taxis.size() > 0) {
                                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),
                                                android.R.layout.simple_list_item_1, android.R.id.text1,
                                                favorites_taxis.toArray(new String[0]));
                                        favoritesList.setAdapter(new yourAdapter(getContext(), favorites_taxis.toArray(new String[0])
                                                ,driver_ids, "fav"));
                                    }


                                }
                            } else
                                Log.i("IQTaxi", getResources().getString(R.string.something_went_wrong));
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are only logged, so the list keeps whatever it showed
                // before.
                Log.i("IQTaxi", "Error Response: " + error);
            }
        });
        // The tag lets onStop and onDestroy cancel this request by name.
        request.setTag("NOK");
        favorites_request.add(request);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("AKA3");
        // Cancelling by tag stops a pending request from calling its listener after the fragment
        // is gone; the handler path guards the same case with its isAdded check.
        favorites_request.cancelAll("NOK");
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("AKA4");
        // onResume does not restart the fetch, so a request cancelled here is only retried when
        // onCreateView runs again.
        favorites_request.cancelAll("NOK");
    }


}
