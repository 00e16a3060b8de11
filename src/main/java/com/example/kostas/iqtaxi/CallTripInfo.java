/*
 * Shows the route of one past taxi call on a map inside a dialog. onCreateView reads the call's
 * date, pickup and destination text, call ID and pickup coordinates from the arguments and
 * geocodes the destination name. Only when the user's map type is Mapbox does it start the Mapbox
 * view, whose ready callback begins drawing. Drawing is a chain of requests: the first track file
 * for the call is fetched and drawn, then the second. If the first request got no response and the
 * second fails too, a Mapbox directions route between pickup and geocoded destination is
 * requested, with bare markers as a last resort. The steps pass state through fields: points holds
 * the last drawn track, temp_points and resultA merge tracks for the camera bounds, and result_p
 * records whether the first track arrived.
 */
package com.example.kostas.iqtaxi;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import map.MapWrapper;

import misc.PolylineTools;

import miscutils.objects.GeoPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;

/**
 * Dialog fragment that is also Mapbox's map-ready callback. The map-click interface is implemented
 * with an empty body.
 */
public class CallTripInfo extends DialogFragment implements OnMapReadyCallback, MapboxMap.OnMapClickListener{

    View rootView;

    /** The back text and back image; both dismiss the dialog when clicked.*/
    TextView back;
    ImageView back_img;

    ImageButton menu;

    String result = "";

    ProgressDialog loader;

    Handler handlerStop;
    /** The ID of the call whose trip is shown.*/
    String callID;
    /**
     * Raw body of the _p track response. It stays null until that request succeeds, and
     * d_polyline's error path reads it to decide whether to fall back to a directions route.
     */
    String result_p;
    /**
     * Raw body of the _d track response, set on any successful response.
     */
    String result_d;
    GeoPoint[] geoPoints;

    TextView destinationTxt, pickupTxt;

    TextView dateTxt;
    TextView title;
    SharedPreferences shared_preferences;
    RequestQueue queue_request;
    public static String call_taxi_date_variable;
    int call_type;
    int error_code_seven=0;

    //Bundle argument identifiers.
    public static final String PICKUP_COORDS = "pickupCoords";
    public static final String DESTINATION_COORDS = "destCoords";
    public static final String NUMBER_OF_PASSENGERS = "passNum";
    public static final String NUMBER_OF_CARS = "carsNum";
    public static final String DESTINATION_NAME = "destName";
    public static final String DESTINATION_NAME_WRONG = "destWrong";

    /**
     * Points of the most recently drawn route. Each draw overwrites it, and d_polyline first
     * copies the previous value into temp_points.
     */
    LatLng[] points;

    int generic_call_id;

    /**
     * Destination coordinates from geocoding the destination name. A value of 0 means no match,
     * and the fallback paths then skip the destination marker.
     */
    double des_lat_str;
    double des_lon_str;
    /**
     * Pickup coordinates parsed from the pick_lat and pick_lon arguments; they are used only by
     * the fallback paths.
     */
    double pick_lat_str;
    double pick_lon_str;
    com.mapbox.mapboxsdk.maps.MapView mapView;

    org.osmdroid.views.MapView mapOSM;
    MapController mc;

    /**
     * Read from the user profile in both onCreateView and onStart. It decides whether mapView
     * receives lifecycle calls.
     */
    MapWrapper.MapType map_type;

    /**
     * First point of the last drawn route, or the pickup position in get_route's error path.
     */
    LatLng locationOne;
    /**
     * Merged points of the earlier track and the _d track, used only for camera bounds. Once
     * filled, the field stays set.
     */
    LatLng[] resultA;
    /**
     * The points of the track drawn before the _d track, saved just before points is replaced.
     */
    LatLng[] temp_points;

    Button cancel_button;
    LinearLayout addresses;
    LinearLayout info;
    CardView endCardView;

    /**
     * Date parts parsed from the date argument, with leading zeros removed. They are used as path
     * segments in the track URLs.
     */
    String day;
    String month;
    String year;

    int position;

    Bundle driver_bundle;

    Boolean can_leave;
    Boolean will_call_taxi;

    /** Marker icons as bitmaps.*/
    Bitmap flagBitmap;
    Bitmap flagBitmap2;

    FrameLayout map_2;

    /**
     * The map view is only started for Mapbox. The other lifecycle calls below forward to mapView
     * only for Mapbox as well.
     */
    @Override
    public void onStart() {
        super.onStart();
        map_type = UserProfileHandler.user_map_type(getActivity());
        if (map_type == MapWrapper.MapType.MAPBOX) {

            mapView.setVisibility(View.VISIBLE);
            mapView.onStart();
        }

    }

    /**
     * Precondition: the arguments must hold date in the form year-month-day, a T, then the time,
     * plus destination, pickup, callID, pick_lat and pick_lon. A date without two dashes and a T,
     * or a non-numeric coordinate, throws here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        map_type = UserProfileHandler.user_map_type(getActivity());

        // The destination starts at 0, which later code reads as "not found". It changes only if
        // geocoding below returns a result with both a latitude and a longitude.
        des_lon_str = 0;
        des_lat_str = 0;
        pick_lon_str = 0;

        Bundle args = getArguments();
        String date_string = args.getString("date");
        // Each part comes from splitting on dashes, and the day is also cut at the T. For example,
        // a month part 03 becomes 3, and a day part 07T... becomes 7.
        year = date_string.split("-")[0];
        month = date_string.split("-")[1];
        if (month.charAt(0) == '0')
            month = month.substring(1);
        day = date_string.split("-")[2].split("T")[0];
        if (day.charAt(0) == '0')
            day = day.substring(1);

        String destination = args.getString("destination");
        String pickup = args.getString("pickup");
        callID = args.getString("callID");
        pick_lat_str = Double.parseDouble(args.getString("pick_lat"));
        pick_lon_str = Double.parseDouble(args.getString("pick_lon"));

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        rootView = inflater.inflate(R.layout.activity_call_trip_info, container, false);


        back = rootView.findViewById(R.id.back_txt);
        back_img = rootView.findViewById(R.id.backBut);
        mapOSM = (MapView) rootView.findViewById(R.id.mapOSM);
        mapView = rootView.findViewById(R.id.mapView);

        dateTxt = rootView.findViewById(R.id.confirm_taxi_number_text);
        pickupTxt = rootView.findViewById(R.id.start);
        destinationTxt = rootView.findViewById(R.id.end);
        // An empty destination hides its card, but its text is still set and geocoding still runs
        // on it.
        if (destination.isEmpty()){
            endCardView = (CardView) rootView.findViewById(R.id.cardView2);
            endCardView.setVisibility(View.INVISIBLE);
        }

        title= rootView.findViewById(R.id.title);

        pickupTxt.setText(pickup);
        destinationTxt.setText(destination);


        // The format string receives the date part and the time part, split at the T.
        String date_info = String.format(Locale.US, getResources().getString(R.string.trip_info_msg), date_string.split("T")[0], date_string.split("T")[1]);
        dateTxt.setText(date_info);

        List<Address> addressList = null;

        // Geocoding runs synchronously on the calling thread and asks for at most one match. An
        // IOException leaves addressList null and the destination at 0,0.
        Geocoder geocoder = new Geocoder(getActivity());
        try {
            addressList = geocoder.getFromLocationName(destination, 1);
        }
        catch (IOException e){
            e.printStackTrace();
        }

        if (addressList != null) {
            // Results that lack a latitude or a longitude are skipped. Only the first usable
            // result is kept.
            List<com.google.android.gms.maps.model.LatLng> latLngs = new ArrayList<>(addressList.size());
            for (Address a : addressList) {
                if (a.hasLatitude() && a.hasLongitude()) {
                    latLngs.add(new com.google.android.gms.maps.model.LatLng(a.getLatitude(), a.getLongitude()));
                }
            }

            if (latLngs.size() != 0) {
                des_lat_str = latLngs.get(0).latitude;
                des_lon_str = latLngs.get(0).longitude;

            }
        }

        // For Mapbox only: set the access token, hide the OSM view, forward onCreate with the
        // saved state and request the map, so drawing starts later in onMapReady. For other map
        // types no map setup happens here.
        if (map_type == MapWrapper.MapType.MAPBOX) {
            Mapbox.getInstance(getActivity(), ServerSettingHandler.mapBoxToken(getActivity()));

            mapOSM.setVisibility(View.GONE);

            mapView.onCreate(savedInstanceState);

            mapView.getMapAsync(this);

        }

        map_2 = (FrameLayout)rootView.findViewById(R.id.map_frame_layout2);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallTripInfo.this.dismiss();
            }
        });
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallTripInfo.this.dismiss();
            }
        });

        title.setText(R.string.trip_info);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map_type == MapWrapper.MapType.MAPBOX)
            mapView.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (map_type == MapWrapper.MapType.MAPBOX)
            mapView.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (map_type == MapWrapper.MapType.MAPBOX)
            mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (map_type == MapWrapper.MapType.MAPBOX)
            mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (map_type == MapWrapper.MapType.MAPBOX)
            mapView.onDestroy();
    }

    /**
     * For Mapbox, the map's state goes into the same bundle that onCreateView later passes to
     * mapView.onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (map_type == MapWrapper.MapType.MAPBOX)
            mapView.onSaveInstanceState(outState);
    }

    /**
     * Builds the default dialog and sets its window animation to the fade style before it is
     * shown.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_fade_in_out_animation;
        return dialog;
    }

    /**
     * Disables the compass, then starts the track-request chain. The two URLs differ only in their
     * suffix, _p.txt or _d.txt. For example, month 3, day 7 and call ID 42 give
     * <test_url>Tracks/<year>/3/7/42_p.txt.
     */
    @Override
    public void onMapReady(final MapboxMap mapboxMap) {
        mapboxMap.getUiSettings().setCompassEnabled(false);

        String map_service = getResources().getString(R.string.map_route);
        String access_token = ServerSettingHandler.mapBoxToken(getActivity());
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.start();

        String d_polyline = getResources().getString(R.string.test_url) + "Tracks/" + year + "/" + month + "/" + day + "/" + callID + "_d.txt";
        String p_polyline = getResources().getString(R.string.test_url) + "Tracks/" + year + "/" + month + "/" + day + "/" + callID + "_p.txt";

        System.out.println("P POLYLINE" + p_polyline);
        System.out.println("D_POLYLINE" + d_polyline);

        // get_full_route requests the _p track first and passes the _d URL on, so the two tracks
        // are fetched one after the other.
        get_full_route(p_polyline, d_polyline, mapboxMap);

    }

    /**
     * Function called to make a request to get the full route between the two points from MapBox and show it at the map
     * @param url   The url with which to make the request.
     * @param queue The queue on which to add the request to process it.
     * @param mapboxMap the map to animate.
     */
    public void get_route(String url, RequestQueue queue, final MapboxMap mapboxMap){

        // The response must hold a routes array whose first entry has a geometry with coordinates.
        // An empty routes array or a missing key throws JSONException, which is caught and leaves
        // the map unchanged.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            //Extract the polyline from the response
                            //Get the list of routes
                            JSONArray routes_array = response.getJSONArray("routes");

                            //Get the geometry object of the first route
                            JSONObject geometry_json = routes_array.getJSONObject(0).getJSONObject("geometry");
                            JSONArray coordinates_array = geometry_json.getJSONArray("coordinates");

                            System.out.println("coors");
                            System.out.println(coordinates_array);
                            points = new LatLng[coordinates_array.length()];

                            for (int i = 0; i < coordinates_array.length(); i++) {
                                // Coordinates arrive as [longitude, latitude] pairs, so index 1 is
                                // read as the latitude and index 0 as the longitude.
                                double lat = coordinates_array.getJSONArray(i).getDouble(1);
                                double lon = coordinates_array.getJSONArray(i).getDouble(0);

                                points[i] = new LatLng(lat, lon);

                                IconFactory iconFactory = IconFactory.getInstance(getActivity());
                                // The first point gets the iq_marker icon scaled to 80x158 px.
                                if (i == 0) {
                                    locationOne = new LatLng(lat, lon);
                                    flagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.iq_marker);
                                    Icon icon = iconFactory.fromBitmap(Bitmap.createScaledBitmap(flagBitmap, 80, 158, false));

                                    mapboxMap.addMarker(new MarkerOptions().position(locationOne).icon(icon));
                                }
                                // The last point gets the me_flag icon at 80x80 px, but only when
                                // neither coordinate is exactly 0. A single-coordinate route puts
                                // both markers on the same point.
                                if (i == points.length-1){
                                    if (lat!=0 && lon!=0) {
                                        LatLng destination = new LatLng(lat, lon);
                                        flagBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.me_flag);
                                        Icon icon = iconFactory.fromBitmap(Bitmap.createScaledBitmap(flagBitmap2, 80, 80, false));

                                        mapboxMap.addMarker(new MarkerOptions().position(destination).icon(icon));
                                    }
                                }
                            }

                            PolylineOptions p = new PolylineOptions()
                                    .add(points)
                                    .color(Color.parseColor("#5B965B"))
                                    .width(3);

                            mapboxMap.addPolyline(p);

                            System.out.println("POLY IS" + p);

                            // The bounds are the minimum and maximum latitude and longitude over
                            // all points. For an empty route the flag stays false and the camera
                            // does not move.
                            Double minLat = null;
                            Double maxLat = null;
                            Double minLon = null;
                            Double maxLon = null;

                            boolean animateCameraBoundsCall = false;
                            boolean only_two_points = false;

                            if (p != null && p.getPoints() != null) {
                                List<LatLng> points = p.getPoints();

                                if (points.size() == 2)
                                    only_two_points = true;

                                for (LatLng point : points) {
                                    maxLat = maxLat != null ? Math.max(point.getLatitude(), maxLat) : point.getLatitude();
                                    minLat = minLat != null ? Math.min(point.getLatitude(), minLat) : point.getLatitude();
                                    maxLon = maxLon != null ? Math.max(point.getLongitude(), maxLon) : point.getLongitude();
                                    minLon = minLon != null ? Math.min(point.getLongitude(), minLon) : point.getLongitude();
                                    animateCameraBoundsCall = true;
                                }
                            }

                            if (animateCameraBoundsCall) {
                                LatLngBounds latLngBounds = new LatLngBounds.Builder()
                                        .include(new LatLng(maxLat, maxLon))
                                        .include(new LatLng(minLat, minLon))
                                        .build();

                                // With exactly two points, the camera jumps to the center of the
                                // bounds at zoom 13. Otherwise it animates to fit the bounds with
                                // padding of a quarter of the screen width, for example 270 px on
                                // a 1080 px wide screen.
                                if (only_two_points == true)
                                    mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngBounds.getCenter(), 13));
                                else {

                                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                                    int screenHeight = getResources().getDisplayMetrics().heightPixels;

                                    float space_ratio = 0.25f;

                                    mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, (int) (screenWidth * space_ratio)));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Fall back to markers at the pickup and destination coordinates
                        locationOne = new LatLng(pick_lat_str, pick_lon_str);
                        LatLng destination = new LatLng(des_lat_str, des_lon_str);

                        // Resources are read only while the fragment is attached. If it is
                        // detached, nothing is drawn.
                        if (!isAdded())
                            return;
                        // The icons match the success path: iq_marker at 80x158 px for the pickup
                        // and me_flag at 80x80 px for the destination.
                        flagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.me_flag);
                        flagBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.iq_marker);

                        IconFactory iconFactory = IconFactory.getInstance(getActivity());
                        Icon icon = iconFactory.fromBitmap(Bitmap.createScaledBitmap(flagBitmap, 80, 80, false));
                        Icon icon2 = iconFactory.fromBitmap(Bitmap.createScaledBitmap(flagBitmap2, 80, 158, false));

                        // The destination marker needs both geocoded coordinates to be non-zero.
                        // The pickup marker is always added here.
                        if (des_lon_str!=0 && des_lat_str!=0)
                            mapboxMap.addMarker(new MarkerOptions().position(destination).icon(icon));
                        mapboxMap.addMarker(new MarkerOptions().position(locationOne).icon(icon2));

                    }
                }
        );

        // The request runs on the queue passed in, which the caller creates and starts.
        queue.add(jsonObjectRequest);
    }

    /**
     * Fetches the _p track as encoded polyline text and draws it. It then calls d_polyline whether
     * the request succeeded or failed, so the _d request always follows and can read the points
     * and result_p left by this step.
     */
    public void get_full_route(String p_polyline, final String d_polyline, final MapboxMap mapboxMap){

        // Each step builds its own queue, and Volley.newRequestQueue returns one that is already
        // started.
        RequestQueue queue1 = Volley.newRequestQueue(getActivity());

        // Request a string response from the provided URL.
        StringRequest stringRequest_ppolyline = new StringRequest(com.android.volley.Request.Method.GET, p_polyline, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // result_p is set for any successful response, even an empty body, so d_polyline's
                // fallback check counts that as a received track.
                result_p = response;
                System.out.println("P POLYLINE" + result_p);
                // An empty body draws nothing and leaves points as it was, which is null if
                // nothing was drawn before.
                if (result_p!=null && result_p.length()!=0) {

                    // PolylineTools.Decode turns the text into coordinates. points is replaced
                    // with them so that d_polyline can keep this track in temp_points.
                    List<com.google.android.gms.maps.model.LatLng> decodedPath = PolylineTools.Decode(result_p);

                    points = new LatLng[decodedPath.size()];

                    boolean animateCameraBoundsCall = false;

                    for (int i = 0; i < decodedPath.size(); i++) {
                        double lat = decodedPath.get(i).latitude;
                        double lon = decodedPath.get(i).longitude;

                        points[i] = new LatLng(lat, lon);

                        IconFactory iconFactory = IconFactory.getInstance(getActivity());
                        // The start of this track gets the callstart icon and its end gets the
                        // pickup icon, both at 80x140 px. A one-point track puts both icons on the
                        // same spot.
                        if (i == 0) {
                            locationOne = new LatLng(lat, lon);
                            flagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.callstart);
                            Icon icon = iconFactory.fromBitmap(Bitmap.createScaledBitmap(flagBitmap, 80, 140, false));

                            mapboxMap.addMarker(new MarkerOptions().position(locationOne).icon(icon));
                        }
                        if (i == decodedPath.size() - 1) {
                            LatLng destination = new LatLng(lat, lon);
                            flagBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.pickup);
                            Icon icon = iconFactory.fromBitmap(Bitmap.createScaledBitmap(flagBitmap2, 80, 140, false));

                            mapboxMap.addMarker(new MarkerOptions().position(destination).icon(icon));
                        }
                    }

                    PolylineOptions p = new PolylineOptions()
                            .add(points)
                            .color(Color.parseColor("#5B965B"))
                            .width(3);

                    mapboxMap.addPolyline(p);

                    System.out.println("POLY IS" + p);

                    // The camera fitting matches get_route: zoom 13 on the center for exactly two
                    // points, otherwise a fit with quarter-screen-width padding.
                    Double minLat = null;
                    Double maxLat = null;
                    Double minLon = null;
                    Double maxLon = null;


                    boolean only_two_points = false;

                    if (p != null && p.getPoints() != null) {
                        List<LatLng> points = p.getPoints();

                        if (points.size() == 2)
                            only_two_points = true;

                        for (LatLng point : points) {
                            maxLat = maxLat != null ? Math.max(point.getLatitude(), maxLat) : point.getLatitude();
                            minLat = minLat != null ? Math.min(point.getLatitude(), minLat) : point.getLatitude();
                            maxLon = maxLon != null ? Math.max(point.getLongitude(), maxLon) : point.getLongitude();
                            minLon = minLon != null ? Math.min(point.getLongitude(), minLon) : point.getLongitude();
                            animateCameraBoundsCall = true;
                        }
                    }

                    if (animateCameraBoundsCall) {
                        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                                .include(new LatLng(maxLat, maxLon))
                                .include(new LatLng(minLat, minLon))
                                .build();

                        if (only_two_points == true)
                            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngBounds.getCenter(), 13));
                        else {

                            int screenWidth = getResources().getDisplayMetrics().widthPixels;
                            int screenHeight = getResources().getDisplayMetrics().heightPixels;

                            float space_ratio = 0.25f;

                            mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, (int) (screenWidth * space_ratio)));
                        }

                    }
                }

                // Chained only after drawing, so this track's points are in place before the next
                // step saves and replaces them.
                d_polyline(mapboxMap, d_polyline);

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure result_p stays null, which lets d_polyline fall back to a directions
                // route if its own request fails too.
                d_polyline(mapboxMap, d_polyline);
            }
        });

        // Add the request to the RequestQueue.
        queue1.add(stringRequest_ppolyline);
    }

    /**
     * Fetches and draws the _d track and fits the camera to it together with the earlier track.
     * Its error path is the only place that requests a Mapbox directions route.
     */
    public void d_polyline(final MapboxMap mapboxMap, final String d_polyline){

        RequestQueue queue_d = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest_dpolyline = new StringRequest(com.android.volley.Request.Method.GET, d_polyline, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                result_d = response;
                System.out.println("D POLYLINE" + result_d);
                if (result_d!=null && result_d.length()!=0) {
                    List<com.google.android.gms.maps.model.LatLng> decodedPath = PolylineTools.Decode(result_d);
                    System.out.println(decodedPath.size());

                    // The previous track's points are saved before points is replaced, so the two
                    // tracks can be merged for the camera bounds.
                    temp_points = points;
                    points = new LatLng[decodedPath.size()];

                    boolean animateCameraBoundsCall = false;

                    for (int i = 0; i < decodedPath.size(); i++) {
                        double lat = decodedPath.get(i).latitude;
                        double lon = decodedPath.get(i).longitude;
                        points[i] = new LatLng(lat, lon);

                        IconFactory iconFactory = IconFactory.getInstance(getActivity());
                        // In this track the pickup icon marks the start and me_flag at 80x80 px
                        // marks the end.
                        if (i == 0) {
                            locationOne = new LatLng(lat, lon);
                            flagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pickup);
                            Icon icon = iconFactory.fromBitmap(Bitmap.createScaledBitmap(flagBitmap, 80, 140, false));

                            mapboxMap.addMarker(new MarkerOptions().position(locationOne).icon(icon));
                        }
                        if (i == decodedPath.size() - 1) {
                            LatLng destination = new LatLng(lat, lon);
                            flagBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.me_flag);
                            Icon icon = iconFactory.fromBitmap(Bitmap.createScaledBitmap(flagBitmap2, 80, 80, false));

                            mapboxMap.addMarker(new MarkerOptions().position(destination).icon(icon));
                        }
                    }

                    PolylineOptions p = new PolylineOptions()
                            .add(points)
                            .color(Color.parseColor("#5B965B"))
                            .width(3);

                    mapboxMap.addPolyline(p);

                    System.out.println("POLY IS" + p);

                    Double minLat = null;
                    Double maxLat = null;
                    Double minLon = null;
                    Double maxLon = null;


                    boolean only_two_points = false;

                    if (p != null && p.getPoints() != null) {
                        List<LatLng> temp = p.getPoints();

                        // only_two_points looks at this track alone. A two-point _d track
                        // therefore centers at zoom 13 on the merged bounds, even when the earlier
                        // track has many points.
                        if (temp.size() == 2)
                            only_two_points = true;

                        // Combine the previous route with this one so the camera covers both
                        if (temp_points != null && temp_points.length != 0) {
                            List<LatLng> list = new ArrayList<LatLng>();
                            Collections.addAll(list, temp_points);
                            Collections.addAll(list, points);
                            resultA = list.toArray(new LatLng[list.size()]);
                        }

                        // The bounds come from the merged list when there is one, otherwise from
                        // this track alone. For example, a _p track spanning latitudes 10 to 11
                        // and a _d track spanning 11 to 12 give bounds from 10 to 12.
                        LatLng[] bound_points = points;
                        if (resultA != null)
                            bound_points = resultA;

                        for (LatLng point : bound_points) {
                            maxLat = maxLat != null ? Math.max(point.getLatitude(), maxLat) : point.getLatitude();
                            minLat = minLat != null ? Math.min(point.getLatitude(), minLat) : point.getLatitude();
                            maxLon = maxLon != null ? Math.max(point.getLongitude(), maxLon) : point.getLongitude();
                            minLon = minLon != null ? Math.min(point.getLongitude(), minLon) : point.getLongitude();
                            animateCameraBoundsCall = true;
                        }
                    }

                    if (animateCameraBoundsCall) {
                        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                                .include(new LatLng(maxLat, maxLon))
                                .include(new LatLng(minLat, minLon))
                                .build();

                        if (only_two_points == true)
                            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngBounds.getCenter(), 13));
                        else {

                            int screenWidth = getResources().getDisplayMetrics().widthPixels;
                            int screenHeight = getResources().getDisplayMetrics().heightPixels;

                            float space_ratio = 0.25f;

                            mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, (int) (screenWidth * space_ratio)));
                        }

                    }
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // result_p is null only when the _p request got no response. If the _p track
                // arrived, it stays on the map as drawn and nothing more is requested.
                System.out.println("PA POLYLINE" + result_p);
                if (result_p==null) {
                    // The directions URL lists coordinates as longitude,latitude pairs separated
                    // by a semicolon, with the pickup first and the geocoded destination second.
                    // The access token and flags follow, asking for a single route without steps.
                    String origin_destination_string = getResources().getString(R.string.map_route) + pick_lon_str + "," +
                            pick_lat_str + ";" + des_lon_str + "," + des_lat_str + ".json?access_token=" + ServerSettingHandler.mapBoxToken(getActivity()) + "&alternatives=false&steps=false";

                    // A fresh queue is started and handed to get_route, which adds its request to
                    // it.
                    RequestQueue queue = Volley.newRequestQueue(getActivity());
                    queue.start();

                    get_route(origin_destination_string, queue, mapboxMap);
                }
            }
        });

        // Add the request to the RequestQueue.
        queue_d.add(stringRequest_dpolyline);
    }

    /**
     * Map clicks have no effect in this dialog.
     */
    @Override
    public void onMapClick(LatLng point) { }
}
