/*
 * Shows a dialog that lists campaigns along with the user's rank and available points.
 * onCreateView binds the views and the close buttons, creates a Volley queue and calls
 * get_campaigns, which sends a GET request to Campains.aspx carrying the request type, language
 * and user token. The response handler fills the rank header, parses each campaign, and keeps only
 * those that pass the active, group, location and rank checks. If any campaign is kept, it binds
 * an adapter and a click listener that opens CampaignDialogFragment. The shared finished_loading
 * flag stops a second request from being queued and disables the cancel button while a request is
 * in flight.
 */
package com.example.kostas.iqtaxi;

import Adapters.CampaignsAdapter;

import PelteVex.Service;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import definitions.CountrySelected;
import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.util.ArrayList;
import java.util.Locale;

import misc.JsonParamsToString;
import misc.LangTools;
import misc.MiscUtils;

import objects.Campaign;
import objects.UserRank;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The response callback fills campaigns_list and user_rank, and the row click handler reads them
 * later, so both must come from the same load.
 */
public class CampaignsListDialogFragment extends DialogFragment {
    /**
     * Holds only campaigns that passed every filter in the response handler, and row positions
     * index straight into it.
     */
    ArrayList<Campaign> campaigns_list;
    CampaignsAdapter campaigns_adapter;
    ListView campaigns_list_view;
    /**
     * Set on every successful response, to a placeholder when the server sends no rank, and passed
     * to the adapter and to each opened campaign dialog.
     */
    UserRank user_rank;

    ImageView rank_image;
    TextView rank_title;
    TextView available_points;

    /**
     * True when no request is in flight. get_campaigns queues a request only while it is true and
     * then clears it, and the listeners set it back. The cancel button also checks it.
     */
    Boolean finished_loading;

    /**
     * Static, so every instance of this dialog shares it. Each onCreateView replaces it with a new
     * queue bound to the current activity.
     */
    public static RequestQueue queue_request;

    ImageView back;
    TextView backText;

    CountrySelected country_selected;


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Starts true so that the get_campaigns call at the end of this method is allowed to queue
        // its request.
        finished_loading = true;

        // Created before get_campaigns runs, because that method clears this list and the response
        // fills it.
        campaigns_list = new ArrayList<Campaign>();

        View rootView = inflater.inflate(R.layout.fragment_campaigns_list, container, false);

        rank_image = (ImageView)rootView.findViewById(R.id.rank_image);

        rank_title = (TextView)rootView.findViewById(R.id.rank_title);
        available_points = (TextView)rootView.findViewById(R.id.available_points);

        campaigns_list_view = (ListView)rootView.findViewById(R.id.campaigns_list);

        // This listener only logs. A successful load with at least one campaign replaces it with
        // one that opens the campaign dialog.
        campaigns_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3)
            {

                Log.i("IQTaxi", "name: " + campaigns_list.get(position).getCampaignName());

            }
        });

        back = (ImageView)rootView.findViewById(R.id.backBut);

        backText = (TextView)rootView.findViewById(R.id.back_txt);

        // The back text and the back arrow both close the dialog at once, even while a request is
        // still pending.
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                dismiss();

            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();

            }
        });

        final Button campaigns_cancel = (Button)rootView.findViewById(R.id.campaigns_list_cancel);

        campaigns_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on cancel are ignored while a request is in flight, until one of the
                // listeners sets finished_loading back to true.
                if(finished_loading)
                    getDialog().dismiss();
            }
        });

        // The queue must exist before get_campaigns runs, since the request is added to it there.
        queue_request = Volley.newRequestQueue(getActivity());

        queue_request.start();

        get_campaigns();

        return rootView;
    }

    /**
     * Fetches the rank and the campaign list. The request is asynchronous, so the list view is
     * filled later in onResponse, not by the time this method returns.
     */
    public void get_campaigns()
    {


        // Emptied first so a reload never appends to the results of an earlier one.
        campaigns_list.clear();


        // With the new API, campaigns only log that they are unsupported. No request is made and
        // the list stays empty.
        if (Service.isNewAPIAvailable(getActivity())) {



            //TODO:new api



            Log.d("No support !!!", "Gampaings is not supported with new API");





        } else {






            String campaigns_lang = LangTools.getLangToSend(getActivity());

            // The parameters are tp, lang and the URI-encoded user token. A JSONException here is
            // only printed, and the request still goes out with whatever keys were added.
            JSONObject json_query = new JSONObject();
            try {
                json_query.put("tp", "get");
                json_query.put("lang", campaigns_lang);
                json_query.put("token", Uri.encode(UserProfileHandler.token(getActivity())));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String query = json_query.toString();

            // JsonParamsToString turns the parameters into key=value text joined by &.
            query = JsonParamsToString.convertToString(json_query);

            // The first & becomes ?, so the parameter text can be appended right after the page
            // name as a URL query.
            String json_query_string = query.replaceFirst("&","?");

            String URLGet = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), "Campains.aspx");

            URLGet = URLGet + json_query_string;

            // the query string carries the user token, so only the base URL is logged
            Log.i("IQTaxi", "Campaigns list URL: " + URLGet.substring(0, URLGet.length() - json_query_string.length()));

            // Volley delivers both listeners on the main thread, so they can update the views
            // directly.
            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, URLGet, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    Log.i("IQTaxi", "Response of campaigns list: " + response);
                    // the list was closed before the answer came
                    if (!isAdded())
                        return;

                    // 9999 stands for a missing or unreadable resultCode and so falls to the
                    // default error branch.
                    int campaigns_list_status = 9999;

                    try {
                        campaigns_list_status = response.getInt("resultCode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.i("IQTaxi", "campaigns list status: " + campaigns_list_status);

                    // Only resultCode 0 counts as success. Any other code just logs ERROR and
                    // leaves the header and list as they were.
                    switch (campaigns_list_status) {
                        case 0:
                            Log.i("IQTaxi", "SUCCESS");
                            try {
                                // a user without a rank gets no rank object, or a null one
                                JSONObject json_rank = response.optJSONObject("rank");

                                Log.i("IQTaxi", "rank: " + json_rank);

                                // These defaults are used when no rank object comes back.
                                // points_available starts at 0 so the header can show zero points.
                                Integer rank_id = null;
                                String rank_title = "";
                                String rank_image = "";
                                Integer points_min = null;
                                Integer points_max = null;
                                Integer points_total = null;
                                Integer points_available = 0;
                                Integer points_used = null;

                                String title_en = "";
                                String title_el = "";

                                if (json_rank != null) {
                                    rank_id = json_rank.getInt("id");
                                    rank_title = json_rank.getString("RankName");
                                    rank_image = json_rank.getString("image_url");
                                    points_min = json_rank.getInt("pointsMin");
                                    points_max = json_rank.getInt("pointsMax");

                                    title_en = json_rank.getString("RankName_EN");
                                    title_el = json_rank.getString("RankName_EL");

                                    points_total = response.getInt("points_total");

                                    points_used = response.getInt("points_used");


                                    // Available points are total minus used. For example, 120
                                    // total and 45 used give 75, which the header then shows.
                                    points_available = points_total - points_used;

                                    user_rank = new UserRank(rank_id, rank_title, title_en, title_el, rank_image, points_min, points_max, points_total, points_available, points_used);


                                    // The fields are qualified with this because the locals
                                    // rank_image and rank_title above shadow the view fields of
                                    // the same names. Picasso loads the image URL into the view
                                    // asynchronously.
                                    Picasso.with(getActivity()).load(rank_image).into(CampaignsListDialogFragment.this.rank_image);

                                    CampaignsListDialogFragment.this.rank_title.setText(rank_title);

                                    // The number_points string resource is a format pattern that
                                    // receives the point count as text.
                                    CampaignsListDialogFragment.this.available_points.setText(String.format(Locale.US, getResources().getString(R.string.number_points), points_available.toString()));

                                }
                                else
                                {
                                    // This placeholder rank has a null id and zero available
                                    // points, so the adapter and the campaign dialog still get a
                                    // non-null user_rank.
                                    user_rank = new UserRank(null, "", "", "", "", null, null, null, 0, null);

                                    CampaignsListDialogFragment.this.available_points.setText(String.format(Locale.US, getResources().getString(R.string.number_points), String.format(Locale.US, "%d", 0)));
                                }


                                // A missing campaigns array throws and jumps to the catch, so no
                                // new adapter is bound.
                                JSONArray json_campaigns = response.getJSONArray("campaigns");

                                // Each campaign is parsed and then kept only if it passes every
                                // check. A JSONException on any required field ends the whole
                                // loop, so later campaigns are lost and no adapter is bound, not
                                // even for the campaigns already added.
                                for (int i = 0; i < json_campaigns.length(); i++) {

                                    // These fields are required: getInt, getBoolean and getString
                                    // throw when a key is absent, which ends the whole parse.
                                    Integer CampaignID = json_campaigns.getJSONObject(i).getInt("id");
                                    Boolean ShowOnFirstScreen = json_campaigns.getJSONObject(i).getBoolean("ShowOnFirstScreen");
                                    String CampaignName = json_campaigns.getJSONObject(i).getString("CampaignName");
                                    String date_start = json_campaigns.getJSONObject(i).getString("date_start");
                                    String date_end = json_campaigns.getJSONObject(i).getString("date_end");
                                    Boolean active = json_campaigns.getJSONObject(i).getBoolean("active");
                                    String CampaignURL = json_campaigns.getJSONObject(i).getString("CampaignURL");
                                    String CampaignImg = json_campaigns.getJSONObject(i).getString("CampaignImg");
                                    String CampaignTerms = json_campaigns.getJSONObject(i).getString("CampaignTerms");
                                    Integer CampaignType = json_campaigns.getJSONObject(i).getInt("CampaignType");
                                    // -999 marks a campaign with no target group. The other
                                    // optional numeric targets below use -1 as their not-set
                                    // value.
                                    Integer TargetGroupID = -999;

                                    if (!json_campaigns.getJSONObject(i).isNull("TargetGroupID")) {
                                        TargetGroupID = json_campaigns.getJSONObject(i).getInt("TargetGroupID");
                                    }

                                    Integer TargetSex = -1;
                                    if (!json_campaigns.getJSONObject(i).isNull("TargetSex")) {
                                        TargetSex = json_campaigns.getJSONObject(i).getInt("TargetSex");
                                    }

                                    Integer TargetAgeGroup = -1;
                                    if (!json_campaigns.getJSONObject(i).isNull("TargetAgeGroup")) {
                                        TargetAgeGroup = json_campaigns.getJSONObject(i).getInt("TargetAgeGroup");
                                    }

                                    // Coordinates default to -1.0, which the location check below
                                    // reads as no target location.
                                    Double TargetLocationLng = Integer.valueOf(-1).doubleValue();

                                    if (!json_campaigns.getJSONObject(i).isNull("TargetLocationLng")) {
                                        TargetLocationLng = json_campaigns.getJSONObject(i).getDouble("TargetLocationLng");
                                    }

                                    Double TargetLocationLat = Integer.valueOf(-1).doubleValue();

                                    if (!json_campaigns.getJSONObject(i).isNull("TargetLocationLat")) {
                                        TargetLocationLat = json_campaigns.getJSONObject(i).getDouble("TargetLocationLat");
                                    }

                                    Integer TargetLocationDistMeters = -1;

                                    if (!json_campaigns.getJSONObject(i).isNull("TargetLocationDistMeters")) {
                                        TargetLocationDistMeters = json_campaigns.getJSONObject(i).getInt("TargetLocationDistMeters");
                                    }

                                    Integer TargetUsserGroup = -1;

                                    if (!json_campaigns.getJSONObject(i).isNull("TargetUsserGroup")) {
                                        TargetUsserGroup = json_campaigns.getJSONObject(i).getInt("TargetUsserGroup");
                                    }

                                    Integer TargetUserRank = -1;

                                    if (!json_campaigns.getJSONObject(i).isNull("TargetUserRank")) {
                                        TargetUserRank = json_campaigns.getJSONObject(i).getInt("TargetUserRank");
                                    }

                                    Integer pointsToActivate = -1;

                                    if (!json_campaigns.getJSONObject(i).isNull("pointsToActivate")) {
                                        pointsToActivate = json_campaigns.getJSONObject(i).getInt("pointsToActivate");
                                    }

                                    Integer pointsCost = -1;

                                    if (!json_campaigns.getJSONObject(i).isNull("pointsCost")) {
                                        pointsCost = json_campaigns.getJSONObject(i).getInt("pointsCost");
                                    }

                                    Integer MultiClaimMaxCount = -1;

                                    if (!json_campaigns.getJSONObject(i).isNull("MultiClaimMaxCount")) {
                                        MultiClaimMaxCount = json_campaigns.getJSONObject(i).getInt("MultiClaimMaxCount");
                                    }


                                    // The claims array is required and is passed to Campaign
                                    // unparsed.
                                    JSONArray json_claims = json_campaigns.getJSONObject(i).getJSONArray("claims");


                                    // The name, URL, image and terms start as the base values.
                                    // Each is replaced below only when its loc field is present
                                    // and not null.
                                    String loc_name = CampaignName;
                                    String loc_url = CampaignURL;
                                    String loc_img = CampaignImg;
                                    String loc_terms = CampaignTerms;
                                    Boolean participate_enabled = true;
                                    Boolean info_enabled = true;
                                    Boolean terms_enabled = true;
                                    Boolean share_enabled = true;
                                    Boolean invite_enabled = true;




                                    if (!json_campaigns.getJSONObject(i).isNull("locName"))
                                    {
                                        loc_name = json_campaigns.getJSONObject(i).getString("locName");
                                    }
                                    if (!json_campaigns.getJSONObject(i).isNull("locURL"))
                                    {
                                        loc_url = json_campaigns.getJSONObject(i).getString("locURL");
                                    }
                                    if (!json_campaigns.getJSONObject(i).isNull("locImg"))
                                    {
                                        loc_img = json_campaigns.getJSONObject(i).getString("locImg");
                                    }
                                    if (!json_campaigns.getJSONObject(i).isNull("locTerms"))
                                    {
                                        loc_terms = json_campaigns.getJSONObject(i).getString("locTerms");
                                    }


                                    // These five flags are required, so the true defaults above
                                    // are always overwritten, and a missing flag throws.
                                    participate_enabled = json_campaigns.getJSONObject(i).getBoolean("ParticipateEnabled");
                                    info_enabled = json_campaigns.getJSONObject(i).getBoolean("InfoEnabled");
                                    terms_enabled = json_campaigns.getJSONObject(i).getBoolean("TermsEnabled");
                                    share_enabled = json_campaigns.getJSONObject(i).getBoolean("ShareEnabled");
                                    invite_enabled = json_campaigns.getJSONObject(i).getBoolean("InviteEnabled");

                                    String share_text = "";
                                    String share_link = "";


                                    // Share text and link are chosen in layers: empty, then
                                    // ShareText/ShareLink, then locShareText/locShareLink. The
                                    // last non-null value wins.
                                    if (!json_campaigns.getJSONObject(i).isNull("ShareText"))
                                    {
                                        share_text = json_campaigns.getJSONObject(i).getString("ShareText");
                                    }
                                    if (!json_campaigns.getJSONObject(i).isNull("ShareLink"))
                                    {
                                        share_link = json_campaigns.getJSONObject(i).getString("ShareLink");
                                    }


                                    if (!json_campaigns.getJSONObject(i).isNull("locShareText"))
                                    {
                                        share_text = json_campaigns.getJSONObject(i).getString("locShareText");
                                    }
                                    if (!json_campaigns.getJSONObject(i).isNull("locShareLink"))
                                    {
                                        share_link = json_campaigns.getJSONObject(i).getString("locShareLink");
                                    }

                                    Boolean is_valid_group = true;

                                    // When a target group is set, it must equal the app's group_id
                                    // string resource, compared as decimal text. For example, 12
                                    // matches only "12".
                                    if(TargetGroupID != -999)
                                    {
                                        String str_TargetGroupID = String.format(Locale.US, "%d", TargetGroupID);

                                        is_valid_group = str_TargetGroupID.equals(getResources().getString(R.string.group_id));

                                    }

                                    // Inactive campaigns are dropped whatever their other targets
                                    // are.
                                    Boolean campaign_name_and_group_is_valid = (active && is_valid_group);

                                    Boolean location_ok = true;

                                    Log.i("IQTaxi", "TargetLocationLng: " + TargetLocationLng + " TargetLocationLat: " + TargetLocationLat + " TargetLocationDistMeters: " + TargetLocationDistMeters);

                                    // The location filter runs only when longitude, latitude and
                                    // radius are all set. Otherwise location_ok stays true.
                                    if (TargetLocationLng != -1 && TargetLocationLat != -1)
                                    {

                                        if(TargetLocationDistMeters != -1)
                                        {
                                            Log.i("IQTaxi", "entered1");

                                            // Reads the user's position from the fragment
                                            // registered under this tag, and a
                                            // MapContainerFragment must be present there.
                                            Fragment fragment = getFragmentManager().findFragmentByTag("map_container_fragment");

                                            MapContainerFragment currentFragment = (MapContainerFragment) fragment;

                                            // Once a radius applies, the campaign is hidden unless
                                            // a known address falls inside the box. With no
                                            // address results it is not shown.
                                            location_ok = false;

                                            if(currentFragment.current_address_results != null )
                                            {
                                                Log.i("IQTaxi", "entered2");

                                                if(currentFragment.current_address_results.size() > 0)
                                                {

                                                    Log.i("IQTaxi", "entered3");

                                                    // Only the first address result is tested.
                                                    Address address = currentFragment.current_address_results.get(0);

                                                    double lon = address.getLongitude();
                                                    double lat = address.getLatitude();

                                                    Log.i("IQTaxi", "lon: " + lon + " lat: " + lat + " " + "called from side bar");

                                                    // target distance converted from metres to degrees of latitude (dy) and longitude (dx)
                                                    double dx;
                                                    double dy;
                                                    // Latitude uses a fixed 111120 m per degree, while
                                                    // the longitude span grows as the cosine of the
                                                    // target latitude shrinks. For example, 1000 m at
                                                    // latitude 60 gives dy ≈ 0.0090 and dx = 1000 /
                                                    // (111319.9 × 0.5) ≈ 0.0180.
                                                    dy = (double) TargetLocationDistMeters / 111120.0;
                                                    dx = 111319.9 * Math.cos(Math.toRadians(TargetLocationLat));
                                                    // Avoids dividing by zero when the cosine is exactly
                                                    // zero. The tiny value then leaves an almost zero
                                                    // longitude span.
                                                    if (dx == 0) {
                                                        dx = 1e-22;
                                                    } else {
                                                        dx = (double) TargetLocationDistMeters / dx;
                                                    }
                                                    Log.i("IQTaxi", "dx: " + dx + " dy: " + dy);

                                                    // The area is a rectangle, not a circle, so its
                                                    // corners lie up to about 1.41 times the radius from
                                                    // the target.
                                                    double lat_min = TargetLocationLat - dy;
                                                    double lat_max = TargetLocationLat + dy;
                                                    double lon_min = TargetLocationLng - dx;
                                                    double lon_max = TargetLocationLng + dx;
                                                    Log.i("IQTaxi", " lat_min: " + lat_min + " lon_min: " + lon_min);
                                                    Log.i("IQTaxi", " lat_max: " + lat_max + " lon_max: " + lon_max);


                                                    // All four bounds are inclusive.
                                                    if(lat >= lat_min && lat <= lat_max && lon >= lon_min && lon <= lon_max)
                                                    {
                                                        location_ok = true;
                                                    }


                                                }
                                            }

                                        }
                                    }

                                    Boolean user_group_ok = true;
                                    Boolean rank_ok = true;

                                    // When a target rank is set, it must equal the user's rank id,
                                    // with both compared as decimal strings.
                                    if(TargetUserRank != -1)
                                    {
                                        String str_user_rank_id = String.format(Locale.US, "%d", TargetUserRank);

                                        rank_ok = str_user_rank_id.equals(user_rank.getRank_id().toString());
                                    }





                                    // Campaigns that pass every filter are stored with their
                                    // localized name, URL, image and terms in place of the base
                                    // values.
                                    if (campaign_name_and_group_is_valid && location_ok && user_group_ok && rank_ok) {
                                        Campaign campaign_item = new Campaign(CampaignID, ShowOnFirstScreen,
                                                loc_name, date_start, date_end, active, loc_url,
                                                loc_img, loc_terms, CampaignType, TargetGroupID,
                                                TargetSex, TargetAgeGroup, TargetLocationLng, TargetLocationLat,
                                                TargetLocationDistMeters, TargetUsserGroup, TargetUserRank, pointsToActivate, pointsCost, MultiClaimMaxCount, json_claims, participate_enabled, info_enabled, terms_enabled, share_enabled, invite_enabled, share_text, share_link);


                                        campaigns_list.add(campaign_item);
                                    }


                                }



                                // The adapter and the real click listener are bound only when at
                                // least one campaign survived. With zero, the list view keeps
                                // whatever adapter it had and the logging listener.
                                if(campaigns_list.size() > 0) {

                                    // A new adapter is built on each load, over campaigns_list and
                                    // the current user_rank.
                                    campaigns_adapter = new CampaignsAdapter(getActivity(), R.layout.campaign_row, campaigns_list, user_rank);

                                    campaigns_list_view.setAdapter(campaigns_adapter);



                                    campaigns_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {

                                            Log.i("IQTaxi", String.format(Locale.US, "Clicked campaign with id: %d name: %s", campaigns_list.get(position).getCampaignID(), campaigns_list.get(position).getCampaignName()));


                                            // Opens the chosen campaign with the current rank in a
                                            // full-screen style. position is used directly as an
                                            // index into campaigns_list.
                                            CampaignDialogFragment newFragment = CampaignDialogFragment.newInstance(campaigns_list.get(position), user_rank, 2);
                                            newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                                            newFragment.show(getFragmentManager(), "campaign_dialog_fragment");


                                        }
                                    });
                                }




                            } catch (JSONException e) {
                                // A parse failure is only printed, and finished_loading is still
                                // reset after the switch.
                                e.printStackTrace();
                            }
                            break;
                        default:
                            Log.i("IQTaxi", "ERROR");

                            break;
                    }

                    // Reset on every response that arrives while the fragment is attached, whether
                    // it succeeded or returned an error code, so the cancel button and later
                    // reloads work again.
                    finished_loading = true;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // This handles failure of the request itself. After the same attached check,
                    // an alert tells the user the service is unavailable.
                    Log.i("IQTaxi", "ERROR");
                    if (!isAdded())
                        return;

                    MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), null);

                    finished_loading = true;
                }
            });
            // Skips queuing while an earlier request is still pending, so this branch never has
            // two requests in flight.
            if (finished_loading)
                queue_request.add(getRequest);
        }

            // Cleared only after the check above. Clearing it first would stop the request from
            // being added.
            if(finished_loading)
                finished_loading = false;

        }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sets the window's enter and exit animation to the dialog_up_down_animation style before
        // the dialog is shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_up_down_animation;
        return dialog;
    }
}
