/*
 * Fetches the user's marked drivers and shows them in a CallsFragment, split into a blocked group
 * (mark type 10) and a favourite group (mark type 11). get_blocked asks DriversHandler when
 * Service reports the new API and otherwise sends a Volley GET to UserDriverFav.aspx. Either
 * callback goes to showReturnedCalls, which resets eight result lists, fills them through the
 * matching fillArrayListBasedOnResult overload and passes them to the fragment in a Bundle. The
 * fragment replaces the contents of fragment_container, using a slide animation whose direction
 * follows the layout direction. Back, whether from the label, the image or the system key,
 * finishes the activity.
 */
package com.example.kostas.iqtaxi;

import PelteVex.Handlers.DriversHandler;
import PelteVex.Models.Drivers.MarkedDriverInfo;
import PelteVex.Models.Drivers.MarkedDriversResult;
import PelteVex.Service;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

public class CallsActivity extends AppCompatActivity{

    RequestQueue blocked_request;
    /**
     * The result lists form two index-aligned groups. Blocked drivers use full_drivers_blocked,
     * blocked_taxis, driver_ids_blocked and blocked_alias; favourites use full_drivers,
     * favorite_taxis, driver_ids and favorites_alias. Each group gets exactly one entry per
     * driver, in the same order across all four lists.
     */
    ArrayList<String> blocked_taxis, all_block_shift, all_fav_shift, blocked_alias, favorites_alias;
    ArrayList<String> favorite_taxis, full_drivers_blocked, favorites_alas, full_drivers, favorites_taxis;
    ArrayList<Integer> blocked_drivers,favorite_drivers, driver_ids,driver_ids_blocked;
    Bundle arguments2;
    TextView back;
    ImageView back_img;
    private LinearLayout container;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calls);
        Bundle extras = getIntent().getExtras();
        arguments2 = extras;
        // Extras fill these fields only when the intent carries any. blocked_alias is replaced by
        // a fresh list as soon as showReturnedCalls runs.
        if (extras != null) {
            favorite_drivers = arguments2.getIntegerArrayList("favorite_drivers");
            blocked_drivers = arguments2.getIntegerArrayList("blocked_drivers");
            favorites_alas = arguments2.getStringArrayList("fav_alias");
            blocked_alias = arguments2.getStringArrayList("block_alias");
            all_block_shift = arguments2.getStringArrayList("full_block");
            all_fav_shift = arguments2.getStringArrayList("full_fav");
        }
        back = (TextView) findViewById(R.id.back_txt);
        back_img = (ImageView) findViewById(R.id.backBut);
        back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });
        back_img.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The queue has to exist before get_blocked, because the legacy path adds its request to
        // it.
        blocked_request = Volley.newRequestQueue(this);
        blocked_request.start();
        get_blocked();
        container = (LinearLayout) findViewById(R.id.fragment_container);
    }
    public void get_blocked()
    {
        if (Service.isNewAPIAvailable(this)) {
            DriversHandler.sharedInstance(this).getMarkedDrivers(new BaseServiceHandler.OnResultReadyListener<MarkedDriversResult.MarkedDrivers_Response>() {
                @Override
                public void onResultReady(MarkedDriversResult.MarkedDrivers_Response result, int requestID, int errorCode) {
                    // The result is passed on even when it holds no drivers, so the fragment is
                    // still shown, just with empty lists.
                    boolean hasDrivers = result.getDrivers().length > 0;
                    showReturnedCalls(hasDrivers, null, result.getDrivers());
                }
            });
        } else {
            JSONObject params = new JSONObject();
            try {
                params.put("tp", "get");
                // URI-encoding keeps characters such as '&' or '=' in the token from breaking the
                // query string.
                String token = Uri.encode(UserProfileHandler.token(this));
                params.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (params.toString() != null) {
                String encoded_params = JsonParamsToString.convertToString(params);
                // Turns the first '&' into '?'. If the converter yields "&tp=get&token=abc", the
                // URL ends in "UserDriverFav.aspx?tp=get&token=abc".
                encoded_params = encoded_params.replaceFirst("&", "?");
                String url = ServerSettingHandler.web_server_url(this) + "UserDriverFav.aspx" + encoded_params;
                JsonObjectRequest JSONRequest2 = new JsonObjectRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.i("IQTaxi", "Response of Call_Results: " + response);
                                boolean hasDrivers = false;
                                try {
                                    // If drivers is missing, getJSONArray throws and hasDrivers
                                    // stays false. showReturnedCalls still runs, so empty lists
                                    // are shown.
                                    if (response.getJSONArray("drivers").length() > 0) {
                                        hasDrivers = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                showReturnedCalls(hasDrivers, response, null);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed request is only logged. showReturnedCalls is not
                                // called, so no CallsFragment is placed in the container.
                                Log.i("IQTaxi", "Error Response: " + error);
                            }
                        }
                );
                blocked_request.add(JSONRequest2);
            }
        }
    }

    /**
     * Sorts typed results into the two groups by mark type id: 10 goes to the blocked lists, 11 to
     * the favourite lists, and any other id is skipped. The display name joins taxi number and
     * shift unless the shift is exactly one space. Taxi 125 with shift "A" gives "125A", with " "
     * it gives "125", and an empty shift also gives "125".
     */
    private void fillArrayListBasedOnResult(MarkedDriverInfo[] drivers) {
        for (MarkedDriverInfo driver : drivers) {
            int taxi_no = driver.getTaxiNo();
            int driver_id = driver.getDriverId();
            String shift = driver.getTaxiShift();
            String alias = driver.getAlias();
            String full_name = "";
            if (!shift.equalsIgnoreCase(" ")) {
                full_name = taxi_no + shift;
            } else {
                full_name = String.valueOf(taxi_no);
            }
            if (driver.getMarkType().getId() == 10) {
                full_drivers_blocked.add(full_name);
                blocked_taxis.add(String.valueOf(taxi_no));
                driver_ids_blocked.add(driver_id);
                blocked_alias.add(alias);
            } else if (driver.getMarkType().getId() == 11) {
                full_drivers.add(full_name);
                favorite_taxis.add(String.valueOf(taxi_no));
                driver_ids.add(driver_id);
                favorites_alias.add(alias);
            }
        }
    }

    /**
     * Does the same sorting for the legacy JSON, keyed on restrict_type. A missing field makes
     * getInt or getString throw, which ends the loop. Entries added before that point stay in the
     * lists and are still passed to the fragment.
     */
    private void fillArrayListBasedOnResult(JSONObject response){
        try {
            JSONArray jsonArray = response.getJSONArray("drivers");
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).getInt("restrict_type") == 10) {
                    int taxi_no = jsonArray.getJSONObject(i).getInt("TaxiNo");
                    int driver_id = jsonArray.getJSONObject(i).getInt("DriverID");
                    String shift = jsonArray.getJSONObject(i).getString("TaxiShift");
                    String full_name = "";
                    if (!shift.equalsIgnoreCase(" ")) {
                        full_name = taxi_no + shift;
                    } else {
                        full_name = String.valueOf(taxi_no);
                    }
                    full_drivers_blocked.add(full_name);
                    blocked_taxis.add(String.valueOf(taxi_no));
                    driver_ids_blocked.add(driver_id);
                    String alias = jsonArray.getJSONObject(i).getString("alias");
                    blocked_alias.add(alias);
                }
                // This is a separate if, but restrict_type cannot be both 10 and 11, so an entry
                // lands in one group at most.
                if (jsonArray.getJSONObject(i).getInt("restrict_type")==11){
                    int taxi_no = jsonArray.getJSONObject(i).getInt("TaxiNo");
                    int driver_id = jsonArray.getJSONObject(i).getInt("DriverID");
                    String shift = jsonArray.getJSONObject(i).getString("TaxiShift");
                    String full_name = "";
                    if (!shift.equalsIgnoreCase(" ")) {
                        full_name = taxi_no + shift;
                    } else {
                        full_name = String.valueOf(taxi_no);
                    }
                    full_drivers.add(full_name);
                    favorite_taxis.add(String.valueOf(taxi_no));
                    driver_ids.add(driver_id);
                    String alias = jsonArray.getJSONObject(i).getString("alias");
                    favorites_alias.add(alias);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showReturnedCalls(boolean hasDrivers, JSONObject response, MarkedDriverInfo[] drivers) {
        // All eight lists are recreated on every call, so each result starts from empty and the
        // fragment never sees entries from an earlier fetch.
        blocked_taxis = new ArrayList<>();
        driver_ids_blocked = new ArrayList<>();
        favorite_taxis = new ArrayList<String>();
        driver_ids = new ArrayList<>();
        full_drivers = new ArrayList<>();
        full_drivers_blocked = new ArrayList<String>();
        favorites_alias = new ArrayList<String>();
        blocked_alias = new ArrayList<String>();
        if (hasDrivers) {
            // The overload is chosen by the same check get_blocked made. The argument for the
            // other path is null, so the two checks have to agree.
            if (Service.isNewAPIAvailable(this)) {
                fillArrayListBasedOnResult(drivers);
            } else {
                fillArrayListBasedOnResult(response);
            }

        }
        // 1 is View.LAYOUT_DIRECTION_RTL. In right-to-left layouts the fragment slides in from the
        // left and out to the right, with the pop animations mirrored; the else branch uses the
        // opposite directions.
        if (getResources().getConfiguration().getLayoutDirection() == 1) {
            CallsFragment fragment = new CallsFragment();
            Bundle arguments = new Bundle();
            // The lists are passed under these keys. fav and block carry taxi numbers, full_fav
            // and full_block carry display names, favorite_drivers and blocked_drivers carry
            // driver ids, and fav_alias and block_alias carry aliases.
            arguments.putStringArrayList("fav",favorite_taxis);
            arguments.putStringArrayList("block",blocked_taxis);
            arguments.putStringArrayList("full_block",full_drivers_blocked);
            arguments.putStringArrayList("full_fav",full_drivers);
            arguments.putIntegerArrayList("favorite_drivers",driver_ids);
            arguments.putIntegerArrayList("blocked_drivers",driver_ids_blocked);
            arguments.putStringArrayList("fav_alias",favorites_alias);
            arguments.putStringArrayList("block_alias",blocked_alias);
            fragment.setArguments(arguments);
            // getFragmentManager is the platform manager, so CallsFragment is a platform fragment.
            // commitAllowingStateLoss lets the commit go through even when the network reply
            // arrives after the activity has saved its state; the catch is that the transaction is
            // not restored if the activity is recreated.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right,
                            R.anim.slide_in_from_right, R.anim.slide_out_to_left).replace(R.id.fragment_container, fragment)
                    .addToBackStack(null).commitAllowingStateLoss();
        } else {
            CallsFragment fragment = new CallsFragment();
            Bundle arguments = new Bundle();
            arguments.putStringArrayList("fav", favorite_taxis);
            arguments.putStringArrayList("block", blocked_taxis);
            arguments.putStringArrayList("full_block", full_drivers_blocked);
            arguments.putStringArrayList("full_fav", full_drivers);
            arguments.putIntegerArrayList("favorite_drivers", driver_ids);
            arguments.putIntegerArrayList("blocked_drivers", driver_ids_blocked);
            arguments.putStringArrayList("fav_alias", favorites_alias);
            arguments.putStringArrayList("block_alias", blocked_alias);
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                            R.anim.slide_in_from_left, R.anim.slide_out_to_right).replace(R.id.fragment_container, fragment)
                    .addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
