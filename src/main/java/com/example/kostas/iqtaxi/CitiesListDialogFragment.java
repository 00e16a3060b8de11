/*
 * Lists cities in a dialog from one of two sources, chosen by the "list_type" argument: 1 fetches
 * centers from the server, 2 reads stored cities. For type 1, get_cities_json uses ServerHandler
 * when Service.isNewAPIAvailable reports true. Otherwise it builds a GET query by hand and sends
 * it through Volley. Both paths turn each entry into a City, append it to cities_list and set a
 * CitiesAdapter once the list is non-empty and the view exists. For type 2, stored_cities keeps
 * only cities with support_sms true and shows them, or shows an empty label instead. Tapping a row
 * either writes the city name into an open MsgCallDialogFragment or opens a CityDialogFragment for
 * that city.
 */
package com.example.kostas.iqtaxi;

import Adapters.CitiesAdapter;
import Adapters.CityPickerAdapter;

import PelteVex.Handlers.ServerHandler;
import PelteVex.Models.Server.Areas18300;
import PelteVex.Models.Server.CentersJsonResult;
import PelteVex.Service;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import definitions.CitiesHandler;
import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.util.ArrayList;
import java.util.Locale;

import misc.BaseServiceHandler;
import misc.JsonParamsToString;

import objects.City;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitiesListDialogFragment extends DialogFragment {
    /**
     * list_type:
     1 lists the centers fetched from the server.
     2 lists the stored cities for MsgCallDialogFragment.
     */
    ArrayList<City> cities_list;
    /**
     * List that holds the rows; the adapter is set on it once data is ready.
     */
    ListView cities_list_view;
    /**
     * Shown only by stored_cities when no stored city qualifies.
     */
    TextView empty_label;
    /**
     * Static Volley queue, replaced by a new, started queue each time the view is created. Only
     * the legacy server path adds requests to it.
     */
    public static RequestQueue queue_request;
    /**
     * Source code from the arguments. It is 0 when the argument is missing, which loads nothing
     * and sets no click handler.
     */
    private Integer list_type;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Starts empty on each view creation, so a recreated view does not append to the entries
        // of an earlier load. Row positions index this list directly.
        cities_list = new ArrayList<>();
        View v = inflater.inflate(R.layout.fragment_cities_list, container, false);
        cities_list_view = (ListView) v.findViewById(R.id.cities_list);
        empty_label = (TextView) v.findViewById(R.id.empty_label);

        // Cancel button handle
        Button cities_list_cancel = (Button) v.findViewById(R.id.cities_list_cancel);
        cities_list_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CitiesListDialogFragment.this.getDialog().dismiss();
            }
        });

        queue_request = Volley.newRequestQueue(getActivity());
        queue_request.start();

        list_type = getArguments().getInt("list_type", 0);
        Log.i("IQTaxi", "" + list_type);

        // Loading starts before the listeners are set. stored_cities fills the list right away,
        // while get_cities_json returns at once and fills it later in a callback.
        if (list_type == 2) {
            stored_cities();
        } else if (list_type == 1) {
            get_cities_json();
        }

        if(list_type == 2){
            cities_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                    // Finds the parent message dialog by its tag and writes the city name into its
                    // nomos_text. If that dialog is gone, the tap is only logged and this list
                    // stays open.
                    Fragment dialog_fragment = getFragmentManager().findFragmentByTag("msg_call_dialog_fragment");
                    if (dialog_fragment != null) {
                        ((MsgCallDialogFragment) dialog_fragment).nomos_text.setText(cities_list.get(i).getName());
                        CitiesListDialogFragment.this.getDialog().dismiss();
                    } else {
                        Log.i("IQTaxi", "msg_call_dialog_fragment is null");
                    }
                }
            });
        } else if (list_type == 1) {
            cities_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                    // Opens a full-screen CityDialogFragment for the tapped city, with this list
                    // left open underneath.
                    CityDialogFragment dialog_fragment = CityDialogFragment.newInstance(cities_list.get(i));
                    dialog_fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                    dialog_fragment.show(getFragmentManager(), "city_dialog_fragment");
                }
            });
        }
        return v;
    }


    /**
     * Loads the centers asynchronously. When Service.isNewAPIAvailable is true it uses
     * ServerHandler's typed response; otherwise it uses a hand-built Volley GET. Results are
     * appended to cities_list, so it should run once per view.
     */
    public void get_cities_json() {

        if (Service.isNewAPIAvailable(getActivity())) {
            ServerHandler
                    .sharedInstance(getActivity())
                    .centers18300(new BaseServiceHandler.OnResultReadyListener<CentersJsonResult.CentersJson_Response>() {
                        @Override
                        public boolean onFailure(String errorCode, String errorMessage, int statusCode) {
                            Log.i("IQTaxi", "Error Response: " + errorMessage);
                            // The toast is shown only while the fragment is attached, because
                            // getActivity can be null after detaching.
                            if (CitiesListDialogFragment.this.isAdded()) {
                                Toast.makeText(CitiesListDialogFragment.this.getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                            }

                            // The superclass result is returned after logging, so that handler's
                            // own failure behaviour still applies.
                            return super.onFailure(errorCode, errorMessage, statusCode);
                        }

                        @Override
                        public void onResultReady(CentersJsonResult.CentersJson_Response result, int statusCode, int pages_counter_set) {
                            // Each center becomes a City with the same eight fields as the legacy
                            // path, so both paths feed the same CitiesAdapter.
                            for (Areas18300 nomos_item : result.getCenters18300()) {
                                String id = String.valueOf(nomos_item.getId());
                                String city_name = nomos_item.getCity();
                                String phoneno = nomos_item.getPhoneno();
                                String email = nomos_item.getEmail();
                                Boolean support_sms = nomos_item.isSupport_sms();
                                Boolean support_internet = nomos_item.isSupport_internet();
                                String contact_us_url = nomos_item.getContact_us_url();

                                Integer support_contact_driver;
                                // A value that Integer.valueOf cannot parse falls back to 0
                                // instead of dropping the city.
                                try {
                                    support_contact_driver = Integer.valueOf(nomos_item.getSupport_contact_driver());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    support_contact_driver = 0;
                                }
                                Log.i("IQTaxi", "id: " + id + " name: " + city_name
                                        + " phone: " + phoneno + " email: " + email + " support_sms: " + support_sms
                                        + " support_internet: " + support_internet + " contact_us_url: " + contact_us_url);

                                City new_city = new City(id, city_name, phoneno, email, support_sms, support_internet, contact_us_url, support_contact_driver);
                                cities_list.add(new_city);
                            }
                            // The adapter is set only when something loaded and the view still
                            // exists. With zero centers the list simply stays blank; empty_label
                            // is not used here.
                            if (cities_list.size() > 0 && getView() != null) {
                                CitiesAdapter mAdapter = new CitiesAdapter(getActivity(), R.layout.city_row, cities_list);
                                cities_list_view.setAdapter(mAdapter);
                            }

                        }
                    });
        } else {
            // Legacy path: the request parameters are collected as JSON, then flattened into a
            // query string. If a put throws, the keys after it are left out.
            JSONObject params = new JSONObject();
            try {
                params.put("calltype", "centers_json");
                params.put("tp", "acct");
                // The token is URI-encoded before it goes into the query.
                params.put("token", Uri.encode(UserProfileHandler.token(getActivity())));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (params.toString() != null) {

                String data = JsonParamsToString.convertToString(params);
                // The first '&' of the converted string becomes '?', so "&a=1&b=2" turns into
                // "?a=1&b=2" before it is appended to the base address.
                data = data.replaceFirst("&", "?");
                // Base address is the web server URL followed by the postfix URL. Locale.US keeps
                // the formatting locale-independent.
                String url = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity()));
                url += data;

                // The query holds the user token, so only the base address is logged
                Log.i("IQTaxi", "cities list: " + Uri.parse(url).buildUpon().clearQuery().build());

                JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.i("Cities list", "Response of Call_Results: " + response);
                                try {
                                    // Centers are read only when resultCode is 0. Any other code
                                    // falls through with nothing added, so the list stays blank
                                    // without a message.
                                    if (response.getInt("resultCode") == 0) {
                                        JSONArray nomos_json_array = response.getJSONArray("Centers");

                                        // getString, getBoolean and getInt throw JSONException for
                                        // a missing key or wrong type. That aborts the loop and
                                        // skips the adapter step, so centers parsed before the bad
                                        // one stay in cities_list but are not shown, and a toast
                                        // appears instead.
                                        for (int i = 0; i < nomos_json_array.length(); i++) {
                                            String id = nomos_json_array.getJSONObject(i).getString("id");
                                            String city_name = nomos_json_array.getJSONObject(i).getString("city");
                                            String phoneno = nomos_json_array.getJSONObject(i).getString("phoneno");
                                            String email = nomos_json_array.getJSONObject(i).getString("email");
                                            Boolean support_sms = nomos_json_array.getJSONObject(i).getBoolean("support_sms");
                                            Boolean support_internet = nomos_json_array.getJSONObject(i).getBoolean("support_internet");
                                            String contact_us_url = nomos_json_array.getJSONObject(i).getString("contact_us_url");

                                            Integer support_contact_driver = nomos_json_array.getJSONObject(i).getInt("support_contact_driver");
                                            // Check if it is null
                                            if (support_contact_driver == null) support_contact_driver = 0;

                                            Log.i("IQTaxi", "id: " + id + " name: " + city_name
                                                    + " phone: " + phoneno + " email: " + email + " support_sms: " + support_sms
                                                    + " support_internet: " + support_internet + " contact_us_url: " + contact_us_url);

                                            City new_city = new City(id, city_name, phoneno, email, support_sms, support_internet, contact_us_url, support_contact_driver);
                                            cities_list.add(new_city);

                                        }
                                    }

                                    if (cities_list.size() > 0 && getView() != null) {
                                        CitiesAdapter mAdapter = new CitiesAdapter(getActivity(), R.layout.city_row, cities_list);
                                        cities_list_view.setAdapter(mAdapter);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (CitiesListDialogFragment.this.isAdded()) {
                                        Toast.makeText(CitiesListDialogFragment.this.getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures end here: logged, plus a toast while the
                        // fragment is attached.
                        Log.i("IQTaxi", "Error Response: " + error);
                        if (CitiesListDialogFragment.this.isAdded()) {
                            Toast.makeText(CitiesListDialogFragment.this.getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The request runs on the queue in the background. Volley delivers the listeners
                // above on the main thread, so they can touch the views.
                queue_request.add(jsObjRequest);
            }
        }

    }

    /**
     * Builds the list from the array CitiesHandler keeps, keeping only cities with support_sms
     * true. Id, phone and email are left empty, and "support_contact" fills the driver-contact
     * value. The try sits inside the loop, so one malformed entry is skipped and the rest still
     * load.
     */
    public void stored_cities() {
        JSONArray cities = CitiesHandler.cities_jArray(getActivity());
        Log.i("IQTaxi", "cities_jArray: " + cities);

        // A null array is treated like an empty one and ends in the empty label.
        if (cities != null) {
            for (int i = 0; i < cities.length(); i++) {
                try {
                    JSONObject city = cities.getJSONObject(i);
                    Log.i("IQTaxi", city.toString());
                    if (city.getBoolean("support_sms")) {
                        City city_item = new City("", city.getString("name"), "", "", city.getBoolean("support_sms"), city.getBoolean("support_internet"), city.getString("contact_us_url"), city.getInt("support_contact"));
                        cities_list.add(city_item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }

        // Unlike the server path, an empty result here shows empty_label.
        if (cities_list.size() > 0) {
            CityPickerAdapter mAdapter = new CityPickerAdapter(getActivity(), R.layout.city_row, cities_list);
            cities_list_view.setAdapter(mAdapter);
        } else {
            empty_label.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Same window animation style as the country picker, set before the dialog is shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_up_down_animation;
        return dialog;
    }
}
