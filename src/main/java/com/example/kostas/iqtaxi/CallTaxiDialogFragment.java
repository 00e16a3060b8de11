/*
 * Confirms a taxi request in a dialog: a map with pickup and drop-off, the wait for the nearest
 * taxi, the cost and a payment choice, and then it sends the call. When a destination is given,
 * onCreateView starts an asynchronous chain: the driving route or a straight-line fallback, then
 * the nearest-taxi ETA, then the cost, ending in go_to_second_screen, which fills in the texts.
 * The cost, ETA, favorites and call-registration requests choose between a newer service API and
 * legacy URL calls through Service.isNewAPIAvailable. The confirm handler saves the call data and
 * either dismisses at once or registers a call first. onDismiss then reads call_type,
 * will_call_taxi and can_leave to update the map container or open DriverChooseFragment.
 */
package com.example.kostas.iqtaxi;

import Adapters.DriverTypeAdapter;
import Adapters.SpinnerAdapter;

import PelteVex.Handlers.CallsHandler;
import PelteVex.Handlers.DriversHandler;
import PelteVex.Handlers.VehiclesHandler;
import PelteVex.Models.Calls.CostRequest;
import PelteVex.Models.Calls.CostResult;
import PelteVex.Models.Calls.RegisterCallInfo;
import PelteVex.Models.Calls.RegisterCallResult;
import PelteVex.Models.Drivers.DriverLocationInfo;
import PelteVex.Models.Drivers.MarkedDriverInfo;
import PelteVex.Models.Drivers.MarkedDriversResult;
import PelteVex.Models.Payments.ClientPaymentInfoResult;
import PelteVex.Models.Payments.PaymentType;
import PelteVex.Models.Vehicles.NearByRequest;
import PelteVex.Models.Vehicles.NearByResult;
import PelteVex.Service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mapbox.directions.MapboxDirections;
import com.mapbox.directions.service.models.Waypoint;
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
import com.mapbox.services.commons.geojson.Point;

import definitions.CallDataHandler;
import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import map.MapWrapper;
import map.MapWrapperMarker;
import map.MapWrapperMarkerOptions;

import misc.BaseServiceHandler;
import misc.JsonParamsToString;
import misc.LangTools;

import miscutils.TextUtils;
import miscutils.objects.GeoPoint;

import objects.DriverType;
import objects.Favorite;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;

public class CallTaxiDialogFragment extends DialogFragment implements OnMapReadyCallback, MapboxMap.OnMapClickListener {
    /**
     * Requested number of taxis, read from NUMBER_OF_CARS with a default of 1. A value above 1
     * stops the selected-driver flow in the confirm handler, and the count is also sent as
     * taxis_num.
     */
    private Integer Numbers_taxis;
    /**
     * Passenger count, read from NUMBER_OF_PASSENGERS with a default of 1. It is shown in the
     * confirmation line and sent as pass_num.
     */
    private Integer Numbers_passengers;
    private String call_taxi_destination;
    String comments;
    /**
     * Cost text passed to call registration and to the map container. get_cost sets it. Every
     * consumer blanks the exact strings "-1.00" and "0.00" before use, so no price goes out for
     * them.
     */
    String estimated_cost_send;
    /**
     * Free-text destination from DESTINATION_NAME_WRONG. When non-empty it takes precedence over
     * call_taxi_destination in the drop-off text and in the saved destination field. The bundle
     * read defaults it to an empty string, so it is never null after onCreateView.
     */
    String call_taxi_wrong_destination;
    /**
     * Argument keys read in onCreateView. The two coordinate keys take a float array of exactly
     * two entries, latitude first; any other length is ignored and the coordinates stay 0.
     */
    public static final String NUMBER_OF_CARS = "carsNum";
    public static final String NUMBER_OF_PASSENGERS = "passNum";
    public static final String DESTINATION_NAME = "destName";
    public static final String DESTINATION_NAME_WRONG = "destWrong";
    public static final String PICKUP_COORDS = "pickupCoords";
    public static final String DESTINATION_COORDS = "destCoords";
    SharedPreferences shared_preferences;
    ImageView logo;
    com.mapbox.mapboxsdk.maps.MapView mapView;
    String car_type;
    String approximate_time_of_nearest_taxi;
    Button ok_menu, cancel_button, confirm_button;
    Button collapseExpandNoteBtn;
    Boolean checked_favorite_drivers;
    Runnable runnableCode;
    Handler handlerStop;
    CheckBox checkPos, checkOffice, checkCash;
    CheckBox checkDriverChoose, checkNearest;
    RadioButton checkDriverChooseAlert, checkNearestAlert;
    CheckBox favorites, checkFavFirst;
    LinearLayout choose_choices;
    RelativeLayout driver_choose, favorites_first, payments_way;
    ProgressDialog loader;
    /**
     * Gate for sending the call: the confirm handler builds and sends call data only while this is
     * 2. onCreateView and go_to_second_screen both set it to 2, and nothing in this class sets
     * another value.
     */
    Integer confirm_button_state;
    /**
     * Elapsed-realtime stamp of the last menu tap. The menu handler ignores taps that come less
     * than 600 ms after it.
     */
    private long mLastClickTime = 0;
    /**
     * Becomes true when a cost answer has arrived, or at confirm time when no destination
     * coordinates exist. Until then, taps on confirm do nothing.
     */
    Boolean confirm_can_clicked;
    /**
     * Driver types offered in the options dialog, filled by setDriverTypes. The checked ones are
     * OR-combined into driverType when confirm is tapped.
     */
    private ArrayList<DriverType> driverTypes = new ArrayList<>();

    /**
     * call_type 0 means nearest-driver, and onDismiss hands over to the map container. Any other
     * value means a selected driver, and onDismiss may open DriverChooseFragment. paymentType
     * holds the id of the PaymentType chosen at confirm.
     */
    int call_type, paymentType = 0;
    int driverType = 0;

    /**
     * Replaces the list with copies of the given types whose drv_id is positive, sorted by name
     * without regard to case. Null leaves the list empty. Calling it before onCreateView matters,
     * because onCreateView hides the menu button when this list is empty and both driver options
     * are disallowed.
     */
    public void setDriverTypes(ArrayList<DriverType> types) {
        driverTypes = new ArrayList<>();
        if (null != types) {
            for(DriverType driverType : types) {
                // Types with a zero or negative id are dropped. Ids are OR-combined at confirm, so
                // such values would add nothing or set every bit.
                if (driverType.getDrv_id() > 0) {
                    driverTypes.add(driverType.copy());
                }
            }
            Collections.sort(driverTypes, new Comparator<DriverType>() {
                public int compare(DriverType driverType, DriverType driverType2) {
                    return driverType.getName().compareToIgnoreCase(driverType2.getName());
                }
            });
        }
    }

    Boolean allow_edit;
    Boolean allow_select_drivers;
    Boolean allow_fav_drivers;
    /**
     * Set by the confirm handler once call data has been saved. onDismiss uses it to choose
     * between waiting mode and restoring the map container's default mode.
     */
    Boolean will_call_taxi;
    /**
     * Dispatch choice from the options dialog: nearest driver (the default), selected driver, and
     * the favorites flag. isFavorite together with isNearest makes onDismiss request waiting mode
     * 2 instead of 0.
     */
    Boolean isNearest,isSelect,isFavorite;
    ArrayList<String> taxiModels;
    ArrayList<String> taxiImages;
    ArrayList<Integer> taxiNumbers;
    GeoPoint[] geoPoints;
    ArrayList<Double> rates;
    ArrayList<ArrayList<String>> featues_all;
    ArrayList<String> fnames;
    ArrayList<String> lnames;
    ArrayList<Integer> driverIDS;
    ArrayList<String> carMakes;
    /**
     * Favorite taxi labels built by get_favorites: taxi number followed by shift text.
     */
    ArrayList<String> favorites_taxis;
    ArrayList<String> driverimages;
    /**
     * Driver ids of the favorites in the same order. onDismiss passes them to DriverChooseFragment
     * when the list is not empty.
     */
    ArrayList<Integer> driver_ids;
    private String selected_car_type;
    MapWrapper map2;
    MapView mapOSM;
    FrameLayout map_2;
    ImageButton menu;
    com.mapbox.mapboxsdk.geometry.LatLng locationOne;
    int position, server_setting_choose, server_setting_favorites;
    Bitmap flagBitmap;
    Bitmap flagBitmap2;
    Bundle driver_bundle;
    public final static String TAG = "CallTaxiDialogFragment";
    /**
     * Directions client built in onMapReady(MapWrapper). It is stored here, but this class does
     * not run it.
     */
    MapboxDirections client;
    private List<Point> routeCoordinates;
    com.mapbox.mapboxsdk.geometry.LatLng[] points;
    TextView confirm_taxi_number_text, confirm_taxi_passengers_text, confirm_taxi_cost_text,confirm_taxi_esttime_text, start_head, end_head, start, end, min_cost_text;
    TextView confirm_taxi_destination_text;
    TextView header_first_line;
    LinearLayout info, confirm_taxi_request_linear, notesExpandView;
    CardView notesCardView;
    EditText confirm_taxi_notes_edittext;
    private String estTime;
    /**
     * can_cancel lets the cancel button dismiss. It becomes true once the second screen is shown
     * or a cost/ETA request fails. can_leave chooses, for call_type 1, between opening driver
     * choice and handing back to the map container.
     */
    Boolean can_cancel, can_leave;
    boolean unavailable_service;
    private FavoritesAdapter favoritesAdapter;
    /**
     * queue_request is created in onCreateView and carries the cost, ETA and route requests.
     * favorites_request is created by the favorites checkbox just before get_favorites needs it.
     */
    RequestQueue queue_request, favorites_request;
    /**
     * Filled first with cash-only types, then with server payment types if checkPaymentInfo
     * returns some. The confirm handler casts its selected item to PaymentType.
     */
    Spinner paymentMethodSpinner = null;
    View rootView;
    RelativeLayout re;
    /**
     * Static cost settings shared by all instances. Within this class only the legacy cost parser
     * assigns them, so on the newer API they keep earlier values or the default 0. With both
     * percents at 0, go_to_second_screen shows a plain cost instead of a range.
     */
    public static double minCost;
    public static double minPercentCost;
    public static double maxPercentCost;
    MapController mc;
    public static String call_taxi_date_variable;
    MapWrapper.MapType map_type;
    LocationManager manager;
    //Pickup coordinates
    double pick_lon_str, pick_lat_str;
    //Destination coordinates
    double des_lon_str, des_lat_str;
    int drivers_results_size;
    int error_code_seven = 0;
    /**
     * Id of the registered call, set by the registration callbacks. onDismiss passes it to
     * DriverChooseFragment as callID.
     */
    int generic_call_id, final_call_id;

    /**
     * URI-encoded session token, set in onCreateView and put into the legacy nearby-taxi URL.
     */
    String tok = "";

    /**
     * Each start reloads the map type and makes the dialog non-cancelable again. Only the
     * payment-info callback in onCreateView turns cancelability back on.
     */
    @Override
    public void onStart() {
        super.onStart();
        map_type = UserProfileHandler.user_map_type(getActivity());
        getDialog().setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the dialog window transparent so that only the inflated layout is drawn, and
        // blocks back-press dismissal until payment info arrives.
        final Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(false);
        //Initialize Variables
        allow_select_drivers=true;
        allow_fav_drivers=true;
        map_type=UserProfileHandler.user_map_type(getActivity());
        can_leave=true;
        can_cancel=false;
        unavailable_service=false;
        will_call_taxi=false;
        isNearest=true;
        isSelect=false;
        isFavorite=false;
        selected_car_type="";
        server_setting_choose=1;
        server_setting_favorites=1;
        // Allows sending as soon as confirm is enabled; the cost flow sets the same value again in
        // go_to_second_screen.
        confirm_button_state=2;
        confirm_can_clicked=false;
        // Coordinates are in degrees. A value of 0 means not provided, and later steps test for 0
        // to decide whether a destination exists.
        des_lon_str = 0;
        des_lat_str = 0;
        pick_lon_str = 0;
        pick_lat_str = 0;
        // One queue shared by the cost, nearby and route requests of this dialog.
        queue_request = Volley.newRequestQueue(getActivity());
        queue_request.start();

        // The arguments bundle is required, and a null bundle would throw here. car_type,
        // allow_edit and comments may be absent and then stay null or false.
        Bundle bundle = this.getArguments();
        car_type = bundle.getString("car_type");
        allow_edit = bundle.getBoolean("allow_edit");
        comments = bundle.getString("comments");
        // The token is URI-encoded once here and reused in the legacy nearby-taxi query.
        tok = Uri.encode(UserProfileHandler.token(getActivity()));
        Numbers_taxis = bundle.getInt(NUMBER_OF_CARS, 1);
        Numbers_passengers = bundle.getInt(NUMBER_OF_PASSENGERS, 1);
        call_taxi_destination = bundle.getString(DESTINATION_NAME, "");
        call_taxi_wrong_destination = bundle.getString(DESTINATION_NAME_WRONG, "");
        // Destination coordinates are taken only when the array has exactly two entries: latitude,
        // then longitude.
        if(bundle.containsKey(DESTINATION_COORDS)) {
            float[] destCoords = bundle.getFloatArray(DESTINATION_COORDS);
            if(null != destCoords && destCoords.length == 2) {
                des_lat_str = destCoords[0];
                des_lon_str = destCoords[1];

                // Cuts to six decimals with floor, which rounds toward negative infinity. So
                // 0.0000015 becomes 0.000001, while -0.0000005 becomes -0.000001.
                des_lat_str = (double) (Math.floor(des_lat_str * 1000000) / 1000000);
                des_lon_str = (double) (Math.floor(des_lon_str * 1000000) / 1000000);
                Log.i("IQTaxi", "des_lat_str: " + des_lat_str + " des_lon_str: " + des_lon_str);
            }
        }

        if(bundle.containsKey(PICKUP_COORDS)) {
            float[] destCoords = bundle.getFloatArray(PICKUP_COORDS);
            if(null != destCoords && destCoords.length == 2) {
                pick_lat_str = destCoords[0];
                pick_lon_str = destCoords[1];

                // The pickup coordinates get the same six-decimal floor cut as the destination.
                // They drive the map markers and the straight-line fallback distance.
                pick_lat_str = (double) (Math.floor(pick_lat_str * 1000000) / 1000000);
                pick_lon_str = (double) (Math.floor(pick_lon_str * 1000000) / 1000000);
            }
        }

        // Whole minutes as text. go_to_second_screen parses it with Integer.parseInt, so it must
        // be numeric before any path reaches that method. The ETA requests overwrite it with fresh
        // values.
        approximate_time_of_nearest_taxi = bundle.getString("approximate_time_of_nearest_taxi");
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The Mapbox SDK must be initialised with the token before the Mapbox MapView in the
        // layout is used.
        if(map_type == MapWrapper.MapType.MAPBOX) {
            Mapbox.getInstance(getActivity(), ServerSettingHandler.mapBoxToken(getActivity()));
        }

        //Inflate Layout
        rootView = inflater.inflate(R.layout.dialog_call_new, container, false);


        //Load Map
        map_2 = (FrameLayout) rootView.findViewById(R.id.map_frame_layout2);
        menu = (ImageButton) rootView.findViewById(R.id.menu2);
        logo = (ImageView) map_2.findViewById(R.id.logo);
        mapView = (com.mapbox.mapboxsdk.maps.MapView) rootView.findViewById(R.id.mapView);
        // The map, menu and pickup/drop-off texts are set up only for Mapbox. With other map types
        // these views keep their layout defaults.
        if (map_type == MapWrapper.MapType.MAPBOX) {
            mapView.setVisibility(View.VISIBLE);
            mapView.onStart();
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
            // Stretches the map frame to the full display height. The width is read but not
            // applied.
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) map_2.getLayoutParams();
            params.height = height;
            map_2.setLayoutParams(params);
            JSONObject user_profile = UserProfileHandler.user_profile(getActivity());

            // Driver-selection and favorites permissions come from the stored profile's info
            // object. The newer API uses camelCase keys and the legacy one uses snake_case.
            try {
                //Get favorite and/or driver selection allowance configuration
                if (Service.isNewAPIAvailable(getActivity())) {
                    allow_select_drivers = user_profile.getJSONObject("info").getBoolean("allowCallsForSelectDrivers");
                    allow_fav_drivers = user_profile.getJSONObject("info").getBoolean("allowCallsForFavorDrivers");
                } else {
                    allow_select_drivers = user_profile.getJSONObject("info").getBoolean("allow_calls_for_select_drivers");
                    allow_fav_drivers = user_profile.getJSONObject("info").getBoolean("allow_calls_for_favor_drivers");
                }
            } catch (JSONException e) {
                // A missing key or info object disables both options.
                allow_select_drivers = allow_fav_drivers = false;
                e.printStackTrace();
            }
            // With nothing to choose (no driver selection, no favorites, no driver types), the
            // menu button is hidden.
            if (!allow_fav_drivers && !allow_select_drivers && driverTypes.size() == 0) {
                //Hide the menu button
                menu.setVisibility(View.GONE);
            }

            //Open main menu
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Debounce: taps within 600 ms of the previous tap are ignored. Because the
                    // stamp is updated after every tap, taps at 0, 500 and 1000 ms open the dialog
                    // only once. The second tap resets the clock and the third is still too close.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 600) {
                        //Do nothing
                    } else {
                        // Builds a fresh options dialog on every open. The radio buttons,
                        // favorites box and ok button are held in fields so the nested listeners
                        // can reach them.
                        AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
                        LayoutInflater inflater1 = LayoutInflater.from(getActivity());
                        final View view = inflater1.inflate(R.layout.custom_choices, null);
                        dialog1.setView(view);
                        ok_menu = (Button) view.findViewById(R.id.ok);
                        checkNearestAlert = (RadioButton) view.findViewById(R.id.check_near);
                        checkDriverChooseAlert = (RadioButton) view.findViewById(R.id.check_select);
                        favorites = (CheckBox) view.findViewById(R.id.check_favorite);
                        choose_choices = (LinearLayout) view.findViewById(R.id.choose_choices);

                        //Checks for the proper checkboxes to check for favorite nearest and driver selection and if we show them
                        if (allow_select_drivers) {
                            //Show choice for nearest and select driver
                            choose_choices.setVisibility(View.VISIBLE);
                            // The controls are pre-set from the stored flags, so choices survive
                            // closing and reopening the dialog.
                            if (isSelect) {
                                checkDriverChooseAlert.setChecked(true);
                            }
                            if (isNearest) {
                                checkNearestAlert.setChecked(true);
                            }
                            // Choosing nearest clears the other radio, resets the flags, renames
                            // confirm to place_call, and swaps the menu icon depending on the
                            // favorites box.
                            checkNearestAlert.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checkDriverChooseAlert.setChecked(false);
                                    isNearest=true;
                                    isSelect=false;
                                    confirm_button.setText(getResources().getString(R.string.place_call));
                                    if(favorites.isChecked()){
                                        menu.setImageDrawable(getResources().getDrawable(R.drawable.nearest_driver_favorite_colored2));
                                    }else{
                                        menu.setImageDrawable(getResources().getDrawable(R.drawable.nearest_driver));
                                    }
                                }
                            });
                            // Choosing a driver switches confirm to next_to_call. The confirm
                            // handler then takes the selected-driver path, which registers the
                            // call before dismissing.
                            checkDriverChooseAlert.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checkNearestAlert.setChecked(false);
                                    isNearest=false;
                                    isSelect=true;
                                    confirm_button.setText(getResources().getString(R.string.next_to_call));
                                    if(favorites.isChecked()){
                                        menu.setImageDrawable(getResources().getDrawable(R.drawable.choose_driver_favorite));
                                    }else{
                                        menu.setImageDrawable(getResources().getDrawable(R.drawable.choose_driver));
                                    }
                                }
                            });

                        } else {
                            // Without driver selection only nearest is possible, so it is checked
                            // and the choice section is hidden.
                            checkNearestAlert.setChecked(true);
                            checkDriverChooseAlert.setVisibility(View.GONE);
                            choose_choices.setVisibility(View.GONE);
                        }

                        // The favorites box reflects isFavorite. Each tap, checking or unchecking,
                        // reloads the favorites list.
                        if (allow_fav_drivers) {
                            if (isFavorite) {
                                favorites.setChecked(true);
                            }
                            favorites.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //get favorites if checkbox is checked/or unchecked
                                    favorites_request = Volley.newRequestQueue(getActivity());
                                    // get_favorites uses this new queue for its legacy request, so
                                    // the queue must exist before that call.
                                    favorites_request.start();
                                    favorites_taxis = new ArrayList<String>();
                                    isFavorite = favorites.isChecked();
                                    //set the menu icon according to the selected options
                                    if (checkNearestAlert.isChecked()&&!favorites.isChecked()) {
                                        menu.setImageDrawable(getResources().getDrawable(R.drawable.nearest_driver));
                                    }else if(checkNearestAlert.isChecked()&&favorites.isChecked()){
                                        menu.setImageDrawable(getResources().getDrawable(R.drawable.nearest_driver_favorite_colored2));
                                    }else if(favorites.isChecked()&&checkNearestAlert.getVisibility()==View.GONE){
                                        menu.setImageDrawable(getResources().getDrawable(R.drawable.nearest_driver_favorite_colored2));
                                    }else if(!favorites.isChecked()&&checkNearestAlert.getVisibility()==View.GONE){
                                        menu.setImageDrawable(getResources().getDrawable(R.drawable.nearest_driver));
                                    }
                                    // This runs after the nearest/visibility checks, so when
                                    // select-driver is checked its icon replaces whatever the
                                    // first chain set.
                                    if (checkDriverChooseAlert.isChecked()&&!favorites.isChecked()) {
                                        menu.setImageDrawable(getResources().getDrawable(R.drawable.choose_driver));
                                    }else if(checkDriverChooseAlert.isChecked()&&favorites.isChecked()){
                                        menu.setImageDrawable(getResources().getDrawable(R.drawable.choose_driver_favorite));
                                    }
                                    get_favorites();

                                }
                            });
                        } else {
                            view.findViewById(R.id.check_favorite).setVisibility(View.GONE);
                        }

                        // The driver-type list is shown only when setDriverTypes supplied at least
                        // one type. The adapter works on the same DriverType objects that confirm
                        // later reads with isChecked.
                        ListView driverTypeList = (ListView)view.findViewById(R.id.driverTypeList);
                        if (driverTypes.size() > 0) {
                            driverTypeList.setVisibility(View.VISIBLE);
                            DriverTypeAdapter driverTypeAdapter = new DriverTypeAdapter(getActivity(), R.layout.check_name_row, driverTypes);
                            driverTypeList.setAdapter(driverTypeAdapter);
                        } else {
                            driverTypeList.setVisibility(View.GONE);
                        }

                        // The options dialog is placed at the top, 60 px down, so the map stays
                        // visible. Unlike the main dialog, it can be dismissed by back or by an
                        // outside touch.
                        final AlertDialog alertDialog = dialog1.create();
                        WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
                        wmlp.gravity = Gravity.TOP;
                        wmlp.y = 60;
                        alertDialog.show();
                        alertDialog.setCancelable(true);
                        alertDialog.setCanceledOnTouchOutside(true);
                        ok_menu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                    // Recorded for every tap, ignored ones included, which is what extends the
                    // debounce window.
                    mLastClickTime = SystemClock.elapsedRealtime();
                }
            });

            start_head = (TextView) rootView.findViewById(R.id.start_head);
            end_head = (TextView) rootView.findViewById(R.id.end_head);
            start = (TextView) rootView.findViewById(R.id.start);
            end = (TextView) rootView.findViewById(R.id.end);


            // Pickup text comes from the stored call data, address then city, with the value shown
            // bold in black through formatConfirmation.
            String temp_address = CallDataHandler.pick_up_address(getActivity()) + " " + CallDataHandler.pick_up_city(getActivity());
            start.setText(formatConfirmation(getString(R.string.start_loc), temp_address, R.color.black));
            start_head.setText(R.string.pickup_head);
            start.setEnabled(false);
            start.setFocusable(false);
            start.setClickable(false);


            end_head.setText(R.string.drop_head);
            end.setEnabled(false);
            end.setFocusable(false);
            end.setClickable(false);

            // A valid destination name without a free-text override shows the drop-off line. A
            // free-text destination shows through formatUnderline with the wrong_destination
            // suffix. With neither, the drop-off card is hidden but still takes up its space.
            if (this.call_taxi_destination != null && !this.call_taxi_destination.isEmpty() && call_taxi_wrong_destination.length() == 0) {
                end.setVisibility(View.VISIBLE);
                end.setText(formatConfirmation(getString(R.string.end_loc), this.call_taxi_destination, R.color.black));
            } else {
                if (confirm_taxi_destination_text != null) {
                    confirm_taxi_destination_text.setVisibility(View.VISIBLE);
                }
                if (call_taxi_wrong_destination.length() != 0) {
                    end.setText(formatUnderline(getString(R.string.confirm_taxi_destination_empty), call_taxi_wrong_destination, R.color.black, getString(R.string.wrong_destination)));
                } else {
                    rootView.findViewById(R.id.cardView2).setVisibility(View.INVISIBLE);
                }
            }
        }

        //Initialize CallTaxi Variables
        confirm_taxi_request_linear = (LinearLayout) rootView.findViewById(R.id.confirm_taxi_request_linear);
        confirm_taxi_number_text = (TextView) rootView.findViewById(R.id.confirm_taxi_number_text);
        confirm_taxi_passengers_text = (TextView) rootView.findViewById(R.id.confirm_taxi_passengers_text);
        confirm_taxi_cost_text = (TextView) rootView.findViewById(R.id.confirm_taxi_cost_text);
        min_cost_text = (TextView) rootView.findViewById(R.id.min_cost_text);
        confirm_taxi_esttime_text = (TextView) rootView.findViewById(R.id.confirm_taxi_esttime_text);
        loader = new ProgressDialog(getActivity());
        loader.setCancelable(false);
        confirm_taxi_notes_edittext = (EditText) rootView.findViewById(R.id.confirm_taxi_notes_edittext);
        cancel_button = (Button) rootView.findViewById(R.id.call_taxi_cancel);
        // Taps are ignored until can_cancel becomes true, which happens after the second screen is
        // shown or after a cost or ETA failure.
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(can_cancel) {
                    CallTaxiDialogFragment.this.dismiss();
                }
            }
        });

        confirm_button = (Button) rootView.findViewById(R.id.call_taxi_confirm);
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the chosen payment type at tap time. The button stays disabled until
                // checkPaymentInfo answers, so the spinner already has an adapter by then.
                PaymentType selectedPaymentType = (PaymentType)paymentMethodSpinner.getSelectedItem();
                CallTaxiDialogFragment.this.paymentType = selectedPaymentType.getId();
                // Combines the payment type's driver type, floored at 0, with each checked driver
                // type's id by bitwise OR. For example, payment drvType -1 with checked ids 2 and
                // 4 gives 0|2|4 = 6.
                driverType = Math.max(selectedPaymentType.getDrvType(), 0);
                for(DriverType type : driverTypes) {
                    if (type.isChecked()) {
                        driverType |= type.getDrv_id();
                    }
                }

                // Without both destination coordinates no cost request is made, so confirm is
                // unlocked here instead of by get_cost.
                if(des_lon_str == 0 && des_lat_str == 0) {
                    confirm_can_clicked = true;
                }
                if (confirm_can_clicked) {
                    // When the profile defines calls_boundaries, the pickup must lie inside that
                    // box before anything is sent. Without a box the else branch sends directly.
                    if ((Service.isNewAPIAvailable(getActivity()) ? UserProfileHandler.user_profile(getActivity()).has("calls_boundaries") : UserProfileHandler.info(getActivity()).has("calls_boundaries"))) {
                        double calls_NORTH;
                        double calls_WEST;
                        double calls_EAST;
                        double calls_SOUTH;
                        try {
                            if( Service.isNewAPIAvailable(getActivity()) ) {
                                calls_NORTH = UserProfileHandler.user_profile(getActivity()).getJSONObject("calls_boundaries").getDouble("north");
                                calls_WEST = UserProfileHandler.user_profile(getActivity()).getJSONObject("calls_boundaries").getDouble("west");
                                calls_EAST = UserProfileHandler.user_profile(getActivity()).getJSONObject("calls_boundaries").getDouble("east");
                                calls_SOUTH = UserProfileHandler.user_profile(getActivity()).getJSONObject("calls_boundaries").getDouble("south");
                            } else {
                                calls_NORTH = UserProfileHandler.info(getActivity()).getJSONObject("calls_boundaries").getDouble("North");
                                calls_WEST = UserProfileHandler.info(getActivity()).getJSONObject("calls_boundaries").getDouble("West");
                                calls_EAST = UserProfileHandler.info(getActivity()).getJSONObject("calls_boundaries").getDouble("East");
                                calls_SOUTH = UserProfileHandler.info(getActivity()).getJSONObject("calls_boundaries").getDouble("South");
                            }

                            // Converts the degree bounds to the integer micro-degree scale of the
                            // stored pickup: 38.5 becomes 38500000. The cast drops any fraction.
                            int maxLat = (int)(calls_NORTH * Math.pow(10,6));
                            int minLat = (int)(calls_SOUTH * Math.pow(10,6));
                            int maxLong = (int)(calls_EAST * Math.pow(10,6));
                            int minLong = (int)(calls_WEST * Math.pow(10,6));


                            int pick_up_latitude = CallDataHandler.pick_up_lat_int(getActivity());
                            int pick_up_longitude = CallDataHandler.pick_up_long_int(getActivity());

                            // Inclusive box test on the pickup only. The destination is not
                            // checked.
                            if ((pick_up_latitude <= maxLat && pick_up_latitude >= minLat) && (pick_up_longitude <= maxLong && pick_up_longitude >= minLong)) {

                                // The payload is saved locally through CallDataHandler rather than
                                // posted here. Registration, if any, happens further down.
                                if (confirm_button_state == 2) {
                                    //Send the call

                                    JSONObject call_data = new JSONObject();
                                    try {
                                        call_data.put("pick_up_address",CallDataHandler.pick_up_address(getActivity()));
                                        call_data.put("pick_up_city",CallDataHandler.pick_up_city(getActivity()));
                                        // The typed note comes first, and the comments argument,
                                        // when present, is appended after a newline.
                                        if( comments != null ) {
                                            call_data.put("note", confirm_taxi_notes_edittext.getText().toString() + "\n" + comments);
                                        } else {
                                            call_data.put("note", confirm_taxi_notes_edittext.getText().toString());
                                        }

                                        System.out.println("lng_send" + CallDataHandler.pick_up_long_int(getActivity()));
                                        System.out.println("lat_send" + CallDataHandler.pick_up_lat_int(getActivity()));

                                        // Pickup is sent in integer micro-degrees as stored, not
                                        // in the degree values used for the map.
                                        call_data.put("pick_up_long", CallDataHandler.pick_up_long_int(getActivity()));
                                        call_data.put("pick_up_lat", CallDataHandler.pick_up_lat_int(getActivity()));
                                        call_data.put("taxis_num", Numbers_taxis);
                                        call_data.put("pass_num", Numbers_passengers);
                                        // The displayed cost text is stored first, and the payment
                                        // field is then read back through getEstimated.
                                        CallDataHandler.save_pay(getActivity(), confirm_taxi_cost_text.getText().toString());
                                        call_data.put("payment", CallDataHandler.getEstimated(getActivity()));

                                        // A free-text destination replaces the named destination
                                        // in the payload.
                                        if( call_taxi_wrong_destination.length() != 0 ) {
                                            call_data.put("destination", call_taxi_wrong_destination);
                                        } else {
                                            call_data.put("destination", call_taxi_destination);
                                        }
                                        call_data.put("adjusted_address_num", "0");

                                        // Destination coordinates are added only when both are
                                        // greater than zero. A negative latitude or longitude
                                        // leaves them out of the payload.
                                        if( des_lat_str > 0 && des_lon_str > 0 ) {
                                            call_data.put("dest_lat", des_lat_str);
                                            call_data.put("dest_lng", des_lon_str);
                                        }
                                        call_data.put("payment_method", paymentType);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    call_data.put("drvType", driverType);

                                    // Saved only if at least one field was written before any
                                    // JSONException.
                                    if (call_data.length() != 0) {
                                        CallDataHandler.save_call_taxi_data(getActivity(), call_data);
                                    }

                                    Log.i("Call Taxi", "Place call clicked");
                                    // Clears the taxi-list and appointment flags in default shared
                                    // preferences before the dialog hands over.
                                    shared_preferences.edit().putBoolean("get_taxis_flag", false).apply();
                                    shared_preferences.edit().putBoolean("is_appointment", false).apply();
                                    will_call_taxi = true;
                                    call_type = 0;

                                    // Selected-driver mode gives call_type 1. Every other
                                    // combination is a nearest call.
                                    if (isNearest) {
                                        call_type = 0;
                                    } else if (isSelect) {
                                        call_type = 1;
                                    } else {
                                        call_type = 0;
                                    }

                                    // A nearest call finishes here. onDismiss then switches the
                                    // map container into waiting mode with the saved data.
                                    if (call_type == 0) {
                                        getDialog().dismiss();
                                    } else {

                                        System.out.println("NUMBER OF TAXIS" + String.valueOf(Numbers_taxis));
                                        System.out.println("NUMBER OF PASSENGERS" + String.valueOf(Numbers_passengers));

                                        // Selecting a driver is allowed for a single taxi only.
                                        // Otherwise a notice is shown, the flags are reset so a
                                        // later dismiss restores the default map mode, and this
                                        // dialog stays open.
                                        if ( (Numbers_taxis > 1) ) {

                                            unavailable_service = true;
                                            can_leave = false;
                                            call_type = 0;
                                            will_call_taxi = false;

                                            final AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
                                            final LayoutInflater inflater = getActivity().getLayoutInflater();
                                            final View view = inflater.inflate(R.layout.custom_alert_standard, null);
                                            dialog1.setView(view);
                                            TextView cancel_title = (TextView) view.findViewById(R.id.title);
                                            cancel_title.setText(getResources().getString(R.string.alert));
                                            TextView cancel_message = (TextView) view.findViewById(R.id.msg);
                                            cancel_message.setText(getActivity().getString(R.string.unavailable_service));
                                            Button cancel_yes = (Button) view.findViewById(R.id.cancelTaxiNegativeButton);
                                            Button ok_yes = (Button) view.findViewById(R.id.cancelTaxiPositiveButton);
                                            ok_yes.setText(getActivity().getString(R.string.ok));
                                            cancel_yes.setVisibility(View.GONE);
                                            final AlertDialog alert_call = dialog1.show();
                                            ok_yes.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alert_call.dismiss();
                                                    return;
                                                }
                                            });

                                        } else {
                                            if (Service.isNewAPIAvailable(getActivity())) {

                                                // Cost strings meaning no price are blanked before
                                                // registration.
                                                if ( (estimated_cost_send != null) && (estimated_cost_send.equalsIgnoreCase("-1.00") || estimated_cost_send.equalsIgnoreCase("0.00")) ) {
                                                    estimated_cost_send = "";
                                                }

                                                //Call service
                                                RegisterCallInfo registerCallInfo = MapContainerFragment.getParamsForCall(1, estimated_cost_send);
                                                registerCallInfo.setResultType(1);
                                                // The call is registered first so that its id can be
                                                // passed to the driver-choice screen. Dismissing
                                                // then lets onDismiss, with call_type 1 and
                                                // can_leave true, open DriverChooseFragment.
                                                CallsHandler.sharedInstance(getActivity()).register(registerCallInfo, new BaseServiceHandler.OnResultReadyListener<RegisterCallResult.RegisterCall_Response>() {
                                                    @Override
                                                    public void onResultReady(RegisterCallResult.RegisterCall_Response registerCallResponse_Response, int responseCode, int errorNumber) {
                                                        error_code_seven = 0;
                                                        final int call_id = registerCallResponse_Response.getId();
                                                        Log.i("CALL ID IS:", String.valueOf(call_id));
                                                        generic_call_id = call_id;
                                                        getDialog().dismiss();
                                                    }

                                                });
                                            }
                                            else {
                                                Loader ln = new Loader();
                                                ln.execute();
                                            }

                                        }
                                    }
                                }
                            } else {
                                // Pickup outside the allowed box: a single-button alert that
                                // cannot be cancelled explains the problem, and nothing is saved
                                // or sent.
                                final AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
                                LayoutInflater inflater1 = LayoutInflater.from(getActivity());
                                final View view = inflater1.inflate(R.layout.custom_alert_standard, null);
                                dialog1.setView(view);
                                TextView call_title = (TextView) view.findViewById(R.id.title);
                                call_title.setText(getResources().getString(R.string.something_went_wrong));
                                TextView call_msg = (TextView) view.findViewById(R.id.msg);
                                call_msg.setText(R.string.min_max_lat_problem);
                                call_msg.setGravity(Gravity.CENTER);
                                Button calls_no = (Button) view.findViewById(R.id.cancelTaxiNegativeButton);
                                Button calls_yes = (Button) view.findViewById(R.id.cancelTaxiPositiveButton);
                                calls_yes.setText(getActivity().getResources().getText(R.string.ok));
                                calls_no.setText(getActivity().getResources().getString(R.string.Cancel));
                                calls_no.setVisibility(View.GONE);
                                final AlertDialog alert = dialog1.create();
                                alert.setCancelable(false);
                                alert.setCanceledOnTouchOutside(false);
                                calls_yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                        return;
                                    }
                                });
                                alert.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Same flow as the boundary branch without the box test. It also stores
                        // payment_method in preferences, and the registration callback checks
                        // getDialog for null before dismissing.
                        if (confirm_button_state == 2) {
                            JSONObject call_data = new JSONObject();
                            try {
                                call_data.put("pick_up_address",CallDataHandler.pick_up_address(getActivity()));
                                call_data.put("pick_up_city",CallDataHandler.pick_up_city(getActivity()));
                                if( comments != null ) {
                                    call_data.put("note", confirm_taxi_notes_edittext.getText().toString() + "\n" + comments);
                                } else {
                                    call_data.put("note", confirm_taxi_notes_edittext.getText().toString());
                                }

                                System.out.println("lng_send" + CallDataHandler.pick_up_long_int(getActivity()));
                                System.out.println("lat_send" + CallDataHandler.pick_up_lat_int(getActivity()));

                                call_data.put("pick_up_long", CallDataHandler.pick_up_long_int(getActivity()));
                                call_data.put("pick_up_lat", CallDataHandler.pick_up_lat_int(getActivity()));
                                call_data.put("taxis_num", Numbers_taxis);
                                call_data.put("pass_num", Numbers_passengers);
                                CallDataHandler.save_pay(getActivity(), confirm_taxi_cost_text.getText().toString());
                                call_data.put("payment", CallDataHandler.getEstimated(getActivity()));

                                if( call_taxi_wrong_destination.length() != 0 ) {
                                    call_data.put("destination", call_taxi_wrong_destination);
                                } else {
                                    call_data.put("destination", call_taxi_destination);
                                }
                                call_data.put("adjusted_address_num", "0");

                                if( des_lat_str > 0 && des_lon_str > 0 ) {
                                    call_data.put("dest_lat", des_lat_str);
                                    call_data.put("dest_lng", des_lon_str);
                                }
                                call_data.put("payment_method", paymentType);
                                call_data.put("drvType", driverType);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (call_data.length() != 0) {
                                CallDataHandler.save_call_taxi_data(getActivity(), call_data);
                            }

                            Log.i("Call Taxi", "Place call clicked");
                            shared_preferences.edit().putBoolean("get_taxis_flag", false).apply();
                            shared_preferences.edit().putBoolean("is_appointment", false).apply();
                            // Only this branch keeps the payment method in preferences.
                            shared_preferences.edit().putInt("payment_method", paymentType).apply();
                            will_call_taxi = true;
                            call_type = 0;

                            if (isNearest) {
                                call_type = 0;
                            } else if (isSelect) {
                                call_type = 1;
                            } else {
                                call_type = 0;
                            }


                            if (call_type == 0) {
                                getDialog().dismiss();
                            } else {

                                System.out.println("NUMBER OF TAXIS" + String.valueOf(Numbers_taxis));
                                System.out.println("NUMBER OF PASSENGERS" + String.valueOf(Numbers_passengers));

                                if ( (Numbers_taxis > 1) ) {

                                    unavailable_service = true;
                                    can_leave = false;
                                    call_type = 0;
                                    will_call_taxi = false;

                                    final AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
                                    final LayoutInflater inflater = getActivity().getLayoutInflater();
                                    final View view = inflater.inflate(R.layout.custom_alert_standard, null);
                                    dialog1.setView(view);
                                    TextView cancel_title = (TextView) view.findViewById(R.id.title);
                                    cancel_title.setText(getResources().getString(R.string.alert));
                                    TextView cancel_message = (TextView) view.findViewById(R.id.msg);
                                    cancel_message.setText(getActivity().getString(R.string.unavailable_service));
                                    Button cancel_yes = (Button) view.findViewById(R.id.cancelTaxiNegativeButton);
                                    Button ok_yes = (Button) view.findViewById(R.id.cancelTaxiPositiveButton);
                                    ok_yes.setText(getActivity().getString(R.string.ok));
                                    cancel_yes.setVisibility(View.GONE);
                                    final AlertDialog alert_call = dialog1.show();
                                    ok_yes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alert_call.dismiss();
                                            return;
                                        }
                                    });

                                } else {
                                    if (Service.isNewAPIAvailable(getActivity())) {

                                        if ( (estimated_cost_send != null) && (estimated_cost_send.equalsIgnoreCase("-1.00") || estimated_cost_send.equalsIgnoreCase("0.00")) ) {
                                            estimated_cost_send = "";
                                        }

                                        //Call service
                                        RegisterCallInfo registerCallInfo = MapContainerFragment.getParamsForCall(1, estimated_cost_send);
                                        registerCallInfo.setResultType(1);
                                        CallsHandler.sharedInstance(getActivity()).register(registerCallInfo, new BaseServiceHandler.OnResultReadyListener<RegisterCallResult.RegisterCall_Response>() {
                                            @Override
                                            public void onResultReady(RegisterCallResult.RegisterCall_Response registerCallResponse_Response, int responseCode, int errorNumber) {
                                                        error_code_seven = 0;
                                                        final int call_id = registerCallResponse_Response.getId();
                                                        Log.i("CALL ID IS:", String.valueOf(call_id));
                                                        generic_call_id = call_id;
                                                        // The dialog may already be gone when the
                                                        // asynchronous answer arrives, so dismissal is
                                                        // skipped in that case.
                                                        if(getDialog() != null){
                                                            getDialog().dismiss();
                                                        }
                                                        }

                                        });
                                    }
                                    else {
                                        Loader ln = new Loader();
                                        ln.execute();
                                    }

                                }
                            }
                        }
                    }
                }
            }
        });

        //Show route details and update time
        if( des_lon_str == 0 || des_lat_str == 0 ) {
            // With either destination coordinate missing, no route, ETA or cost is requested, and
            // the summary is shown at once without a cost.
            go_to_second_screen(false, "", false);
        } else {
            // Starts the chain route, then nearby ETA, then cost, which ends in
            // go_to_second_screen and unlocks confirm.
            get_distance_MAP();
        }
        notesExpandView = (LinearLayout)rootView.findViewById(R.id.new_call_note_expand);
        notesCardView = (CardView)rootView.findViewById(R.id.cardViewNote);
        collapseExpandNoteBtn = (Button)rootView.findViewById(R.id.collapseExpandNoteBtn);
        // Tapping the notes card toggles the notes field with an animated transition and flips the
        // arrow icon.
        notesCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notesExpandView.getVisibility() == View.GONE) {
                    TransitionManager.beginDelayedTransition(notesCardView, new AutoTransition());
                    notesExpandView.setVisibility(View.VISIBLE);
                    collapseExpandNoteBtn.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.arrow_down));

                    // Focus and keyboard are applied 400 ms later, after the field has become
                    // visible. A field that is still GONE cannot take focus.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            confirm_taxi_notes_edittext.requestFocus();
                            InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(confirm_taxi_notes_edittext, InputMethodManager.SHOW_FORCED);
                        }
                    }, 400);

                } else {
                    TransitionManager.beginDelayedTransition(notesCardView, new AutoTransition());
                    notesExpandView.setVisibility(View.GONE);
                    collapseExpandNoteBtn.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.arrow_up_single));
                    // On collapse, the keyboard is hidden after 300 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                        }
                    }, 300);
                }
            }
        });
        // The arrow button toggles the notes field the same way as tapping the card.
        collapseExpandNoteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notesExpandView.getVisibility() == View.GONE) {
                    TransitionManager.beginDelayedTransition(notesCardView, new AutoTransition());
                    notesExpandView.setVisibility(View.VISIBLE);
                    collapseExpandNoteBtn.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.arrow_down));

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            confirm_taxi_notes_edittext.requestFocus();
                            InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(confirm_taxi_notes_edittext, InputMethodManager.SHOW_FORCED);
                        }
                    }, 400);

                } else {
                    TransitionManager.beginDelayedTransition(notesCardView, new AutoTransition());
                    notesExpandView.setVisibility(View.GONE);
                    collapseExpandNoteBtn.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.arrow_up_single));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                        }
                    }, 300);
                }
            }
        });
        paymentMethodSpinner = (Spinner)rootView.findViewById(R.id.payment_method);
        // Until the server answers, the spinner holds cash-only types and its row stays hidden.
        paymentMethodSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, PaymentType.getCashOnlyPaymentTypes(getActivity())));
        // Confirm and cancel stay disabled while the loader is shown, so no call can be sent
        // before payment info has been checked.
        confirm_button.setEnabled(false);
        cancel_button.setEnabled(false);
        paymentMethodSpinner.setSelection(0);
        rootView.findViewById(R.id.payment_method_ll).setVisibility(View.GONE);
        loader.setTitle(getResources().getString(R.string.sending_request));
        loader.setMessage("");
        loader.show();
        // Payment options are requested for the pickup point. The -1 is passed through to the
        // service unchanged.
        Service.checkPaymentInfo(getActivity(), -1, CallDataHandler.pick_up_lat_int(getActivity()), CallDataHandler.pick_up_long_int(getActivity()), new BaseServiceHandler.OnResultReadyListener<ClientPaymentInfoResult.ClientPaymentInfo>() {
            @Override
            public void onResultReady(ClientPaymentInfoResult.ClientPaymentInfo clientPaymentInfoResponse, int responseCode, int errorNumber) {
                loader.dismiss();
                // Server payment types replace the cash-only list only when at least one is
                // returned.
                if(null != clientPaymentInfoResponse && null != clientPaymentInfoResponse.getPaytypes() && clientPaymentInfoResponse.getPaytypes().length > 0) {
                    rootView.findViewById(R.id.payment_method_ll).setVisibility(View.VISIBLE);
                    paymentMethodSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, clientPaymentInfoResponse.getPaytypes()));
                    paymentMethodSpinner.setSelection(0);
                }
                confirm_button.setEnabled(true);
                // This is the only place in this class that makes the dialog cancelable again
                // after onStart.
                getDialog().setCancelable(true);
                cancel_button.setEnabled(true);
            }

            @Override
            public boolean onFailure(String errorMessage, String errorMoreInfo, int httpCode) {
                // On failure confirm is enabled with the cash-only list. Cancel and cancelability
                // stay as set before.
                loader.dismiss();
                confirm_button.setEnabled(true);
                return super.onFailure(errorMessage, errorMoreInfo, httpCode);
            }
        });
        //Consume touches so they are not passed to the underlying fragment
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs every host lifecycle event forwarded. The view is found for every map
        // type, so these calls run whatever map is used.
        mapView.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Set dialog animation
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_fade_in_out_animation;

        return dialog;
    }

    /**
     * Requests the trip cost for the given distance in metres and ends in go_to_second_screen. The
     * newer API posts a CostRequest. The legacy one issues a GET to the web server and also sets
     * the static minimum and percent settings.
     */
    public void get_cost(String dist) {
        if( Service.isNewAPIAvailable(getActivity()) ) {
            CostRequest costRequest = new CostRequest();
            // The stored micro-degree pickup is scaled back to degrees for the request.
            costRequest.setStartLat(CallDataHandler.pick_up_lat_int(getActivity()) * Math.pow(10,-6));
            costRequest.setStartLng(CallDataHandler.pick_up_long_int(getActivity()) * Math.pow(10, -6));
            costRequest.setEndLat(des_lat_str);
            costRequest.setEndLng(des_lon_str);
            // The distance arrives in metres and is sent in kilometres: "12345" becomes 12.345.
            costRequest.setDistance(Double.parseDouble(dist)/1000);
            CallsHandler.sharedInstance(getActivity()).cost(costRequest, new BaseServiceHandler.OnResultReadyListener<CostResult.Cost_Response>() {
                @Override
                public void onResultReady(CostResult.Cost_Response cost_response, int responseCode, int errorNumber) {
                    // Rounds to two decimals: 8.456 becomes 846/100 = 8.46. String.valueOf drops
                    // trailing zeros, so a whole 8 is stored as "8.0".
                    double cost = Math.round(cost_response.getCost() * 100);
                    cost /= 100;
                    CallTaxiDialogFragment.this.estimated_cost_send = String.valueOf(cost);
                    loader.dismiss();
                    confirm_can_clicked = true;
                    // A cost of -1 or 0 shows the summary without a price, while confirm is still
                    // unlocked.
                    if( (cost_response.getCost() != -1) && (cost_response.getCost() != 0) ) {
                        go_to_second_screen(true, String.valueOf(cost), false);
                    } else {
                        go_to_second_screen(true, "", false);
                    }
                }

                @Override
                public boolean onFailure(String errorMessage, String errorMoreInfo, int httpCode) {
                    // On failure the summary is shown without cost, and confirm_can_clicked stays
                    // false.
                    loader.dismiss();
                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    go_to_second_screen(false, "", false);
                    return super.onFailure(errorMessage, errorMoreInfo, httpCode);
                }
            });
        } else {
            String url_data = "";
            JSONObject tempz = new JSONObject();
            try {
                // Legacy query: the pickup as stored integers, the destination as degrees scaled
                // by one million and truncated. For example, 23.5 is sent as 23500000.
                tempz.put("tp", "cost_json");
                tempz.put("startX", CallDataHandler.pick_up_long_int(getActivity()));
                tempz.put("startY", CallDataHandler.pick_up_lat_int(getActivity()));
                tempz.put("calltype", "call");
                tempz.put("token", Uri.encode(UserProfileHandler.token(getActivity())));
                tempz.put("endX", String.format("%d",(long) (des_lon_str * 1000000)));
                tempz.put("endY", String.format("%d",(long) (des_lat_str * 1000000)));
                tempz.put("dist", dist);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (tempz.toString() != null) {
                url_data = JsonParamsToString.convertToString(tempz);
                url_data = url_data.replaceFirst("&", "?");// find first occurrence of the "&" sign and replace with "?"

                // The base URL and postfix come from server settings, and the query string is
                // appended.
                String url = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity())) + url_data;
                loader.setTitle(getResources().getString(R.string.calculating_cost));
                loader.setMessage(getResources().getString(R.string.wait_while_loading2));
                loader.show();
                final StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.i("IQTaxi", "Cost response: " + response);
                        JSONObject my_cost;
                        try {
                            // Any parse problem in the outer block ends in the catch below, which
                            // only dismisses the loader and allows cancel.
                            my_cost = new JSONObject(response);
                            String displayed_cost = my_cost.getString("cost");
                            boolean minCostWarn = false;
                            try {
                                // Info is a JSON object stored as a string, so it is parsed a
                                // second time. Without a usable minCost the minimum falls back to
                                // 5.
                                JSONObject cost_info = new JSONObject(my_cost.getString("Info"));
                                minCost= cost_info.getDouble("minCost");
                            } catch (Exception e) {
                                minCost = 5;
                            }
                            try {
                                // minCostWarn controls whether go_to_second_screen shows the
                                // minimum cost line.
                                if (my_cost.has("minCostWarn") && my_cost.getBoolean("minCostWarn")) {
                                    minCostWarn = true;
                                }
                            } catch (Exception e) {
                                minCost = 5;
                            }
                            try {
                                JSONObject cost_info = new JSONObject(my_cost.getString("Info"));

                                // A negative price range marks the displayed cost as "-1", which
                                // go_to_second_screen hides. Missing range values fall back to 20
                                // percent each.
                                minPercentCost = cost_info.getDouble("Price_MIN_Range");
                                maxPercentCost = cost_info.getDouble("Price_MAX_Range");

                                if(minPercentCost<0) {
                                    displayed_cost="-1";
                                }

                                if(maxPercentCost<0) {
                                    displayed_cost="-1";
                                }

                            } catch (Exception e) {
                                minPercentCost = 20;
                                maxPercentCost = 20;
                            }
                            // The value sent with the call is the server's cost string, even when
                            // the display was overridden to "-1".
                            estimated_cost_send=my_cost.getString("cost");
                            loader.dismiss();
                            confirm_can_clicked = true;
                            // Both decimal separators are checked because the server text may use
                            // either a dot or a comma.
                            if ( (displayed_cost.equalsIgnoreCase("-1.00")) || (displayed_cost.equalsIgnoreCase("0.00")) || (displayed_cost.equalsIgnoreCase("-1,00")) ) {
                                go_to_second_screen(true, "", minCostWarn);
                            }else{
                                go_to_second_screen(true, displayed_cost, minCostWarn);
                            }
                        } catch (Exception e) {
                            // Confirm is not unlocked here; only cancel becomes possible.
                            loader.dismiss();
                            can_cancel = true;//When there is error enable the cancel button
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // A network error shows a toast and the summary without cost.
                        Log.i("IQTaxi", "Appointment response error: " + error);
                        loader.dismiss();
                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        go_to_second_screen(false, "", false);
                    }
                });
                queue_request.add(request);//add the request to the request queue
            }
        }
    }


    /**
     * Alternative distance lookup through the Google Distance Matrix API. The pickup is passed as
     * destinations and the drop-off as origins. The distance in metres from the first element is
     * then handed to get_cost.
     */
    public void get_distance() {
        String language = LangTools.getLangToSend(getActivity());
        double des_lat = des_lat_str;
        double des_lon = des_lon_str;
        double my_lat_d = CallDataHandler.pick_up_lat_int(getActivity())/Math.pow(10,6);
        double my_lng_d =CallDataHandler.pick_up_long_int(getActivity())/Math.pow(10,6);
        Log.i("IQTaxi", "my_lat_d: " + my_lat_d + " my_lng_d: " + my_lng_d + " des_lat: " + des_lat + " des_lng: " + des_lon);
        String[] distanceValue= new String[5];//Array
        String url = "distancematrix/json";
        JSONObject distance_object = new JSONObject();
        try {
            distance_object.put("sensor", "false");
            distance_object.put("language",language);
            // The pickup micro-degrees are divided back to degrees for the query.
            distance_object.put("destinations", Double.toString(my_lat_d) + "," + Double.toString(my_lng_d));//in degrees (origin)
            distance_object.put("origins", des_lat + "," + des_lon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url_data = "";
        if (distance_object.toString() != null) {
            url_data = JsonParamsToString.convertToString(distance_object);
            url_data = url_data.replaceFirst("&","?");
        }
        // The key is read from the stored profile only while the fragment is attached. With no
        // key, the plain http URL without a key is used.
        String google_key = "";
        if(isAdded()){
            JSONObject user_profile = UserProfileHandler.user_profile(getActivity());
            try {
                if(user_profile.has("google_key")) {
                    google_key = user_profile.getString("google_key");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String url_final;
        if (google_key!=null) {
            if ( !google_key.equalsIgnoreCase("") ) {
                url_final = "https://maps.googleapis.com/maps/api/" + url + url_data+ "&key="+google_key;
                Log.i("IQTaxi","with api key");
            } else {
                Log.i("IQTaxi","with no api key");
                url_final = "http://maps.googleapis.com/maps/api/" + url + url_data;
            }
        } else {
            Log.i("IQTaxi","with no api key");
            url_final = "http://maps.googleapis.com/maps/api/" + url + url_data;
        }
        Log.i("IQTaxi", "Distance URL: " + "maps/api/" + url + url_data);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,url_final,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response){
                try {
                    // Only the first row and first element are read, and a missing part ends in
                    // the logged JSONException with no further step.
                    JSONObject distance_obj = response.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0).getJSONObject("distance");
                    JSONObject time_obj = response.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0).getJSONObject("duration");
                    distanceValue[0]=String.valueOf(distance_obj.get("value"));
                    distanceValue[1]=String.valueOf(distance_obj.get("text"));
                    distanceValue[2]=String.valueOf(time_obj.get("text"));
                    Log.d("RouteCostTask","Value: "+ distanceValue[0]+ ", Kilometers: " + distanceValue[1] + ", Estimated timie: "+ distanceValue[2]);
                    // The raw metre value is what get_cost expects.
                    get_cost(distanceValue[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so the flow stops here without updating the screen.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue_request.add(request);
    }

    /**
     * Fills the confirmation texts and makes the dialog ready to send. can_leave_dialog only
     * decides whether cost lines may be shown. max_cost is the cost text, "-1" or empty hides it,
     * and min_cost_warn adds the minimum-cost line.
     */
    public void go_to_second_screen(Boolean can_leave_dialog, String max_cost, boolean min_cost_warn) {
        String time_approximate;

        // Values of 19 and above show as "20+". Lower values show a two-minute window, so 5
        // becomes "5 ~ 7". parseInt throws if the text is null or not a number.
        if(Integer.parseInt(approximate_time_of_nearest_taxi) >= 19) {
            time_approximate = "20+";
        } else {
            time_approximate = String.format(Locale.US, "%s ~ %s", Integer.parseInt(approximate_time_of_nearest_taxi), Integer.parseInt(approximate_time_of_nearest_taxi)+2);
        }

        //Show taxi calling data
        confirm_taxi_number_text.setText(formatConfirmation(getString(R.string.time_approximate_for_taxi),time_approximate, R.color.black));
        confirm_taxi_passengers_text.setText(formatConfirmation2(getString(R.string.confirm_taxi_pass_taxis)+" ", Numbers_taxis.toString(), getString(R.string.confirm_taxi_pass_pass), Numbers_passengers.toString(), R.color.black));

        // A null route time hides the line. An empty one, such as a trip under one minute, leaves
        // the line as it was.
        if(estTime != null){
            if(!estTime.equals("")){
                confirm_taxi_esttime_text.setText(formatConfirmation(getString(R.string.estimated_route_time), estTime, R.color.black));
            }
        } else{
            confirm_taxi_esttime_text.setVisibility(View.GONE);
        }


        if (can_leave_dialog) {

            // DecimalFormat uses the default locale, so its output may contain a comma. Every
            // parse below swaps it for a dot first.
            DecimalFormat oneDecimal = new DecimalFormat("0.0");
            // Rounds up to one decimal: 12.31 becomes 12.4.
            oneDecimal.setRoundingMode(RoundingMode.UP);

            confirm_taxi_cost_text.setVisibility(View.GONE);
            min_cost_text.setVisibility(View.GONE);

            if((max_cost != null) && (!max_cost.equals(""))) {
                // The cost is normalised to a dot decimal before parsing.
                String cost = max_cost.replace(',', '.');
                // The literal "-1" marks a cost that must not be shown.
                if( !max_cost.equals("-1") ) {
                    // Builds "low ~ high". Low is the rounded cost, but never below minCost. High
                    // is cost plus maxPercentCost percent, but never below low; minPercentCost is
                    // not applied. Example: cost 10, minCost 5, max 20 gives "10.00 ~ 12.00".
                    if ((minPercentCost != 0) || (maxPercentCost != 0)) {
                        // Example: cost 3 with minCost 5 and maxPercentCost 20. Low stays 5
                        // because 3 is not above it. High is 3.6, below low, so it becomes 5, and
                        // the text reads "5.00 ~ 5.00".
                        double high;
                        double low = minCost;
                        if (Double.parseDouble(cost) > minCost) {
                            low = Double.parseDouble(oneDecimal.format(Double.parseDouble(cost)).replace(',', '.'));
                        }
                        if (low < minCost) {
                            low = minCost;
                        }

                        // Example: cost 12.31 with maxPercentCost 20 gives 12.31 + 2.462 = 14.772,
                        // rounded up to 14.8. Low is 12.4, so the text is "12.40 ~ 14.80" with a
                        // dot-decimal locale.
                        high = Double.parseDouble(oneDecimal.format(Double.parseDouble(cost) + Double.parseDouble(cost) * (maxPercentCost * 0.01)).replace(',', '.'));
                        if (high < low) {
                            high = low;
                        }

                        // The range uses the default locale, so the separator may be a comma on
                        // screen.
                        cost = String.format(Locale.getDefault(), "%.2f ~ %.2f", low, high);
                    }
                    confirm_taxi_cost_text.setText(formatConfirmation(getString(R.string.confirm_taxi_cost) + " ", cost + " " + ServerSettingHandler.currency(getActivity()), R.color.black));
                    confirm_taxi_cost_text.setVisibility(View.VISIBLE);
                }
            }

            // minCost defaults to 0 when never set, which passes the > -1 test.
            if (min_cost_warn && minCost > -1) {
                min_cost_text.setText(formatConfirmation(getString(R.string.confirm_min_cost) + " ", String.format(Locale.getDefault(), "%.2f", minCost) + " " + ServerSettingHandler.currency(getActivity()), R.color.black));
                min_cost_text.setVisibility(View.VISIBLE);
            }

        } else {
            confirm_taxi_cost_text.setVisibility(View.GONE);
        }

        // Confirm is re-labelled place_call here even if the menu had set next_to_call. The
        // call_type decision at confirm still follows isSelect.
        confirm_button_state = 2;
        confirm_button.setText(getResources().getText(R.string.place_call));
        can_cancel = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The dismissal outcome depends on state set by the confirm handler. For call_type 0, the
        // map container fragment (tag map_container_fragment) either enters waiting mode or
        // returns to default. Otherwise the driver-choice screen may open.
        if (call_type == 0) {
            Fragment map_frag = getFragmentManager().findFragmentByTag( "map_container_fragment" );
            if ( will_call_taxi ) {
                if (map_frag != null) {
                    // A null cost, "-1.00" or "0.00" all become an empty string before being
                    // handed to the map container.
                    if(estimated_cost_send==null){
                        estimated_cost_send="";
                    }else if(estimated_cost_send.equalsIgnoreCase("-1.00")||estimated_cost_send.equalsIgnoreCase("0.00")){
                        estimated_cost_send="";
                    }
                    // Favorites together with nearest request waiting mode 2, and every other
                    // choice requests mode 0.
                    if (isFavorite&&isNearest) {
                        ((MapContainerFragment) map_frag).change_to_waiting_taxi_mode(2, estimated_cost_send);
                    }else{
                        ((MapContainerFragment) map_frag).change_to_waiting_taxi_mode(0, estimated_cost_send);
                    }
                } else {
                    Log.i("IQTaxi", "map_frag is null");
                }
            } else {
                // Dismissed without a call, for example through the cancel button: the map
                // container returns to its default mode.
                if (map_frag != null) {
                    ((MapContainerFragment) map_frag).restore_to_default_mode();
                }
            }
            Log.i("IQTaxi", "Dismissed");
        } else {
            // Selected-driver flow: the registered call id and any favorite driver ids go to a
            // full-screen DriverChooseFragment.
            if ( can_leave ) {
                driver_bundle = new Bundle();
                driver_bundle.putInt("callID", generic_call_id);
                if(driver_ids != null) {
                    if(driver_ids.size() != 0) {
                        driver_bundle.putIntegerArrayList("favorites", driver_ids);
                    }
                }
                DriverChooseFragment driverChooseFragment = new DriverChooseFragment();
                driverChooseFragment.setArguments(driver_bundle);
                driverChooseFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                driverChooseFragment.show(getFragmentManager(), "call_taxi_dialog_fragment");
            } else {
                // With can_leave false the call is not handed to driver choice. The map container
                // is updated from will_call_taxi instead.
                Fragment map_frag = getFragmentManager().findFragmentByTag( "map_container_fragment" );
                if ( will_call_taxi ) {
                    if (map_frag != null) {
                        ((MapContainerFragment) map_frag).change_to_waiting_taxi_mode();
                    } else {
                        Log.i("IQTaxi", "map_frag is null");
                    }
                } else {
                    if (map_frag != null) {
                        ((MapContainerFragment) map_frag).restore_to_default_mode();
                    }
                }
                Log.i("IQTaxi", "Dismissed");
            }
        }
    }



    @Override
    public void onMapClick(LatLng point) {

    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        // Mapbox map callback. Without a destination it marks the pickup and zooms in. Otherwise
        // it requests a route and lets get_route draw it.
        mapboxMap.getUiSettings().setCompassEnabled(false);

        // Either coordinate at 0 counts as no destination.
        if( des_lon_str == 0 || des_lat_str == 0 ) {
            locationOne = new com.mapbox.mapboxsdk.geometry.LatLng(pick_lat_str, pick_lon_str);
            if(isAdded()) {
                flagBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.iq_marker);
            }
            IconFactory iconFactory = IconFactory.getInstance(getActivity());
            // The pickup pin is scaled to 80 by 158 pixels. The same size is used in get_route and
            // getRouteFail.
            Icon icon = iconFactory.fromBitmap(Bitmap.createScaledBitmap(flagBitmap2,80,158,false));
            mapboxMap.addMarker(new MarkerOptions().position(locationOne).icon(icon));
            mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(locationOne, 15.0));
        } else {
            // The route URL takes longitude before latitude for each point, plus the access token.
            // It uses a new queue, separate from queue_request.
            String url = getResources().getString(R.string.map_route) + pick_lon_str + "," + pick_lat_str + ";" + des_lon_str + "," + des_lat_str + ".json?access_token=" + ServerSettingHandler.mapBoxToken(getActivity())+ "&alternatives=false&steps=false";

            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.start();
            get_route(url,requestQueue,mapboxMap);
        }
    }

    /**
     * Wraps each %s of the template in bold colored font tags, fills in the color hex and the
     * parameter, and parses the result as HTML. The template may contain at most one %s; a second
     * one would need arguments that are not passed. With no %s the parameter is not shown.
     */
    private Spanned formatConfirmation(String string, String parameter, int color) {
        // Replace placeholder with format tags with the color and parameter values
        String tagPrepared = string.replace("%s","<b><font color=\"%s\">%s</font></b>");
        String fullStringWithPlaceholder = tagPrepared;

        // Replace placeholder with the variable values
        String fullString = String.format(Locale.US, fullStringWithPlaceholder, TextUtils.colorToHEXString(getActivity().getResources().getColor(color)), parameter);

        Spanned htmlString = Html.fromHtml(fullString);
        return htmlString;
    }

    /**
     * Same as formatConfirmation for two templates with their own parameters, both in the same
     * color, joined together.
     */
    private Spanned formatConfirmation2(String string, String parameter, String string2, String parameter2, int color) {
        // Replace placeholder with format tags with the color and parameter values
        String tagPrepared = string.replace("%s","<b><font color=\"%s\">%s</font></b>");
        String tagPrepared2 = string2.replace("%s","<b><font color=\"%s\">%s</font></b>");
        String fullStringWithPlaceholder = tagPrepared;
        String fullStringWithPlaceholder2 = tagPrepared2;

        // Replace placeholder with the variable values
        String fullString = String.format(Locale.US, fullStringWithPlaceholder, TextUtils.colorToHEXString(getActivity().getResources().getColor(color)), parameter)+String.format(Locale.US, fullStringWithPlaceholder2, TextUtils.colorToHEXString(getActivity().getResources().getColor(color)), parameter2);

        Spanned htmlString = Html.fromHtml(fullString);
        return htmlString;
    }

    /**
     * Like formatConfirmation, but normalText is appended before formatting. Any % in normalText
     * is therefore read as a format code. Only bold and color tags are added.
     */
    private Spanned formatUnderline(String string, String parameter, int color, String normalText) {
        // Replace placeholder with format tags with the color and parameter values
        String tagPrepared = string.replace("%s","<b><font color=\"%s\">%s</font></b>");
        tagPrepared += " "+normalText;
        String fullStringWithPlaceholder = tagPrepared;

        // Replace placeholder with the variable values
        String fullString = String.format(Locale.US, fullStringWithPlaceholder, TextUtils.colorToHEXString(getActivity().getResources().getColor(color)), parameter);

        Spanned htmlString = Html.fromHtml(fullString);
        return htmlString;
    }


    /**
     * Blocking JSON POST using the Apache HTTP client. It runs only from Loader's background
     * thread. Any failure leaves the result empty or set to a non-JSON message, which fails to
     * parse, so callers get null.
     */
    public JSONObject postJsonObject(String url, JSONObject json_obj) {
        InputStream inputStream;
        String result = "";
        try {

            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);

            System.out.println(url);
            String json = json_obj.toString();
            System.out.println(json);
            // Set the content type of the JSON body
            StringEntity se = new StringEntity(json, "UTF-8");
            se.setContentType("application/json");
            httpPost.setEntity(se);

            // Execute POST request and receive response as inputStream
            inputStream = httpclient.execute(httpPost).getEntity().getContent();

            // convert inputstream to string
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", "POST request failed", e);
        }
        JSONObject json_object = null;
        try {
            // An empty or non-JSON body ends here and the method returns null.
            json_object = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json_object;
    }

    // convert inputstream to String
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        // Reads the stream with the platform default charset, joins lines without their line
        // breaks, and closes the stream.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }

    /**
     * Animates map2 to the given location. map2 is set only by onMapReady(MapWrapper), so that
     * method must have run first. A null location only reaches the no-op debug call.
     */
    public void center_map_on_my_location(Location myLocation) {
        if (myLocation != null) {
            com.google.android.gms.maps.model.LatLng myLatLng = new com.google.android.gms.maps.model.LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            int zoom = 8;
            // The zoom depends on the server_id string resource: 16 for the two listed ids and 8
            // otherwise.
            if (getResources().getString(R.string.server_id).equals("45") || getResources().getString(R.string.server_id).equals("57")) {
                zoom = 16;
            }
            map2.animateCamera(myLatLng, zoom, 0, 0, new MapWrapper.CancelableCallback() {
                @Override
                public void onFinish() {
                    map2.getCameraPosition();
                    debug("Updated address text on finish zooming");
                }
                @Override
                public void onCancel() {
                    map2.getCameraPosition();
                    debug("Updated address text on cancel zooming");
                }
            });
        } else {
            debug("Not yet got my Location");
        }
    }


    /**
     * Does nothing, so debug calls only cost the building of their argument strings.
     */
    private static void debug(String text, Object... args) {
    }

    /**
     * Map setup for the MapWrapper-based map: pickup and destination markers, a camera fitted to
     * both, a directions client, and my-location display.
     */
    public void onMapReady (MapWrapper mapWrapper) {
        map2 = mapWrapper;

        map2.getUiSettings().setCompassEnabled(false);

        // Pickup position at float precision
        double pick_lat = (float) pick_lat_str;
        double pick_lon = (float) pick_lon_str;
        map2.animateCamera(new com.google.android.gms.maps.model.LatLng(pick_lat, pick_lon));

        if(isAdded()) {
            flagBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.me_flag);
        }

        // Both markers use the same flag bitmap scaled to 80 by 80 and anchored at their centre.
        MapWrapperMarker me = map2.addMarker( new MapWrapperMarkerOptions()
                .position(new com.google.android.gms.maps.model.LatLng(pick_lat, pick_lon))
                .icon(Bitmap.createScaledBitmap(flagBitmap,80,80,false))
                .anchor(0.5f,0.5f)  );


        if(isAdded()) {
            flagBitmap2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.me_flag);
        }
        MapWrapperMarker marker2 = map2.addMarker( new MapWrapperMarkerOptions()
                .position(new com.google.android.gms.maps.model.LatLng(des_lat_str, des_lon_str))
                .icon(Bitmap.createScaledBitmap(flagBitmap2,80,80,false))
                .anchor(0.5f,0.5f) );

        // The camera bounds cover both markers, with 200 px padding.
        com.google.android.gms.maps.model.LatLngBounds.Builder builder = new com.google.android.gms.maps.model.LatLngBounds.Builder();
        builder.include(me.getPosition());
        builder.include(marker2.getPosition());
        com.google.android.gms.maps.model.LatLngBounds bounds = builder.build();

        map2.animateCamera(bounds, 200);

        Waypoint startPoint = null;
        Waypoint endPoint = null;

        startPoint = new Waypoint(pick_lon_str, pick_lat_str);
        endPoint = new Waypoint(des_lon_str, des_lat_str);

        // The directions client takes waypoints as longitude then latitude, with the driving
        // profile.
        this.client = new MapboxDirections.Builder()
                .setAccessToken(ServerSettingHandler.mapBoxToken(getActivity()))
                .setOrigin(startPoint)
                .setDestination(endPoint)
                .setProfile("mapbox.driving")
                .build();

        if(isAdded()){
            manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        }
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }, 3000);

        }

        // The location dot is shown but its button is hidden, and the menu and logo are raised
        // above the map.
        map2.setMyLocationEnabled(true);
        map2.getUiSettings().setMyLocationButtonEnabled(false);

        menu.bringToFront();
        logo.bringToFront();
    }

    /**
     * Legacy call registration on a background thread. doInBackground posts the stored call data.
     * onPostExecute records the call id and dismisses, so that onDismiss can open driver choice.
     */
    class Loader extends AsyncTask<Void, Void, JSONObject> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // The call_v2 type is added to the server URL as the first query parameter.
            String url = String.format(Locale.US,"%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity()));
            url += "?calltype=call_v2";

            if ( (estimated_cost_send != null) && (estimated_cost_send.equalsIgnoreCase("-1.00") || estimated_cost_send.equalsIgnoreCase("0.00")) ) {
                estimated_cost_send = "";
            }

            // The call payload comes from MapContainerFragment.store_call with the normalised
            // cost.
            return postJsonObject(url, MapContainerFragment.store_call(1,estimated_cost_send));
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    // Only error_code 0 continues. Other codes leave the dialog open with no
                    // message.
                    if( result.getInt("error_code") == 0 ) {
                        error_code_seven = 0;
                        final int call_id = result.getJSONObject("result").getInt("callid");
                        Log.i("CALL ID IS:", String.valueOf(call_id));
                        generic_call_id = call_id;
                        getDialog().dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result, from any network or parse failure in postJsonObject, shows a
                // toast.
                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fallback drawing when no route could be read: a straight line from pickup to destination,
     * both markers, and a camera fitted to the two points.
     */
    public void getRouteFail(MapboxMap mapboxMap) {
        locationOne = new com.mapbox.mapboxsdk.geometry.LatLng(pick_lat_str,pick_lon_str);
        com.mapbox.mapboxsdk.geometry.LatLng des = new com.mapbox.mapboxsdk.geometry.LatLng(des_lat_str, des_lon_str);

        points = new com.mapbox.mapboxsdk.geometry.LatLng[2];
        points[0] = locationOne;
        points[1] = des;

        // Draw a straight line between pickup and destination
        mapboxMap.addPolyline(new PolylineOptions()
                .add(points)
                .color(Color.parseColor("#5B965B"))
                .width(3));

        if(isAdded()) {
            flagBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.me_flag);
            flagBitmap2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.iq_marker);
        }

        IconFactory iconFactory = IconFactory.getInstance(getActivity());
        Icon icon = iconFactory.fromBitmap(Bitmap.createScaledBitmap(flagBitmap,80,80,false));
        Icon icon1 = iconFactory.fromBitmap(Bitmap.createScaledBitmap(flagBitmap2,80,158,false));

        // The destination marker is added only when both coordinates are non-zero, while the
        // pickup pin is always added.
        if( (des_lon_str != 0) && (des_lat_str != 0) ) {

            mapboxMap.addMarker(new MarkerOptions()
                    .position(des)
                    .icon(icon));

        }

        mapboxMap.addMarker(new MarkerOptions()
                .position(locationOne)
                .icon(icon1));

        LatLngBounds bounds;
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder()
                .include(new LatLng(pick_lat_str, pick_lon_str))
                .include(new LatLng(des_lat_str, des_lon_str));
        bounds = boundsBuilder.build();

        int width = getResources().getDisplayMetrics().widthPixels;

        // Padding is a quarter of the screen width: 270 px on a 1080 px wide screen.
        mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,(int) (width * 0.25) ));
    }

    /**
     * Loads the user's marked drivers and keeps those with mark type 11 as favorites. Each becomes
     * a label in favorites_taxis and an id in driver_ids, and can_leave is set. The lists are
     * replaced only when the answer contains drivers, so an empty answer keeps earlier results.
     */
    public void get_favorites() {

        if( Service.isNewAPIAvailable(getActivity()) ) {
            DriversHandler.sharedInstance(getActivity()).getMarkedDrivers(new BaseServiceHandler.OnResultReadyListener<MarkedDriversResult.MarkedDrivers_Response>() {
                @Override
                public void onResultReady(MarkedDriversResult.MarkedDrivers_Response markedDriversResponse_Response, int responseCode, int errorNumber) {
                    if (markedDriversResponse_Response.getDrivers().length > 0) {
                        favorites_taxis = new ArrayList<String>();
                        driver_ids = new ArrayList<Integer>();
                        for (MarkedDriverInfo driverInfo : markedDriversResponse_Response.getDrivers()) {
                            // Only mark type 11 counts as a favorite. Other marked drivers are
                            // skipped.
                            if (driverInfo.getMarkType().getId() == 11) {
                                int taxi_no = driverInfo.getTaxiNo();
                                int driver_ID = driverInfo.getDriverId();
                                String f_name = driverInfo.getFirstName();
                                String l_name = driverInfo.getLastName();
                                String taxi_shift = driverInfo.getTaxiShift();
                                // A blank shift becomes empty, so taxi 123 with shift "A" gives
                                // "123A", and with shift " " gives "123".
                                if(taxi_shift.length() == 0 || taxi_shift.equalsIgnoreCase(" ")) {
                                    taxi_shift = "";
                                }
                                favorites_taxis.add(taxi_no + taxi_shift);
                                driver_ids.add(driver_ID);
                                can_leave = true;
                            }
                        }
                    }
                }

            });
        } else {
            JSONObject temp = new JSONObject();
            try {
                temp.put("tp", "get");
                temp.put("token", Uri.encode(UserProfileHandler.token(getActivity())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (temp.toString() != null) {
                String url_data = JsonParamsToString.convertToString(temp);
                url_data = url_data.replaceFirst("&", "?");// find first occurrence of the "&" sign and replace with "?"
                // The legacy endpoint is UserDriverFav.aspx on the web server, with tp and token
                // as the query.
                String url = ServerSettingHandler.web_server_url(getActivity()) + "UserDriverFav.aspx" + url_data;
                JsonObjectRequest json_request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("IQTaxi", "Response of Call_Results: " + response);
                        try {
                            // A non-zero error_code only logs, and the earlier lists stay as they
                            // were.
                            if ( response.getInt("error_code") == 0 ) {
                                if (response.getJSONArray("drivers").length() > 0) {
                                    JSONArray jArray = response.getJSONArray("drivers");
                                    favorites_taxis = new ArrayList<String>();
                                    driver_ids = new ArrayList<Integer>();
                                    for (int i = 0; i < jArray.length(); i++) {
                                        if (jArray.getJSONObject(i).getInt("restrict_type") == 11) {
                                            int taxi_no = jArray.getJSONObject(i).getInt("TaxiNo");
                                            int driver_ID = jArray.getJSONObject(i).getInt("DriverID");
                                            String f_name = jArray.getJSONObject(i).getString("FName");
                                            String l_name = jArray.getJSONObject(i).getString("LName");
                                            String taxi_shift = jArray.getJSONObject(i).getString("TaxiShift");
                                            if(taxi_shift.length() == 0 || taxi_shift.equalsIgnoreCase(" ")) {
                                                taxi_shift = "";
                                            }
                                            favorites_taxis.add(taxi_no + taxi_shift);
                                            driver_ids.add(driver_ID);
                                            can_leave = true;
                                        }
                                    }
                                }
                            } else {
                                Log.i("IQTaxi", getResources().getString(R.string.something_went_wrong));
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.i("IQTaxi", "Error Response: " + volleyError);
                    }
                });
                // The request goes on favorites_request, which the favorites checkbox creates
                // before calling this method.
                json_request.setTag("NOK");
                favorites_request.add(json_request);
            }
        }


    }

    /**
     * Starts the summary chain. It converts the stored micro-degree pickup to degrees and requests
     * a Mapbox driving route to the destination.
     */
    public void get_distance_MAP() {
        double des_lat = des_lat_str;
        double des_lon = des_lon_str;
        Log.i("OK1",String.valueOf(CallDataHandler.pick_up_lat_int(getActivity())));
        Log.i("OK2",String.valueOf(CallDataHandler.pick_up_long_int(getActivity())));
        double my_lat_d = CallDataHandler.pick_up_lat_int(getActivity())/Math.pow(10,6);
        double my_lng_d =CallDataHandler.pick_up_long_int(getActivity())/Math.pow(10,6);
        Log.i("IQTaxi", "my_lat_d: " + my_lat_d + " my_lng_d: " + my_lng_d + " des_lat: " + des_lat + " des_lng: " + des_lon);
        // The Directions API expects longitude before latitude in each coordinate pair.
        String route = "https://api.mapbox.com/directions/v5/mapbox/driving/" +  my_lng_d + "," + my_lat_d + ";" + des_lon + "," + des_lat;
        String url = route + ".json?access_token=" + ServerSettingHandler.mapBoxToken(getActivity())+ "&alternatives=false&steps=false";

        Log.i( "UR UR", route);
        get_route_new(url, queue_request, my_lat_d, my_lng_d);
    }

    /**
     * Reads the driving distance and duration, then always continues with the taxi ETA lookup. On
     * a network error, a non-"Ok" code or unexpected JSON it uses the straight-line distance instead.
     */
    public void get_route_new(String url, RequestQueue requestQueue, final Double my_lat_d, final Double my_lng_d) {
        // US symbols keep a dot decimal, so get_cost can parse the distance string with
        // Double.parseDouble. For example, 12345.67 m becomes "12345.7".
        final DecimalFormat kiloms = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Only a "code" of "Ok" uses the route. Any other code takes the straight-line
                    // fallback.
                    if( response.has("code") ) {
                        if (response.getString("code").equals("Ok")) {
                            JSONObject route = response.getJSONArray("routes").getJSONObject(0);
                            double distanceInMeters = route.getDouble("distance");
                            String estimated_duration_taxi;
                            // Example: 3725 s gives 1 hour and (3725 - 3600) / 60 = 2 minutes. A
                            // 45 s route gives 0 and 0, so the text stays empty.
                            int durationSeconds = (int) route.getDouble("duration");
                            int hours = durationSeconds / 3600;
                            int minutes = (durationSeconds - hours * 3600) / 60;
                            if(hours == 0 ) {
                                estimated_duration_taxi = "";
                            }else {
                                estimated_duration_taxi = hours+" " +getResources().getString(R.string.hours_mapbox);
                            }
                            if (minutes == 0) {
                                estimated_duration_taxi += "";
                            } else {
                                estimated_duration_taxi += " "+minutes +" "+getResources().getString(R.string.minutes_mapbox);
                            }
                            // The distance handed on stays in metres with one decimal. The
                            // kilometre or mile text is only logged.
                            String distanceKms = String.valueOf(kiloms.format(distanceInMeters));
                            String kilometers = kiloms.format(distanceInMeters / 1000) + " "+getResources().getString(R.string.kiloms_mapbox);
                            // Any distance metric without a "k" switches the text to miles: 10000
                            // m gives 6.2 in the default-locale format.
                            if (!UserProfileHandler.user_distance_metric(getActivity()).toLowerCase().contains("k")) {
                                kilometers = new DecimalFormat("#.#").format((distanceInMeters / 1000 ) * 0.6213709712028503) + " "+getResources().getString(R.string.miles_mapbox);
                            }

                            String Value = distanceKms;	//Distance in metres
                            String Kilometers = kilometers;
                            String EstimatedTime = estimated_duration_taxi;

                            Log.d("RouteCostTask2","Value: "+ Value + ", Kilometers: " + Kilometers + ", Estimated timie: "+ EstimatedTime);


                            // The ETA and cost requests are asynchronous, so estTime, set on the
                            // next line, is in place before go_to_second_screen reads it.
                            get_refreshed_estimated_time(my_lat_d,my_lng_d,Value);

                            // Only a successful route sets estTime. On fallback it stays null and
                            // the route-time line is hidden.
                            estTime = EstimatedTime;
                        } else {
                            routeFallback(kiloms, my_lat_d, my_lng_d);
                        }

                    } else {
                            Log.i("TR","IQTAXI13 ELSE");
                            routeFallback(kiloms, my_lat_d, my_lng_d);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("TR","IQTAXI13 Catch " + e.getMessage());
                    routeFallback(kiloms, my_lat_d, my_lng_d);
                           }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Fall back to the straight-line distance
                routeFallback(kiloms, my_lat_d, my_lng_d);
            }
        });
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Uses the straight-line distance in metres between the stored pickup and destination,
     * formatted like the route distance, and continues the chain.
     */
    private void routeFallback(DecimalFormat kiloms, double my_lat_d, double my_lng_d) {
        locationOne = new com.mapbox.mapboxsdk.geometry.LatLng(pick_lat_str, pick_lon_str);
        double distanceMeters = locationOne.distanceTo(new com.mapbox.mapboxsdk.geometry.LatLng(des_lat_str, des_lon_str));
        get_refreshed_estimated_time(my_lat_d, my_lng_d, kiloms.format(distanceMeters));
    }

    /**
     * Looks up the nearest taxi's ETA for the pickup, stores it in minutes in
     * approximate_time_of_nearest_taxi, and passes Value (metres) on to get_cost. If no taxi can
     * be found, it shows a notice, allows cancel and disables confirm.
     */
    public void get_refreshed_estimated_time(double my_lat_d, double my_lng_d, final String Value) {
        String langToSend = LangTools.getLangToSend(getActivity());
        String text=null;
        String text2=null;

        // Truncates to integer micro-degrees and scales back. For example, 23.5 becomes 23500000
        // and then 23.5. The integers also serve as posX and posY in the legacy query.
        int temp_des_lng_int = (int)(my_lng_d*Math.pow(10,6));
        int temp_des_lat_int = (int)(my_lat_d*Math.pow(10,6));

        text= String.valueOf(temp_des_lng_int);
        text2=String.valueOf(temp_des_lat_int);
        double des_long_n = Double.parseDouble(text) * Math.pow(10,-6);
        double des_lati_n = Double.parseDouble(text2) * Math.pow(10,-6);

        if( Service.isNewAPIAvailable(getActivity()) ) {
            NearByRequest nearByRequest = new NearByRequest();

            try {
                // A null or non-numeric car_type makes parseInt throw, and the request then uses
                // vehicle type -1.
                nearByRequest.setVehType(Integer.parseInt(car_type));
            } catch (NumberFormatException e) {
                nearByRequest.setVehType(-1);
                e.printStackTrace();
            }
            nearByRequest.setLat(des_lati_n);
            nearByRequest.setLng(des_long_n);
            nearByRequest.setLang(langToSend);
            nearByRequest.setReturnVehTypes(true);
            VehiclesHandler.sharedInstance(getActivity()).nearBy(nearByRequest, new BaseServiceHandler.OnResultReadyListener<NearByResult.NearBy_Response>() {
                @Override
                public void onResultReady(NearByResult.NearBy_Response response, int resultCode, int extra) {
                    // Confirm is enabled as soon as any answer arrives. It still does nothing
                    // until get_cost sets confirm_can_clicked.
                    confirm_button.setEnabled(true);
                    DriverLocationInfo[] drivers = response.getLocations();
                    if(drivers.length != 0) {
                        //even if approximate value is 0 then assign value 1
                        int time = drivers[0].getEta() / 60;
                        // The ETA is in seconds and becomes whole minutes with a floor of 1: 150 s
                        // gives 2, and 45 s gives 0, then 1. An empty list keeps the earlier
                        // value.
                        int approx_time = (time != 0) ? time : 1;
                        approximate_time_of_nearest_taxi = String.valueOf(approx_time);
                    }
                    // The cost is requested even when no driver was returned.
                    get_cost(Value);
                }

                @Override
                public boolean onFailure(String errorMessage, String errorMoreInfo, int httpCode) {
                    // The notice is drawn in white through formatConfirmation with an empty
                    // parameter, and no cost request follows.
                    confirm_taxi_cost_text.setText(formatConfirmation(" "+getResources().getString(R.string.no_taxis_found),"", R.color.white));
                    can_cancel = true;
                    confirm_button.setEnabled(false);
                    return super.onFailure(errorMessage, errorMoreInfo, httpCode);
                }
            });

        } else {

            String url = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity()));
            // The legacy nearby query asks for up to 15 taxis of car_type at the pickup, in
            // micro-degrees, with the URI-encoded token.
            url += "?calltype=call&tp=near_json&token=" + tok + "&posX=" + text + "&posY=" + text2 + "&vehType=" + car_type + "&get_vehtypes=true&lang=" + langToSend + "&topCount=15";
            System.out.println("REFRESH taxis posX: " + text + " posY: " + text2);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response.has("Result")) {
                        try {
                            // Result containing "OK" continues with the first taxi's ETA. "ERROR"
                            // shows the no-taxis notice. Any other result leaves the screen
                            // unchanged.
                            if (response.getString("Result").contains("OK")) {
                                confirm_button.setEnabled(true);

                                JSONArray taxis = response.getJSONArray("taxis");
                                // estTime is text in seconds: "150" becomes 2 minutes, and
                                // anything under 60 becomes 1.
                                int time = Integer.parseInt(taxis.getJSONObject(0).getString("estTime"));
                                // result text
                                time /= 60;
                                if (time == 0) {
                                    time = 1;
                                }

                                approximate_time_of_nearest_taxi = String.valueOf(time);
                                get_cost(Value);
                            } else if (response.getString("Result").contains("ERROR")) {

                                confirm_taxi_cost_text.setText(formatConfirmation(" "+getResources().getString(R.string.no_taxis_found),"", R.color.white));
                                can_cancel = true;
                                confirm_button.setEnabled(false);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    debug("Error Response: " + error);
                    // A network error is handled like the ERROR result.
                    confirm_taxi_cost_text.setText(formatConfirmation(" "+getResources().getString(R.string.no_taxis_found),"", R.color.white));
                    can_cancel = true;
                    confirm_button.setEnabled(false);
                }
            });
            jsonObjectRequest.setTag("get_near_by_taxis");
            queue_request.add(jsonObjectRequest);
        }

    }

    /**
     * Spinner adapter for favorite places, drawn with the favorites_cell layout and a title read
     * from the favorites string resource.
     */
    public static class FavoritesAdapter extends SpinnerAdapter<Favorite> {
        private final boolean hasFavorites;

        public FavoritesAdapter(Context context, Favorite[] favorites) {
            super(context, favorites);
            // Fixed at construction from the array length. A null array would throw here.
            hasFavorites = favorites.length > 0;
        }

        @Override
        protected Spanned title(Context context) {
            // The title resource is parsed as HTML, so markup in the string is rendered.
            return Html.fromHtml(context.getString(R.string.favorites));
        }

        @Override
        protected void modifyViewForItem(View v, Favorite item, int i) {
            TextView titleTextView = ((TextView)v.findViewById(R.id.favoritesCellTextView));
            ImageView typeImageView = ((ImageView)v.findViewById(R.id.favoritesCellImageView));

            titleTextView.setText(item.getDescription());
            // GENERAL favorites show no type icon. Other types show the drawable their type
            // provides.
            if (item.getType().equals(Favorite.FavoriteType.GENERAL)) {
                typeImageView.setVisibility(View.GONE);
            } else {
                typeImageView.setVisibility(View.VISIBLE);
                typeImageView.setImageResource(item.getType().getDrawable());
            }
        }

        @Override
        protected View constructView(Context context, Favorite item, int i) {
            // A fresh cell view is inflated for each call, without a parent.
            return LayoutInflater.from(context).inflate(R.layout.favorites_cell, null);
        }

        public boolean hasFavorites() {
            return hasFavorites;
        }

        /**
         * Shows an alert that no favorites exist. The OK button runs the callback when one is
         * given, and null is allowed.
         */
        public void showNoFavoritesAlert(final Runnable callback) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.favorites);
            builder.setMessage(R.string.favorites_do_not_exist);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
            builder.create().show();
        }

        /**
         * A favorite of GENERAL type, which modifyViewForItem shows without an icon.
         */
        public class EmptyFavorite extends Favorite {
            public EmptyFavorite() {
                super("", Favorite.FavoriteType.GENERAL);
            }
        }
    }

    /**
     * Requests a route, draws its geometry as a polyline, adds the pickup and destination markers,
     * and fits the camera to the route. A parse error or network error draws the straight-line
     * fallback instead.
     */
    public void get_route(String URL, RequestQueue requestQueue, final MapboxMap mapboxMap) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {

                try {

                    // Coordinates follow GeoJSON order, so index 0 is longitude and index 1 is
                    // latitude.
                    JSONArray array = response.getJSONArray("routes").getJSONObject(0).getJSONObject("geometry").getJSONArray("coordinates");
                    System.out.println("coors");
                    System.out.println(array);
                    points = new com.mapbox.mapboxsdk.geometry.LatLng[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        double my_lat = array.getJSONArray(i).getDouble(1);
                        double my_lng = array.getJSONArray(i).getDouble(0);
                        LatLng position = new LatLng(my_lat, my_lng);
                        points[i] = position;
                    }

                    PolylineOptions polylineOptions = new PolylineOptions().add(points).color(Color.parseColor("#5B965B")).width(3);
                    mapboxMap.addPolyline(polylineOptions);

                    Double minLat = null;
                    Double maxLat = null;
                    Double minLong = null;
                    Double maxLong = null;
                    boolean hasPoints = false;
                    boolean only2points = false;

                    // Computes the route's bounding box from the polyline points. hasPoints stays
                    // false for an empty geometry, and the camera is then left unchanged.
                    if(polylineOptions != null && polylineOptions.getPoints() != null) {
                        List<LatLng> points = polylineOptions.getPoints();
                        only2points = points.size() == 2;
                        for (LatLng point : points) {
                            hasPoints = true;
                            maxLat = maxLat != null ? Math.max(point.getLatitude(), maxLat) : point.getLatitude();
                            minLat = minLat != null ? Math.min(point.getLatitude(), minLat) : point.getLatitude();
                            maxLong = maxLong != null ? Math.max(point.getLongitude(), maxLong) : point.getLongitude();
                            minLong = minLong != null ? Math.min(point.getLongitude(), minLong) : point.getLongitude();

                        }
                    }
                    // Markers use the stored pickup and destination, not the route's end points.
                    locationOne = new com.mapbox.mapboxsdk.geometry.LatLng(pick_lat_str,pick_lon_str);
                    com.mapbox.mapboxsdk.geometry.LatLng des = new com.mapbox.mapboxsdk.geometry.LatLng(des_lat_str, des_lon_str);

                    if(isAdded()) {
                        flagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.me_flag);
                        flagBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.iq_marker);
                    }

                    IconFactory iconFactory = IconFactory.getInstance(getActivity());
                    Icon icon = iconFactory.fromBitmap(Bitmap.createScaledBitmap(flagBitmap,80,80,false));
                    Icon icon1 = iconFactory.fromBitmap(Bitmap.createScaledBitmap(flagBitmap2,80,158,false));

                    // As in getRouteFail, the destination marker needs both coordinates non-zero.
                    if( (des_lon_str != 0) && (des_lat_str != 0) ) {

                        mapboxMap.addMarker(new MarkerOptions()
                                .position(des)
                                .icon(icon));

                    }

                    mapboxMap.addMarker(new MarkerOptions()
                            .position(locationOne)
                            .icon(icon1));

                    if (hasPoints) {
                        LatLngBounds bounds;
                        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder()
                                .include(new LatLng(maxLat, maxLong))
                                .include(new LatLng(minLat, minLong));
                        bounds = boundsBuilder.build();
                        // A two-point route centres the camera at zoom 13. Longer routes fit their
                        // bounds with a quarter-width padding.
                        if (only2points) {
                            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 13));
                        } else {
                            int width = getResources().getDisplayMetrics().widthPixels;
                            int height = getResources().getDisplayMetrics().heightPixels;
                            mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) (width * 0.25)));
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // Missing routes, geometry or coordinates fall back to the straight line,
                    // which may add a second pair of markers if some were already placed.
                    getRouteFail( mapboxMap);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A request error draws the straight-line fallback on the same map.
                getRouteFail( mapboxMap);
            }
        });
        requestQueue.add(jsonObjectRequest);

    }
}
