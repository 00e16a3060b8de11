package com.example.kostas.iqtaxi;

import Adapters.ComingTaxisAdapter;
import PelteVex.Models.Payments.ClientPaymentInfoResult;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.RequestQueue;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.model.LatLng;

import interfaces.GetCallDetailsIF;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import map.MapWrapper;
import map.MapWrapperMapFragment;
import map.MapWrapperMarker;
import map.PolygonWrapper;

import objects.AreaType;
import objects.CallResult;
import objects.Campaign;
import objects.CarType;
import objects.City;
import objects.DriverType;
import objects.RouteInfo;
import objects.Taxi;
import objects.UserRank;
import org.json.JSONObject;
import tasks.GetCallDetailsTask;

import views.LocationSearchView;
import views.Slider;

import PelteVex.Handlers.CallsHandler;
import PelteVex.Handlers.DriversHandler;
import PelteVex.Handlers.MessagesHandler;
import PelteVex.Handlers.PoisHandler;
import PelteVex.Handlers.ServerHandler;
import PelteVex.Handlers.VehiclesHandler;
import PelteVex.Models.Calls.CallStatusInfo;
import PelteVex.Models.Calls.CallStatusInfoRequest;
import PelteVex.Models.Calls.CallStatusInfoResult;
import PelteVex.Models.Calls.CancelRequest;
import PelteVex.Models.Calls.CancelResult;
import PelteVex.Models.Calls.RegisterCallInfo;
import PelteVex.Models.Calls.RegisterCallResult;
import PelteVex.Models.Drivers.ActiveCallStatus;
import PelteVex.Models.Drivers.DriverInCallRequest;
import PelteVex.Models.Drivers.DriverInCallResult;
import PelteVex.Models.Drivers.DriverInfoResult;
import PelteVex.Models.Drivers.DriverLocationInfo;
import PelteVex.Models.Msgs.DriverMessage;
import PelteVex.Models.Msgs.DriverMessagesResult;
import PelteVex.Models.POIs.POI;
import PelteVex.Models.POIs.POIResults;
import PelteVex.Models.PaymentMethod;
import PelteVex.Models.Server.Areas18300;
import PelteVex.Models.Server.CentersJsonResult;
import PelteVex.Models.UpdateResult;
import PelteVex.Models.Vehicles.AreaDesc;
import PelteVex.Models.Vehicles.NearByRequest;
import PelteVex.Models.Vehicles.NearByResult;
import PelteVex.Models.Vehicles.VehicleType;
import PelteVex.Service;
import WebCallTaxiWS.Models.DestinationMandatory;
import WebCallTaxiWS.WebCallTaxiWSHandler;
import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.kostas.iqtaxi.Payments.PaymentsWebView;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mapbox.mapboxsdk.Mapbox;
import com.squareup.picasso.Picasso;
import definitions.CallDataHandler;
import definitions.CallUnexpectedKilled;
import definitions.CitiesHandler;
import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;
import dialogs.CancelTaxiDialog;
import gcm.GcmIntentService;
import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.TimerTask;
import java.util.regex.Pattern;
import map.CameraPositionWrapper;
import map.MapWrapperMarkerOptions;
import map.PolygonOptionsWrapper;
import map.ProjectionWrapper;
import messages.Message;
import misc.BaseServiceHandler;
import misc.CalendarHandler;
import misc.ConvertToMd5;
import misc.FavoritesHandler;
import misc.GeocodingUtils;
import misc.JsonParamsToString;
import misc.LangTools;
import misc.MiscUtils;
import misc.PaypalNew;
import misc.PolylineTools;
import misc.RandomNumber;
import misc.SendMessage;
import misc.VehtypeMask;
import objects.Driver;
import objects.Favorite;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import retrofit2.Call;
import retrofit2.Callback;
import tasks.CarTypeImagesHandler;

// contains map functionality of the app
/**
 * Map screen fragment that owns pickup and destination search, the floating menus, the
 * assigned-driver panel and the end-of-call payment controls. Many views and lists are static, so
 * a later instance overwrites what an earlier one set.
 *
 * Map screen fragment that holds the pickup and destination search fields, the bottom sliders for
 * car type, passengers and car count, and the call flow. Several listeners are implemented here,
 * so slider changes, map readiness and toggles all come back to this class.
 *
 * Map screen that moves through the call flow: idle map, sending a call, waiting for results,
 * taxis on their way, and trip completed with payment. Several views and flags are static, so they
 * are shared by every instance and outlive a single fragment.
 *
 * Hosts the map while a taxi call is pending. It polls the server for the call's result and, once
 * a driver is assigned, moves on to the "taxis coming" state. Otherwise it shows a "no cars found"
 * dialog or a connection-error dialog. The static fields are shared by every instance, so another
 * fragment holding the same list sees any change made here.
 *
 * Map screen shown while a call is active. It polls nearby taxis on a timer, animates taxi markers
 * once a second and fetches positions of the taxis coming to the pick-up.
 */
public class MapContainerFragment extends Fragment implements MapWrapperMapFragment.OnMapReadyListener,
        Slider.OnItemChangedListener, GetCallDetailsIF, CompoundButton.OnCheckedChangeListener {

    public static final String ACTION_START_SERVICE = "START_SERVICE";
    private static final String TAG = "MapContainerFragment";
    protected static final long GEOCODE_TIMER_TIMEOUT = 750;


    /**
     * Field separator in server responses. Each driver line is split on this character, so a value
     * that contains it would shift every later field.
     */
    private final static String API_COMMA = "~";
    /**
     * Holds at most one fragment for the whole process; getInstance returns whatever was last
     * stored here and returns null if nothing has been stored yet.
     */
    private static MapContainerFragment _instance;
    /**
     * Only the value is fixed here: 3600000 ms is 60 * 60 * 1000, one hour.
     */
    private static final long MAX_INCOMPLETE_CALL_DELAY = 3600000L;  // milliseconds in an hour
    /**
     * 300000 ms is 5 * 60 * 1000, five minutes.
     */
    private static final long UNLOCK_MAP_DELAY = 300000L;
    /**
     * Static, so the flag outlives any single fragment instance and is shared by every piece of
     * code that reads it through the class.
     */
    public static boolean completeCallFlag = true;

    /**
     * These views are static, so they stay reachable after the fragment that inflated them is
     * gone; anything that writes them must expect them to belong to an earlier view hierarchy or
     * still be null.
     */
    public static TextView total_amount_txt;
    public static Button complete_call_pay_app, complete_call_pay_driver;
    public static ProgressBar payment_loader;
    public static CheckBox visible_or_not;
    /**
     * Starts out null, so callers have to check it before use until a layout assigns it.
     */
    public static LinearLayout payOptions = null;
    public static ConstraintLayout payInfo;
    public static RequestQueue queue_request;

    /**
     * Screen states of the map. Car type refresh is suppressed only in EDIT_FAVORITES.
     */
    private enum Mode {
        NORMAL,
        EDIT_FAVORITES,
        WAITING_TAXI,
        CALLING_TAXI,
        COMING_TAXIS
    }


    public static ArrayList<CallResult> call_results_array;
    public static Boolean distanceFlag = false;

    public static PayDialogFragment pay_dialogFragment;
    public static FloatingActionButton payment_fb;

    static String store_taxi_num = "";
    static FragmentManager temp_fragment_manager;
    static SharedPreferences shared_preferences;
    /**
     * Static and shared. Every response and error path below calls dismiss on it, so it must be
     * set before showRateDialog runs.
     */
    public static ProgressDialog loader;
    /**
     * Static, so the selected car type is shared by every instance of this fragment and survives
     * when the view is recreated.
     */
    private static String selected_car_type; // "" MEANS DEFAULT
    // settings
    public static final int MAX_CARS = 1;
    public static final int PEOPLE_PER_CAR = 4;
    /**
     * Derived from the two constants above: with MAX_CARS = 1 and PEOPLE_PER_CAR = 4 this is 4, so
     * raising MAX_CARS to 2 makes it 8 without further edits.
     */
    public static final int MAX_PASSENGERS = MAX_CARS * PEOPLE_PER_CAR;
    boolean gps_delay = false;
    boolean sendMail = false;
    public boolean destinationError = false;
    /**
     * Starts ten seconds in the past, so a check comparing the current time against this value
     * sees the map as last moved 10000 ms ago rather than just now.
     */
    private long lastTimeMapMove = System.currentTimeMillis() - 10000;
    Integer first_time = 0;
    Boolean notify_checked = true, first_notify = true;
    AlertDialog alertNotify;
    AlertDialog alertGPS;
    AlertDialog alertResume;
    Boolean flagEstTimeWindow = false;
    View estTimeWindow;
    MapWrapperMarker marker_for_est_time_info;
    String taxiNo = "", lic_no = "", model = "";
    int call_ID = -1, driverID = -1;
    String driver_fname = "", driver_lname = "", driver_phone = "", driver_image_url = "", car_image_url = "";
    public Boolean comingTaxiFlag = false;

    private FloatingActionMenu callTypes, taxiplonFloatingMenu;
    private FloatingActionButton callTypeAction, taxiplonLocation;
    ImageView bottom_bar_menu;

    ProgressBar coming_taxis_progressBar;
    LinearLayout bottom_coming_view;
    ImageView bottom_coming_driver_photo, bottom_coming_car_photo, bottom_coming_view_close;

    TextView bottom_coming_driver_details, bottom_coming_car_details;

    CardView bottom_coming_view_driver, bottom_coming_view_car;
    TextView taxis_summary_text;

    LinearLayout completed_linear_top;
    private LocationSearchView mapContainerPickupAddressLocationSearchView;
    private LocationSearchView mapContainerDestinationLocationSearchView;
    private ImageView mapContainerSelectUnlockMapButton;
    private FloatingActionMenu mapContainerFloatingMenu;
    private FloatingActionButton mapMove;
    View dialogViewResume;
    int status_resume_call;


    private ImageView bottomSlidersTopArrow;
    private View driverInfoView;

    int final_car_id = 0;
    int final_call_id;

    private ImageView driverInfoTopArrow;
    private View mapViewBottomView;
    private Slider bottomSlidersCarsNumberSlider;
    private boolean expandedBottomView;
    private Slider bottomSlidersPassengersNumberSlider;
    private Slider bottomSlidersCarTypeSlider;
    ComingTaxisAdapter coming_taxis_adapter;

    private Context ctx;
    View rootView;

    Handler taxi_positions_handler;
    Runnable runnableCode;
    Handler get_near_by_handler, handlerStop;
    Boolean active_taxi_handler = true;
    Boolean active_taxi_positions_handler;
    Location my_location_global; //Get my current location
    int min_lat, max_lat, min_lng, max_lng;
    UserRank user_rank;

    int position = 0;
    String user_email, comments_to_send;

    int callType = 0;
    int paymentMethod = 0;

    Address temp;
    String taxi_no;
    String call_id;
    String cancel_driver_id;


    MapWrapperMapFragment mapFragment;

    // Map references
    MapWrapper map_2;
    MapWrapperMarker markerDestination;
    ImageView destination_marker;
    ImageView iq_marker;
    PolygonWrapper nearby_polygon;
    float targetBearing;


    EditText address_by_passenger;

    LinearLayout my_layout;
    TextView nogps, loading_problem_text;

    AlphaAnimation loading_problem_animation;

    Editable destination_text;
    Location selected_location;
    ArrayList<String> driverimages;
    ArrayList<String> fnames;
    ArrayList<String> lnames;

    int time_to_delay_get_taxis = 0;


    // Taxis currently shown on the map
    ArrayList<Taxi> taxi_array_list;
    ArrayList<Taxi> taxi_array_list_new;
    ArrayList<Taxi> coming_taxi_array_list;
    ArrayList<Taxi> coming_taxi_array_list_new;
    ArrayList<String> coming_taxis_arrivated;

    int occupied_taxis_counter;
    int drivers_results_size;
    ArrayList<Integer> driverIDS;
    ArrayList<Integer> taxiNumbers;
    ArrayList<String> taxiModels;
    ArrayList<String> taxiImages;
    boolean approve_call_taxi;
    boolean call_button_when_info_clicked;
    String estimated_cost;
    float distanceToNearestTaxi;
    private Integer nearest_est_time; //IN SECONDS

    long _latest_nearby_epoch;
    boolean getting_taxi_positions;
    Integer getting_taxi_positions_counter;
    Boolean finished_get_taxi_positions;
    Boolean finished_get_call_results;
    Boolean finished_changed_cam;
    int finished_nearby_animations_counter;
    int finished_coming_animations_counter;
    Boolean centered_after_search;
    Boolean driver_settings_checked;
    Boolean server_driver_choose;

    Integer last_id;
    float last_lat;
    float last_lng;
    String last_name;

    ArrayList<Campaign> campaigns_list;
    ArrayList<City> cities_list;

    // for monitoring locations change
    LocationListener loc;
    LocationManager manager;
    Location location_net;

    //Load data from server
    Loader load_async;

    //general urls
    String d_url;
    String c_url;

    // for selecting driver when manual request
    ResultsToSelectDriver results_async;

    Boolean get_vehtypes;

    boolean checkboxes_ok = false;

    ArrayList<String> carMakes;
    ArrayList<DriverType> driverTypes;
    ArrayList<AreaType> area_types;
    ArrayList<Double> rates;
    private ArrayList<CarType> car_types;

    ListView search_results_list;

    ArrayList<ArrayList<String>> featues_all;

    Boolean changed;
    Boolean allow_center_map = true, nearTaxisFirstTimeFlag = true;

    // used to retrieve address in a non-blocking process in the background.
    protected Timer geocodeTimer;
    protected AsyncTask<LatLng, Void, Address> geocodeMarkerTask;
    List<Address> current_address_results = new ArrayList<>();
    /**
     * Starts at (0, 0) rather than null, so the first comparison against a real camera target sees
     * a change instead of throwing.
     */
    private LatLng previousTarget = new LatLng(0, 0);
    /**
     * The map counts as locked from the start, before the user has touched the lock control.
     */
    private boolean mapManuallyLocked = true;
    TextView driver_more;

    TextView taxi_more;
    private BroadcastReceiver settingsReceiver;
    private BroadcastReceiver respondLastPositionReceiver;
    /**
     * A set, so adding an id that is already present leaves it unchanged; a message id can be
     * recorded as notified only once.
     */
    private final HashSet<Long> notifiedMessages = new HashSet<>();
    Boolean map_is_loaded;
    private Mode mode = Mode.NORMAL;
    int store_call_id;
    Boolean finished_showing_taxis;
    int generic_call_id = 0;
    ArrayList<CallResult> generic;
    /**
     * Null until a payment info response has been stored; readers must handle that case.
     */
    private ClientPaymentInfoResult.ClientPaymentInfo lastPaymentResponse = null;
    private GetCallDetailsTask get_call_details_task;
    private boolean lastPaymentCompleted = false;
    LinearLayout call_results_container;
    ListView call_results_list;
    Button call_results_cancel;
    TextView call_results_pickup_address;
    ArrayList<CallResult> call_results_data;
    long call_result_millisecs;
    Button complete_call_finish, complete_call_campaigns;
    FrameLayout popup_container;

    String final_html;

    private Timer favoriteGeocodeTask;
    boolean moved_map;

    private final int SUCCESS = 0;
    private Timer mapTimer;

    RouteInfo routeInfo = new RouteInfo();

    private boolean MapLockManuallySet = false;
    private int lastMode = 0;

    int error_code_seven = 0;
    Boolean handler_stop = false;
    Handler handler_taxis_animator = null;
    Boolean completed = false;
    Boolean allow_edit = false;
    String comingTaxiPoly = "";
    /**
     * Kept as a fraction (0.6) of a size, not as pixels.
     */
    private float SECOND_LOCATION_SEARCH_VIEW_RATIO = 0.6F;
    Boolean orientation_enabled = false;
    Boolean gpsEnabled = true;
    /**
     * Final and null, so this field stays null for the fragment's whole lifetime.
     */
    final JSONObject selected_data_for_request = null;

    public static MapContainerFragment getInstance() {
        return _instance;
    }

    Integer locationMode;

    /**
     * The empty string is only the provider name given to the constructor; the coordinates start
     * at 0, 0 until a real fix is copied in.
     */
    Location lastLocation = new Location("");

    /**
     * Returns the list itself, not a copy, so callers see later changes and can change it; it is
     * null until something assigns it.
     */
    public ArrayList<CarType> getCarTypes() {
        return car_types;
    }

    public ArrayList<DriverType> getDriverTypes() {
        return driverTypes;
    }

    public ArrayList<AreaType> getAreaTypes() {
        return area_types;
    }

    /**
     * Reads the current camera target each time it is called, so it fails if the map has not been
     * set up yet.
     */
    public LatLng getMapPosition() {
        return map_2.getCameraPosition().getTarget();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The static instance is replaced on every view creation, so it always points at the most
        // recently created view, even if an older fragment is still attached.
        _instance = this;

        Context ctx = getContext();

        // The map wrapper must be initialised before the map fragment is created further down,
        // because that fragment is built through the same wrapper.
        MapWrapper.Init(ctx, UserProfileHandler.user_map_type(getActivity()),
                ServerSettingHandler.mapBoxToken(getActivity()));
        Intent intent = new Intent(Mapbox.getApplicationContext(), PushNotificationPolygons_Service.class);
        getActivity().startService(intent);

        car_types = new ArrayList<CarType>();
        area_types = new ArrayList<AreaType>();
        cities_list = new ArrayList<City>();

        taxi_array_list = new ArrayList<Taxi>();
        taxi_array_list_new = new ArrayList<Taxi>();

        coming_taxi_array_list = new ArrayList<Taxi>();
        coming_taxi_array_list_new = new ArrayList<Taxi>();

        d_url = "";
        c_url = "";
        getting_taxi_positions = true;
        occupied_taxis_counter = 0;

        // Creating this screen stores autologin as on, so the next launch skips the login step.
        UserProfileHandler.save_autologin(getActivity(), true);

        CarTypeImagesHandler.Init(getActivity());
        // checkForMessages polls through it on the legacy pages
        messages.MessagesHandler.Init(getActivity());
        FavoritesHandler.Init(getActivity());

        check_gps_enabled_or_not();

        temp_fragment_manager = getFragmentManager();
        call_results_array = new ArrayList<CallResult>();
        coming_taxis_arrivated = new ArrayList<String>();

        call_results_data = new ArrayList<CallResult>();
        loader = new ProgressDialog(getActivity());
        loader.setCancelable(false);
        call_id = "";
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The flag is forced to true on every creation, so active_taxi_handler read below is
        // always true here.
        shared_preferences.edit().putBoolean("get_taxis_flag",true).apply();
        queue_request = Volley.newRequestQueue(getActivity());

        finished_showing_taxis = true;
        finished_get_call_results = true;
        finished_get_taxi_positions = true;
        // The request queue starts only after the finished_* flags are set to true, so responses
        // that check them find them already initialised.
        queue_request.start();

        finished_changed_cam = true;
        // MAX_VALUE means "no estimate yet", so the first real estimate always counts as nearer.
        nearest_est_time = Integer.MAX_VALUE;
        selected_car_type = "";

        map_is_loaded = false;

        if (ServerSettingHandler.citiesEnabled(getActivity())) {
            get_cities_json();
        }

        rootView = inflater.inflate(R.layout.fragment_map_container, container, false);

        driverInfoView = rootView.findViewById(R.id.mapViewBottomViewDrivers);
        driverInfoTopArrow = (ImageView) driverInfoView.findViewById(R.id.bottomSlidersTopArrow);

        //Car_Driver info
        bottom_coming_view = (LinearLayout) driverInfoView.findViewById(R.id.bottom_coming_view);

        bottom_coming_view_driver = (CardView) driverInfoView.findViewById(R.id.bottom_coming_view_driver);
        bottom_coming_view_car = (CardView) driverInfoView.findViewById(R.id.bottom_coming_view_car);
        bottom_coming_driver_photo = (ImageView) driverInfoView.findViewById(R.id.bottom_coming_driver_photo);
        bottom_coming_car_photo = (ImageView) driverInfoView.findViewById(R.id.bottom_coming_car_photo);
        bottom_coming_driver_details = (TextView) driverInfoView.findViewById(R.id.bottom_coming_driver_details);
        bottom_coming_car_details = (TextView) driverInfoView.findViewById(R.id.bottom_coming_car_details);

        nogps = (TextView) rootView.findViewById(R.id.nogps);
        nogps.setText(getString(R.string.no_gps));

        driverInfoTopArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expanding and collapsing load the same photos and differ only in whether the
                // compact coming-car row is hidden or shown.
                expandedBottomView = !expandedBottomView;
                if (expandedBottomView) {
                    // A non-empty d_url is a path relative to the web server, while the call
                    // result's URL is used as is. A null d_url skips the photo update entirely. If
                    // d_url is empty, position must be a valid index into call_results_data.
                    if (d_url != null) {
                        if (d_url.length() != 0) {
                            Picasso.with(getActivity()).setIndicatorsEnabled(false);
                            Picasso.with(getActivity()).load(ServerSettingHandler.web_server_url(getActivity()) + d_url).placeholder(R.drawable.no_driver_photo).error(R.drawable.no_driver_photo).into(bottom_coming_driver_photo);
                        }else if (call_results_data.get(position).getDriver_image_url().length() != 0){
                            Picasso.with(getActivity()).setIndicatorsEnabled(false);
                            Picasso.with(getActivity()).load(call_results_data.get(position).getDriver_image_url()).placeholder(R.drawable.no_driver_photo).error(R.drawable.no_driver_photo).into(bottom_coming_driver_photo);
                        }
                        else{
                            bottom_coming_driver_photo.setImageDrawable(getResources().getDrawable(R.drawable.no_driver_photo));
                        }
                    }
                    // Unlike the driver photo, an empty car URL with no result URL leaves the
                    // current image in place instead of resetting it to the placeholder.
                    if(c_url != null) {
                        if (c_url.length() != 0) {
                            Picasso.with(getActivity()).setIndicatorsEnabled(false);
                            Picasso.with(getActivity()).load(ServerSettingHandler.web_server_url(getActivity()) + c_url).placeholder(R.drawable.no_car_photo).error(R.drawable.no_car_photo).into(bottom_coming_car_photo);
                        }else if (call_results_data.get(position).getCar_image_url().length() != 0){
                            Picasso.with(getActivity()).setIndicatorsEnabled(false);
                            Picasso.with(getActivity()).load(call_results_data.get(position).getCar_image_url()).placeholder(R.drawable.no_car_photo).error(R.drawable.no_car_photo).into(bottom_coming_car_photo);
                        }
                    }
                    setDriverInfoViewImage();
                    bottom_coming_view.setVisibility(View.GONE);
                }
                else {
                    if (d_url != null) {
                        if (d_url.length() != 0) {
                            Picasso.with(getActivity()).setIndicatorsEnabled(false);
                            Picasso.with(getActivity()).load(ServerSettingHandler.web_server_url(getActivity()) + d_url).placeholder(R.drawable.no_driver_photo).error(R.drawable.no_driver_photo).into(bottom_coming_driver_photo);
                        }else if (call_results_data.get(position).getDriver_image_url().length() != 0){
                            Picasso.with(getActivity()).setIndicatorsEnabled(false);
                            Picasso.with(getActivity()).load(call_results_data.get(position).getDriver_image_url()).placeholder(R.drawable.no_driver_photo).error(R.drawable.no_driver_photo).into(bottom_coming_driver_photo);
                        }
                        else{
                            bottom_coming_driver_photo.setImageDrawable(getResources().getDrawable(R.drawable.no_driver_photo));
                        }
                    }
                    if(c_url != null) {
                        if (c_url.length() != 0) {
                            Picasso.with(getActivity()).setIndicatorsEnabled(false);
                            Picasso.with(getActivity()).load(ServerSettingHandler.web_server_url(getActivity()) + c_url).placeholder(R.drawable.no_car_photo).error(R.drawable.no_car_photo).into(bottom_coming_car_photo);
                        }else if (call_results_data.get(position).getCar_image_url().length() != 0){
                            Picasso.with(getActivity()).setIndicatorsEnabled(false);
                            Picasso.with(getActivity()).load(call_results_data.get(position).getCar_image_url()).placeholder(R.drawable.no_car_photo).error(R.drawable.no_car_photo).into(bottom_coming_car_photo);
                        }
                    }
                    setDriverInfoViewImage();
                    bottom_coming_view.setVisibility(View.VISIBLE);
                }
            }
        });


        driver_more = (TextView) rootView.findViewById(R.id.driver_more);
        taxi_more = (TextView) rootView.findViewById(R.id.taxi_more);

        bottom_coming_view_driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each card toggles only between INVISIBLE and VISIBLE, so the layout keeps its
                // space when the details are hidden.
                if (bottom_coming_driver_details.getVisibility() == View.INVISIBLE) {
                    bottom_coming_driver_details.setVisibility(View.VISIBLE);
                } else {
                    bottom_coming_driver_details.setVisibility(View.INVISIBLE);
                }
            }
        });

        bottom_coming_view_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottom_coming_car_details.getVisibility() == View.INVISIBLE) {
                    bottom_coming_car_details.setVisibility(View.VISIBLE);
                } else {
                    bottom_coming_car_details.setVisibility(View.INVISIBLE);
                }
            }
        });

        loading_problem_text = (TextView) rootView.findViewById(R.id.loading_problem_text);
        iq_marker = (ImageView) rootView.findViewById(R.id.iq_marker);
        destination_marker = (ImageView) rootView.findViewById(R.id.des_marker);

        popup_container = (FrameLayout) rootView.findViewById(R.id.popup_container);

        coming_taxis_progressBar = (ProgressBar) rootView.findViewById(R.id.coming_taxis_progressBar);
        taxis_summary_text = (TextView) rootView.findViewById(R.id.taxis_summary_text);

        call_results_container = (LinearLayout) rootView.findViewById(R.id.call_results_container);
        call_results_pickup_address = (TextView) rootView.findViewById(R.id.call_results_pickup_address);
        call_results_list = (ListView) rootView.findViewById(R.id.call_results_list);
        call_results_cancel = (Button) rootView.findViewById(R.id.call_results_cancel);

        call_results_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CancelTaxiDialog cancelTaxiDialog = new CancelTaxiDialog();

                Bundle bundle = new Bundle();
                // The cancel action always targets the first call result, so call_results_array
                // must be non-empty before this button can be pressed.
                bundle.putString("carNO", call_results_array.get(0).getTaxi_no());
                cancelTaxiDialog.setArguments(bundle);

                cancelTaxiDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                cancelTaxiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The cancel request goes out whenever the dialog is dismissed, with
                        // whatever comment was entered. No check in this listener separates a
                        // confirmed cancel from a dismissed one.
                        String comment = cancelTaxiDialog.getComments();
                        cancel_taxi(getActivity(), String.valueOf(call_results_array.get(0).getTaxi_call_id()), comment, call_results_array.get(0).getTaxi_no(), call_results_array.get(0).getDriver_id());
                    }
                });
                cancelTaxiDialog.show(getActivity().getFragmentManager(), "cancel_taxi_dialog_fragment");
            }
        });

        LocationSearchView.LocationSearchViewListener locationSearchViewListener = new LocationSearchView.LocationSearchViewListener() {
            @Override
            public void onFavoriteSelected(LocationSearchView view, Favorite favorite) {
                // Only the destination field geocodes the favorite. The pickup field instead moves
                // the map, and the address is filled from the camera position.
                if (view.equals(mapContainerDestinationLocationSearchView)) {
                    try {
                        List<Address> addresses = GeocodingUtils.getInstance().getFromLocation(favorite.getLatitude(), favorite.getLongitude(), 1);
                        // When geocoding returns no address the field is left unchanged, but the
                        // field-order check still runs.
                        if (addresses.size() > 0) {
                            Address address = addresses.get(0);
                            view.setAddress(address, 1);
                        }
                        if (view.ToChangeOrder()) {
                            changeSearchFieldsOrder(true);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    LatLng pickup_location = new LatLng(favorite.getLatitude(), favorite.getLongitude());
                    if (map_2 != null) {
                        map_2.setMyLocationEnabled(false);
                        // Clearing allow_center_map keeps later location fixes from pulling the
                        // camera back off the chosen favorite.
                        allow_center_map = false;
                        map_2.animateCamera(pickup_location);
                    }
                    view.sendPickup(mapContainerPickupAddressLocationSearchView);
                }
            }

            @Override
            public void onNoFavoritesFound(LocationSearchView view) {
                showFavorites();
            }

            @Override
            public void onSearchResultSelected(LocationSearchView view, Address address, List<Address> get_near_address_results) {
                // map_2 is dereferenced without a null check here, so a pickup search result must
                // not arrive before the map is ready.
                if (view.equals(mapContainerPickupAddressLocationSearchView)) {
                    map_2.setMyLocationEnabled(false);
                    Log.i("PICKUP1", String.valueOf(mapContainerPickupAddressLocationSearchView.getText()));
                    current_address_results = get_near_address_results;
                    // A pickup result stores the nearby results and sets a flag so the camera move
                    // that follows is recognised as coming from a search, not from a user pan.
                    centered_after_search = true;
                    selected_location = new Location("");
                    selected_location.setLatitude(address.getLatitude());
                    selected_location.setLongitude(address.getLongitude());
                    center_map_on_my_location(selected_location);
                    allow_center_map = false;
                    view.sendPickup(mapContainerPickupAddressLocationSearchView);
                } else {
                    view.setAddress(address, 1);
                    if (view.ToChangeOrder()) {
                        changeSearchFieldsOrder(true);
                    }
                }
            }

            @Override
            public void onInvalidAddress(LocationSearchView view, Address address) {
                if (view.equals(mapContainerPickupAddressLocationSearchView)) {
                    map_2.setMyLocationEnabled(true);
                }
            }

            @Override
            public void onTouch(LocationSearchView view, View v, MotionEvent motionEvent) {
                if (view.equals(mapContainerPickupAddressLocationSearchView)) {
                    map_2.setMyLocationEnabled(false);
                }
                // The field order changes only on finger lift, so one tap swaps the layout once
                // rather than on every move event.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    changeSearchFieldsOrder(view.equals(mapContainerPickupAddressLocationSearchView));
                }
                view.sendPickup(mapContainerPickupAddressLocationSearchView);
                Log.i("PICKUP3", String.valueOf(mapContainerPickupAddressLocationSearchView.getText()));
            }
        };

        mapContainerPickupAddressLocationSearchView=(LocationSearchView) rootView.findViewById(R.id.mapContainerPickupAddressLocationSearchView);
        mapContainerPickupAddressLocationSearchView.setLocationSearchViewListener(locationSearchViewListener);
        mapContainerDestinationLocationSearchView=(LocationSearchView) rootView.findViewById(R.id.mapContainerDestinationLocationSearchView);
        mapContainerDestinationLocationSearchView.setLocationSearchViewListener(locationSearchViewListener);

        mapContainerPickupAddressLocationSearchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout can fire before the view is measured. Skipping zero height keeps
                // the listener registered until a real height exists, and after that it runs only
                // once.
                if (mapContainerPickupAddressLocationSearchView.getHeight() < 1) {
                    return;
                }
                mapContainerPickupAddressLocationSearchView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                changeSearchFieldsOrder(true);
            }
        });

        iq_marker.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the margin is computed from the
                        // first layout pass only.
                        iq_marker.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        View top_view = getView().findViewById(R.id.top_full_linear);
                        View mapLocationSearchViewsContainer = getView().findViewById(R.id.mapLocationSearchViewsContainer);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapLocationSearchViewsContainer.getLayoutParams();
                        System.out.println("iq_marker Height " + iq_marker.getHeight());
                        System.out.println("SECOND_LOCATION_SEARCH_VIEW_RATIO" + SECOND_LOCATION_SEARCH_VIEW_RATIO);
                        System.out.println("mapContainerPickupAddressLocationSearchView.getHeight()" + mapContainerPickupAddressLocationSearchView.getHeight());
                        System.out.println("top_full_linear.getHeight()" + top_view.getHeight());
                        // The search box sits halfway between the top bar and the marker, with a
                        // floor of 10 px. For example, screen height 1920, marker 100, ratio 0 and
                        // top view 200 give (960 - 200 - 1 - 200) / 2 = 279.
                        layoutParams.topMargin = Math.max(10, (int) ((MiscUtils.getScreenHeight(getActivity()) / 2 - iq_marker.getHeight() * 2 - (SECOND_LOCATION_SEARCH_VIEW_RATIO * mapContainerPickupAddressLocationSearchView.getHeight() + 1) - top_view.getHeight()) / 2));

                        // Layout not measured yet: fall back to the last stored margin
                        if (iq_marker.getHeight() == 0) {
                            layoutParams.topMargin = shared_preferences.getInt("TOP_MARGIN", 28);
                        }
                        // The margin is stored even when it is the fallback, so the last computed
                        // or stored value carries over to later layouts.
                        shared_preferences.edit().putInt("TOP_MARGIN", layoutParams.topMargin).apply();
                        System.out.println("MARGIN" + layoutParams.topMargin);
                        mapLocationSearchViewsContainer.setLayoutParams(layoutParams);
                    }
                });

        mapContainerSelectUnlockMapButton=(ImageView)rootView.findViewById(R.id.mapContainerSelectUnlockMapButton);
        mapContainerSelectUnlockMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any tap marks the lock as user-controlled. Locking needs no confirmation, but
                // unlocking asks first.
                MapLockManuallySet=true;
                if(!mapManuallyLocked) {
                    toggleMapLock(true);
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View title = inflater.inflate(R.layout.custom_alert_standard, null);
                    builder.setView(title);
                    ((TextView) title.findViewById(R.id.title)).setText(R.string.unlock_map_ttl);
                    ((TextView) title.findViewById(R.id.msg)).setText(R.string.unlock_map_msg);
                    Button cancel=((Button) title.findViewById(R.id.cancelTaxiNegativeButton));
                    Button continue_=((Button) title.findViewById(R.id.cancelTaxiPositiveButton));
                    continue_.setText(R.string.yes);
                    cancel.setText(R.string.no);
                    final AlertDialog alert=builder.create();
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    continue_.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleMapLock(false);
                            alert.dismiss();
                        }
                    });
                    alert.show();
                }
            }
        });

        completed_linear_top = (LinearLayout) rootView.findViewById(R.id.completed_linear_top);
        total_amount_txt = (TextView) rootView.findViewById(R.id.total_amount_txt);
        payment_loader = (ProgressBar) rootView.findViewById(R.id.payment_loader);
        payment_fb = (FloatingActionButton) rootView.findViewById(R.id.payment_fb);

        payment_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                complete_call_mode(9, false);
            }
        });

        payOptions = (LinearLayout) rootView.findViewById(R.id.payOptions);
        payInfo = (ConstraintLayout) rootView.findViewById(R.id.payInfo);

        complete_call_pay_driver = (Button) rootView.findViewById(R.id.complete_call_pay_driver);
        complete_call_pay_app = (Button) rootView.findViewById(R.id.complete_call_pay_app);
        if (ServerSettingHandler.paymentEnabled(getActivity())) {
            complete_call_pay_driver.setVisibility(View.VISIBLE);
            complete_call_pay_app.setVisibility(View.VISIBLE);
            total_amount_txt.setVisibility(View.VISIBLE);
        } else {
            complete_call_pay_driver.setVisibility(View.GONE);
            complete_call_pay_app.setVisibility(View.GONE);
            total_amount_txt.setVisibility(View.GONE);
        }

        complete_call_pay_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                debug("Pay");
                complete_call_pay_app.setEnabled(false);
                complete_call_mode(9, true);
            }
        });

        complete_call_pay_driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(R.string.payment))
                        .setMessage(R.string.pay_to_driver_confirm)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SendMessage.send_message(getActivity(), MapContainerFragment.call_results_array.get(0).getTaxi_no(), getResources().getString(R.string.passenger_selected_directpayment));
                                int callId = Integer.parseInt(call_results_array.get(0).getTaxi_call_id());
                                // Coordinates are sent as integer microdegrees. For example, a
                                // latitude of 37.983810 becomes 37983810, and the cast truncates
                                // toward zero.
                                int x = (int) (my_location_global.getLatitude() * 1E6);
                                int y = (int) (my_location_global.getLongitude() * 1E6);

                                Service.checkPaymentInfo(getActivity(), callId, x, y, "1", new BaseServiceHandler.OnResultReadyListener<ClientPaymentInfoResult.ClientPaymentInfo>() {
                                    @Override
                                    public void onResultReady(final ClientPaymentInfoResult.ClientPaymentInfo result, int requestCode, int statusCode) {
                                        // The result's fields are read only when it is non-null,
                                        // with a non-empty URL and a positive cost. In every other
                                        // case, including failure, nothing on screen changes.
                                        if (result != null && result.getPaymentsURL().length() > 0 && result.getCost() > 0) {
                                            // The result may arrive off the main thread, so all
                                            // view changes are posted to the UI thread.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    total_amount_txt.setText(String.format(Locale.getDefault(), "%s %.02f%s",
                                                            getResources().getString(R.string.payment),
                                                            result.getCost(),
                                                            ServerSettingHandler.currency(getActivity())));
                                                    payOptions.setVisibility(View.INVISIBLE);
                                                    total_amount_txt.setVisibility(View.INVISIBLE);
                                                    complete_call_finish.setVisibility(View.VISIBLE);
                                                    showRateDialog();
                                                    if (shared_preferences.getBoolean("email_checked", false)) {
                                                        sendMail = true;
                                                        try {
                                                            // Because of the ||, a null email makes the
                                                            // right-hand side throw a NullPointerException,
                                                            // which the JSONException catch does not handle.
                                                            if (UserProfileHandler.info(getActivity()).get("email") != null || UserProfileHandler.info(getActivity()).get("email").toString().length() != 0) {
                                                                user_email = UserProfileHandler.info(getActivity()).get("email").toString();
                                                            }
                                                            send_mail(UserProfileHandler.info(getActivity()).get("email").toString());
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    save_empty_killed_call();
                                                    restore_to_default_mode();
                                                }

                                            });
                                        }
                                    }

                                    @Override
                                    public boolean onFailure(String message, String errMessage, int statusCode) {
                                        // Returning false leaves failure handling to the service
                                        // layer. This screen shows nothing on failure.
                                        return false;
                                    }
                                });

                            }
                        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setCancelable(true).create().show();
            }
        });

        complete_call_finish = (Button) rootView.findViewById(R.id.complete_call_finish);
        complete_call_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shared_preferences.getBoolean("email_checked", false)) {
                    sendMail = true;
                    try {
                        if (UserProfileHandler.info(getActivity()).get("email") != null || UserProfileHandler.info(getActivity()).get("email").toString().length() != 0) {
                            user_email = UserProfileHandler.info(getActivity()).get("email").toString();
                        }
                        send_mail(UserProfileHandler.info(getActivity()).get("email").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The call record is emptied before the screen resets, so a restart does not
                // restore the finished call.
                save_empty_killed_call();
                restore_to_default_mode();
            }
        });

        complete_call_campaigns = (Button) rootView.findViewById(R.id.complete_call_campaigns);
        complete_call_campaigns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                debug("Campaigns");
                CampaignsListDialogFragment campaignsListDialogFragment = new CampaignsListDialogFragment();
                campaignsListDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                campaignsListDialogFragment.show(getFragmentManager(), "campaigns_list_dialog_fragment");
            }
        });
        if(ServerSettingHandler.campaignsEnabled(getActivity())) {
            complete_call_campaigns.setVisibility(View.VISIBLE);
        } else{
            complete_call_campaigns.setVisibility(View.GONE);
        }

        visible_or_not = (CheckBox) rootView.findViewById(R.id.visible_or_not);

        visible_or_not.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                debug("at last");
            }
        });

        search_results_list = (ListView) rootView.findViewById(R.id.searchResulsListView);

        // The map fragment and the PayPal service are set up only when Google Maps is installed.
        // Without it, map_2 stays null and the map-dependent handlers below are not created.
        if (MapWrapper.isGoogleMapsInstalled(getActivity())) {
            mapFragment = MapWrapperMapFragment.newInstance(getActivity());
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.map_frame_layout, mapFragment.getFragment());
            fragmentTransaction.commit();

            if (ServerSettingHandler.paypalLive(getActivity())) {
                PaypalNew.StartPaypalService(getActivity(), getResources().getString(R.string.app_name), ServerSettingHandler.paypalVendorID(getActivity()), ServerSettingHandler.paypalVendorIDLive(getActivity()), ServerSettingHandler.paypalLive(getActivity()));
            }
        }

        bottom_bar_menu = (ImageView) rootView.findViewById(R.id.bottom_bar_show);
        bottom_bar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationDrawerFragment.change_visibility_side_bar();
            }
        });

        get_vehtypes = true;

        mapContainerFloatingMenu = (FloatingActionMenu)rootView.findViewById(R.id.mapContainerFloatingMenu);
        callTypes = (FloatingActionMenu)rootView.findViewById(R.id.callTypes);
        callTypes.setIconAnimated(false);

        taxiplonLocation = (FloatingActionButton)rootView.findViewById(R.id.taxiplonMyLocation);

        mapContainerFloatingMenu.findViewById(R.id.mapContainerReturnToLocationItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (map_is_loaded) {
                    map_2.setMyLocationEnabled(true);
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        buildAlertMessageNoGps();
                    } else {
                        int zoom_confirmation = 17;
                        // These two server ids use zoom 16 instead of 17 when returning to the
                        // user's location.
                        if (getResources().getString(R.string.server_id).equals("45") || getResources().getString(R.string.server_id).equals("57")) {
                            zoom_confirmation = 16;
                        }
                        // A location of exactly 0,0 is treated as no fix. In that case only a
                        // denied fine-location permission triggers a request, which returns early
                        // and leaves the menu open.
                        if (map_2.getMyLocation().longitude != 0 || map_2.getMyLocation().latitude != 0) {
                            map_2.animateCamera(map_2.getMyLocation(), zoom_confirmation, 0,0, new MapWrapper.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    CameraPositionWrapper position = map_2.getCameraPosition();
                                    new_update_address_text_after_delay(position);
                                    debug("Updated address text on finish zooming");
                                }

                                @Override
                                public void onCancel() {
                                    CameraPositionWrapper position = map_2.getCameraPosition();
                                    new_update_address_text_after_delay(position);
                                    debug("Updated address text on cancel zooming");
                                }
                            });
                        } else if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                            return;
                        }
                        // This line is reached only when location was not re-requested.
                        // Re-enabling map centering lets later fixes follow the user again.
                        allow_center_map = true;
                    }
                }
                mapContainerFloatingMenu.toggle(true);
            }

        });


        driver_settings_checked = false;
        server_driver_choose = false;
        // driver_settings_checked is set to false just above, so the call-type menu always starts
        // invisible.
        if(driver_settings_checked) {
            callTypes.setVisibility(View.VISIBLE);
        }
        else {
            callTypes.setVisibility(View.INVISIBLE);
        }

        callTypeAction = (FloatingActionButton) callTypes.findViewById(R.id.callChoice);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shortcut_call_button_choices_new);
        int imageHeight = 48;
        // The integer division runs before the multiplication, so the aspect ratio is floored. For
        // example, a 100x48 bitmap gives 2 * 48 = 96 instead of 100, and an image narrower than it
        // is tall gives width 0.
        int imageWidth = (int) (bitmap.getWidth() / bitmap.getHeight()) * imageHeight;
        bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);
        callTypeAction.setImageBitmap(bitmap);

        callTypeAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callType alternates between 0 and 1. The button shows the other mode's icon
                // while the menu icon shows the current mode.
                if(callType==0){
                    // Call Now Button
                    callType=1;
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shortcut_call_button);
                    int height = 48;
                    int width = (int) (bitmap.getWidth() / bitmap.getHeight()) * height;
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                    callTypeAction.setImageBitmap(bitmap);
                    callTypes.getMenuIconView().setImageDrawable(getResources().getDrawable(R.drawable.shortcut_call_button_choices_new));
                    callTypes.close(true);
                    callTypeAction.setLabelText(getResources().getString(R.string.call_now));
                }
                else if(callType==1){
                    // Choose Taxi Button
                    callType=0;
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shortcut_call_button_choices_new);
                    int height = 48;
                    int width = (int) (bitmap.getWidth() / bitmap.getHeight()) * height;
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                    callTypeAction.setImageBitmap(bitmap);
                    callTypes.getMenuIconView().setImageDrawable(getResources().getDrawable(R.drawable.shortcut_call_button));
                    callTypeAction.setLabelText(getResources().getString(R.string.call_choose_taxi));
                    callTypes.close(true);
                }
            }
        });

        mapContainerFloatingMenu.findViewById(R.id.mapContainerChangeMapTypeItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (map_is_loaded) {
                    if (map_2.getMapMode() == 0) {
                        map_2.setMapMode(1);
                    } else {
                        map_2.setMapMode(0);
                    }
                }
                mapContainerFloatingMenu.toggle(true);
            }
        });

        mapContainerFloatingMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {}
        });

        if (MapWrapper.isGoogleMapsInstalled(getActivity())) {
            get_near_by_handler = new Handler();
            taxi_positions_handler = new Handler();

            handler_taxis_animator = new Handler();
            active_taxi_handler = shared_preferences.getBoolean("get_taxis_flag", true);

            debug("1: " + active_taxi_handler);
        }

        mapViewBottomView = rootView.findViewById(R.id.mapViewBottomView);
        expandedBottomView = false;
        initMapViewBottomView();

        settingsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // When the fragment is detached, the activity's static reference supplies the
                    // UI thread. getActivity() is still called inside the runnable, though, and
                    // may be null there.
                    Activity uiActivity = getActivity() != null ? getActivity() : MapActivity.activity;
                    uiActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (map_2 != null) {
                                boolean touchEnabled = UserProfileHandler.user_map_touch_enabled(getActivity());
                                // Gestures stay on when touch is enabled in settings. Otherwise
                                // they follow the manual lock, so unlocking by hand still works
                                // while the setting is off.
                                boolean enabled = touchEnabled || !mapManuallyLocked;
                                mapContainerSelectUnlockMapButton.setVisibility(touchEnabled ? View.GONE : View.VISIBLE);
                                System.out.println("GEST" + enabled);
                                map_2.getUiSettings().setAllGesturesEnabled(enabled);
                            }
                        }
                    });
                } else {
                    Toast.makeText(context, getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                }
            }
        };

        NavigationDrawerFragment.getInstance().registerReceiver(settingsReceiver, new IntentFilter("gr.iqtaxi.client.SETTINGS_UPDATED_ACTION"));

        Bundle arguments = getArguments();
        if (arguments != null) {
            String ActivityChange = arguments.getString("change");
            if (ActivityChange != null) {
                // An argument of "change" set to "yes" (case-insensitive) opens the screen
                // straight into waiting-for-taxi mode. This happens only after all views and
                // listeners above are wired.
                if (ActivityChange.equalsIgnoreCase("yes")) {
                    change_to_waiting_taxi_mode();
                }
            }
        }

        return rootView;
    }

    /**
     * Asks the server whether the current call can be rated and, if so, opens RateDialogFragment
     * for the driver assigned to it. call_results_data must hold at least one entry, because index
     * 0 (the call asked about) is read without a check.
     */
    private void showRateDialog() {

        //CHECK IF CALL IS READY FOR RATING FROM SERVER
        queue_request = Volley.newRequestQueue(getContext());
        // A new queue is created and started on each call, and it replaces the shared static one.
        queue_request.start();
        JSONObject params_post = new JSONObject();
        try {
            params_post.put("calltype", "rate");
            // Token and email are URI-encoded before they go into the JSON, because the JSON is
            // turned into query parameters below.
            params_post.put("token", Uri.encode(UserProfileHandler.token(getContext())));
            params_post.put("callid", call_results_data.get(0).getTaxi_call_id());
            params_post.put("email", Uri.encode(UserProfileHandler.email(getContext())));
            params_post.put("action", "get");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON toString result is never null in practice, so this branch always runs.
        if (params_post.toString() != null) {
            // Only the first "&" from the converter becomes "?". For example, "&a=1&b=2" becomes
            // "?a=1&b=2", which is then appended to the base URL.
            String string_params = JsonParamsToString.convertToString(params_post).replaceFirst("&", "?");
            String phpUrl = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getContext()), ServerSettingHandler.postfix_url(getContext()));
            String url = phpUrl + string_params;
            Log.i("IQTaxi", "Rating get URL: " + phpUrl);
            final ArrayList<Driver> processed_taxi_array_list = new ArrayList<>();

            StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Any response containing "OK" anywhere counts as success. The first
                            // line is the status, and each later line is one driver.
                            if (response.contains("OK")) {
                                String[] taxi_details_array;
                                String[] confirmed_data;
                                confirmed_data = response.split("\\r\\n");
                                Log.i("IQTaxi", "confirmed data is size: " + confirmed_data.length);
                                for (int i = 1; i < confirmed_data.length; i++) {//start from 1 because response always start with OK
                                    Log.i("IQTaxi", String.format(Locale.US, "driver %d : %s: ", i, confirmed_data[i]));
                                    if (!confirmed_data[i].isEmpty()) {
                                        taxi_details_array = confirmed_data[i].split(API_COMMA);
                                        // A line with no separator still gives length 1, yet
                                        // indices 0 to 4 are read, so every line must have at
                                        // least five fields.
                                        if (taxi_details_array.length > 0) {
                                            //got driver details from server
                                            Driver current_driver = new Driver(taxi_details_array[0], taxi_details_array[1], taxi_details_array[2], taxi_details_array[3], taxi_details_array[4]);
                                            processed_taxi_array_list.add(current_driver);
                                        }
                                    }
                                }
                                //keep only the driver that was assigned to this call, remove all the others
                                Driver assigned_driver = null;
                                for (Driver driver : processed_taxi_array_list) {
                                    if (Objects.equals(driver.getId(), call_results_data.get(0).getDriver_id())) {
                                        //driver we found in our call is this driver
                                        assigned_driver = driver;
                                    }
                                }
                                processed_taxi_array_list.clear();
                                if (assigned_driver != null) {
                                    processed_taxi_array_list.add(assigned_driver);
                                }

                                Log.i("IQTaxi", "post response: " + response);
                                loader.dismiss();
                                if (processed_taxi_array_list.size() > 0) {
                                    Bundle tBundle = new Bundle();
                                    tBundle.putString("call_id", call_results_data.get(0).getTaxi_call_id());
                                    tBundle.putString("driver_id", processed_taxi_array_list.get(0).getId());
                                    tBundle.putString("taxino", processed_taxi_array_list.get(0).getTaxi_num());
                                    tBundle.putInt("types", callType);

                                    RateDialogFragment rateDialog = new RateDialogFragment();
                                    rateDialog.setArguments(tBundle);
                                    rateDialog.show(getFragmentManager(), "rate_dialog");
                                } else {
                                    // The second dismiss is harmless because the loader was
                                    // already dismissed above.
                                    loader.dismiss();
                                    AlertDialog myDialog = new AlertDialog.Builder(getContext())
                                            .setTitle(getContext().getString(R.string.rating_not_available))
                                            .setMessage(getContext().getString(R.string.call_not_available_for_rating))
                                            .setNegativeButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).setCancelable(false).create();
                                    myDialog.show();
                                }

                            } else {
                                loader.dismiss();
                                AlertDialog myDialog = new AlertDialog.Builder(getContext())
                                        .setTitle(getContext().getString(R.string.rating_not_available))
                                        .setMessage(getContext().getString(R.string.call_not_available_for_rating))
                                        .setNegativeButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).setCancelable(false).create();
                                myDialog.show();

                            }//close else contains OK
                        }//close on response
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("IQTaxi", "post response error: " + error);
                    loader.dismiss();
                    Toast.makeText(getContext(), getContext().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                }
            });

            // Caching is turned off so that each check reflects the current rating state on the
            // server.
            postRequest.setShouldCache(false);
            queue_request.add(postRequest);


        }
    }


    /**
     * The view starts moved 1000 px down, so it is off screen until the first layout pass places
     * it through hide_show_elements_from_map. The listener removes itself so this placement runs
     * only once.
     */
    private void initMapViewBottomView() {

        mapViewBottomView.setTranslationY(1000);
        mapViewBottomView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // getHeight is never negative, so this guard never returns.
                if (mapViewBottomView.getHeight() < 0) return;
                mapViewBottomView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                hide_show_elements_from_map(true);
            }
        });

        bottomSlidersCarTypeSlider = (Slider) mapViewBottomView.findViewById(R.id.bottomSlidersCarTypeSlider);
        bottomSlidersPassengersNumberSlider = (Slider) mapViewBottomView.findViewById(R.id.bottomSlidersPassengersNumberSlider);
        bottomSlidersCarsNumberSlider = (Slider) mapViewBottomView.findViewById(R.id.bottomSlidersCarsNumberSlider);
        bottomSlidersTopArrow = (ImageView) mapViewBottomView.findViewById(R.id.bottomSlidersTopArrow);
        setBottomViewImage();

        bottomSlidersTopArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandedBottomView = !expandedBottomView;
                setBottomViewImage();
                hide_show_elements_from_map(true);
            }
        });

        bottomSlidersCarTypeSlider.setExternalItemChangedListener(this);
        bottomSlidersPassengersNumberSlider.setExternalItemChangedListener(this);
        bottomSlidersCarsNumberSlider.setExternalItemChangedListener(this);

        // The car type slider stays hidden here. The selection is still reset to index 0 in
        // reset_sliders.
        bottomSlidersCarTypeSlider.setVisibility(View.GONE);

        reset_sliders();

    }

    private void setBottomViewImage() {
        // The arrow shows the direction the panel will move next: down when it is expanded, up
        // when it is collapsed.
        bottomSlidersTopArrow.setImageResource(expandedBottomView ? R.drawable.arrow_down : R.drawable.arrow_up_single);
    }

    /**
     * This uses the opposite mapping from setBottomViewImage, although it reads the same
     * expandedBottomView flag.
     */
    private void setDriverInfoViewImage() {
        driverInfoTopArrow.setImageResource(expandedBottomView ? R.drawable.arrow_up_single : R.drawable.arrow_down);
    }

    /**
     * Slides the sliders panel in, showing only its arrow row unless expanded, or out below the
     * screen, and shows or hides the floating menu with it.
     */
    private void hide_show_elements_from_map(boolean show) {
        int height = mapViewBottomView.getHeight();
        mapViewBottomView.animate().translationY(!show ? height : expandedBottomView ? 0 : height - bottomSlidersTopArrow.getHeight());
        mapContainerFloatingMenu.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void reset_sliders() {
        System.out.println("refresh_car_type_list0");
        bottomSlidersCarTypeSlider.selectItemByIndex(0);
        GeneralUtils.resetPassengersCarsSliders(bottomSlidersPassengersNumberSlider, bottomSlidersCarsNumberSlider);
    }

    @Override
    public void onItemChanged(Slider slider, Object item) {
        if (slider.equals(bottomSlidersCarTypeSlider)) {
            System.out.println("refresh_car_type_list3");
            CarType carType = ((CarType) item);
            System.out.println("CAR TYPE");
            System.out.println(item);

            // getCar_id must not be null, or toString will throw.
            selected_car_type = carType.getCar_id().toString();
            bottomSlidersCarTypeSlider.setTitle(getString(R.string.car_type, item.toString()));
            bottomSlidersCarTypeSlider.setThumb(CarTypeImagesHandler.getInstance().imageForCarType(carType.getCar_id().toString()));
            moved_map = true;
            time_to_nearest_taxi();
        } else if (slider.equals(bottomSlidersPassengersNumberSlider)
                || slider.equals(bottomSlidersCarsNumberSlider)) {
            GeneralUtils.handlePassengersCarsSlider(getActivity(), slider,
                    bottomSlidersPassengersNumberSlider, bottomSlidersCarsNumberSlider, item);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        debug("onCheckedChanged: " + isChecked);
    }

    /**
     * Swaps which search field sits on top. The clicked field slides to translationY 0 and the
     * other slides down by one step, which is the field height times
     * SECOND_LOCATION_SEARCH_VIEW_RATIO. For example, a height of 120 px and a ratio of 0.5 gives
     * a 60 px step.
     */
    public void changeSearchFieldsOrder(boolean pickup_up_click) {
        float one_step = (mapContainerPickupAddressLocationSearchView.getHeight() * SECOND_LOCATION_SEARCH_VIEW_RATIO);
        final View currentExMef = pickup_up_click ? mapContainerPickupAddressLocationSearchView : mapContainerDestinationLocationSearchView;
        View currentUpper = !pickup_up_click ? mapContainerPickupAddressLocationSearchView : mapContainerDestinationLocationSearchView;

        // Returns early if the fields are already in the requested order, so a repeated click does
        // not replay the animation from its start values.
        if (currentExMef.getTranslationY() == 0 && currentUpper.getTranslationY() == one_step)
            return;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(currentExMef, "translationY", one_step, 0),
                ObjectAnimator.ofFloat(currentExMef, "alpha", 0.9f, 1f),
                ObjectAnimator.ofFloat(currentUpper, "translationY", 0, one_step),
                ObjectAnimator.ofFloat(currentUpper, "alpha", 1f, 0.9f));

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Bringing the field to the front at the start keeps the moving field drawn above
                // the other one while they cross.
                currentExMef.bringToFront();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.start();
    }

    /**
     * Validates a taxi call before showing the call screen. It needs Google Maps and a known
     * location. It rejects pickups beyond call_max_distance and asks for confirmation beyond
     * allow_passenger_distance. Both distances are in meters from the user's location to the
     * geocoded address.
     */
    public void call_taxi_clicked() {
        if (MapWrapper.isGoogleMapsInstalled(getActivity())) {
            if (my_location_global != null) {
                // Reverse geocoding runs only when there are no cached results. An IOException
                // leaves the results empty, and then nothing happens at all.
                if (current_address_results == null || current_address_results.size() == 0) {
                    try {
                        current_address_results = GeocodingUtils.getInstance().getFromLocation(my_location_global.getLatitude(), my_location_global.getLongitude(), 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (current_address_results != null && current_address_results.size() > 0) {//if it has any results
                    Address addresses_obj = current_address_results.get(0);

                    double current_address_long = addresses_obj.getLongitude();
                    double current_address_lat = addresses_obj.getLatitude();

                    Location centerLocation = new Location("");
                    centerLocation.setLatitude(current_address_lat);
                    centerLocation.setLongitude(current_address_long);

                    // Starts at 1,000,000 m so that any real taxi is closer. If no taxi qualifies,
                    // the value stays at 1e6.
                    distanceToNearestTaxi = (float) Math.pow(10, 6);

                    // Synchronized because the taxi list is shared with other code that holds the
                    // same lock.
                    synchronized (taxi_array_list) {
                        for (Taxi taxi_obj : taxi_array_list) {

                            // The null check is on getLat and getLng, but the distance uses
                            // getLast_coordinate, so that coordinate must also be set for these
                            // taxis.
                            if (taxi_obj.getLat() != null && taxi_obj.getLng() != null && taxi_obj.getMask().equals(0)) {
                                //taxi has valid gps coordinates and mask 0

                                Location location = new Location("");
                                double tLat = taxi_obj.getLast_coordinate().latitude;
                                double tLng = taxi_obj.getLast_coordinate().longitude;

                                location.setLatitude(tLat);
                                location.setLongitude(tLng);
                                if (location.distanceTo(centerLocation) < distanceToNearestTaxi) {
                                    distanceToNearestTaxi = location.distanceTo(centerLocation);
                                }
                            }
                        }
                    }
                    debug("distanceToNearestTaxi: " + distanceToNearestTaxi);
                    debug("first_radius in meters: " + ServerSettingHandler.first_radius(getActivity()));
                    float distance_to_selected_point = my_location_global.distanceTo(centerLocation);
                    String sSelected_Point_Distance = "";
                    // Both branches format the distance the same way. Kilometers are shown with
                    // two decimals above 1000 m, meters are shown as whole numbers, and any unit
                    // setting without "k" is treated as miles. For example, 2500 m becomes "2.50
                    // km" or "1.55 mi".
                    if (Service.isNewAPIAvailable(getActivity())) {
                        if (UserProfileHandler.user_distance_metric(getActivity()).toLowerCase().contains("k")) {
                            if (distance_to_selected_point > 1000) {
                                sSelected_Point_Distance = String.format(Locale.US, "%.2f %s", (distance_to_selected_point / 1000), getResources().getString(R.string.kilometers));
                            } else {
                                sSelected_Point_Distance = String.format(Locale.US, "%.0f %s", (float) distance_to_selected_point, getResources().getString(R.string.meters));
                            }
                        } else {
                            sSelected_Point_Distance = String.format(Locale.US, "%.2f %s", (distance_to_selected_point / 1000 * 0.621371f), getResources().getString(R.string.miles));
                        }
                    } else {
                        if (UserProfileHandler.user_distance_metric(getActivity()).toLowerCase().contains("k")) {
                            if (distance_to_selected_point > 1000) {
                                sSelected_Point_Distance = String.format(Locale.US, "%.2f %s", (distance_to_selected_point / 1000), getResources().getString(R.string.kilometers));
                            } else {
                                sSelected_Point_Distance = String.format(Locale.US, "%.0f %s", (float) distance_to_selected_point, getResources().getString(R.string.meters));
                            }
                        } else {
                            sSelected_Point_Distance = String.format(Locale.US, "%.2f %s", (distance_to_selected_point / 1000 * 0.621371f), getResources().getString(R.string.miles));
                        }
                    }

                    // The return value of this call is discarded.
                    ServerSettingHandler.call_max_distance(getActivity());
                    int allowablepassengerdistance = ServerSettingHandler.allow_passenger_distance(getActivity());
                    System.out.println("Allow distance" + allowablepassengerdistance);

                    // A distance equal to the maximum is also rejected.
                    if (distance_to_selected_point >= ServerSettingHandler.call_max_distance(getActivity())) {
                        //selected point is beyond the maximum call distance, so don't call
                        debug("distance is more than 10km");
                        String call_distance_text = "";
                        if (UserProfileHandler.user_distance_metric(getActivity()).toLowerCase().contains("k")) {
                            call_distance_text = String.format(Locale.US, "%d %s", ServerSettingHandler.call_max_distance(getActivity()) / 1000, getResources().getString(R.string.kilometers));
                        } else {
                            // The miles text is a fixed 6.21371, which is 10 km in miles. It does
                            // not follow call_max_distance, unlike the kilometer text above.
                            call_distance_text = String.format(Locale.US, "%.2f %s", 6.21371f, getResources().getString(R.string.miles));
                        }
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.custom_alert_standard, null);
                        dialogBuilder.setView(dialogView);
                        TextView title_txt = (TextView) dialogView.findViewById(R.id.title);
                        title_txt.setText(getResources().getString(R.string.alert));
                        TextView dialog_txt = (TextView) dialogView.findViewById(R.id.msg);
                        dialog_txt.setText(String.format(Locale.US, getResources().getString(R.string.not_more_ten_km), call_distance_text));
                        dialog_txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                        final Button negativeButton = (Button) dialogView.findViewById(R.id.cancelTaxiNegativeButton);
                        final Button positiveButton = (Button) dialogView.findViewById(R.id.cancelTaxiPositiveButton);
                        final AlertDialog alertDialog = dialogBuilder.create();
                        positiveButton.setText(getActivity().getResources().getText(R.string.ok));
                        negativeButton.setText(getActivity().getResources().getString(R.string.Cancel));
                        negativeButton.setVisibility(View.GONE);

                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View e) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();

                    } else if (distance_to_selected_point > allowablepassengerdistance) {
                        //farther than the allowed passenger distance from the selected point, ask for confirmation
                        debug("distance over 150m");
                        ask_about_distance(sSelected_Point_Distance, mapContainerPickupAddressLocationSearchView.getAddress());
                    } else {
                        take_snapshot_and_show_call_taxi();
                    }
                }
            } else {//my location global is null

                LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = false;
                boolean network_enabled = false;
                try {
                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // With both providers off, the call goes ahead without a location. If a provider
                // is enabled, the user is asked about GPS instead, because a fix should become
                // available.
                if (!gps_enabled && !network_enabled) {
                    take_snapshot_and_show_call_taxi();
                } else {
                    ask_about_gps();
                }

                debug("fair enought distance less than 200m");
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.cant_place_calls_no_google_maps_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fades the bottom panel and the floating menu in or out together. Both are made visible
     * before a fade-in and hidden with GONE only after a fade-out ends, so GONE is never set while
     * they are still fading.
     */
    public void toggleBottomView(final boolean on) {
        AnimatorSet set = new AnimatorSet();
        Animator[] animators = new Animator[0];
        // A fade-in starts from the current alpha to avoid a jump, while a fade-out always starts
        // from 1.
        float from = on ? mapViewBottomView.getAlpha() : 1f;
        float to = on ? 1f : 0f;
        animators = ArrayUtils.add(animators, ObjectAnimator.ofFloat(mapViewBottomView, "alpha", from, to));
        animators = ArrayUtils.add(animators, ObjectAnimator.ofFloat(mapContainerFloatingMenu, "alpha", from, to));
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (on) {
                    mapViewBottomView.setVisibility(View.VISIBLE);
                    mapContainerFloatingMenu.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!on) {
                    mapViewBottomView.setVisibility(View.GONE);
                    mapContainerFloatingMenu.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.playTogether(animators);
        set.start();
    }

    /**
     * Sets the lock state, notifies listeners through a local broadcast, and schedules the
     * opposite state after 5 minutes (300,000 ms). As a result the lock keeps flipping every 5
     * minutes until the timer is cancelled.
     */
    private void toggleMapLock(boolean toLock) {
        this.mapManuallyLocked = toLock;

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("gr.iqtaxi.client.SETTINGS_UPDATED_ACTION"));

        // The previous timer is cancelled first, so only one pending toggle ever exists.
        if (mapTimer != null) {
            mapTimer.cancel();
            mapTimer.purge();
        }

        if (!toLock) {
            mapTimer = new Timer();
            mapTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on a background thread, and map and view calls need the UI
                    // thread. If the fragment has been detached, getActivity may be null here.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toggleMapLock(true);
                        }
                    });
                }
            }, 5 * 60 * 1000);

            map_2.setMyLocationEnabled(false);
        } else {

            mapTimer = new Timer();
            mapTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toggleMapLock(false);
                        }
                    });
                }
            }, 5 * 60 * 1000);

            map_2.setMyLocationEnabled(true);
            // gps_delay is set whenever locking centers the camera on the user.
            gps_delay = true;

            LatLng location = map_2.getMyLocation();
            map_2.animateCamera(location);
        }
    }

    public void center_map_on_my_location(Location location) {
        if(location!=null){
            LatLng L = new LatLng(location.getLatitude(), location.getLongitude());
            // Servers "45" and "57" zoom to level 16, all others to 17; isAdded() is checked first
            // because getResources() needs an attached fragment.
            if (MapContainerFragment.this.isAdded() &&
                    (getResources().getString(R.string.server_id).equals("45")||
                    getResources().getString(R.string.server_id).equals("57")))
                map_2.animateCamera(L, 16, 0, 0, new MapWrapper.CancelableCallback() {
                    @Override
                    public void onCancel() {
                        // On cancel the camera stops short, so the address text is refreshed from
                        // wherever it came to rest.
                        CameraPositionWrapper P = map_2.getCameraPosition();
                        new_update_address_text_after_delay(P);
                        debug("Updated address text on cancel zooming");
                    }
                    @Override
                    public void onFinish() {
                        // On finish the address is only logged, not refreshed; it may be null if
                        // no address has been resolved yet.
                        CameraPositionWrapper P = map_2.getCameraPosition();
                        Address address = mapContainerPickupAddressLocationSearchView.getAddress();
                        if (address != null)
                            Log.i("TM IS", address.getAddressLine(0));
                        debug("Updated address text on finish zooming");
                    }
                });
            else
                map_2.animateCamera(L, 17, 0, 0, new MapWrapper.CancelableCallback() {
                    @Override
                    public void onCancel() {
                        CameraPositionWrapper P = map_2.getCameraPosition();
                        new_update_address_text_after_delay(P);
                        debug("Updated address text on cancel zooming");
                    }
                    @Override
                    public void onFinish() {
                        CameraPositionWrapper P = map_2.getCameraPosition();
                        Address address = mapContainerPickupAddressLocationSearchView.getAddress();
                        if (address != null)
                            Log.i("TM IS", address.getAddressLine(0));
                        debug("Updated address text on finish zooming");
                    }
                });
        }else{
            debug("Not yet got my Location");
        }
	}

    static public void expand(final View v, final Context context) {
        final int height_new = (int)context.getResources().getDimension(R.dimen.bottom_bar_height);
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, height_new);
        v.getLayoutParams().height = 0;
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Snapping to exactly height_new at interpolatedTime 1 avoids a final height one
                // pixel short from the int cast, e.g. 47 * 0.99 gives 46.
                v.getLayoutParams().height = interpolatedTime == 1 ? height_new : (int)(height_new * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // 1dp/ms
        a.setDuration((int)(height_new / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    static public void collapse(final View v, final Context context) {
        // Uses the last measured height, so the view must have been laid out before this is called
        // or the collapse runs from 0 in 0 ms.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view is set to height 0 and INVISIBLE, so it keeps its layout
                // slot; expand only resets the height to 0 before growing and does not change
                // visibility.
                if(interpolatedTime == 1){
                    v.getLayoutParams().height = 0;
                    v.requestLayout();
                    v.setVisibility(View.INVISIBLE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

	public void refresh_car_type_list(ArrayList<CarType> list) {
        System.out.println("refresh_car_type_list2");
        debug("refresh_car_type_list");
        // An empty list leaves the slider untouched, keeping the previous selection and
        // visibility.
        if(list.size()>0){
            int selectedID = 0;
            CarType selected = (CarType) bottomSlidersCarTypeSlider.getSelectedItem();
            final CarType[] small = list.toArray(new CarType[list.size()]);
            // A previous selection with a car id is matched by id in the new list so the same car
            // type stays selected; if it is gone, index 0 is used.
            if(selected!=null && selected.getCar_id()!=null){
                //The selected is not null, which means that we had a selected car type
                for (int i=0; i<small.length; i++){
                    CarType item = small[i];
                    // Download every small image if it is not already downloaded
                    CarTypeImagesHandler.getInstance().downloadCarTypeImage(getActivity(), item.getImage_url(), item.getCar_id().toString(), new CarTypeImagesHandler.OnImageReadyListener() {
                        @Override
                        public void onImageReady(Bitmap image) {

                        }
                    });
                    // If several items share the id, the last match wins.
                    if(item.getCar_id().equals(selected.getCar_id()))
                        selectedID = i;
                }
            }else if(selected==null){
                //this means that we haven't had a previous content, so we should just download the
                //images and update the one showing
                for(final CarType item: small){
                    // Download every small image if it is not already downloaded
                    CarTypeImagesHandler.getInstance().downloadCarTypeImage(getActivity(), item.getImage_url(), item.getCar_id().toString(),new CarTypeImagesHandler.OnImageReadyListener() {
                        @Override
                        public void onImageReady(Bitmap image) {
                            System.out.println("refresh_car_type_list_new");
                            // Every finished download sets the thumb, so the thumb ends up showing
                            // whichever image arrived last, not necessarily the selected one.
                            bottomSlidersCarTypeSlider.setThumb(CarTypeImagesHandler.getInstance().imageForCarType(item.getCar_id().toString()));
                        }
                    });
                }
            }
            // Selections are replaced before selecting by index, since selectedID refers to
            // positions in the new array.
            bottomSlidersCarTypeSlider.setSelections(true, small);
            bottomSlidersCarTypeSlider.selectItemByIndex(selectedID);
            bottomSlidersCarTypeSlider.setVisibility(View.VISIBLE);
        }
	}

    public void get_nearby_taxis() {

        if (map_2 != null) {
            // The notification prompt is shown at most once. The stored flag is flipped before the
            // prompt opens.
            first_notify = shared_preferences.getBoolean("first_notify", true);
            // changed and notify_checked are Boolean objects, and unboxing throws if either is
            // null.
            if ((changed && notify_checked) && (first_notify)) {
                shared_preferences.edit().putBoolean("first_notify", false).apply();
                allow_notifications();
            }
            String lang_to_send = LangTools.getLangToSend(getActivity());
            // Both flags are reset before the request is sent, and every reply path sets
            // finished_showing_taxis back to true.
            finished_showing_taxis = false;
            occupied_taxis_counter = 0;
            showCallOutLoaderGettingTaxiPositions();
            // Cancelling by the shared tag drops any older nearby request still queued, so a slow
            // earlier reply cannot repaint the map after this newer one. The same tag is set on
            // the Volley request before it is queued.
            queue_request.cancelAll("get_near_by_taxis");

            CameraPositionWrapper camera_position = map_2.getCameraPosition();
            LatLng latLng_center;
            // fall back to the last known position while the camera has no target yet
            if (camera_position.getTarget().latitude == 0 && camera_position.getTarget().longitude == 0) {
                latLng_center = new LatLng(last_lat, last_lng);
            } else {
                latLng_center = camera_position.getTarget();
            }
            double center_lat = latLng_center.latitude;
            double center_long = latLng_center.longitude;
            // The legacy endpoint takes coordinates as integer microdegrees. For example,
            // 37.983810 becomes 37983810. The cast truncates toward zero and does not round.
            int center_lat_int = (int)(center_lat * Math.pow(10, 6));
            int center_long_int = (int)(center_long * Math.pow(10, 6));

            debug("center_lat: " + center_lat + " center_long: " + center_long);
            debug("center_lat_int: " + center_lat_int + " center_long_int: " + center_long_int);

            String selectedCarType = selected_car_type;
            // An empty selection is sent as vehicle type -1. For the new API, Integer.parseInt
            // requires a numeric string here.
            if (selectedCarType.equals("")) {
                selectedCarType = String.valueOf(-1);
            }
            debug("Requested VehType: " + selectedCarType);

            if (Service.isNewAPIAvailable(getActivity())) {
                NearByRequest request_data = new NearByRequest();
                request_data.setLng(center_long);
                request_data.setLat(center_lat);
                request_data.setVehType(Integer.parseInt(selectedCarType));
                request_data.setLang(lang_to_send);
                // Vehicle types are always requested from the new API, but they are parsed only
                // when get_vehtypes is set.
                request_data.setReturnVehTypes(true);

                VehiclesHandler.sharedInstance(getActivity()).nearBy(request_data, new BaseServiceHandler.OnResultReadyListener<NearByResult.NearBy_Response>() {
                    @Override
                    public void onResultReady(NearByResult.NearBy_Response data, int status, int status_extension) {
                        // The new list is emptied before parsing, so it only ever holds taxis from
                        // this reply.
                        taxi_array_list_new.clear();
                        // getView() is null once the fragment's view is gone. The busy flags are
                        // still reset in that case so later requests are not blocked.
                        if (getView() != null) {
                            // MAX_VALUE acts as the "no free taxi found" sentinel for the minimum
                            // search below.
                            nearest_est_time = Integer.MAX_VALUE;

                            final ArrayList<CarType> car_type_array_list = new ArrayList<>();
                            final ArrayList<AreaType> area_type_array_list = new ArrayList<>();
                            final ArrayList<DriverType> driver_type_array_list = new ArrayList<>();

                            // The new API reply is read for vehicle types only when get_vehtypes
                            // is set and at least one type is returned. The area loop sits inside
                            // this check, so areas are ignored when the type count is 0.
                            if (get_vehtypes) {
                                if (data.getVehicleTypes().getVehTypesCount() != 0) {
                                    double min_x = data.getVehicleTypes().getMinLng();
                                    double min_y = data.getVehicleTypes().getMinLat();
                                    double max_x = data.getVehicleTypes().getMaxLng();
                                    double max_y = data.getVehicleTypes().getMaxLat();
                                    // The old box is detached before a new one is added, so
                                    // repeated refreshes do not stack outlines.
                                    if (nearby_polygon != null) {
                                        nearby_polygon.getPoints().clear();
                                        nearby_polygon.remove();
                                    }
                                    nearby_polygon = map_2.addPolygon(new PolygonOptionsWrapper()
                                            .addPoints(new LatLng(max_y, min_x), new LatLng(max_y, max_x), new LatLng(min_y, max_x), new LatLng(min_y, min_x), new LatLng(max_y, min_x))
                                            .strokeColor(Color.argb(60, 255, 0, 1)));
                                    // The bounding box is kept hidden. It is drawn only so that
                                    // later code can reference its points.
                                    nearby_polygon.setVisible(false);

                                    // parse areas
                                    for (int i = 0; i < data.getVehicleTypes().getAreasCount(); i++) {

                                        AreaDesc area_dict = data.getVehicleTypes().getAreas()[i];
                                        debug("area_dict: " + area_dict);
                                        Integer id = area_dict.getId();
                                        String name = area_dict.getName();
                                        String polyline_areas = area_dict.getArea();

                                        // The preferences end up holding the last area listed in
                                        // the reply.
                                        last_id = id;
                                        last_name = name;
                                        shared_preferences.edit().putInt("last_id", last_id).apply();
                                        shared_preferences.edit().putString("last_name", last_name).apply();

                                        AreaType area_type = new AreaType(id, name, polyline_areas, null);
                                        area_type_array_list.add(area_type);
                                    }

                                    // parse vehicles
                                    for (int i = 0; i < data.getVehicleTypes().getVehTypesCount(); i++) {
                                        VehicleType vel = data.getVehicleTypes().getVehicleTypes()[i];
                                        Integer type = vel.getId();
                                        String desc = vel.getDesc();
                                        String vehicle_image_url = vel.getImageUrl();
                                        int[] aAllow = vel.getAreasAllow();
                                        int[] aReject = vel.getAreasReject();
                                        ArrayList<Integer> areas_allow = new ArrayList<>();
                                        for (int a : aAllow) {
                                            areas_allow.add(a);
                                        }
                                        ArrayList<Integer> areas_deny = new ArrayList<>();
                                        for (int a : aReject) {
                                            areas_deny.add(a);
                                        }
                                        CarType car_type = new CarType(type, desc, vehicle_image_url, areas_allow, areas_deny);
                                        car_type_array_list.add(car_type);
                                    }
                                }
                            }

                            // Taxis are parsed only when both the HTTP status and the status
                            // extension report success. Any other combination clears the markers
                            // already drawn.
                            if (status == 200 && status_extension == 0) {
                                for (int i = 0; i < data.getLocations().length; i++) {

                                    DriverLocationInfo driver_location_info = data.getLocations()[i];

                                    taxi_no = String.valueOf(driver_location_info.getTaxiNo());
                                    // Location values are cast to int here and divided by 10^6
                                    // below, which treats them as microdegrees, the same unit the
                                    // legacy JSON uses.
                                    int lat_int = (int) driver_location_info.getLat();
                                    int lng_int = (int) driver_location_info.getLng();
                                    String time = String.valueOf(driver_location_info.getDate());
                                    Integer orient = driver_location_info.getHeading();
                                    Integer vehicle_status = VehtypeMask.parseState(driver_location_info.getVehicleStatus());
                                    String veh_type = String.valueOf(driver_location_info.getVehType());
                                    int taxi_est_time = driver_location_info.getEta();

                                    Long linuxTime = driver_location_info.getTimeStamp();

                                    boolean valid = false;
                                    if (driver_location_info.isValid()) {
                                        valid = true;
                                        debug("valid: true");
                                    }
                                    LatLng taxi_location = null;
                                    if (valid) {
                                        double lat_double = lat_int;
                                        double lng_double = lng_int;
                                        lat_double = lat_double / (Math.pow(10.0, 6.0));
                                        lng_double = lng_double / (Math.pow(10.0, 6.0));
                                        taxi_location = new LatLng(lat_double, lng_double);
                                    }
                                    String polyline = null;
                                    ArrayList<LatLng> polyline_list = null;
                                    if (null != driver_location_info.getPolyline()) {
                                        polyline = driver_location_info.getPolyline();
                                        polyline_list = PolylineTools.Decode(polyline);
                                    }
                                    debug("poly: " + polyline);

                                    // Only vehicles whose parsed state is 0 count toward the
                                    // nearest estimate. nearest_est_time stays at
                                    // Integer.MAX_VALUE when no such vehicle is in the reply.
                                    if (vehicle_status.equals(0)) {
                                        if (taxi_est_time < nearest_est_time) {
                                            nearest_est_time = taxi_est_time;
                                        }
                                    }

                                    Taxi taxi = new Taxi(taxi_no, lat_int, lng_int, orient, time, vehicle_status, veh_type, taxi_est_time, linuxTime, valid, polyline, polyline_list, taxi_location, null, null, null, null);

                                    taxi_array_list_new.add(taxi);
                                }

                                showTaxisOnMap(taxi_array_list_new, car_type_array_list, area_type_array_list, driver_type_array_list);

                            } else {
                                // Markers are removed while holding the list's lock because the
                                // same list is iterated under this lock elsewhere. The clear that
                                // follows runs outside the lock.
                                synchronized(taxi_array_list) {
                                    for (Taxi taxi : taxi_array_list) {
                                        taxi.remove();
                                    }
                                }
                                taxi_array_list.clear();
                                finished_showing_taxis = true;
                                moved_map = false;
                                hideCallOutLoaderGettingTaxiPositions();
                                // The empty new list is still passed on, so the car, area and
                                // driver types parsed above reach the map even when there are no
                                // taxis.
                                showTaxisOnMap(taxi_array_list_new, car_type_array_list, area_type_array_list, driver_type_array_list);
                            }

                        } else {
                            debug("Fragment not attached");
                            finished_showing_taxis = true;
                            moved_map = false;
                            hideCallOutLoaderGettingTaxiPositions();
                        }
                        // The connection warning is cleared after any successful callback,
                        // including one with no taxis.
                        hide_problem_connection();
                    }

                    @Override
                    public boolean onFailure(String method, final String error, int reserved) {
                        debug("Error Response: " + error);
                        show_problem_connection();
                        // Failure resets the same flags as the empty-result path, so the loader
                        // never stays visible.
                        finished_showing_taxis = true;
                        moved_map = false;
                        hideCallOutLoaderGettingTaxiPositions();

                        // The return value is delegated to the base handler, which decides what
                        // the boolean means.
                        return super.onFailure(method, error, reserved);
                    }
                });
            }
            else {
                String complete_url = String.format(Locale.US, "%s%s",
                        ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity()));
                Log.i("VEH Selected car is ", selectedCarType);
                // Only the token is URL-encoded, so the language must not contain reserved
                // characters. get_vehtypes is sent as "true" or "false", and
                // the list is capped at 30 taxis.
                String url = complete_url +
                        "?calltype=call" +
                        "&tp=near_json" +
                        "&token=" + Uri.encode(UserProfileHandler.token(getActivity())) +
                        "&posX=" + center_long_int +
                        "&posY=" + center_lat_int +
                        "&" + "vehType" + "=" + selectedCarType +
                        "&" + "get_vehtypes" + "=" + get_vehtypes +
                        "&" + "lang" + "=" + lang_to_send +
                        "&topCount=30";

                // Only the base URL is logged, which keeps the token out of the log.
                Log.i("Nearby taxis url: ", complete_url);

                JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Response of nearbyjson:", String.valueOf(response));
                        taxi_array_list_new.clear();
                        try {
                            // The server's map-movement flag is applied only while the user has
                            // not set the lock by hand. toggleMapLock runs only when the derived
                            // value differs from the current lock state, so repeated replies do
                            // not toggle it back and forth.
                            if (!MapLockManuallySet && response.has("AllowMapMovement")) {
                                boolean allow = (response.getInt("AllowMapMovement") == 0);
                                if (mapManuallyLocked != allow) {
                                    toggleMapLock(allow);
                                }
                            }

                            if (getView() != null) {
                                nearest_est_time = Integer.MAX_VALUE;
                                final ArrayList<CarType> car_type_array_list = new ArrayList<>();
                                final ArrayList<DriverType> driver_type_array_list = new ArrayList<>();
                                final ArrayList<AreaType> area_type_array_list = new ArrayList<>();
                                // Type metadata is parsed only when it was requested through
                                // get_vehtypes and the reply actually carries carTypes. Otherwise
                                // the three type lists stay empty.
                                if (get_vehtypes && response.has("carTypes")) {
                                    JSONObject jsonobject_car_types = response.getJSONObject("carTypes");
                                    // "areas" and "cartypes" are required once carTypes is
                                    // present. If either is missing, getJSONArray throws, and the
                                    // catch block below shows the connection problem.
                                    JSONArray jsonarray_areas = jsonobject_car_types.getJSONArray("areas");
                                    JSONArray jsonarray_car_types = jsonobject_car_types.getJSONArray("cartypes");
                                    JSONArray jsonarray_driver_types = null;
                                    if (response.has("drvTypes")) {
                                        jsonarray_driver_types = response.getJSONArray("drvTypes");
                                    }
                                    int min_x = jsonobject_car_types.getInt("min_lng");
                                    int min_y = jsonobject_car_types.getInt("min_lat");
                                    // Bounds arrive in microdegrees and are scaled to degrees. For
                                    // example, min_lat 37900000 becomes 37.9.
                                    double min_double_x = min_x / Math.pow(10.0, 6.0);
                                    double min_double_y = min_y / Math.pow(10.0, 6.0);
                                    int max_x = jsonobject_car_types.getInt("max_lng");
                                    int max_y = jsonobject_car_types.getInt("max_lat");
                                    double max_double_x = max_x / Math.pow(10.0, 6.0);
                                    double max_double_y = max_y / Math.pow(10.0, 6.0);

                                    // Any previous box is taken off the map first, so at most one
                                    // nearby polygon exists at a time.
                                    if (nearby_polygon != null) {
                                        nearby_polygon.getPoints().clear();
                                        nearby_polygon.remove();
                                    }
                                    // The five points trace the bounding box corner by corner and
                                    // repeat the first corner to close the ring: top-left,
                                    // top-right, bottom-right, bottom-left, then top-left again.
                                    nearby_polygon = map_2.addPolygon(new PolygonOptionsWrapper()
                                            .addPoints(new LatLng(max_double_y, min_double_x), new LatLng(max_double_y, max_double_x), new LatLng(min_double_y, max_double_x), new LatLng(min_double_y, min_double_x), new LatLng(max_double_y, min_double_x))
                                            .strokeColor(Color.argb(60, 255, 0, 1)));
                                    nearby_polygon.setVisible(false);

                                    //parse out areas
                                    for (int i = 0; i < jsonarray_areas.length(); i++) {
                                        JSONObject area_dict = jsonarray_areas.getJSONObject(i);
                                        debug("area_dict: " + area_dict);
                                        Integer id = area_dict.getInt("id");
                                        String name = area_dict.getString("name");
                                        String polyline_areas = area_dict.getString("poly");

                                        // Each area overwrites the stored last_id and last_name,
                                        // so after the loop the preferences hold the last area in
                                        // the reply. With no areas, the previous values remain.
                                        last_id = id;
                                        last_name = name;
                                        shared_preferences.edit().putInt("last_id", last_id).apply();
                                        shared_preferences.edit().putString("last_name", last_name).apply();
                                        AreaType area_type = new AreaType(id, name, polyline_areas, null);
                                        area_type_array_list.add(area_type);
                                    }

                                    for (int i = 0; i < jsonarray_car_types.length(); i++) {
                                        JSONObject car_type_dict = jsonarray_car_types.getJSONObject(i);
                                        Integer type = car_type_dict.getInt("vehType");
                                        String desc = car_type_dict.getString("name");
                                        String vehicle_image_url = car_type_dict.getString("picker_image");
                                        JSONArray jsonarray_areas_allowed = car_type_dict.getJSONArray("areas_allow");
                                        JSONArray jsonarray_areas_forbidden = car_type_dict.getJSONArray("areas_reject");
                                        ArrayList<Integer> areas_allow = new ArrayList<>();
                                        for (int ii = 0; ii < jsonarray_areas_allowed.length(); ii++) {
                                            areas_allow.add(jsonarray_areas_allowed.getInt(ii));
                                        }
                                        ArrayList<Integer> areas_deny = new ArrayList<>();
                                        for (int ii = 0; ii < jsonarray_areas_forbidden.length(); ii++) {
                                            areas_deny.add(jsonarray_areas_forbidden.getInt(ii));
                                        }
                                        CarType car_type = new CarType(type, desc, vehicle_image_url, areas_allow, areas_deny);
                                        car_type_array_list.add(car_type);
                                    }
                                    if (null != jsonarray_driver_types) {
                                        for (int i = 0; i < jsonarray_driver_types.length(); i++) {
                                            JSONObject driver_dict = jsonarray_driver_types.getJSONObject(i);
                                            DriverType driver_type;
                                            driver_type = new DriverType();
                                            driver_type.setDrv_id(driver_dict.getInt("drv_id"));
                                            driver_type.setName(driver_dict.getString("name"));
                                            driver_type.setImage_url(driver_dict.getString("image_url"));
                                            driver_type_array_list.add(driver_type);
                                        }
                                    }
                                }

                                if (response.has("Result")) {

                                    String result_string = response.getString("Result");

                                    // This is a substring test, so any Result text containing "OK"
                                    // is treated as success.
                                    if (result_string.contains("OK")) {

                                        JSONArray jsonarray_taxis = response.getJSONArray("taxis");

                                        for (int i = 0; i < jsonarray_taxis.length(); i++) {
                                            JSONObject taxi = jsonarray_taxis.getJSONObject(i);
                                            taxi_no = taxi.getString("taxino");
                                            Integer lat_int = taxi.getInt("lat");
                                            Integer lng_int = taxi.getInt("lng");
                                            String time = taxi.getString("date");
                                            Integer orient = taxi.getInt("orient");
                                            Integer vehicle_status = VehtypeMask.parseState(taxi.getInt("mask"));
                                            String veh_type = taxi.getString("vehType");
                                            // estTime is delivered as a string. A non-numeric
                                            // value throws NumberFormatException, which the
                                            // JSONException handler does not catch.
                                            Integer taxi_est_time = Integer.parseInt(taxi.getString("estTime"));
                                            Log.i("taxi_est_time", "taxi_est_time: " + taxi_est_time);
                                            Long linuxTime = null;
                                            if (taxi.has("linuxTime")) {
                                                linuxTime = taxi.getLong("linuxTime");
                                                // The latest nearby epoch is set to the last taxi in
                                                // the list that carries linuxTime, not to the
                                                // largest value.
                                                _latest_nearby_epoch = linuxTime;

                                                debug("linuxTime: " + linuxTime);
                                            }
                                            boolean valid = false;
                                            // A taxi without a "valid" key is treated as invalid
                                            // and gets no LatLng position.
                                            if (taxi.has("valid")) {
                                                valid = taxi.getBoolean("valid");
                                                debug("valid: " + valid);
                                            }
                                            LatLng taxi_location = null;
                                            if (valid) {
                                                double lat_double = lat_int;
                                                double lng_double = lng_int;
                                                lat_double = lat_double / (Math.pow(10.0, 6.0));
                                                lng_double = lng_double / (Math.pow(10.0, 6.0));
                                                taxi_location = new LatLng(lat_double, lng_double);
                                            }
                                            String polyline = null;
                                            ArrayList<LatLng> polyline_list = null;
                                            // The route is decoded only when "poly" is present.
                                            // Otherwise both the raw and decoded polyline stay
                                            // null in the Taxi.
                                            if ((taxi.has("poly"))) {
                                                polyline = taxi.getString("poly");
                                                polyline_list = PolylineTools.Decode(polyline);
                                            }
                                            debug("poly: " + polyline);

                                            if (vehicle_status.equals(0)) {
                                                if (taxi_est_time < nearest_est_time) {
                                                    nearest_est_time = taxi_est_time;
                                                }
                                            }

                                            Taxi taxi_item = new Taxi(taxi_no, lat_int, lng_int, orient, time, vehicle_status, veh_type, taxi_est_time, linuxTime, valid, polyline, polyline_list, taxi_location, null, null, null, null);
                                            taxi_array_list_new.add(taxi_item);
                                        }
                                        showTaxisOnMap(taxi_array_list_new, car_type_array_list, area_type_array_list, driver_type_array_list);
                                    } else {
                                        synchronized(taxi_array_list) {
                                            for (Taxi taxi : taxi_array_list) {
                                                taxi.remove();
                                            }
                                        }
                                        taxi_array_list.clear();

                                        finished_showing_taxis = true;
                                        moved_map = false;
                                        hideCallOutLoaderGettingTaxiPositions();
                                        showTaxisOnMap(taxi_array_list_new, car_type_array_list, area_type_array_list, driver_type_array_list);
                                    }
                                } else {
                                    // With no Result key at all, existing markers are cleared in
                                    // the same way as a non-OK result.
                                    synchronized(taxi_array_list) {
                                        for (Taxi taxi : taxi_array_list) {
                                            taxi.remove();
                                        }
                                    }
                                    taxi_array_list.clear();
                                    finished_showing_taxis = true;
                                    moved_map = false;
                                    hideCallOutLoaderGettingTaxiPositions();
                                    showTaxisOnMap(taxi_array_list_new, car_type_array_list, area_type_array_list, driver_type_array_list);
                                }
                            } else {
                                debug("Fragment not attached");
                                finished_showing_taxis = true;
                                moved_map = false;
                                hideCallOutLoaderGettingTaxiPositions();
                            }
                            hide_problem_connection();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            debug("Json parsing error for near_json");
                            show_problem_connection();
                            finished_showing_taxis = true;
                            moved_map = false;
                            hideCallOutLoaderGettingTaxiPositions();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        debug("Error Response: " + error);
                        show_problem_connection();
                        finished_showing_taxis = true;
                        // moved_map is cleared on every terminal path so the next map move can
                        // trigger a fresh request.
                        moved_map = false;
                        hideCallOutLoaderGettingTaxiPositions();
                    }
                }
                );
                postRequest.setTag("get_near_by_taxis");
                queue_request.add(postRequest);
            }
        }
    }
    /**
     * getting_taxi_positions is set while a nearby-taxis request is out. When it ends, the estimate
     * bubble (callout) is redrawn from the taxis now known.
     */
    private void showCallOutLoaderGettingTaxiPositions() {
        getting_taxi_positions = true;
    }

    private void hideCallOutLoaderGettingTaxiPositions() {
        getting_taxi_positions = false;
        if (marker_for_est_time_info != null && mode == Mode.NORMAL && getView() != null) {
            marker_for_est_time_info.showInfoWindow();
        }
    }

    public static class FilterableListAdapter extends ArrayAdapter<String> implements Filterable {

        public FilterableListAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }
    }

    /**
     * Rebuilds the area polygons only while get_vehtypes is true. The car type list is refreshed
     * in every case.
     */
    public void filter_bar_handler(ArrayList<CarType> newCarTypes, ArrayList<AreaType> newAreaTypes) {

        debug("filter_bar_handler: " + newAreaTypes);

        debug("filter_bar_handler newAreaTypes: " + newAreaTypes);

        if (get_vehtypes) {
            get_vehtypes = true;
            // Old polygons are emptied and removed from the map before the new ones are added, so
            // stale areas cannot affect the hit tests.
            for (AreaType type : area_types) {
                type.getPolygon().getPoints().clear();
                type.getPolygon().remove();
            }

            car_types = newCarTypes;

            debug("newAreaTypes2: " + newAreaTypes);

            int i = 0;
            for (AreaType typ : newAreaTypes) {
                debug("Area name: " + typ.getName());
                List<LatLng> polylinePoints = PolylineTools.Decode(typ.getPolygon_string());
                PolygonOptionsWrapper rectOptions = new PolygonOptionsWrapper();
                Iterator iter2 = polylinePoints.iterator();
                while (iter2.hasNext()) {
                    LatLng tmpg = (LatLng) iter2.next();
                    debug("Area: " + typ.getName() + " lat-lng: " + tmpg.latitude + " " + tmpg.longitude);
                    rectOptions.add(new LatLng(tmpg.latitude, tmpg.longitude));
                }
                PolygonWrapper polygon = map_2.addPolygon(rectOptions);
                polygon.setStrokeColor(Color.argb(60, 0, 255, 1));
                // Polygons are added invisible. They are kept only for the point-in-polygon
                // checks.
                polygon.setVisible(false);
                typ.setPolygon(polygon);
                // Stores the updated area back at the same index, so newAreaTypes keeps its order.
                newAreaTypes.set(i, typ);
                i++;
            }
            area_types = newAreaTypes;
        }
        refresh_car_types();
    }

    // Refreshes the car types allowed in the areas
    // that contain the map center
    public void refresh_car_types() {
        // Return if we are editing favorites
        if (mode == Mode.EDIT_FAVORITES) {
            return;
        }
        debug("refresh_car_types");

        ArrayList<Object> areas_are_included;
        LatLng center = map_2.getCameraPosition().getTarget();

        areas_are_included = new ArrayList<>();
        for (AreaType a : area_types) {

            PolygonWrapper p_polygon = a.getPolygon();

            // The hidden area polygons serve only as hit tests against the camera target. No area
            // hit means no car type is shown.
            if (PointInPolygon(center, p_polygon)) {
                areas_are_included.add(a.getArea_id());
            }
        }
        ArrayList<Integer> areas_allow;

        ArrayList<Integer> areas_reject;

        ArrayList<CarType> car_type_to_be_shown;

        car_type_to_be_shown = new ArrayList<>();

        System.out.println("CAR TYPES");
        System.out.println(car_types);

        // A car type is shown once if any of its allowed area ids belongs to an area containing
        // the map center. The break prevents duplicates.
        for (CarType car : car_types) {
            areas_allow = car.getAreas_allow();
            for (int i = 0; i < areas_allow.size(); i++) {
                if (areas_are_included.contains(areas_allow.get(i))) {
                    car_type_to_be_shown.add(car);
                    break;
                }
            }
        }


        // The reject pass runs after the allow pass, so a car type both allowed and rejected in
        // covering areas is hidden. Rejection wins.
        for (CarType car : car_types) {
            areas_reject = car.getAreas_reject();
            for (int i = 0; i < areas_reject.size(); i++) {
                if (areas_are_included.contains(areas_reject.get(i))) {
                    for (CarType car_to_be_shown : car_type_to_be_shown) {
                        if (car_to_be_shown.getCar_id().equals(car.getCar_id())) {
                            // Matching is by car id. Breaking right after the removal keeps the
                            // enhanced for loop from continuing over a modified list.
                            car_type_to_be_shown.remove(car_to_be_shown);
                            break;
                        }
                    }
                }
            }
        }
        refresh_car_type_list(car_type_to_be_shown);
    }

    /**
     * Syncs the map with a fresh batch of taxis. Taxis missing from the batch are removed first,
     * then new ones get markers and existing ones are updated in place. An empty driver type list
     * leaves the previous driverTypes unchanged.
     */
    public void showTaxisOnMap(ArrayList<Taxi> incoming_taxi_list, ArrayList<CarType> coming_cars, ArrayList<AreaType> coming_areas, ArrayList<DriverType> coming_driver_types) {
        Log.i("TAXIShow ", "TAXIShow ");
        int orientation_mask;
        float alpha;
        MapWrapperMarker taxi_wrapper;
        MapWrapperMarkerOptions taxi_wrapper_options;
        double bitmap_divide;
        int taxi_height;
        int taxi_width;
        Bitmap bitmap;
        int taxi_bearing;
        if (coming_driver_types.size() > 0) {
            driverTypes = coming_driver_types;
        }
        filter_bar_handler(coming_cars, coming_areas);

        // Stale taxis are collected first and removed afterwards, because removing while iterating
        // taxi_array_list would break the iteration.
        ArrayList<Taxi> removed_taxis = new ArrayList<>();
        for (Taxi available_taxi : taxi_array_list) {
            if (getTaxiById(available_taxi.getTaxino(), incoming_taxi_list) == null) {
                removed_taxis.add(available_taxi);
            }
        }
        removeTaxisFromMap(removed_taxis, 0);

        // The nearby-animation counter restarts for each batch so the finish check compares
        // against this batch.
        finished_nearby_animations_counter = 0;

        synchronized (taxi_array_list) {
            for (Taxi incoming_taxi : incoming_taxi_list) {
                Taxi taxi_found = getTaxiById(incoming_taxi.getTaxino(), taxi_array_list);


                if (taxi_found == null) {

                    // Taxi is new - does not exist at all in the available taxis list
                    List<LatLng> taxi_points = incoming_taxi.getPolyline();
                    LatLng taxi_current_marker_position;
                    // A new taxi starts at the first point of its polyline. It uses its last known
                    // coordinate only when the polyline is empty.
                    if (taxi_points.size() > 0) {
                        taxi_current_marker_position = taxi_points.get(0);
                    } else {
                        taxi_current_marker_position = incoming_taxi.getLast_coordinate();
                    }

                    if (CarTypeImagesHandler.getInstance().hasImageForCarType(incoming_taxi.getType())) {
                        debug("Cartype file exists");
                        // Type "0" always uses the generic vehicle drawable, even when a cached
                        // image exists for it.
                        if (incoming_taxi.getType().equalsIgnoreCase("0")) {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.veh_type_any);
                        } else {
                            bitmap = CarTypeImagesHandler.getInstance().imageForCarType(incoming_taxi.getType());
                        }
                    } else {
                        debug("Cartype file not exists");
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.veh_type_any);
                    }

                    // Keeps the bitmap aspect ratio at the fixed marker height. For example, a
                    // 120x60 bitmap with a 40 px height gives an 80 px width.
                    bitmap_divide = (double) bitmap.getWidth() / bitmap.getHeight();
                    taxi_height = (int) getActivity().getResources().getDimension(R.dimen.taxi_marker_height2);
                    taxi_width = (int) (bitmap_divide * taxi_height);
                    alpha = 1.0f;
                    orientation_mask = 0;


                    // Any mask other than 0 draws the taxi at 30% opacity and counts it as
                    // occupied. The counter is not reset here, so it accumulates across batches.
                    if (!incoming_taxi.getMask().equals(orientation_mask)) {
                        alpha = 0.3f;
                        occupied_taxis_counter++;
                    }
                    debug("bitmap width: " + bitmap.getWidth() + " bitmap height: " + bitmap.getHeight());
                    debug("bitmap new width: " + taxi_width + " bitmap new height: " + taxi_height);

                    if (!orientation_enabled) {
                        taxi_wrapper_options = new MapWrapperMarkerOptions()
                                .position(taxi_current_marker_position)
                                .icon(Bitmap.createScaledBitmap(bitmap, taxi_width, taxi_height, false))
                                .anchor(0.5f, 0.5f)
                                .snippet(incoming_taxi.getTaxino())
                                .alpha(alpha);
                        taxi_wrapper = map_2.addMarker(taxi_wrapper_options);
                        incoming_taxi.setMarker(taxi_wrapper);

                        // Add taxi in the available taxis list
                        taxi_array_list.add(incoming_taxi);
                    } else {
                        // Orientation is enabled
                        taxi_bearing = incoming_taxi.getOrient();
                        // With orientation enabled, only type "0" markers get a rotation from the
                        // taxi bearing.
                        if (incoming_taxi.getType().equalsIgnoreCase("0")) {
                            taxi_wrapper_options = new MapWrapperMarkerOptions()
                                    .position(taxi_current_marker_position)
                                    .icon(Bitmap.createScaledBitmap(bitmap, taxi_width, taxi_height, false))
                                    .anchor(0.5f, 0.5f)
                                    .snippet(incoming_taxi.getTaxino())
                                    .rotation(taxi_bearing)
                                    .alpha(alpha);
                        } else {
                            taxi_wrapper_options = new MapWrapperMarkerOptions()
                                    .position(taxi_current_marker_position)
                                    .icon(Bitmap.createScaledBitmap(bitmap, taxi_width, taxi_height, false))
                                    .anchor(0.5f, 0.5f)
                                    .snippet(incoming_taxi.getTaxino())
                                    .alpha(alpha);
                        }


                        taxi_wrapper = map_2.addMarker(taxi_wrapper_options);
                        incoming_taxi.setMarker(taxi_wrapper);


                        // Add taxi in the available taxis list
                        taxi_array_list.add(incoming_taxi);

                    }
                } else {

                    // Update the current taxi

                    long firstBatchLinuxTime = taxi_found.getLinux_time();
                    long nextBatchLinuxTime = incoming_taxi.getLinux_time();
                    taxi_found.setOrient(incoming_taxi.getOrient());
                    taxi_found.setDate(incoming_taxi.getDate());
                    taxi_found.setMask(incoming_taxi.getMask());
                    taxi_found.setType(incoming_taxi.getType());
                    taxi_found.setEst_time(incoming_taxi.getEst_time());
                    taxi_found.setLinux_time(incoming_taxi.getLinux_time());
                    taxi_found.setValid(incoming_taxi.getValid());
                    taxi_found.setPoly(incoming_taxi.getPoly());
                    taxi_found.setPolyline(incoming_taxi.getPolyline());



                    alpha = 1.0f;
                    orientation_mask = 0;


                    if (!taxi_found.getMask().equals(orientation_mask)) {
                        alpha = 0.3f;
                        occupied_taxis_counter++;
                    }
                    if (CarTypeImagesHandler.getInstance().hasImageForCarType(taxi_found.getType())) {
                        debug("Cartype file exists");
                        Log.i("TYPE", taxi_found.getType());
                        if (taxi_found.getType().equalsIgnoreCase("0")) {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.veh_type_any);
                        } else {
                            bitmap = CarTypeImagesHandler.getInstance().imageForCarType(taxi_found.getType());
                        }
                    } else {
                        debug("Cartype file not exists");
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.veh_type_any);
                    }


                    bitmap_divide = (double) bitmap.getWidth() / bitmap.getHeight();
                    taxi_height = (int) getActivity().getResources().getDimension(R.dimen.taxi_marker_height2);
                    taxi_width = (int) (bitmap_divide * taxi_height);

                    MapWrapperMarker marker = taxi_found.getMarker();

                    if (!orientation_enabled) {

                        marker.setIcon(getActivity(), Bitmap.createScaledBitmap(bitmap, taxi_width, taxi_height, false));
                        marker.setAlpha(alpha);

                    } else {

                        // With orientation on, the marker is removed up front. Only type "0" gets
                        // a new rotated marker at the last coordinate; other types keep the
                        // removed marker object and only have its icon and alpha updated.
                        marker.remove();
                        if (taxi_found.getType().equalsIgnoreCase("0")) {
                            taxi_bearing = incoming_taxi.getOrient();
                            marker = map_2.addMarker(new MapWrapperMarkerOptions()
                                    .position(taxi_found.getLast_coordinate())
                                    .icon(Bitmap.createScaledBitmap(bitmap, taxi_width, taxi_height, false))
                                    .anchor(0.5f, 0.5f)
                                    .snippet(taxi_found.getTaxino())
                                    .rotation(taxi_bearing)
                                    .alpha(alpha));
                        } else {
                            marker.setIcon(getActivity(), Bitmap.createScaledBitmap(bitmap, taxi_width, taxi_height, false));
                            marker.setAlpha(alpha);
                        }
                    }


                    taxi_found.setMarker(marker);
                    updateTaxiWithId(taxi_found, 0);
                }
            }

        }
        // With no animations counted yet, this marks the batch finished only when the taxi list is
        // empty.
        checkIsAllTaxisFinished(0);

        moved_map = false;
        hideCallOutLoaderGettingTaxiPositions();
    }


    /**
     * Type 0 checks nearby taxis and type 1 checks coming taxis. The >= comparison means an empty
     * list counts as finished at once.
     */
    public void checkIsAllTaxisFinished(int type){

        if (type==0){
            if (finished_nearby_animations_counter>=taxi_array_list.size()){
                finished_showing_taxis=true;
            }
        }else if (type==1){
            if(finished_coming_animations_counter>=coming_taxi_array_list.size()){
                finished_get_taxi_positions=true;
            }
        }


    }



    /**
     * Returns the first taxi with an equal taxino, or null if there is none. The id is compared
     * with equals, so a null taxino on a listed taxi throws.
     */
    public Taxi getTaxiById(String id, ArrayList<Taxi> list) {

        for (Taxi taxi : list) {
            if (taxi.getTaxino().equals(id)) {
                return taxi;
            }
        }
        return null;
    }


    /**
     * Replaces every entry with the same taxino. Using set does not change the list size, so it is
     * allowed during the loop.
     */
    public void updateTaxiWithId(Taxi updated_taxi, int type) {
        int counter = 0;
        if (type == 0) {
            for (Taxi taxi : taxi_array_list) {
                if (taxi.getTaxino().equals(updated_taxi.getTaxino())) {
                    taxi_array_list.set(counter, updated_taxi);
                }
                counter++;
            }
        }else if (type ==1){
            for (Taxi taxi : coming_taxi_array_list) {
                if (taxi.getTaxino().equals(updated_taxi.getTaxino())) {
                    coming_taxi_array_list.set(counter, updated_taxi);
                }
                counter++;
            }
        }
    }


    /**
     * Type 0 removes from the shown taxis under a lock on that list. Type 1 removes from the
     * coming taxis. Each taxi's map objects are removed before the taxi leaves the list.
     */
    public void removeTaxisFromMap(ArrayList<Taxi> taxis_to_be_removed, int type) {


        if (type == 0) {
            System.out.println("TIME TO REMOVE");
            synchronized (taxi_array_list) {
                for (Taxi taxi : taxis_to_be_removed) {
                    taxi.remove();
                    taxi_array_list.remove(taxi);
                }
            }
        }else if (type == 1){
            for (Taxi taxi : taxis_to_be_removed) {
                taxi.remove();
                coming_taxi_array_list.remove(taxi);
            }
        }
    }


    /**
     * Animates a marker from its current position to taxi_points[index]. This needs a non-empty
     * list with a valid index and a ready map_2.
     */
    public void animateMarker(final MapWrapperMarker marker, final List<LatLng> taxi_points, final int index, final boolean hideMarker, final int type) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        ProjectionWrapper proj = map_2.getProjection();

        // The start point is taken through a screen projection round trip, so it matches the point
        // the map currently draws for the marker.
        final LatLng startLatLng = proj.fromScreenLocation(proj.toScreenLocation(marker.getPosition()));
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Linear interpolation over a fixed 3000 ms per segment, so t runs 0..1; at 1500
                // ms t = 0.5 and the marker sits halfway between the start and the target point.
                float t = interpolator.getInterpolation((float) elapsed / 3000.0f);
                double lng = t * taxi_points.get(index).longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * taxi_points.get(index).latitude + (1 - t)
                        * startLatLng.latitude;

                // Frames are posted every 16 ms until t reaches 1. The final frame does not set
                // the position, so the marker stays at the last interpolated spot, just short of
                // the target.
                if (t < 1.0) {


                    // Post again 16ms later.
                    marker.setPosition(new LatLng(lat, lng));
                    handler.postDelayed(this, 16);
                } else {
                    if (!hideMarker) {

                        // Reaching the target chains the next segment. The chained call passes
                        // hideMarker = true, so that segment neither chains further nor counts as
                        // finished.
                        if (index < taxi_points.size() - 1) {
                            int next = index + 1;
                            animateMarker(marker, taxi_points, next, true, type);
                        } else {
                            // The finish counter rises only when the last polyline point is
                            // reached with hideMarker false. Type 0 counts nearby taxis and type 1
                            // counts coming taxis.
                            if (type ==0){
                                finished_nearby_animations_counter++;
                            }else if (type ==1){
                                finished_coming_animations_counter++;
                            }
                            checkIsAllTaxisFinished(type);
                        }
                    }
                }
            }
        });
    }

    /**
     * Produces one formatted line per address, in the given order. An empty list gives an empty
     * adapter.
     */
    public static FilterableListAdapter addressToList(Context context, List<Address> addresses) {
        String[] formatted_addresses = new String[0];
        for (Address address : addresses) {
            formatted_addresses = ArrayUtils.add(formatted_addresses, GeocodingUtils.formatAddress(address));
        }
        return new FilterableListAdapter(context, R.layout.search_address_list_item, formatted_addresses);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("AFTER_LAT", String.valueOf(last_lat));
        Log.i("AFTER-LNG", String.valueOf(last_lng));
        Log.i("AFTER", "after");
        debug("MapContainer on Resume");
        centered_after_search = false;
        approve_call_taxi = false;
        call_button_when_info_clicked = false;
        if (MapWrapper.isGoogleMapsInstalled(getActivity())) {
            allow_center_map = true;
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Pending posts on all three handlers, and a pending address lookup, are dropped so none of
     * them runs after the view is gone. The finish flags are reset for the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("DESTROY", "MapContainer on DestroyView");
        finished_showing_taxis = false;
        finished_get_call_results = false;
        finished_get_taxi_positions = false;
        get_near_by_handler.removeCallbacksAndMessages(null);
        taxi_positions_handler.removeCallbacksAndMessages(null);
        handler_taxis_animator.removeCallbacksAndMessages(null);
        if (geocodeTimer != null) {
            geocodeTimer.cancel();
        }
        if (geocodeMarkerTask != null) {
            geocodeMarkerTask.cancel(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("PAUSE", "map pause");
        // Remember the last pickup location
        if (mapContainerPickupAddressLocationSearchView.getAddress() != null) {
            last_lat = (float) mapContainerPickupAddressLocationSearchView.getAddress().getLatitude();
            last_lng = (float) mapContainerPickupAddressLocationSearchView.getAddress().getLongitude();
        }
        get_near_by_handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("STOP", "map STOP");
        get_near_by_handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("DESTROY 11", "11 MapContainer on DestroyView");
    }

    /**
     * Only the first result supplies the driver and car image URLs. An empty list leaves the mode
     * unchanged.
     */
    public void call_selected(ArrayList<CallResult> generic) {
        if (generic.size() > 0) {
            debug("Procceed to the nex step, called from call_res_valid==valid and taxis > 0");
            new ArrayList<>();
            this.generic = generic;
            d_url = generic.get(0).getDriver_image_url();
            c_url = generic.get(0).getCar_image_url();
            change_to_waiting_taxi_mode_from_driver_selected(taxiNo, d_url, c_url);
        }
    }

    /**
     * Switches to WAITING_TAXI. It clears the shown taxis and the search UI, turns off the
     * get_taxis_flag preference, then requests taxis.
     */
    public void change_to_waiting_taxi_mode() {
        mode = Mode.WAITING_TAXI;
        if (shared_preferences != null) {
            shared_preferences.edit().putBoolean("get_taxis_flag", false).apply();
        }
        if (taxi_array_list != null) {
            taxi_array_list.clear();
        }
        // MAX_VALUE acts as the starting minimum, so any real estimate replaces it.
        nearest_est_time = Integer.MAX_VALUE;
        toggleBottomView(false);
        iq_marker.setVisibility(View.GONE);
        bottom_bar_menu.setVisibility(View.INVISIBLE);
        removeSearchFields();
        call_results_container.setVisibility(View.GONE);
        NavigationDrawerFragment.lock_unlock(1);
        request_taxis();
    }

    public void change_to_waiting_taxi_mode(Integer est_response_time, String estimated_cost) {
        this.estimated_cost = estimated_cost;
        mode = Mode.WAITING_TAXI;
        if (shared_preferences != null) {
            shared_preferences.edit().putBoolean("get_taxis_flag", false).apply();
        }
        if (taxi_array_list != null) {
            taxi_array_list.clear();
        }
        nearest_est_time = Integer.MAX_VALUE;
        toggleBottomView(false);
        iq_marker.setVisibility(View.GONE);
        bottom_bar_menu.setVisibility(View.INVISIBLE);
        removeSearchFields();
        call_results_container.setVisibility(View.GONE);
        NavigationDrawerFragment.lock_unlock(1);
        request_taxis(est_response_time);
    }

    /**
     * Unlike the other mode switches, this one does not null-check shared_preferences or
     * taxi_array_list, so both must already exist.
     */
    public void change_to_waiting_taxi_mode_from_driver_selected(String taxi_no, String driverImageUrl, String carImageUrl) {
        mode = Mode.WAITING_TAXI;
        shared_preferences.edit().putBoolean("get_taxis_flag", false).apply();
        taxi_array_list.clear();
        nearest_est_time = Integer.MAX_VALUE;
        toggleBottomView(false);
        iq_marker.setVisibility(View.GONE);
        bottom_bar_menu.setVisibility(View.INVISIBLE);
        removeSearchFields();
        this.taxi_no = taxi_no;
        call_results_container.setVisibility(View.GONE);
        NavigationDrawerFragment.lock_unlock(1);
        change_to_taxis_coming(driverImageUrl, carImageUrl);
    }

    private void removeSearchFields() {
        toggleSearchFields(false);
    }

    private void showSearchFields() {
        toggleSearchFields(true);
    }

    private void toggleSearchFields(boolean show) {
        mapContainerPickupAddressLocationSearchView.setVisibility(show ? View.VISIBLE : View.GONE);
        mapContainerDestinationLocationSearchView.setVisibility(show ? View.VISIBLE : View.GONE);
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
     * Shows the assigned driver's panel, collapsed, with the driver and car photos; an empty URL
     * keeps the placeholder.
     */
    private void initDriverInfoView(String driverPhotoUrl, String carPhotoUrl) {
        bottom_coming_driver_photo.setImageResource(R.drawable.no_driver_photo);
        bottom_coming_car_photo.setImageResource(R.drawable.no_car_photo);
        if (driverPhotoUrl.length() != 0) {
            Picasso.with(getActivity()).load(driverPhotoUrl).placeholder(R.drawable.no_driver_photo).error(R.drawable.no_driver_photo).into(bottom_coming_driver_photo);
        }
        if (carPhotoUrl.length() != 0) {
            Picasso.with(getActivity()).load(carPhotoUrl).placeholder(R.drawable.no_car_photo).error(R.drawable.no_car_photo).into(bottom_coming_car_photo);
        }
        driverInfoView.setVisibility(View.VISIBLE);
        bottom_coming_view.setVisibility(View.VISIBLE);
        expandedBottomView = false;
        setDriverInfoViewImage();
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
            complete_call_pay_app.setEnabled(true);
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
        get_points_task(1, -1, call_results_array.get(0).getTaxi_call_id());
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
            url_2 = url_2 + "?tp=credit&token=" + Uri.encode(UserProfileHandler.token(getActivity())) + "&actype=" + action_type;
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
     * Pay in the app: opens the payments page for the cost and payments URL of the payment info
     * just received (lastPaymentResponse). A successful payment is reported twice (PaymentOK, then
     * the page's close, whose Cancel first shows the pay options again), so the options are hidden
     * each time and the trip-end steps run once. A failed one (PaymentError, whose page stays open
     * until its Cancel) brings the pay options back, as the page's Cancel does.
     */
    private void get_cost_from_server() {
        PaymentsWebView.paymentsURL = lastPaymentResponse.getPaymentsURL();
        PaymentsWebView dialogFragment = new PaymentsWebView();
        dialogFragment.setPerformPayment(true, lastPaymentResponse.getCost(), Integer.parseInt(call_results_array.get(0).getTaxi_call_id()), new PaymentsWebView.PaymentListener() {
            @Override
            public void PaymentResult(PaymentsWebView sender, boolean result) {
                complete_call_pay_app.setEnabled(!result);
                if (!result) {
                    payOptions.setVisibility(View.VISIBLE);
                    total_amount_txt.setVisibility(View.VISIBLE);
                    payment_loader.setVisibility(View.GONE);
                    payment_fb.setEnabled(true);
                } else {
                    payOptions.setVisibility(View.INVISIBLE);
                }
                if (result && !lastPaymentCompleted) {
                    lastPaymentCompleted = true;
                    complete_call_finish.setVisibility(View.VISIBLE);
                    showRateDialog();
                }
            }
        });
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
        dialogFragment.show(getFragmentManager(), "payments_web_view");
    }

    /**
     * Hands a summary of the finished trip to the user's mail app, addressed to email.
     */
    private void send_mail(String email) {
        final_html = String.format(Locale.US, "<p>%s</p><p>%s: %s %s</p><p>%s</p>", getString(R.string.trip_completed),
                getString(R.string.pickup_word), CallDataHandler.pick_up_address(getActivity()), CallDataHandler.pick_up_city(getActivity()), total_amount_txt.getText());
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.trip_completed));
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(final_html));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, getString(R.string.choose_mail_client)));
        }
    }

    /**
     * Opens the first active campaign the server marks ShowOnFirstScreen. As with get_points_task,
     * campaigns exist only on the old API.
     */
    public void get_first_screen_campaigns() {
        if (Service.isNewAPIAvailable(getActivity())) {
            Log.d("No support !!!", "Campaings is not supported with new API");
            return;
        }
        String url = String.format(Locale.US, "%sCampains.aspx?tp=get&lang=%s&token=%s", ServerSettingHandler.web_server_url(getActivity()),
                LangTools.getLangToSend(getActivity()), Uri.encode(UserProfileHandler.token(getActivity())));
        queue_request.add(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("resultCode") != 0) {
                        return;
                    }
                    JSONObject rank = response.optJSONObject("rank");
                    if (rank != null) {
                        int total = response.getInt("points_total"), used = response.getInt("points_used");
                        user_rank = new UserRank(rank.getInt("id"), rank.getString("RankName"), rank.getString("RankName_EN"), rank.getString("RankName_EL"),
                                rank.getString("image_url"), rank.getInt("pointsMin"), rank.getInt("pointsMax"), total, total - used, used);
                    } else {
                        user_rank = new UserRank(null, "", "", "", "", null, null, null, 0, null);
                    }
                    campaigns_list = new ArrayList<>();
                    JSONArray campaigns = response.getJSONArray("campaigns");
                    for (int i = 0; i < campaigns.length(); i++) {
                        JSONObject c = campaigns.getJSONObject(i);
                        if (!c.getBoolean("ShowOnFirstScreen") || !c.getBoolean("active")) {
                            continue;
                        }
                        // As in CampaignsListDialogFragment: the loc* values replace the plain ones
                        // and a missing target is -1 (-999 for the group).
                        campaigns_list.add(new Campaign(c.getInt("id"), true,
                                c.isNull("locName") ? c.getString("CampaignName") : c.getString("locName"),
                                c.getString("date_start"), c.getString("date_end"), true,
                                c.isNull("locURL") ? c.getString("CampaignURL") : c.getString("locURL"),
                                c.isNull("locImg") ? c.getString("CampaignImg") : c.getString("locImg"),
                                c.isNull("locTerms") ? c.getString("CampaignTerms") : c.getString("locTerms"),
                                c.getInt("CampaignType"), c.optInt("TargetGroupID", -999), c.optInt("TargetSex", -1), c.optInt("TargetAgeGroup", -1),
                                c.optDouble("TargetLocationLng", -1), c.optDouble("TargetLocationLat", -1), c.optInt("TargetLocationDistMeters", -1),
                                c.optInt("TargetUsserGroup", -1), c.optInt("TargetUserRank", -1), c.optInt("pointsToActivate", -1),
                                c.optInt("pointsCost", -1), c.optInt("MultiClaimMaxCount", -1), c.getJSONArray("claims"),
                                c.getBoolean("ParticipateEnabled"), c.getBoolean("InfoEnabled"), c.getBoolean("TermsEnabled"),
                                c.getBoolean("ShareEnabled"), c.getBoolean("InviteEnabled"),
                                !c.isNull("locShareText") ? c.getString("locShareText") : c.isNull("ShareText") ? "" : c.getString("ShareText"),
                                !c.isNull("locShareLink") ? c.getString("locShareLink") : c.isNull("ShareLink") ? "" : c.getString("ShareLink")));
                    }
                    if (campaigns_list.size() > 0) {
                        CampaignDialogFragment newFragment = CampaignDialogFragment.newInstance(campaigns_list.get(0), user_rank, 1);
                        newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                        newFragment.show(getFragmentManager(), "campaign_dialog_fragment");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null));
    }

    /**
     * Loads the centers list, as the cities menu does, and stores it in the form
     * CitiesListDialogFragment.stored_cities reads for the SMS call's area picker.
     */
    private void get_cities_json() {
        if (Service.isNewAPIAvailable(getActivity())) {
            ServerHandler.sharedInstance(getActivity()).centers18300(new BaseServiceHandler.OnResultReadyListener<CentersJsonResult.CentersJson_Response>() {
                @Override
                public void onResultReady(CentersJsonResult.CentersJson_Response result, int statusCode, int pages) {
                    for (Areas18300 center : result.getCenters18300()) {
                        int support_contact = 0;
                        try {
                            support_contact = Integer.parseInt(center.getSupport_contact_driver());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        cities_list.add(new City(String.valueOf(center.getId()), center.getCity(), center.getPhoneno(), center.getEmail(),
                                center.isSupport_sms(), center.isSupport_internet(), center.getContact_us_url(), support_contact));
                    }
                    save_cities();
                }
            });
        } else {
            String url = String.format(Locale.US, "%s%s?calltype=centers_json&tp=acct&token=%s", ServerSettingHandler.web_server_url(getActivity()),
                    ServerSettingHandler.postfix_url(getActivity()), Uri.encode(UserProfileHandler.token(getActivity())));
            queue_request.add(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray centers = response.getInt("resultCode") == 0 ? response.getJSONArray("Centers") : new JSONArray();
                        for (int i = 0; i < centers.length(); i++) {
                            JSONObject center = centers.getJSONObject(i);
                            cities_list.add(new City(center.getString("id"), center.getString("city"), center.getString("phoneno"), center.getString("email"),
                                    center.getBoolean("support_sms"), center.getBoolean("support_internet"), center.getString("contact_us_url"), center.getInt("support_contact_driver")));
                        }
                        save_cities();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, null));
        }
    }

    private void save_cities() {
        JSONArray cities = new JSONArray();
        try {
            for (City city : cities_list) {
                cities.put(new JSONObject().put("name", city.getName()).put("support_sms", city.getSupport_sms())
                        .put("support_internet", city.getSupport_internet()).put("contact_us_url", city.getContact_url())
                        .put("support_contact", city.getSupport_contact()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CitiesHandler.save_cities(getActivity(), cities);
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
        time_to_nearest_taxi();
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
                if (result.isReservation()) {
                    appointment_booked(result.getId());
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
                        restore_to_default_mode();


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

    /**
     * Legacy twin of StoreCallNewApi: posts the stored call (tp "sc") and, on error_code 0, waits
     * for the results of the returned callid the same way.
     */
    class StoreCall extends AsyncTask<Integer, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Integer... paytype) {
            // No paytype is sent as 0; a null or empty estimate is sent as "".
            return post_call_v2(store_call(paytype.length > 0 ? paytype[0] : 0, estimated_cost != null ? estimated_cost : ""));
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            JSONObject stored = result != null && result.optInt("error_code", -1) == 0 ? result.optJSONObject("result") : null;
            if (stored == null || !stored.has("callid")) {
                loader.dismiss();
                save_empty_killed_call();
                restore_to_default_mode();
                return;
            }
            // The legacy reply does not say; a call sent with a booking time (ir) is a booking.
            if (CallTaxiDialogFragment.call_taxi_date_variable != null) {
                appointment_booked(stored.optInt("callid"));
                return;
            }
            loader.setTitle(getResources().getString(R.string.sending_request));
            loader.setMessage(getResources().getString(R.string.wait_while_loading));
            loader.setButton(DialogInterface.BUTTON_NEUTRAL, Html.fromHtml(String.format("<b>%s</b>",
                    getString(R.string.Cancel))), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancel_taxi(getActivity(), String.format("%s", store_call_id), null, null, null);
                    distanceFlag = false;
                    CallDataHandler.saveShowCallDialog(getActivity(), distanceFlag);
                    restore_to_default_mode();
                }
            });
            loader.show();

            store_call_id = stored.optInt("callid");
            call_result_millisecs = System.currentTimeMillis();
            CallUnexpectedKilled.save_killed_call_id(getActivity(), String.valueOf(store_call_id));
            CallUnexpectedKilled.save_killed_time(getActivity(), call_result_millisecs);
            distanceFlag = true;
            CallDataHandler.saveShowCallDialog(getActivity(), distanceFlag);
            get_call_results(store_taxi_num);
        }
    }

    /**
     * A booking waits on the server for its time: it goes into the calendar (under the id that
     * AppointmentsFragment lists, at the picked time) and the map is free for the next call.
     */
    private void appointment_booked(int appointment_id) {
        CalendarHandler.save_event(getActivity(), shared_preferences.getLong("appointment_epoch", 0), getString(R.string.app_name),
                CallDataHandler.pick_up_address(getActivity()), CallTaxiDialogFragment.call_taxi_date_variable, String.valueOf(appointment_id));
        CallTaxiDialogFragment.call_taxi_date_variable = null;
        loader.dismiss();
        restore_to_default_mode();
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.appointment_booked))
                .setMessage(getString(R.string.thank_you))
                .setNegativeButton(getString(R.string.ok), null)
                .create().show();
    }

    /**
     * Blocking POST of JSON to the legacy call_v2 page; any failure gives null.
     */
    private JSONObject post_call_v2(JSONObject json_obj) {
        try {
            HttpPost httpPost = new HttpPost(String.format(Locale.US, "%s%s?calltype=call_v2",
                    ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity())));
            StringEntity se = new StringEntity(json_obj.toString(), "UTF-8");
            se.setContentType("application/json");
            httpPost.setEntity(se);
            return new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(httpPost).getEntity()));
        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            return null;
        }
    }

    /**
     * Body of the legacy store call, in DriverChooseFragment.buildJson's shape, from the call data
     * CallTaxiDialogFragment saved. paytype is 1 for the driver-selection call, 2 for a call to
     * favourite drivers and 0 otherwise; it goes out as "status", the key buildJson sets to 1. A new
     * clientcallid is kept for the later legacy requests of this call.
     */
    public static JSONObject store_call(int paytype, String cost) {
        Context context = getInstance().getActivity();
        String md5 = ConvertToMd5.md5(String.valueOf(System.currentTimeMillis()));
        shared_preferences.edit().putString("clientcallid", md5).apply();
        JSONObject jo = new JSONObject();
        try {
            jo.put("dev", "Android");
            jo.put("tp", "sc");
            jo.put("cp", UserProfileHandler.mobile(context));
            jo.put("rnm", CallDataHandler.pick_up_address(context));
            jo.put("mn", CallDataHandler.pick_up_city(context));
            jo.put("rn", addValueFromSavedObject("adjusted_address_num", "0"));
            jo.put("cm", addValueFromSavedObject("note"));
            jo.put("status", paytype);
            jo.put("gx", CallDataHandler.pick_up_long_int(context));
            jo.put("gy", CallDataHandler.pick_up_lat_int(context));
            jo.put("ir", CallTaxiDialogFragment.call_taxi_date_variable != null);
            jo.put("date", CallTaxiDialogFragment.call_taxi_date_variable);
            jo.put("tn", Integer.parseInt(addValueFromSavedObject("taxis_num", "1")));
            jo.put("calltype", "call_v2");
            jo.put("token", UserProfileHandler.token(context));
            jo.put("dn", addValueFromSavedObject("destination"));
            jo.put("pn", UserProfileHandler.fname(context) + " " + UserProfileHandler.sname(context));
            jo.put("vt", selected_car_type.equals("") ? "-1" : selected_car_type);
            jo.put("pi", "-1");
            jo.put("gcm", UserProfileHandler.gcm_id(context));
            jo.put("pass_no", Integer.parseInt(addValueFromSavedObject("pass_num", "1")));
            jo.put("bp", false);
            jo.put("clientcallid", md5);
            jo.put("cost", cost);
            jo.put("payment_method", addValueFromSavedObject("payment_method"));
            jo.put("drvType", addValueFromSavedObject("drvType"));
            if (addValueFromSavedObject("dest_lat").length() > 0) {
                jo.put("dest_lat", Double.parseDouble(addValueFromSavedObject("dest_lat")));
                jo.put("dest_lng", Double.parseDouble(addValueFromSavedObject("dest_lng")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * The same call for api/Calls/Register. paytype (as in store_call; null leaves it out) is the
     * call type; coordinates go in degrees and an empty cost leaves CostEstimated at 0.
     */
    public static RegisterCallInfo getParamsForCall(Integer paytype, String cost) {
        Context context = getInstance().getActivity();
        RegisterCallInfo info = new RegisterCallInfo();
        // The time picked with "Book for later" (DateTimePicker who_called 1) makes the call a booking.
        info.setCallDate(CallTaxiDialogFragment.call_taxi_date_variable);
        info.setCallerPhone(UserProfileHandler.mobile(context));
        info.setRoadName(CallDataHandler.pick_up_address(context));
        info.setMunicipality(CallDataHandler.pick_up_city(context));
        info.setRoadNo(Integer.parseInt(addValueFromSavedObject("adjusted_address_num", "0")));
        info.setComments(addValueFromSavedObject("note"));
        info.setLongitude(CallDataHandler.pick_up_long_int(context) / 1E6);
        info.setLatitude(CallDataHandler.pick_up_lat_int(context) / 1E6);
        info.setLang(LangTools.getLangToSend(context));
        info.setVehType(selected_car_type.equals("") ? -1 : Integer.parseInt(selected_car_type));
        info.setTaxisNo(Integer.parseInt(addValueFromSavedObject("taxis_num", "1")));
        info.setPassengersNo(Integer.parseInt(addValueFromSavedObject("pass_num", "1")));
        info.setDestination(addValueFromSavedObject("destination"));
        if (addValueFromSavedObject("dest_lat").length() > 0) {
            info.setDestLatitude(Double.parseDouble(addValueFromSavedObject("dest_lat")));
            info.setDestLongitude(Double.parseDouble(addValueFromSavedObject("dest_lng")));
        }
        info.setCustomerName(UserProfileHandler.fname(context) + " " + UserProfileHandler.sname(context));
        info.setDev("Android");
        if (paytype != null) info.setCallType(paytype);
        if (cost != null && cost.length() != 0) info.setCostEstimated(Double.parseDouble(cost));
        // The payment type chosen in the call dialog; an id outside PaymentMethod keeps Cash.
        String payment_method = addValueFromSavedObject("payment_method");
        for (PaymentMethod method : PaymentMethod.values()) {
            if (String.valueOf(method.getId()).equals(payment_method)) {
                info.setPaymentMethod(method);
            }
        }
        return info;
    }

    /**
     * Polls the status of the current call once. Some outcomes schedule another poll. Each new
     * poll starts from a network callback, not directly from the caller, so the call stack does
     * not grow. finished_get_call_results is false while a request is in flight and is set true
     * once a poll settles without a further automatic request.
     */
    public void get_call_results(final String taxi_num_temp) {
        finished_get_call_results = false;
        JsonObjectRequest obj_request;
        String dest = "";
        try {
            final JSONObject call_data = CallDataHandler.call_taxi_data(getActivity());
            // The destination is optional for the poll. If the call data cannot be read, dest
            // stays empty and is still sent, encoded, in the legacy request.
            if (call_data.getString("destination") != null) {
                dest = call_data.getString("destination");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String clientcallid = shared_preferences.getString("clientcallid", "");
        // Two transports exist. The typed API takes a numeric call id; the legacy branch builds a
        // GET query by hand. Both branches must reach the same end states: change_to_taxis_coming,
        // did_not_find_car or did_not_find_car2.
        if (Service.isNewAPIAvailable(getActivity())) {
            CallStatusInfoRequest req = new CallStatusInfoRequest();
            int[] callIds = new int[1];
            // A nonzero store_call_id takes precedence over call_id. call_id must parse as an int
            // here, or parseInt throws before any request is sent.
            if (store_call_id != 0) {
                callIds[0] = store_call_id;
            } else {
                callIds[0] = Integer.parseInt(call_id);
            }
            req.callIds = callIds;
            CallsHandler.sharedInstance(getActivity()).getInfo(req, new BaseServiceHandler.OnResultReadyListener<CallStatusInfoResult.CallStatusInfo_Response>() {
                @Override
                public void onResultReady(CallStatusInfoResult.CallStatusInfo_Response result, int statusCode, int error) {
                    hide_problem_connection();
                    // Only one call id is requested, so only the first status entry is read.
                    CallStatusInfo[] responses = result.getCallsInfo();
                    CallStatusInfo response = responses[0];
                    int statusId = response.getCallStatus().getId();
                    switch (statusId) {
                        // Statuses 0 and 1 mean the call is still pending. The method polls again
                        // at once, with no delay between requests.
                        case 0:
                            get_call_results(taxi_num_temp);
                            break;
                        case 1:
                            get_call_results(taxi_num_temp);
                            break;
                        // Status 10 means a driver has been assigned.
                        case 10:
                            call_results_array.clear();
                            CallStatusInfo[] RESULTS_ARRAY = responses;
                            System.out.println("RESULTS ARRAY" + responses);
                            if (RESULTS_ARRAY.length == 1) {
                                // Runs exactly once, for the single entry.
                                for (int i = 0; i < 1; i++) {
                                    taxiNo = responses[i].getTaxiNo();
                                    call_ID = responses[i].getCallID();
                                    driverID = responses[i].getDriverId();

                                    // The driver details and the driver's phone arrive through two
                                    // independent callbacks, in no fixed order. Each callback
                                    // clears the list and adds one fresh entry. The list therefore
                                    // ends up holding a single entry built from whatever fields
                                    // have arrived so far, and it is complete only after both
                                    // callbacks have run.
                                    DriversHandler.sharedInstance(getActivity()).info(driverID, new BaseServiceHandler.OnResultReadyListener<DriverInfoResult.DriverInfo_Response>() {
                                        @Override
                                        public void onResultReady(DriverInfoResult.DriverInfo_Response result, int statusCode, int flags) {
                                            Log.d("MapContainerFragment", "asd");
                                            lic_no = result.getLicNo();
                                            model = result.getDriver().getTaxiModel();
                                            driver_fname = result.getDriver().getFirstname();
                                            driver_lname = result.getDriver().getLastname();
                                            driver_image_url = result.getDriver().getDriverImageUrl();
                                            car_image_url = result.getDriver().getTaxiImageUrl();

                                            call_results_array.clear();

                                            // Status 10 is stored in the entry, where the legacy
                                            // path stores 1. The status passed here is what tells
                                            // the two paths' results apart.
                                            CallResult taxi_object3 = new CallResult(taxiNo, lic_no, model, "", 10, String.valueOf(call_ID), driver_image_url, car_image_url, driver_fname, driver_lname, driver_phone, String.valueOf(driverID));
                                            call_results_array.add(taxi_object3);
                                        }
                                    });
                                    int[] driverIDs = new int[]{driverID};
                                    int[] callIDs = new int[]{call_ID};
                                    DriverInCallRequest driverInCallRequest = new DriverInCallRequest();
                                    driverInCallRequest.setDriverIds(driverIDs);
                                    driverInCallRequest.setCallIds(callIDs);

                                    DriversHandler.sharedInstance(getActivity()).getDriverInCallInfo(driverInCallRequest, new BaseServiceHandler.OnResultReadyListener<DriverInCallResult.DriverInCall_Response>() {
                                        @Override
                                        public void onResultReady(DriverInCallResult.DriverInCall_Response result, int statusCode, int flags) {
                                            // Only the first location is read, matching the single
                                            // driver and call id sent in the request.
                                            driver_phone = result.getLocations()[0].getPhoneNumber();
                                            call_results_array.clear();
                                            CallResult taxi_object3 = new CallResult(taxiNo, lic_no, model, "", 10, String.valueOf(call_ID), driver_image_url, car_image_url, driver_fname, driver_lname, driver_phone, String.valueOf(driverID));
                                            call_results_array.add(taxi_object3);
                                        }
                                    });
                                    cancel_driver_id = String.valueOf(driverID);

                                    // Added straight away, so the size check below sees one entry
                                    // even before either callback returns. Until then, the driver
                                    // fields keep the values left by earlier polls, or null.
                                    CallResult taxi_object2 = new CallResult(taxiNo, lic_no, model, "", 10, String.valueOf(call_ID), driver_image_url, car_image_url, driver_fname, driver_lname, driver_phone, String.valueOf(driverID));
                                    call_results_array.add(taxi_object2);
                                }
                            }
                            // Stops the other background loaders and the scheduled runnable before
                            // switching state, so none of them keeps acting on this call
                            // afterwards.
                            if (load_async != null) {
                                load_async.cancel(true);
                            }
                            if (results_async != null) {
                                results_async.cancel(true);
                            }
                            if (handlerStop != null) {
                                handlerStop.removeCallbacks(runnableCode);
                            }
                            // A non-empty generic list replaces the results entirely. From this
                            // point the field refers to that same list object; it is not a copy.
                            if (generic != null && generic.size() != 0) {
                                call_results_array = generic;

                            }
                            if (call_results_array.size() > 0) {
                                debug("Procceed to the nex step, called from call_res_valid==valid and taxis > 0");
                                change_to_taxis_coming(d_url, c_url);
                            } else {
                                debug("Make the same call again, called from call_res_valid==valid and zero taxis");
                                finished_get_call_results = true;
                            }
                            break;
                        case 40:
                            debug("No taxis in array,get_call_results Again");
                            get_call_results(taxi_num_temp);
                            break;

                        default:
                            debug("Null results array");
                            did_not_find_car(true);
                            break;
                    }
                }

                // A transport failure stops polling. finished_get_call_results is set true first,
                // so the error dialog is always shown.
                @Override
                public boolean onFailure(String errorCode, String description, int statusCode) {
                    System.out.println("GET RES ERROR " + description);
                    show_problem_connection();
                    finished_get_call_results = true;
                    did_not_find_car2(finished_get_call_results);
                    return super.onFailure(errorCode, description, statusCode);
                }
            });
        } else {


            // Legacy query: the keys and their values are sent as they are. The token, destination
            // and client call id are URI-encoded before being added.
            JSONObject json_object = new JSONObject();
            try {
                json_object.put("tp", "cr_json");
                if (store_call_id != 0) {
                    json_object.put("cids", store_call_id);
                } else {
                    json_object.put("cids", call_id);
                }
                json_object.put("calltype", "call");
                json_object.put("token", Uri.encode(UserProfileHandler.token(getActivity())));
                json_object.put("dn", Uri.encode(dest));
                json_object.put("txN", taxi_num_temp);
                json_object.put("clientcallid", Uri.encode(clientcallid));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (json_object.toString() != null) {
                // The converter joins pairs with '&'. Replacing the first '&' with '?' starts the
                // query string, for example "&tp=cr_json&cids=7" becomes "?tp=cr_json&cids=7".
                String param = JsonParamsToString.convertToString(json_object).replaceFirst("&", "?");
                String fullurl = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity()));
                final String URL1 = fullurl + param;
                // Spaces left unencoded, for instance in taxi_num_temp, are escaped before the
                // request is queued.
                fullurl = URL1.replace(" ", "%20");
                obj_request = new JsonObjectRequest(Request.Method.GET, fullurl, null, new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        // If "response" is missing or not an int, res stays -1 and falls through
                        // to the default branch. That branch then tries to parse "Results".
                        Integer res = -1;
                        System.out.println("Response of Call_Results2:");
                        System.out.println(response);
                        hide_problem_connection();

                        if (response != null) {

                            if (response.has("response")) {
                                try {
                                    res = response.getInt("response");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                switch (res) {
                                    // 0 ends polling with no dialog.
                                    case 0:
                                        debug("Stop");
                                        finished_get_call_results = true;
                                        break;
                                    // 2 asks for another poll. It goes through
                                    // get_call_results_again, which checks the completed flag
                                    // first.
                                    case 2:
                                        debug("get_call_results Again");
                                        finished_get_call_results = true;
                                        get_call_results_again(taxi_num_temp);
                                        break;

                                    default:
                                        // proceed with data
                                        debug("Get Taxi Array");
                                        JSONArray RESULTS_ARRAY = null;
                                        try {
                                            RESULTS_ARRAY = response.getJSONArray("Results");
                                            if (RESULTS_ARRAY != null) {
                                                if (RESULTS_ARRAY.length() != 0) {
                                                    debug("Find Taxis,so procceed with data (ShowConfirmation) ");
                                                    call_results_array.clear();
                                                    Boolean call_res_valid = true;
                                                    System.out.println("RESULTS ARRAY" + RESULTS_ARRAY);
                                                    // One bad entry invalidates the whole batch. A
                                                    // call_res of 30 or 40, or an empty taxi number,
                                                    // clears the list and stops the loop, so partial
                                                    // results are never kept.
                                                    for (int i = 0; i < RESULTS_ARRAY.length(); i++) {
                                                        RESULTS_ARRAY.getJSONObject(i).getInt("call_res");
                                                        if ((RESULTS_ARRAY.getJSONObject(i).getInt("call_res") == 30) || (RESULTS_ARRAY.getJSONObject(i).getInt("call_res") == 40)) {
                                                            call_res_valid = false;
                                                            debug("call_res (call_res) not valid");
                                                            call_results_array.clear();
                                                            break;
                                                        }
                                                        if (RESULTS_ARRAY.getJSONObject(i).getString("taxi").isEmpty()) {
                                                            debug("cr_json empty taxi");
                                                            call_res_valid = false;
                                                            debug("call_res (taxi) not valid");
                                                            call_results_array.clear();
                                                            break;

                                                        } else {
                                                            debug("cr_json not empty taxi");

                                                            String taxino = RESULTS_ARRAY.getJSONObject(i).getString("taxi");
                                                            String lic_no = RESULTS_ARRAY.getJSONObject(i).getString("lic_no");
                                                            String model = RESULTS_ARRAY.getJSONObject(i).getString("model");
                                                            String callid = RESULTS_ARRAY.getJSONObject(i).getString("call_ID");
                                                            String driver_id = RESULTS_ARRAY.getJSONObject(i).getString("driverid");
                                                            String driver_phone = "";
                                                            String driver_image_url = "";
                                                            String driver_fname = "";
                                                            String driver_lname = "";
                                                            // When both keys are present, DriverImage overrides
                                                            // ImageURL.
                                                            if (RESULTS_ARRAY.getJSONObject(i).has("ImageURL")) {
                                                                driver_image_url = RESULTS_ARRAY.getJSONObject(i).getString("ImageURL");
                                                            }
                                                            if (RESULTS_ARRAY.getJSONObject(i).has("DriverImage")) {
                                                                driver_image_url = RESULTS_ARRAY.getJSONObject(i).getString("DriverImage");
                                                            }

                                                            // Driver image paths are relative to the web server.
                                                            // They are prefixed only when non-empty, so a
                                                            // missing image stays "".
                                                            if (driver_image_url.length() > 0) {
                                                                driver_image_url = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), driver_image_url);
                                                            }
                                                            // The car image path is derived from the taxi
                                                            // number. For example, taxi "123" gives
                                                            // "<server>Images/Taxi_123.jpg".
                                                            String car_image_url = String.format(Locale.US, "%sImages/Taxi_%s.jpg", ServerSettingHandler.web_server_url(getActivity()), taxino);
                                                            // With several entries, the last driver processed
                                                            // becomes the one used for cancellation.
                                                            cancel_driver_id = driver_id;

                                                            System.out.println("DR_URL IS " + driver_image_url);
                                                            System.out.println("car_image_url " + car_image_url);
                                                            driver_fname = RESULTS_ARRAY.getJSONObject(i).getString("FName");
                                                            driver_lname = RESULTS_ARRAY.getJSONObject(i).getString("LName");
                                                            driver_phone = RESULTS_ARRAY.getJSONObject(i).getString("phone");

                                                            CallResult taxi_object = new CallResult(taxino, lic_no, model, "", 1, callid, driver_image_url, car_image_url, driver_fname, driver_lname, driver_phone, driver_id);

                                                            call_results_array.add(taxi_object);

                                                        }
                                                    }


                                                    if (load_async != null) {
                                                        load_async.cancel(true);
                                                    }
                                                    if (results_async != null) {
                                                        results_async.cancel(true);
                                                    }
                                                    if (handlerStop != null) {
                                                        handlerStop.removeCallbacks(runnableCode);
                                                    }
                                                    // A non-empty generic list overrides both the parsed
                                                    // results and an invalid batch.
                                                    if (generic != null && generic.size() != 0) {
                                                        call_results_array = generic;

                                                        call_res_valid = true;
                                                    }
                                                    System.out.println("CALL RES VALID IS" + call_res_valid);
                                                    System.out.println("call_results_array" + call_results_array);
                                                    // An invalid batch ends polling and shows "no cars
                                                    // found". did_not_find_car does this only while the
                                                    // list is empty, which holds here because the list
                                                    // was cleared.
                                                    if (!call_res_valid) {
                                                        debug("Stop Everything, called from call_res_valid!=valid");
                                                        finished_get_call_results = true;
                                                        hide_problem_connection();
                                                        System.out.println("COMPLETED VALUE IS");
                                                        System.out.println(completed);
                                                        did_not_find_car(true);
                                                        return;
                                                    }
                                                    if (call_results_array.size() > 0) {
                                                        debug("Procceed to the nex step, called from call_res_valid==valid and taxis > 0");

                                                        change_to_taxis_coming(d_url, c_url);
                                                    } else {
                                                        debug("Make the same call again, called from call_res_valid==valid and zero taxis");
                                                        // The batch was valid but produced no entries, so
                                                        // polling continues through get_call_results_again.
                                                        finished_get_call_results = true;
                                                        get_call_results_again(taxi_num_temp);
                                                    }

                                                } else {
                                                    debug("No taxis in array,get_call_results Again");
                                                    // An empty Results array polls again directly,
                                                    // skipping the completed check.
                                                    get_call_results(taxi_num_temp);
                                                }
                                            } else {
                                                debug("Null results array");
                                                // Unlike the other branches, this passes the current
                                                // completed flag. A dialog appears only when that
                                                // flag is true.
                                                did_not_find_car(completed);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A malformed entry discards all results and shows a
                                            // toast. No new poll is scheduled here.
                                            call_results_array.clear();
                                            Toast.makeText(getActivity(), getResources().getText(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                        }

                                        break;
                                }
                            }

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("GET RES ERROR " + error);
                        show_problem_connection();
                        finished_get_call_results = true;
                        did_not_find_car2(finished_get_call_results);
                    }
                });
                queue_request.add(obj_request);
            }

        }
    }

    /**
     * Shows the blocking "no cars found" dialog. This happens only when completed is true, no
     * results are held and the call was not cancelled (which restores the normal mode); otherwise
     * nothing happens. It resets this.completed and distanceFlag to false and dismisses the shared
     * loader.
     */
    public void did_not_find_car(final Boolean completed) {
        System.out.println("DID NOT FIND 2");

        if (completed && mode != Mode.NORMAL) {
            if (call_results_array.size() == 0) {
                this.completed = false;
                loader.dismiss();
                AlertDialog.Builder builder;
                AlertDialog alertDialog;
                builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialoglayout = inflater.inflate(R.layout.custom_alert_standard, null);
                builder.setView(dialoglayout);
                TextView title = (TextView) dialoglayout.findViewById(R.id.title);
                title.setText(getResources().getString(R.string.no_cars_found));
                TextView msg = (TextView) dialoglayout.findViewById(R.id.msg);
                msg.setText(getActivity().getString(R.string.no_cars_found_msg));
                Button cancelTaxiPositiveButton = (Button) dialoglayout.findViewById(R.id.cancelTaxiPositiveButton);
                Button cancelTaxiNegativeButton = (Button) dialoglayout.findViewById(R.id.cancelTaxiNegativeButton);
                cancelTaxiPositiveButton.setText(getActivity().getString(R.string.ok));
                distanceFlag = false;
                // Persists the flag so the call dialog is not shown again after the fragment is
                // recreated.
                CallDataHandler.saveShowCallDialog(getActivity(), distanceFlag);

                alertDialog = builder.create();
                cancelTaxiNegativeButton.setVisibility(View.GONE);
                cancelTaxiPositiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the call as ended with no driver, then returns the screen to its
                        // idle mode.
                        alertDialog.dismiss();
                        save_empty_killed_call();
                        restore_to_default_mode();


                    }
                });

                // Not cancelable, so OK is the only way out and the clean-up above always runs.
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        }

    }

    /**
     * Shows a server or connection error and closes the activity when the user confirms. It posts
     * to the UI thread because it is reached from network callbacks.
     */
    public void did_not_find_car2(final Boolean completed) {
        System.out.println("DID NOT FIND 3");
        if (completed) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.alert))
                            .setMessage(getString(R.string.server_or_connection_error))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            }).setCancelable(false).create().show();
                }
            });
        }
    }




    /**
     * Re-polls while completed is false. Once completed is true, polling stops and the "no cars
     * found" path runs instead. completed is unboxed here, so it must be set before this is
     * reached.
     */
    public void get_call_results_again(String taxi_num_temp) {
        long currentTimeMillis = System.currentTimeMillis();
        System.out.println("Diff1: " + currentTimeMillis);
        System.out.println("Diff2: " + call_result_millisecs);

        if (!completed) {
            // The elapsed seconds since call_result_millisecs are only logged. For example, 95000
            // ms later gives 95. The value does not affect whether polling continues.
            long difference = (currentTimeMillis - call_result_millisecs) / 1000;
            System.out.println("Difference: " + difference);
            get_call_results(taxi_num_temp);
        } else if (completed) {
            hide_problem_connection();
            completed = true;
            did_not_find_car(completed);
        }
    }

    /**
     * Starts two repeating loops on the fragment's handlers. Each call to this method posts
     * another pair of loops, so calling it twice doubles the polling and the animation rate.
     */
    public void get_near_by_interval() {
        debug("entered1");
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        notify_checked = shared_preferences.getBoolean("notify_check", true);
        changed = shared_preferences.getBoolean("notify_change", true);
        first_notify = shared_preferences.getBoolean("first_notify", true);

        time_to_delay_get_taxis = getResources().getInteger(R.integer.refresh_nearby_taxis);
        // This overrides the resource value, so the first nearby poll always runs after 1000 ms.
        // Later polls use the resource interval.
        time_to_delay_get_taxis = 1000;
        if (active_taxi_handler) {
            debug("entered2");
            get_near_by_handler.postDelayed(new Runnable() {
                long time = 0;

                @Override
                public void run() {
                    // Re-reads the flag on every tick. Setting "get_taxis_flag" to false stops the
                    // loop, because the runnable is then not posted again. Nothing here restarts
                    // it.
                    active_taxi_handler = shared_preferences.getBoolean("get_taxis_flag", true);
                    debug("entered3");
                    if (active_taxi_handler) {
                        Log.i("entered4", "ok");
                        // The counter adds 5000 per tick regardless of the real interval, so it is
                        // only a rough log figure.
                        Log.i("Gettingneary ", String.valueOf(time += 5000));
                        if (finished_showing_taxis) {
                            debug("entered5");
                            finished_showing_taxis = false;
                        }

                        get_nearby_taxis();

                        get_near_by_handler.postDelayed(this, getResources().getInteger(R.integer.refresh_nearby_taxis));
                    }
                }
            }, time_to_delay_get_taxis);
        }
        // The animation loop has no stop condition and reposts itself every 1000 ms for as long as
        // the handler runs.
        handler_taxis_animator.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Locks taxi_array_list so markers can be advanced while other code replaces or
                // edits the list under the same lock.
                synchronized (taxi_array_list) {
                    for (Taxi taxi : taxi_array_list) {
                        taxi.moveToNextPoint();
                    }
                }
                handler_taxis_animator.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * Requests the live positions of the taxis assigned to this call and redraws them. With the
     * new API it uses DriversHandler, otherwise it sends a "gp_json" GET through Volley.
     * finished_get_taxi_positions is cleared here and set to true only on the failure and
     * empty-result paths.
     */
    public void get_coming_taxis() {

        finished_get_taxi_positions = false;
        int array_size = 0;
        if (generic != null)
            array_size = generic.size();
        String taxi_no = "", taxi_call_id = "", drv_id = "";

        // Builds comma-separated lists with no trailing comma. For two results with taxi numbers
        // 12 and 34 this gives "12,34". An empty call_results_array leaves all three strings
        // empty.
        for (int i = 0; i < call_results_array.size(); i++) {
            taxi_no = taxi_no + call_results_array.get(i).getTaxi_no();
            if (i < call_results_array.size() - 1) {
                taxi_no = taxi_no + ",";
            }
            taxi_call_id = taxi_call_id + call_results_array.get(i).getTaxi_call_id();
            if (i < call_results_array.size() - 1) {
                taxi_call_id = taxi_call_id + ",";
            }
            drv_id = drv_id + call_results_array.get(i).getDriver_id();
            if (i < call_results_array.size() - 1) {
                drv_id = drv_id + ",";
            }
        }

        // Sent as "dcc" on the legacy path, so the server sees a growing request count. This
        // throws if the counter was never initialised.
        getting_taxi_positions_counter++;


        String pick_up_long = "";
        try {
            // getString throws JSONException when the key is missing rather than returning null.
            // The catch then leaves the coordinate as an empty string.
            if (CallDataHandler.call_taxi_data(getActivity()).getString("pick_up_long") != null) {
                pick_up_long = CallDataHandler.call_taxi_data(getActivity()).getString("pick_up_long");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String pick_up_lat = "";
        try {
            if (CallDataHandler.call_taxi_data(getActivity()).getString("pick_up_lat") != null) {
                pick_up_lat = CallDataHandler.call_taxi_data(getActivity()).getString("pick_up_lat");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        final String client_callid = shared_preferences.getString("clientcallid", "");

        if (Service.isNewAPIAvailable(getActivity())) {

            int[] drvIds = new int[1];
            int[] callIds = new int[1];

            // parseInt accepts only a single number. With more than one call result the joined
            // "12,34" throws NumberFormatException, and an empty list throws as well. This path
            // therefore assumes exactly one result.
            drvIds[0] = Integer.parseInt(drv_id);
            callIds[0] = Integer.parseInt(taxi_call_id);

            DriverInCallRequest driverInCallRequest = new DriverInCallRequest();
            driverInCallRequest.setDriverIds(drvIds);
            driverInCallRequest.setCallIds(callIds);

            DriversHandler.sharedInstance(getActivity()).getDriverInCallInfo(driverInCallRequest, new BaseServiceHandler.OnResultReadyListener<DriverInCallResult.DriverInCall_Response>() {
                @Override
                public void onResultReady(DriverInCallResult.DriverInCall_Response result, int asyncTaskId, int successIndication) {

                    hide_problem_connection();

                    DriverLocationInfo[] locationInfoArray = result.getLocations();
                    coming_taxi_array_list_new.clear();
                    // The same index i is used to read result.getCalls(), so the calls array must
                    // be at least as long as the locations array.
                    if (locationInfoArray.length > 0) {

                        for (int i = 0; i < locationInfoArray.length; i++) {
                            DriverLocationInfo driverLocationInfo = locationInfoArray[i];
                            String taxi_no = String.valueOf(driverLocationInfo.getTaxiNo());
                            // Coordinates arrive as degrees times 10^6 and are truncated to int.
                            // They are divided back below, for example 37983810 becomes 37.983810.
                            Integer lat = (int) driverLocationInfo.getLat();
                            Integer lng = (int) driverLocationInfo.getLng();
                            Integer orient = driverLocationInfo.getHeading();
                            String date = driverLocationInfo.getDate();
                            Integer callStatus = result.getCalls()[i].getDriverStatus().getId();
                            Integer driverId = result.getCalls()[i].getDriverId();
                            String phoneNumber = driverLocationInfo.getPhoneNumber();
                            String encoddedPoline = driverLocationInfo.getPolyline();
                            ArrayList<LatLng> polyline = PolylineTools.Decode(encoddedPoline);
                            Long linuxtime = driverLocationInfo.getTimeStamp();
                            LatLng position = null;
                            double lat1_2 = lat;
                            double lng1_2 = lng;
                            lat1_2 = lat1_2 / Math.pow(10, 6);
                            lng1_2 = lng1_2 / Math.pow(10, 6);
                            position = new LatLng(lat1_2, lng1_2);
                            // The call status is passed for both status arguments here, while the
                            // legacy path passes a separate taxiStatus.
                            Taxi taxi = new Taxi(String.valueOf(taxi_no), lat, lng, orient, date, null, null, null, linuxtime,
                                    true, encoddedPoline, polyline, position, null, callStatus, callStatus, phoneNumber);
                            coming_taxi_array_list_new.add(taxi);
                            get_distance(lat1_2, lng1_2, CallDataHandler.pick_up_lat_int(getActivity()) / 1E06,
                                    CallDataHandler.pick_up_long_int(getActivity()) / 1E06);
                        }
                        showComingTaxisOnMap(coming_taxi_array_list_new, true);
                        checkForMessages();
                    } else {
                        finished_get_taxi_positions = true;
                        debug("Can not locate vehycle.");
                        Toast.makeText(getActivity(), getResources().getString(R.string.can_not_locate_vehycle), Toast.LENGTH_SHORT).show();
                    }

                    for (ActiveCallStatus activeCallStatus : result.getCalls()) {
                        // Status ids 30 and 40 end the call on this path. The map is cleared, the
                        // killed-call record is emptied and the default mode is restored for every
                        // matching call.
                        if (activeCallStatus.getCallStatus().getId() == 30 || activeCallStatus.getCallStatus().getId() == 40) {

                            map_2.clear();

                            // The dialog appears only when a killed call id was stored. "Yes" then
                            // switches to waiting-taxi mode.
                            if (!CallUnexpectedKilled.killed_call_id(getActivity()).equals("")) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getResources().getString(R.string.call_canceled))
                                        .setMessage(getResources().getString(R.string.call_canceled_by_driver))
                                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                debug("Clicked NO");
                                            }
                                        }).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        debug("Clicked YES");
                                        change_to_waiting_taxi_mode();
                                    }
                                }).setCancelable(false)
                                        .create().show();
                            }
                            save_empty_killed_call();
                            restore_to_default_mode();
                        }
                    }
                }

                @Override
                public boolean onFailure(String error, String tag, int asyncTaskId) {
                    show_problem_connection();
                    finished_get_taxi_positions = true;
                    // Defers to the base handler for its return value, after marking the fetch as
                    // finished so the caller can try again.
                    return super.onFailure(error, tag, asyncTaskId);
                }
            });
        } else {

            JSONObject json_request = new JSONObject();
            try {
                json_request.put("tp", "gp_json");
                json_request.put("calltype", "call");
                json_request.put("taxi", taxi_no);
                json_request.put("posx", pick_up_long);
                json_request.put("posy", pick_up_lat);
                json_request.put("dcc", String.valueOf(getting_taxi_positions_counter));
                json_request.put("token", Uri.encode(UserProfileHandler.token(getActivity())));
                json_request.put("CallID", taxi_call_id);
                Log.i("CA CA2", taxi_call_id);
                // drvIDs is filled with the call ids, not with drv_id.
                json_request.put("drvIDs", taxi_call_id);
                json_request.put("clientcallid", Uri.encode(client_callid));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            System.out.println("params size " + json_request.length());
            String params_form = "";
            if (json_request.toString() != null) {
                String temp_str = JsonParamsToString.convertToString(json_request);
                // The converter output starts with "&"; the first one becomes "?" so the string
                // can be appended straight to the base URL.
                params_form = temp_str.replaceFirst("&", "?");
            }

            String form_url = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity()));
            form_url = form_url + params_form;

            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, form_url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    hide_problem_connection();
                    Boolean resultOK = false;
                    Boolean callStatusOK = false;

                    try {

                        // A taxi list is read only when both "result" and "callStatus" contain
                        // "OK". If result is OK but callStatus is not, the call is treated as
                        // cancelled.
                        if (response.has("result"))
                            resultOK = response.getString("result").contains("OK");
                        if (resultOK && response.has("callStatus"))
                            callStatusOK = response.getString("callStatus").contains("OK");

                        System.out.println("RESULT BOOL IS" + resultOK);
                        System.out.println("CALL_STATUS_BOOL" + callStatusOK);

                        if (resultOK && callStatusOK) {
                            coming_taxi_array_list_new.clear();
                            JSONArray taxis = response.getJSONArray("taxis");

                            System.out.println("COMING....");
                            System.out.println(taxis);
                            LatLng position = null;

                            if (taxis.length() > 0) {
                                for (int i = 0; i < taxis.length(); i++) {
                                    JSONObject taxi_object = taxis.getJSONObject(i);
                                    String taxi_no = taxi_object.getString("taxino");
                                    Integer lat = taxi_object.getInt("lat");
                                    Integer lng = taxi_object.getInt("lng");
                                    Integer orient = taxi_object.getInt("orient");
                                    String date = taxi_object.getString("date");
                                    Integer call_status = taxi_object.getInt("callStatus");
                                    Integer taxi_status = taxi_object.getInt("taxiStatus");

                                    // the driver's phone number is not always available
                                    String phone_number;
                                    if (taxi_object.has("PhoneNumber")) {
                                        debug("Contains PhoneNumber");
                                        phone_number = taxi_object.getString("PhoneNumber");
                                    } else {
                                        debug("Contains does not contain PhoneNumber");
                                        phone_number = "";
                                    }
                                    String poly = null;
                                    ArrayList<LatLng> polyline = null;
                                    if (taxi_object.has("poly")) {
                                        poly = taxi_object.getString("poly");
                                        polyline = PolylineTools.Decode(poly);
                                        debug("poly: " + poly);
                                    }
                                    Long linux_timeStamp = null;
                                    if (taxi_object.has("linuxTime"))
                                        linux_timeStamp = taxi_object.getLong("linuxTime");
                                    Boolean valid = false;
                                    // Without "valid", or when it is false, the position is left
                                    // null and the taxi carries no LatLng.
                                    if (taxi_object.has("valid"))
                                        valid = taxi_object.getBoolean("valid");
                                    if (valid) {
                                        double lat1 = 0.0, lng1 = 0.0;
                                        lat1 = lat;
                                        lng1 = lng;
                                        lat1 = lat1 / Math.pow(10, 6);
                                        lng1 = lng1 / Math.pow(10, 6);
                                        position = new LatLng(lat1, lng1);
                                    } else {
                                        position = null;
                                    }
                                    Taxi taxi = new Taxi(taxi_no, lat, lng, orient, date, null, null, null, linux_timeStamp,
                                            valid, poly, polyline, position, null, call_status, taxi_status, phone_number);
                                    coming_taxi_array_list_new.add(taxi);
                                    try {
                                        // Runs for every taxi but always compares against the
                                        // first taxi's poly. The distance is recalculated only
                                        // when that polyline changes and distanceFlag is off. A
                                        // null comingTaxiPoly, lastLocation or routeInfo throws
                                        // here, and the catch below then skips the update.
                                        if (!distanceFlag && !comingTaxiPoly.equals(coming_taxi_array_list_new.get(0).getPoly())) {
                                            comingTaxiPoly = coming_taxi_array_list_new.get(0).getPoly();

                                            // length of the new route along its polyline
                                            ArrayList<LatLng> route = coming_taxi_array_list_new.get(0).getPolyline();
                                            int poly_distance = 0;
                                            // Sums the segment lengths in metres. A route with
                                            // fewer than two points gives 0, and a null route
                                            // throws into the catch.
                                            for (int j = 0; j < route.size() - 1; j++) {
                                                Location from = new Location("");
                                                from.setLatitude(route.get(j).latitude);
                                                from.setLongitude(route.get(j).longitude);
                                                Location to = new Location("");
                                                to.setLatitude(route.get(j + 1).latitude);
                                                to.setLongitude(route.get(j + 1).longitude);
                                                poly_distance += from.distanceTo(to);
                                            }

                                            Location taxi_location = new Location("");
                                            taxi_location.setLatitude(taxi.getLat() / 1E06);
                                            taxi_location.setLongitude(taxi.getLng() / 1E06);
                                            int moved = (int) lastLocation.distanceTo(taxi_location);
                                            int remaining;
                                            // Subtracts whichever is larger, the straight-line
                                            // distance from the last recorded position or the
                                            // polyline length, from the stored route distance.
                                            if (moved > poly_distance) {
                                                remaining = routeInfo.getDistance_value() - moved;
                                            } else {
                                                remaining = routeInfo.getDistance_value() - poly_distance;
                                            }

                                            Location pick_up = new Location("");
                                            pick_up.setLatitude(current_address_results.get(0).getLatitude());
                                            pick_up.setLongitude(current_address_results.get(0).getLongitude());
                                            int direct = (int) pick_up.distanceTo(taxi_location);
                                            // Keeps the stored distance at least the straight-line
                                            // distance from the taxi to the pick-up. For example,
                                            // with remaining = 800 and direct = 1200, it stores
                                            // 1200.
                                            if (direct > remaining) {
                                                routeInfo.setDistance_value(direct);
                                            } else {
                                                routeInfo.setDistance_value(remaining);
                                            }

                                            // Moves the reference point to the taxi, so the next
                                            // run measures from here.
                                            lastLocation.setLatitude(taxi.getLat() / 1E06);
                                            lastLocation.setLongitude(taxi.getLng() / 1E06);
                                            routeInfo.setDistance(calcDistance(routeInfo.getDistance_value()));
                                        }
                                    } catch (Exception e1) {
                                        Log.w("IQTAXI", "driverPosInterval error  " + e1.getMessage());
                                    }
                                    // While distanceFlag is set, the distance comes from
                                    // get_distance using the latest taxi instead. comingTaxiFlag
                                    // is raised to mark this.
                                    if (distanceFlag) {
                                        lastLocation.setLatitude(lat / 1E06);
                                        lastLocation.setLongitude(lng / 1E06);
                                        get_distance(lat / 1E06, lng / 1E06,
                                                CallDataHandler.pick_up_lat_int(getActivity()) / 1E06,
                                                CallDataHandler.pick_up_long_int(getActivity()) / 1E06);
                                        comingTaxiFlag = true;
                                    }
                                }

                                showComingTaxisOnMap(coming_taxi_array_list_new, true);

                                checkForMessages();
                            } else {

                                finished_get_taxi_positions = true;
                                debug("Can not locate vehycle.");
                                Toast.makeText(getActivity(), getResources().getString(R.string.can_not_locate_vehycle), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            debug("Either Result or callStatus not OK");
                            // A result that is not OK shows a notice only. In both failure cases
                            // the killed-call record is then emptied and the default mode is
                            // restored.
                            if (!(resultOK)) {
                                map_2.clear();
                                new android.app.AlertDialog.Builder(getActivity())
                                        .setTitle(getResources().getString(R.string.notice))
                                        .setMessage(getResources().getText(R.string.can_not_locate_vehycle))
                                        .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).setCancelable(false)
                                        .create().show();

                            } else {
                                map_2.clear();
                                if (!CallUnexpectedKilled.killed_call_id(getActivity()).equals("")) {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(getResources().getString(R.string.call_canceled))
                                            .setMessage(getResources().getString(R.string.call_canceled_by_driver))
                                            .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    debug("Clicked NO");
                                                }
                                            }).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            debug("Clicked YES");

                                            change_to_waiting_taxi_mode();
                                        }
                                    }).setCancelable(false)
                                            .create().show();
                                }
                            }
                            save_empty_killed_call();
                            restore_to_default_mode();
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        debug("Json parsing error for gp_json");
                        show_problem_connection();
                        finished_get_taxi_positions = true;
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    debug("Error of positions of coming: " + error);
                    show_problem_connection();
                    finished_get_taxi_positions = true;

                }
            });

            queue_request.add(jsonObjRequest);
        }
    }

    /**
     * Road distance and time from the coming taxi to the pickup, from the route service
     * (map_route, as CallTaxiDialogFragment asks it), into routeInfo.
     */
    public void get_distance(double from_lat, double from_lng, double to_lat, double to_lng) {
        String url = getResources().getString(R.string.map_route) + from_lng + "," + from_lat + ";" + to_lng + "," + to_lat
                + ".json?access_token=" + ServerSettingHandler.mapBoxToken(getActivity()) + "&alternatives=false&steps=false";
        queue_request.add(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject route = response.getJSONArray("routes").getJSONObject(0);
                    routeInfo.setDistance_value((int) route.getDouble("distance"));
                    routeInfo.setDuration_value((int) route.getDouble("duration"));
                    routeInfo.setDistance(calcDistance(routeInfo.getDistance_value()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null));
    }

    /**
     * Metres as shown in the coming-taxis list: kilometres for a unit setting with "k", else miles.
     */
    public String calcDistance(int meters) {
        if (UserProfileHandler.user_distance_metric(getActivity()).toLowerCase().contains("k")) {
            return String.format(Locale.US, "%.2f %s", meters / 1000f, getResources().getString(R.string.kilometers));
        }
        return String.format(Locale.US, "%.2f %s", meters / 1000f * 0.621371f, getResources().getString(R.string.miles));
    }

	/**
	 * Polls for driver messages and raises one notification per message id. Ids already notified
	 * are kept in notifiedMessages for the fragment's lifetime, so repeated polls returning the
	 * same messages do not notify twice.
	 */
	private void checkForMessages() {
		if (Service.isNewAPIAvailable(getActivity())) {
			// The newer API returns int ids; they are widened to long below so both branches share
			// the same notifiedMessages set.
			MessagesHandler.sharedInstance(getActivity()).getMsgsList(
					new BaseServiceHandler.OnResultReadyListener<DriverMessagesResult.DriverMessages_Response>() {
						@Override
						public void onResultReady(final DriverMessagesResult.DriverMessages_Response result, int httpCode, int serviceCode) {
							// The result is handled through the view's post() on the UI thread;
							// the set is still locked because both branches and later polls touch
							// it.
							getView().post(new Runnable() {
								@Override
								public void run() {
									synchronized (notifiedMessages) {
										for (DriverMessage msg : result.getMsgs()) {
											if (!notifiedMessages.contains((long) msg.getId())) {
												notifiedMessages.add((long) msg.getId());
												GcmIntentService.sendNotification(getActivity(), msg.toBundle());
											}
										}
									}
								}
							});
						}
					}
			);
		} else {
			messages.MessagesHandler.sharedInstance().getMessages(false, new BaseServiceHandler.OnResultsReadyListener<Message>() {
				@Override
				public void onResultsReady(final Message[] results) {
					// An empty result posts nothing, so no UI work is queued.
					if (results.length > 0) {
						getView().post(new Runnable() {
							@Override
							public void run() {
								synchronized (notifiedMessages) {
									for (Message msg : results) {
										if (!notifiedMessages.contains(msg.getId())) {
											notifiedMessages.add(msg.getId());

											// Any newly seen message in the older path also clears
											// comingTaxiFlag.
											comingTaxiFlag = false;
											GcmIntentService.sendNotification(getActivity(), msg.toBundle());
										}
									}
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Syncs the map with the latest list of taxis coming to the pickup. Taxis missing from
	 * taxi_array_list are removed first, new ones get a marker, and known ones are updated in
	 * place so their existing marker is reused. With run_as_normal false, markers and data are
	 * updated but nothing is moved or animated and the camera stays put. An answer that lands when
	 * no taxis are coming (a poll sent before the call ended, answered after it) is dropped, so an
	 * ended trip can't come back over the map or the next call.
	 */
	public void showComingTaxisOnMap(ArrayList<Taxi> taxi_array_list, boolean run_as_normal) {
		if (mode != Mode.COMING_TAXIS) return;
		callTypes.setVisibility(View.INVISIBLE);
		//Search coming_taxi list, see if taxi is in there. If it is not in there remove it.
		ArrayList<Taxi> to_remove = new ArrayList<>();
		for (Taxi t : coming_taxi_array_list) {
			Taxi matchingTaxi = getTaxiById(t.getTaxino(), taxi_array_list);
			if (matchingTaxi == null) {
				to_remove.add(t);
			}
		}

		// The estimated-time marker is rebuilt on each refresh, so the old one is always dropped
		// here.
		if (marker_for_est_time_info != null) {
			marker_for_est_time_info.remove();
			marker_for_est_time_info = null;
		}

		removeTaxisFromMap(to_remove, 1);

		//Declare markers
		MapWrapperMarker marker;

		// Counts taxis whose marker has reached its final position; checkIsAllTaxisFinished
		// compares against it, so it must be reset before any animation starts.
		finished_coming_animations_counter = 0;

		for (Taxi t : taxi_array_list) {
			Boolean animate_taxi_flag = false;
			Taxi taxi = getTaxiById(t.getTaxino(), coming_taxi_array_list);
			//Check if taxi has been already added on the map
			if (taxi == null) {
				// A new taxi starts at the first polyline point when there is one, so the
				// animation runs along the whole route; otherwise it starts at its last known
				// coordinate.
				taxi = t;
				animate_taxi_flag = true;
				System.out.println("POLYLINE2 IS ");

				List<LatLng> poly_1;
				poly_1 = t.getPolyline();

				LatLng init_coordinate;

				//Check if polyline initial coordinate is available
				if (poly_1.size() > 0)
					init_coordinate = poly_1.get(0);
				else
					init_coordinate = t.getLast_coordinate();

				Bitmap bitmap;
				int size = (int) getResources().getDimension(R.dimen.coming_marker_height);

				bitmap = drawTextToBitmap(getActivity(), R.drawable.coming_taxi2x, t.getTaxino());

				//Add marker on map
				marker = map_2.addMarker(new MapWrapperMarkerOptions().position(init_coordinate).icon(Bitmap.createScaledBitmap(bitmap, size, size, false)).anchor(0.5f, 0.5f));
				t.setMarker(marker);

				coming_taxi_array_list.add(t);

			} else {
				//Search to see if polyline has changed
				if (taxi.getLinux_time().longValue() != t.getLinux_time().longValue()) {
					animate_taxi_flag = true;
				}

				// Position fields are copied only from a valid report, so an invalid one leaves
				// the marker at the last good location.
				if (t.getValid()) {
					taxi.setLat(t.getLat());
					taxi.setLng(t.getLng());
					taxi.setLast_coordinate(t.getLast_coordinate());
				}

				taxi.setOrient(t.getOrient());
				taxi.setDate(t.getDate());
				taxi.setMask(t.getMask());
				taxi.setType(t.getType());
				taxi.setEst_time(t.getEst_time());
				taxi.setLinux_time(t.getLinux_time());
				taxi.setValid(t.getValid());
				System.out.println("POLYLINE0 IS ");
				taxi.setPoly(t.getPoly());
				taxi.setPolyline(t.getPolyline());
				taxi.setCall_status(t.getCall_status());
				taxi.setTaxi_status(t.getTaxi_status());

				marker = taxi.getMarker();

				updateTaxiWithId(taxi, 1);
			}

			if (run_as_normal) {
				List<LatLng> taxi_points = taxi.getPolyline();

				if (taxi.getPolyline() != null) {
					// Animation needs points, a new report and a valid position; every other case
					// jumps straight to the last coordinate and counts as finished at once.
					if (taxi_points.size() > 0 && animate_taxi_flag && taxi.getValid()) {
						animateMarker(marker, taxi_points, 0, false, 1);
					} else {
						marker.setPosition(taxi.getLast_coordinate());
						finished_coming_animations_counter++;
						checkIsAllTaxisFinished(1);
					}
				} else {
					marker.setPosition(taxi.getLast_coordinate());
					finished_coming_animations_counter++;
					checkIsAllTaxisFinished(1);
				}
			}
		}
		//If there are coming taxis Show these taxis and their client position

		Bitmap bitmap;

		// Frames the camera on every coming taxi together with the pickup flag.
		if (coming_taxi_array_list.size() > 0 && run_as_normal) {
			//Get bounds
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			ArrayList<MapWrapperMarker> marker_array_list = new ArrayList<>();
			// Pickup coordinates are stored as integer microdegrees, e.g. 37975000 / 10^6 = 37.975
			// degrees.
			double lat_pos = CallDataHandler.pick_up_lat_int(getActivity()) / Math.pow(10, 6);
			double lng_pos = CallDataHandler.pick_up_long_int(getActivity()) / Math.pow(10, 6);
			LatLng position = new LatLng(lat_pos, lng_pos);
			int size = (int) getResources().getDimension(R.dimen.flag_marker_height);

			for (Taxi t : coming_taxi_array_list) {
				marker = t.getMarker_flag();

				//Check if flag marker has been drawed before
				if (t.getMarker_flag() == null) {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.me_flag);

					//Build marker for flag
					marker = map_2.addMarker(new MapWrapperMarkerOptions().position(position).icon(Bitmap.createScaledBitmap(bitmap, size, size, false)).anchor(0.5f, 0.5f));

					//Put marker on Taxi
					t.setMarker_flag(marker);

				}

				//Add taxi route data.(Taxi location).Calculate latlng bounds based on those variables.
				marker_array_list.add(t.getMarker());
				marker_array_list.add(marker);

			}

			//Based on ArrayList with Markers, calculate shared_bounds for camera
			for (MapWrapperMarker m : marker_array_list) {
				builder.include(m.getPosition());
			}

			LatLngBounds bounds = builder.build();

			//Move camera to specific bounds
			Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			Point size_c = new Point();
			display.getSize(size_c);


			int width = size_c.x;
			// Padding around the bounds is a fifth of the screen height, e.g. 1920 px tall gives
			// 384 px.
			int height = size_c.y / 5; // offset from edges of the map, a fifth of the screen height


			//camera used to zoom in route bounds
			map_2.animateCamera(bounds, height);
		}

		System.out.println("TEST2");

		update_coming_taxis_list();
		// Called again after the list update in case no taxi needed animating.
		checkIsAllTaxisFinished(1);
	}

	/**
	 * Starts the periodic refresh of coming-taxi positions. Each run reschedules itself only while
	 * the "get_taxi_positions_flag" preference is true; once it is false the loop stops until this
	 * method is called again.
	 */
	public void get_coming_taxis_interval() {
		getting_taxi_positions_counter = 0;
		taxi_positions_handler.postDelayed(new Runnable() {
			private long time = 0;

			public void run() {
				active_taxi_positions_handler = shared_preferences.getBoolean("get_taxi_positions_flag", true);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						System.out.println("TAG" + active_taxi_positions_handler);
					}
				});
				if (active_taxi_positions_handler) {
					time += 1000;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

						}
					});
					get_coming_taxis();

					// finished_get_taxi_positions is expected to be set by the fetch; if it is
					// still false at the next tick, the previous fetch has not finished.
					if (finished_get_taxi_positions)
						finished_get_taxi_positions = false;
					else
						debug("Still getting coming taxis data");

					taxi_positions_handler.postDelayed(this, getResources().getInteger(R.integer.refresh_coming_taxis));
				}
			}
		}, getResources().getInteger(R.integer.refresh_coming_taxis));
	}

	/**
	 * Rebuilds the list rows from call_results_array and coming_taxi_array_list. The two are
	 * paired by index, so rows are built only when both have the same size; otherwise the list is
	 * left empty.
	 */
	public void update_coming_taxis_list() {

		coming_taxis_progressBar.setVisibility(View.GONE);

		call_results_data.clear();

		if (call_results_array.size() == coming_taxi_array_list.size()) {

			for (int i = 0; i < call_results_array.size(); i++) {
				Taxi t = coming_taxi_array_list.get(i);

				String c = "";
				double lat = (double) CallDataHandler.pick_up_lat_int(getActivity()) / Math.pow(10, 6);
				double lng = (double) CallDataHandler.pick_up_long_int(getActivity()) / Math.pow(10, 6);

				double lat2 = t.getLast_coordinate().latitude;
				double lng2 = t.getLast_coordinate().longitude;

				Location start = new Location("");
				start.setLatitude(lat);
				start.setLongitude(lng);

				Location end = new Location("");
				end.setLatitude(lat2);
				end.setLongitude(lng2);

				// Straight-line distance in metres from the pickup point to the taxi's last
				// coordinate.
				float distance = start.distanceTo(end);
				int distance_int = Math.round(distance);

				Log.i("switch_to_app_cust_dist", "switch_to_app_cust_dist: " + ServerSettingHandler.switch_to_app_cust_dist(getActivity()).toString());

				// A taxi within the server-configured distance of the pickup triggers the arrival
				// notification, on every refresh while it stays that close.
				if (distance <= ServerSettingHandler.switch_to_app_cust_dist(getActivity()).intValue()) {
					taxi_arrived_notification(call_results_array.get(i).getTaxi_no());
				}

				// Any metric setting containing "k" shows kilometres, anything else miles, e.g.
				// 1500 m gives "1.50" km or "0.93" miles.
				if (UserProfileHandler.user_distance_metric(getActivity()).toLowerCase().contains("k")) {
					c = String.format(Locale.US, "%.2f %s", distance / 1000, getResources().getString(R.string.kilometers));
				} else
					c = String.format(Locale.US, "%.2f %s", (distance / 1000 * (float) 0.621371), getResources().getString(R.string.miles));

				CallResult call = new CallResult(call_results_array.get(i).getTaxi_no(),
						call_results_array.get(i).getPlate_no(),
						call_results_array.get(i).getTaxi_type(),
						c,
						t.getTaxi_status(),
						call_results_array.get(i).getTaxi_call_id(),
						call_results_array.get(i).getDriver_image_url(),
						call_results_array.get(i).getCar_image_url(),
						call_results_array.get(i).getDriver_fname(),
						call_results_array.get(i).getDriver_lname(),
						coming_taxi_array_list.get(i).getDriver_phone(),
						call_results_array.get(i).getDriver_id()
				);
				call_results_data.add(call);
			}
		}


		if (call_results_data.size() > 0) {
			coming_taxis_adapter = new ComingTaxisAdapter(getActivity(), R.layout.call_results_row, call_results_data, routeInfo);
			call_results_list.setAdapter(coming_taxis_adapter);


			// The bottom panel shows the row at the current position field, not necessarily the
			// first.
			String taxi_name_temp = String.format(Locale.US, "%s\n%s\n%s", call_results_data.get(position).getDriver_fname(), call_results_data.get(position).getDriver_lname(), call_results_data.get(position).getDriver_phone());
			String taxi_model_temp = String.format(Locale.US, "Taxi:%s\nModel:%s\nLicence:%s", call_results_data.get(position).getTaxi_no(), call_results_data.get(position).getTaxi_type(), call_results_data.get(position).getPlate_no());

			bottom_coming_driver_details.setText(taxi_name_temp);
			bottom_coming_car_details.setText(taxi_model_temp);


			call_results_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
										long itemId) {
					debug("Coming List: zoom on taxi currently disabled");
					if ((coming_taxi_array_list.size() >= itemPosition)) {
						Taxi t = coming_taxi_array_list.get(itemPosition);
						map_2.animateCamera(t.getLast_coordinate());
					}

					// A non-empty d_url is loaded relative to the web server URL and takes
					// precedence; otherwise the row's own image URL is used as given. Nothing is
					// loaded while d_url is null.
					if (d_url != null) {
						if (d_url.length() != 0) {
							Picasso.with(getActivity())
									.setIndicatorsEnabled(false);
							Picasso.with(getActivity())
									.load(ServerSettingHandler.web_server_url(getActivity()) + d_url)
									.placeholder(R.drawable.no_driver_photo)
									.error(R.drawable.no_driver_photo)
									.into(bottom_coming_driver_photo);
						} else if (call_results_data.get(itemPosition).getDriver_image_url().length() != 0) {
							Picasso.with(getActivity())
									.setIndicatorsEnabled(false);
							Picasso.with(getActivity())
									.load(call_results_data.get(itemPosition).getDriver_image_url())
									.placeholder(R.drawable.no_driver_photo)
									.error(R.drawable.no_driver_photo)
									.into(bottom_coming_driver_photo);
						} else {
							bottom_coming_driver_photo.setImageDrawable(getResources().getDrawable(R.drawable.no_driver_photo));
						}
					}
					if (c_url != null) {
						if (c_url.length() != 0) {
							Picasso.with(getActivity())
									.setIndicatorsEnabled(false);
							Picasso.with(getActivity())
									.load(ServerSettingHandler.web_server_url(getActivity()) + c_url)
									.placeholder(R.drawable.no_car_photo)
									.error(R.drawable.no_car_photo)
									.into(bottom_coming_car_photo);
						} else if (call_results_data.get(itemPosition).getCar_image_url().length() != 0) {
							Picasso.with(getActivity())
									.setIndicatorsEnabled(false);
							Picasso.with(getActivity())
									.load(call_results_data.get(itemPosition).getCar_image_url())
									.placeholder(R.drawable.no_car_photo)
									.error(R.drawable.no_car_photo)
									.into(bottom_coming_car_photo);
						}
					}

					String taxi_name_temp = String.format(Locale.US, "%s\n%s\n%s", call_results_data.get(itemPosition).getDriver_fname(), call_results_data.get(itemPosition).getDriver_lname(), call_results_data.get(itemPosition).getDriver_phone());
					String taxi_model_temp = String.format(Locale.US, "Taxi:%s\nModel:%s\nLicence:%s", call_results_data.get(itemPosition).getTaxi_no(), call_results_data.get(itemPosition).getTaxi_type(), call_results_data.get(itemPosition).getPlate_no());

					bottom_coming_driver_details.setText(taxi_name_temp);
					bottom_coming_car_details.setText(taxi_model_temp);
					bottom_coming_view.setVisibility(View.VISIBLE);
					driverInfoView.setVisibility(View.VISIBLE);
					expandedBottomView = false;
					setDriverInfoViewImage();
				}
			});
			int boarding_or_fault = boarding_or_fault();

			call_results_cancel.setVisibility(allowCancel() ? View.VISIBLE : View.GONE);

			debug("boarding_or_fault: " + boarding_or_fault);

			debug("coming_taxi_array_list size: " + coming_taxi_array_list.size());

			// complete_call_mode runs once per call. completeCallFlag blocks repeats on later
			// refreshes, and status 8 re-arms it so that state always reaches complete_call_mode.
			if (boarding_or_fault != 0) {
				debug("All are boarding_or_fault all");

				if (boarding_or_fault == 8)
					completeCallFlag = true;
				if (completeCallFlag) {
					complete_call_mode(boarding_or_fault, false);
					completeCallFlag = false;
				}
			}
		}
	}

	/**
	 * Cancelling stays allowed only while no coming taxi has reached one of the blocking states.
	 * Returning false also clears comingTaxiFlag.
	 */
	public boolean allowCancel() {

		for (Taxi t : coming_taxi_array_list) {
			debug("taxi_status: " + t.getTaxi_status());
			// cancelling is not allowed once any taxi is in one of these states
			if (t.getTaxi_status().equals(8) ||
					t.getTaxi_status().equals(9) ||
					t.getTaxi_status().equals(3) ||
					t.getCall_status().equals(3) ||
					t.getTaxi_status().equals(254) ||
					t.getCall_status().equals(254)
					) {
				comingTaxiFlag = false;
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns 9 or 8 for the first taxi, in list order, whose taxi or call status matches; for a
	 * single taxi 9 is checked before 8. Returns 0 when none match or the list is empty.
	 */
	public int boarding_or_fault() {
		for (Taxi t : coming_taxi_array_list) {
			debug("taxi_status: " + t.getTaxi_status());
			if (t.getTaxi_status().equals(9) || t.getCall_status().equals(9))
				return 9;
			else if (t.getTaxi_status().equals(8) || t.getCall_status().equals(8))
				return 8;
		}

		return 0;
	}

	public void won_points_notification(String won_points) {

		NotificationCompat.Builder mBuilder;

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.side_bar_campaigns);

		mBuilder =
				new NotificationCompat.Builder(getActivity())
						.setSmallIcon(R.drawable.logo_medium)
						.setContentTitle(getString(R.string.congratulations_text))
						.setStyle(
								new NotificationCompat.BigTextStyle()
										.bigText(String.format(Locale.US, getString(R.string.won_number_of_points), won_points))
						)
						.setContentText(String.format(Locale.US, getString(R.string.won_number_of_points), won_points))
						.setLargeIcon(bitmap);

		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(getActivity(), MapActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		resultIntent.setAction(Intent.ACTION_MAIN);
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The type "campaigns_list" marks this launch so MapActivity can tell it apart from a
		// normal start; SINGLE_TOP reuses a running instance.
		resultIntent.setType("campaigns_list");

		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(getActivity(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mBuilder.setContentIntent(resultPendingIntent);

		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setSound(sound);

		NotificationManager mNotificationManager =
				(NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// A random id between 1 and 1000 is used, so a new points notification usually does not
		// replace an earlier one.
		mNotificationManager.notify(RandomNumber.RandomInt(1, 1000), mBuilder.build());
	}

    /**
     * Notifies once per taxi, while notifications are on, that it has reached the pickup;
     * coming_taxis_arrivated keeps the taxis already announced until the call ends.
     */
    public void taxi_arrived_notification(String taxi_no) {
        if (!notify_checked || coming_taxis_arrivated.contains(taxi_no)) {
            return;
        }
        coming_taxis_arrivated.add(taxi_no);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity())
                .setSmallIcon(R.drawable.logo_medium)
                .setContentTitle(getString(R.string.taxi_has_arrived))
                .setContentText(String.format(getString(R.string.arrive_taxi_notify), taxi_no))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.bottom_bar_taxi))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        Intent resultIntent = new Intent(getActivity(), MapActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mBuilder.setContentIntent(PendingIntent.getActivity(getActivity(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(RandomNumber.RandomInt(1, 1000), mBuilder.build());
    }

    /**
     * who_canceled selects the follow-up: 0 only logs, 2 offers to repeat the call, and other
     * values show no dialog. The map is cleared and default mode restored in every successful
     * case.
     */
    public void cancel_call_new(final int who_canceled, final String call_id) {
        // The stored killed-call record is reset before the request is sent, so it is cleared even
        // if the cancel request fails.
        save_empty_killed_call();
        if (Service.isNewAPIAvailable(getActivity())) {
            CancelRequest request = new CancelRequest();
            // call_id must be a decimal integer string here; Integer.parseInt throws
            // NumberFormatException otherwise.
            request.setCallId(Integer.parseInt(call_id));

            CallsHandler.sharedInstance(getActivity()).cancel(request, new BaseServiceHandler.OnResultReadyListener<CancelResult.Cancel_Response>() {
                @Override
                public void onResultReady(CancelResult.Cancel_Response result, int total, int code) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    if (who_canceled != 0) {
                        if (who_canceled == 2) {
                            builder.setTitle(getResources().getString(R.string.no_taxis_found))
                                    .setMessage(getResources().getString(R.string.repeat_call_msg))
                                    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            debug("clicked no repeat");
                                        }
                                    })
                                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Choosing to repeat puts the screen straight back
                                            // into waiting-for-taxi mode.
                                            change_to_waiting_taxi_mode();
                                        }
                                    })
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        }
                    } else {
                        debug("Call canceled by me");
                    }
                    map_2.clear();
                    restore_to_default_mode();


                    // The results panel is hidden only after a successful response. On failure,
                    // only the toast is shown.
                    if (call_results_container.getVisibility() == View.VISIBLE) {
                        call_results_container.setVisibility(View.GONE);
                    }
                }

                @Override
                public boolean onFailure(String errorMsg, String errorDetail, int code) {
                    Toast.makeText(getActivity(), (getResources().getText(R.string.something_went_wrong)), Toast.LENGTH_LONG).show();
                    return super.onFailure(errorMsg, errorDetail, code);
                }
            });
        } else {
            String client_call_id;
            client_call_id = shared_preferences.getString("clientcallid", "");
            JSONObject json_info = new JSONObject();
            try {
                json_info.put("tp", "cc");
                json_info.put("calltype", "call");
                json_info.put("CallID", call_id);
                json_info.put("token", Uri.encode(UserProfileHandler.token(getActivity())));
                json_info.put("clientcallid", Uri.encode(client_call_id));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (json_info.toString() != null) {
                String json = JsonParamsToString.convertToString(json_info);
                // The first "&" from the parameter string becomes the query-string "?". For
                // example, "&tp=cc&calltype=call" becomes "?tp=cc&calltype=call". This relies on
                // convertToString putting a separator before the first parameter.
                json = json.replaceFirst("&", "?");
                String call_url = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity())) + json;
                debug("Cancel Call URL: " + call_url);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, call_url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.i("Cancel Call", "Response from Cancel Call 2: " + response);
                                // Success is any response containing "OK" as a substring, not an
                                // exact match.
                                boolean call_canceled = response.contains("OK");
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                if (call_canceled) {
                                    if (who_canceled != 0) {
                                        if (who_canceled == 2) {
                                            builder.setTitle(getResources().getString(R.string.no_taxis_found))
                                                    .setMessage(getResources().getString(R.string.repeat_call_msg))
                                                    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            debug("clicked no repeat");
                                                        }
                                                    })
                                                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            change_to_waiting_taxi_mode();
                                                        }
                                                    })
                                                    .setCancelable(false)
                                                    .create()
                                                    .show();
                                        }
                                    } else {
                                        debug("Call canceled by me");
                                    }
                                    map_2.clear();
                                    restore_to_default_mode();

                                } else {
                                    // On a response without "OK", the map and mode are left as
                                    // they are. The results panel is still hidden below.
                                    debug("Couldn't cancel call " + MapContainerFragment.this.call_id);
                                }

                                if (call_results_container.getVisibility() == View.VISIBLE) {
                                    call_results_container.setVisibility(View.GONE);
                                }

                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Cancel Call", "Error Response when Cancelling Call 3: " + error);
                        Toast.makeText(getActivity(), (getResources().getText(R.string.something_went_wrong)), Toast.LENGTH_LONG).show();
                    }
                });
                // The tag lets queued cancel requests be found or cancelled by name in the shared
                // queue.
                stringRequest.setTag("cancel_call");

                queue_request.add(stringRequest);
            }

        }

    }


    /**
     * Static, so it uses the passed context rather than the fragment. call_results_array must
     * already be set, because size() is read unguarded.
     */
    public static void cancel_taxi(final Context context, final String taxi_id, final String comments, final String taxi_no, final String driver_id) {
        final String client_call_id;
        // With a single result, the array is left intact. With several, only the first entry whose
        // taxi number matches, ignoring case, is removed, and the loop stops at once so the index
        // shift after remove does not matter.
        if (call_results_array.size() > 1) {
            //remove the driver with taxi= taxi_no from the array.
            for (int d = 0; d < call_results_array.size(); d++) {
                if (call_results_array.get(d).getTaxi_no().equalsIgnoreCase(taxi_no)) {
                    call_results_array.remove(d);
                    break;
                }
            }
        }
        // The killed-call id and time are reset, but the driver id is saved.
        CallUnexpectedKilled.save_killed_call_id(context, "");
        CallUnexpectedKilled.save_killed_time(context, 0L);
        CallUnexpectedKilled.save_killed_driver_id(context, driver_id);
        SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        client_call_id = shared_preferences.getString("clientcallid", "");

        if (Service.isNewAPIAvailable(context)) {
            CancelRequest request = new CancelRequest();
            request.setComments(comments);
            // taxi_id must parse as an integer in this branch. A null driver_id (the loader's cancel,
            // before any driver is known) keeps the request's -1, as the older branch sends 0.
            if (driver_id != null) request.setDriverID(Integer.parseInt(driver_id));
            request.setCallId(Integer.parseInt(taxi_id));

            CallsHandler.sharedInstance(context).cancel(request, new BaseServiceHandler.OnResultReadyListener<CancelResult.Cancel_Response>() {
                @Override
                public void onResultReady(CancelResult.Cancel_Response result, int total, int code) {
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setTitle(context.getResources().getString(R.string.call_canceled))
                            .setMessage(context.getString(R.string.call_canceled))
                            .setNegativeButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                            .setCancelable(false)
                            .create();
                    alertDialog.show();
                }

                @Override
                public boolean onFailure(String errorMsg, String errorDetail, int code) {
                    Toast.makeText(context, context.getResources().getText(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    return super.onFailure(errorMsg, errorDetail, code);
                }
            });
        } else {
            JSONObject json_info = new JSONObject();
            try {
                json_info.put("tp", "cc");
                json_info.put("calltype", "call");
                json_info.put("CallID", taxi_id);
                json_info.put("token", Uri.encode(UserProfileHandler.token(context)));
                json_info.put("clientcallid", Uri.encode(client_call_id));
                // Without a driver id, only driver_id=0 is sent; the taxi number and comments are
                // omitted.
                if (driver_id != null) {
                    json_info.put("taxi", taxi_no);
                    json_info.put("comments", Uri.encode(comments));
                    json_info.put("driver_id", driver_id);
                } else {
                    json_info.put("driver_id", 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (json_info.toString() != null) {
                String json = JsonParamsToString.convertToString(json_info);
                // The same "&" to "?" rewrite as in cancel_call_new. Spaces and newlines left in
                // any value are then turned into %20 so the GET URL stays a single, valid line.
                json = json.replaceFirst("&", "?");
                json = json.replace(" ", "%20");
                json = json.replace("\n", "%20");
                String call_url = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(context), ServerSettingHandler.postfix_url(context)) + json;
                System.out.println("Cancel 2 Taxi URL: " + call_url);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, call_url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.i("Cancel Call", "Response from Cancel Call: " + response);
                                // As above, any "OK" substring counts as success. Otherwise a
                                // short toast is shown instead of the dialog.
                                boolean call_canceled = response.contains("OK");
                                if (call_canceled) {

                                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                                            .setTitle(context.getResources().getString(R.string.call_canceled))
                                            .setMessage(context.getString(R.string.call_canceled))
                                            .setNegativeButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            })
                                            .setCancelable(false)
                                            .create();
                                    alertDialog.show();


                                } else {
                                    Toast.makeText(context, context.getResources().getText(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                    debug("Couldn't cancel taxi " + taxi_id);
                                }

                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Cancel Call 5", "Error Response when Cancelling Call: " + error);
                        Toast.makeText(context, context.getResources().getText(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                });
                stringRequest.setTag("cancel_taxi");

                queue_request.add(stringRequest);
            }
        }
    }

    /**
     * With exactly one call result, its call id and driver id replace the taxi_call_id argument.
     * Otherwise the argument is used and no driverID is set.
     */
    public static void send_message_to_driver(String taxi_no, String taxi_call_id, String msg_categ) {
        Bundle bundle = new Bundle();
        bundle.putString("taxi_no", taxi_no);
        // with a single result the call and driver ids come from that result
        if (call_results_array != null && call_results_array.size() == 1) {
            System.out.println("SEND FROM HERE");
            bundle.putString("taxi_call_id", call_results_array.get(0).getTaxi_call_id());
            bundle.putString("driverID", call_results_array.get(0).getDriver_id());
        } else {
            bundle.putString("taxi_call_id", taxi_call_id);
        }
        bundle.putString("msgCateg", msg_categ);
        FragmentTransaction transaction = getInstance().getActivity().getFragmentManager().beginTransaction();
        DialogFragment fragment = new MessageToDriverDialogFragment();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragment.setArguments(bundle);
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, at the cost of losing it on restore.
        transaction.add(fragment, "dialog").addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Returns a mutable copy of the resource image with gText drawn in yellow, horizontally
     * centred and 50 px below vertical centre.
     */
    public Bitmap drawTextToBitmap(Context gContext,
                                   int resId,
                                   String gText) {
        Resources resources = gContext.getResources();
        // Density turns dp-style sizes into pixels. With a density of 2.0, the text size below is
        // 20 * 2 = 40 px.
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap =
                BitmapFactory.decodeResource(resources, resId);

        Bitmap.Config bitmapConfig =
                bitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // text color
        paint.setColor(getResources().getColor(R.color.yellow));
        // text size in pixels
        paint.setTextSize((int) (20 * scale));
        // text shadow
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        // draw text to the Canvas center
        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);
        // Centring example: a 200 px wide bitmap with 60 px wide text gives x = 70. A 100 px high
        // bitmap with 20 px high text gives a baseline y of 60, before the +50 offset.
        int x = (bitmap.getWidth() - bounds.width()) / 2;
        int y = (bitmap.getHeight() + bounds.height()) / 2;

        // The extra 50 is raw pixels and is not scaled by density.
        canvas.drawText(gText, x, y + 50, paint);

        return bitmap;
    }

    /**
     * Only GPS_PROVIDER is checked, so network-only location still triggers the prompt.
     */
    private void check_gps_enabled_or_not() {
        manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
    }

    private void buildAlertMessageNoGps() {
        // gpsEnabled is set false whenever the prompt is built; nothing here sets it back to true.
        gpsEnabled = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_alert_standard, null);
        builder.setView(dialogView);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.alert));
        TextView msg = (TextView) dialogView.findViewById(R.id.msg);
        msg.setText(getActivity().getString(R.string.disabled_gps));
        Button negativeBtn = (Button) dialogView.findViewById(R.id.cancelTaxiNegativeButton);
        Button positiveBtn = (Button) dialogView.findViewById(R.id.cancelTaxiPositiveButton);

        positiveBtn.setText(getActivity().getString(R.string.yes));
        negativeBtn.setText(getActivity().getString(R.string.no));
        alertGPS = builder.create();
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertGPS.dismiss();
            }
        });

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callGPSSettingIntent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens the system location settings. The dialog is dismissed either way, and the
                // GPS state is not rechecked here.
                startActivity(callGPSSettingIntent);
                alertGPS.dismiss();
            }
        });
        alertGPS.show();
    }

    /**
     * Asked once, when notifications are first on: the app's system settings page is where running
     * in the background, and so receiving the ride's notifications, is allowed.
     */
    private void allow_notifications() {
        alertNotify = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.alert))
                .setMessage(getResources().getString(R.string.help_notification))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null)));
                    }
                })
                .setNegativeButton(getResources().getString(R.string.Cancel), null)
                .create();
        alertNotify.show();
    }

    /**
     * Even-odd ray casting: each polygon edge that straddles the point's latitude and lies east of
     * it (or through it) flips the result. An odd number of crossings means inside. A null polygon
     * or one with no points always gives false.
     */
    Boolean PointInPolygon(LatLng p, PolygonWrapper poly) {
        Boolean result = false;
        int i, j;
        if (poly == null) {
            debug("nearby_polygon null");
        } else {
            List<LatLng> points = poly.getPoints();
            int nvert = points.size();
            // j trails i by one vertex, starting at the last, so the closing edge from the last
            // point back to the first is also tested. For a square with 4 points the edges run
            // (3,0), (0,1), (1,2), (2,3).
            for (i = 0, j = nvert - 1; i < nvert; j = i++) {
                // The two >= tests differ only when the edge crosses the point's latitude. That
                // makes the division on the next line safe, because the two latitudes of such an
                // edge can never be equal.
                if (((points.get(i).latitude >= p.latitude) != (points.get(j).latitude >= p.latitude)) &&
                        (p.longitude <= (points.get(j).longitude - points.get(i).longitude) * (p.latitude - points.get(i).latitude) / (points.get(j).latitude - points.get(i).latitude) + points.get(i).longitude)) {
                    // Toggling rather than counting keeps only the parity. With a point inside a
                    // square, one edge is crossed, giving true. With a point west of it, two edges
                    // are crossed, giving false.
                    result = !result;
                }
            }
        }
        return result;
    }

    /**
     * Called as the camera moves. Every call replaces any pending geocode, so only the last camera
     * position in a burst of movement is geocoded.
     */
    public void new_update_address_text_after_delay(final CameraPositionWrapper camera_position) {
        boolean inside_polygon = PointInPolygon(camera_position.getTarget(), nearby_polygon);
        // Vehicle types are only flagged for reloading while the pickup search view is shown.
        // Leaving the nearby polygon also clears the selected car type, so a type from the old
        // area is not kept.
        if (mapContainerPickupAddressLocationSearchView.getVisibility() == View.VISIBLE) {
            if (!inside_polygon) {
                get_vehtypes = true;
                MapContainerFragment.selected_car_type = "";
            } else {
                get_vehtypes = true;
            }
        }
        // Cancel the previous geocode task and timer first. Otherwise an older, slower lookup
        // could finish after this one and overwrite the address with a stale position.
        if (geocodeMarkerTask != null) {
            geocodeMarkerTask.cancel(true);
        }
        if (geocodeTimer != null) {
            geocodeTimer.cancel();
            geocodeTimer.purge();
        }
        // The estimated-time marker belongs to the old camera target, so it is removed before the
        // new lookup starts.
        if (marker_for_est_time_info != null) {
            marker_for_est_time_info.remove();
        }
        // Geocode the map's center after a short delay, so the camera
        // animation can finish first.
        geocodeTimer = new Timer();
        // TimerTask runs on the timer's own thread. The AsyncTask is created and started through
        // runOnUiThread so the geocode starts from the UI thread.
        geocodeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        geocodeMarkerTask = new geocodeMarker();
                        geocodeMarkerTask.execute(camera_position.getTarget());
                    }
                });
            }
        }, 750L);
    }

    /**
     * Reverse-geocodes the map centre off the UI thread. The first address found, or none, becomes
     * the pickup, and the estimate bubble is rebuilt for the new centre.
     */
    class geocodeMarker extends AsyncTask<LatLng, Void, Address> {
        @Override
        protected Address doInBackground(LatLng... targets) {
            try {
                List<Address> addresses = GeocodingUtils.getInstance().getFromLocation(targets[0].latitude, targets[0].longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    return addresses.get(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            current_address_results = new ArrayList<>();
            if (address != null) {
                current_address_results.add(address);
            }
            mapContainerPickupAddressLocationSearchView.setAddress(address, 1);
            moved_map = true;
            time_to_nearest_taxi();
        }
    }


    /**
     * adding chooses create or edit. On edit, the duplicate-name check is skipped entirely.
     */
    private void savingNewFav(Favorite[] favorites, final Favorite favorite,
                              boolean adding, final View view, LatLng location,
                              String description, String address, EditText newDescription) {
        boolean exists = false;

        for (Favorite fav : favorites) {
            // A name clash is a case-insensitive match on the description with a different
            // favorite id, so a favorite never clashes with itself.
            if (!adding || !description.equalsIgnoreCase(fav.getDescription())
                    || fav.getId() == favorite.getId()) {
                continue;
            }

            exists = true;
            break;
        }

        if (exists) {
            // On a duplicate, the error is shown on the field and nothing is saved or sent.
            newDescription.setError(getString(R.string.invalid_favorite_name_already_exists));
            return;
        }


        // The button stays disabled until a success or failure callback re-enables it, which
        // blocks double submits.
        view.setEnabled(false);
        favorite.setAddress(address);
        favorite.setDescription(description);
        favorite.setLatitude(location.latitude);
        favorite.setLongitude(location.longitude);

        BaseServiceHandler.OnResultsReadyListener<Favorite> on_result_ready_listener = new BaseServiceHandler.OnResultsReadyListener<Favorite>() {
            @Override
            public void onResultsReady(Favorite[] results) {
                // Callbacks may arrive off the UI thread, so UI work is posted to the fragment's
                // view.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                        Toast.makeText(getActivity(), R.string.favorites_updated, Toast.LENGTH_LONG).show();
                        NavigationDrawerFragment.lock_unlock(0);
                        toggleFavorites(false);
                        showFavorites();
                    }
                });
            }

            @Override
            public boolean onFailure(String errMsg, String errCheckup) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                });
                // Returning false here differs from the new-API path, which defers to the base
                // handler's onFailure.
                return false;
            }
        };

        if (Service.isNewAPIAvailable(getActivity())) {
            // The POI with an id updates the existing entry; without one, a new POI is created.
            POI poi = adding ? new POI(favorite) : new POI(favorite, favorite.getId());
            BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse> on_result_ready_listener_new =
                    new BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse>() {
                        @Override
                        public void onResultReady(UpdateResult.UpdateResponse result, int total, int code) {
                            getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setEnabled(true);
                                    FavoritesHandler.Init(getActivity());
                                    Toast.makeText(getActivity(), R.string.favorites_updated, Toast.LENGTH_LONG).show();
                                    NavigationDrawerFragment.lock_unlock(0);
                                    toggleFavorites(false);
                                    showFavorites();
                                }
                            });
                        }

                        @Override
                        public boolean onFailure(String errorMsg, String errorDetail, int code) {
                            getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setEnabled(true);
                                }
                            });
                            return super.onFailure(errorMsg, errorDetail, code);
                        }
                    };
            PoisHandler.sharedInstance(getActivity()).set(poi, on_result_ready_listener_new);

        } else {
            if (adding) {
                FavoritesHandler.sharedInstance().createFavorite(UserProfileHandler.token(getActivity()), favorite, true, on_result_ready_listener);
            } else {
                FavoritesHandler.sharedInstance().editFavorite(UserProfileHandler.token(getActivity()), favorite, on_result_ready_listener);
            }
        }
    }

    @Override
    public void onMapReady(final MapWrapper mapWrapper) {
        distanceFlag = CallDataHandler.getShowCallDialog(getActivity());

        map_2 = mapWrapper;

        float default_lat = 0, default_lng = 0;
        try {
            // Server defaults are integer micro-degrees, so dividing by 1e6 gives degrees, e.g.
            // 37983810 becomes 37.98381. DefaultGeoY is the latitude and DefaultGeoX the
            // longitude. If the settings read fails, both stay 0.
            default_lat = (float) (ServerSettingHandler.server_info(getActivity()).getInt("DefaultGeoY") / 1e6);
            default_lng = (float) (ServerSettingHandler.server_info(getActivity()).getInt("DefaultGeoX") / 1e6);
        } catch (Exception e) {
            Log.i("IQTAXI", "Server GEO Error: " + e.getMessage());
        }

        try {
            last_lat = (float) (UserProfileHandler.lastLocation(getActivity())).latitude;
            last_lng = (float) (UserProfileHandler.lastLocation(getActivity())).longitude;
        } catch (Exception e) {

        }

        try {
            Animation myFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.highlight);
            nogps.startAnimation(myFadeInAnimation);
        } catch (Exception e) {

        }

        // The stored last location replaces the server default only when both parts are non-zero.
        // A failed read above leaves them at 0, so the server default (or 0,0) is used.
        if (last_lat != 0 && last_lng != 0) {
            default_lat = last_lat;
            default_lng = last_lng;
        }


        // When the GPS provider is off, gps_delay is cleared so the next location fix is still
        // allowed to center the map once.
        if (gps_delay) {
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            } else {
                gps_delay = false;
            }
        }

        // This is the opening camera position, made before any location fix arrives.
        if (nearTaxisFirstTimeFlag) {
            map_2.animateCamera(new LatLng(default_lat, default_lng));
            nearTaxisFirstTimeFlag = false;
        }

        try {
            get_near_by_interval();
        } catch (Exception e) {

        }

        // Later calls to manager use this instance.
        manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);


        // One receiver handles both creating and editing a favorite. The two cases differ only in
        // the intent action, read below.
        respondLastPositionReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent receivedIntent) {
                // The drawer stays locked (1) while a favorite is edited. Cancel unlocks it again
                // (0).
                toggleFavorites(true);
                NavigationDrawerFragment.lock_unlock(1);
                final EditText favoriteNameEditText = (EditText) getView().findViewById(R.id.favoriteNameEditText);
                favoriteNameEditText.setError(null);
                final Favorite favorite = receivedIntent.getParcelableExtra("favoriteKey");
                boolean isCreate = receivedIntent.getAction().equals("gr.iqtaxi.client.CREATE_FAVORITE_ACTION");
                boolean isEdit = receivedIntent.getAction().equals("gr.iqtaxi.client.EDIT_FAVORITE_ACTION");
                // The camera jumps to the favorite when editing, or when the sender asked for it
                // with moveToLoc. Otherwise it stays where the user left it.
                if (isEdit || receivedIntent.getBooleanExtra("moveToLoc", false))
                    map_2.animateCamera(new LatLng(favorite.getLatitude(), favorite.getLongitude()));
                // An edit, or any non-GENERAL type, keeps its stored description. A new GENERAL
                // favorite starts with an empty name.
                if (isEdit || favorite.getType() != Favorite.FavoriteType.GENERAL) {
                    favoriteNameEditText.setText(favorite.getDescription());
                } else {
                    String name = "";
                    // The HOME and WORK default names apply only when creating. An edit keeps the
                    // stored description from the branch above.
                    if (isCreate) {
                        if (favorite.getType() == Favorite.FavoriteType.HOME) {
                            name = getString(R.string.home_address);
                        } else if (favorite.getType() == Favorite.FavoriteType.WORK) {
                            name = getString(R.string.work_address);
                        }
                    }
                    favoriteNameEditText.setText(name);
                }

                favoriteNameEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(favoriteNameEditText, InputMethodManager.SHOW_IMPLICIT);

                getView().findViewById(R.id.favoriteButtonsCancelButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NavigationDrawerFragment.lock_unlock(0);
                        toggleFavorites(false);
                        showFavorites();
                    }
                });

                getView().findViewById(R.id.favoriteButtonsPositiveButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The saved position is the current camera center, not the position the
                        // favorite was opened with.
                        final LatLng target = map_2.getCameraPosition().getTarget();
                        final String name = favoriteNameEditText.getText().toString();

                        // An empty name is rejected in place, and nothing is geocoded or sent.
                        if (name.length() == 0) {
                            favoriteNameEditText.setError(getString(R.string.invalid_favorite_name));
                            return;
                        }

                        String address = "";
                        try {
                            // Only one geocoder result is asked for. If none comes back, or an
                            // IOException occurs, the favorite is saved with an empty address.
                            List<Address> addresses = GeocodingUtils.getInstance().getFromLocation(target.latitude, target.longitude, 1);
                            if (addresses.size() == 1) {
                                address = GeocodingUtils.formatAddress(addresses.get(0));
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        final String finalAddress = address;

                        // Both branches fetch the current favorites list first and pass it to
                        // savingNewFav. They differ only in which service supplies it.
                        if (Service.isNewAPIAvailable(getActivity())) {
                            PoisHandler.sharedInstance(getActivity()).get(new BaseServiceHandler.OnResultReadyListener<POIResults.POI_Response>() {
                                @Override
                                public void onResultReady(POIResults.POI_Response result, int page, int totalResults) {
                                    savingNewFav(result.getFav(), favorite, isCreate, view, target, name, finalAddress, favoriteNameEditText);
                                }
                            });
                        } else {
                            FavoritesHandler.sharedInstance().favorites(UserProfileHandler.token(getActivity()), new BaseServiceHandler.OnResultsReadyListener<Favorite>() {
                                @Override
                                public void onResultsReady(Favorite[] result) {
                                    savingNewFav(result, favorite, isCreate, view, target, name, finalAddress, favoriteNameEditText);
                                }
                            });
                        }
                    }
                });
            }
        };

        IntentFilter filter_last_position = new IntentFilter();
        filter_last_position.addAction("gr.iqtaxi.client.CREATE_FAVORITE_ACTION");
        filter_last_position.addAction("gr.iqtaxi.client.EDIT_FAVORITE_ACTION");
        // The receiver is registered through NavigationDrawerFragment, so the favorite actions
        // must be broadcast there.
        NavigationDrawerFragment.getInstance().registerReceiver(respondLastPositionReceiver, filter_last_position);

        map_2.setMyLocationEnabled(true);
        map_2.getUiSettings().setMyLocationButtonEnabled(false);
        map_2.getUiSettings().setZoomControlsEnabled(false);
        map_2.getUiSettings().setCompassEnabled(false);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("gr.iqtaxi.client.SETTINGS_UPDATED_ACTION"));

        GeocodingUtils.Init(getActivity());

        map_2.setOnMyLocationChangeListener(new MapWrapper.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                nogps.setVisibility(View.GONE);
                // Pending polling and animation callbacks are cleared before polling restarts.
                // Without this, each location fix would add another polling loop.
                get_near_by_handler.removeCallbacksAndMessages(null);
                handler_taxis_animator.removeCallbacksAndMessages(null);
                try {
                    get_near_by_interval();
                } catch (Exception e) {
                    Log.i("IQTAXI", "Exception get_near_by_interval: " + e.getMessage());
                }

                // The latest fix is kept for other code in this fragment that needs the user's
                // position.
                my_location_global = location;

                System.out.println("MY LOCATION");
                System.out.println(location.getLatitude());
                System.out.println(location.getLongitude());
                if (my_location_global != null) {
                    debug(String.format(Locale.US, "my location long-lat: %.6f %.6f", my_location_global.getLongitude(), my_location_global.getLatitude()));
                }
                Log.i("ALLOW CENTER MAP", String.valueOf(allow_center_map));
                // allow_center_map can turn off auto-centering entirely. When it is on, gps_delay
                // still limits centering to one time.
                if (allow_center_map) {
                    long timeCur = System.currentTimeMillis();
                    System.out.println("TIME CUR IS" + timeCur);
                    System.out.println("LAST MOVE IS" + lastTimeMapMove);

                    // Center on the user's location only once
                    if (!gps_delay) {
                        gps_delay = true;
                    } else {
                        return;
                    }

                    center_map_on_my_location(location);
                }
            }
        });
        map_2.setOnMapLoadedCallback(new MapWrapper.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // map_is_loaded gates address updates in the camera idle handler. Camera moves
                // before this point do not reverse-geocode.
                map_is_loaded = true;
                if (ServerSettingHandler.campaignsEnabled(getActivity())) {
                    debug("Campaigns enabled");
                    get_first_screen_campaigns();
                }
                // A killed call is checked for only while the pickup search view is showing, which
                // is the normal booking screen.
                if (mapContainerPickupAddressLocationSearchView.getVisibility() == View.VISIBLE) {
                    String killed_call_id = CallUnexpectedKilled.killed_call_id(getActivity());

                    System.out.println("RESUME REQ 0");
                    System.out.println(killed_call_id);

                    get_call_status(getActivity(), UserProfileHandler.token(getActivity()), String.valueOf(killed_call_id), "");

                }
                time_to_nearest_taxi();
            }
        });

        map_2.setOnCameraMoveStartedListener(new MapWrapper.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
            }
        });

        map_2.setOnCameraIdleListener(new MapWrapper.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // While editing a favorite, an idle camera only re-geocodes the favorite position.
                // The other non-normal modes ignore camera moves.
                if (mode == Mode.EDIT_FAVORITES) {
                    scheduleFavoriteGeocode();
                    return;
                }

                if (mode != Mode.NORMAL) {
                    return;
                }

                CameraPositionWrapper camera_position = mapWrapper.getCameraPosition();
                // centered_after_search is set by a programmatic centering. The next idle event
                // consumes it here instead of updating the address.
                if (!centered_after_search) {
                    debug("onCameraChange %s", camera_position.getTarget().toString());
                    System.out.println("MY LOCATION 2");
                    System.out.println(camera_position.getTarget().latitude);
                    System.out.println(camera_position.getTarget().longitude);

                    Log.i("rotated", String.valueOf(getActivity().getWindowManager().getDefaultDisplay().getRotation()));

                    // Small moves relative to the last accepted target are ignored. previousTarget
                    // moves forward only after a move that is not negligible, so small drifts add
                    // up until they count.
                    if (MapWrapper.negligentMovement(camera_position.getTarget(), previousTarget)) {
                        debug("Negligent movement");
                        return;
                    }

                    previousTarget = camera_position.getTarget();

                    // The position is stored as integer micro-degrees, e.g. 37.983810 becomes
                    // 37983810. The cast truncates toward zero.
                    NavigationDrawerFragment.setLastLatLng((int) (previousTarget.latitude * 1E6), (int) (previousTarget.longitude * 1E6));

                    Log.i("qwer", String.valueOf(map_is_loaded));

                    if (map_is_loaded) {
                        new_update_address_text_after_delay(camera_position);
                    }

                    debug("map.setOnCameraChangeListener !centered_after_search");
                } else {
                    Log.i("not_qwer", String.valueOf(map_is_loaded));
                    // The flag is cleared so that the next user pan goes through the normal
                    // address path.
                    centered_after_search = false;

                    // The estimate marker is removed so it is rebuilt for the new center.
                    if (marker_for_est_time_info != null) {
                        marker_for_est_time_info.remove();
                    }
                    moved_map = true;
                    refresh_car_types();
                    time_to_nearest_taxi();
                    debug("map.setOnCameraChangeListener centered_after_search");
                }
            }
        });

        map_2.setOnMarkerClickListener(new MapWrapper.OnMarkerClickListener() {
            boolean doNotMoveCameraToCenterMarker = true;

            @Override
            public boolean onMarkerClick(MapWrapperMarker marker) {
                // Returning true consumes the click. The camera then does not recenter on the
                // marker, and no default info window opens.
                return doNotMoveCameraToCenterMarker;
            }
        });

        map_2.setOnMapClickListener(new MapWrapper.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on the map dismisses open search results.
                if (search_results_list.getVisibility() == View.VISIBLE) {
                    search_results_list.setAdapter(null);
                    search_results_list.setVisibility(View.GONE);
                }
            }
        });

        map_2.setInfoWindowAdapter(new MapWrapper.InfoWindowAdapter() {
            public View previousView;

            @Override
            public View getInfoWindow(MapWrapperMarker marker) {
                // Returning null keeps the default window frame and fills it from getInfoContents.
                return null;
            }

            @Override
            public View getCenterMarker() {
                return iq_marker;
            }

            @Override
            public View getInfoContents(final MapWrapperMarker marker) {
                System.out.println("NOK-1");
                if (marker != null && marker_for_est_time_info != null) {
                    System.out.println("NOK-0");
                    // Only the estimate marker gets custom contents. Every other marker gets null.
                    if (marker.equalsToMarker(marker_for_est_time_info)) {

                        // The earlier inflated window is hidden before a new one is built, so
                        // stale content never stays visible.
                        if (estTimeWindow != null) {
                            estTimeWindow.setVisibility(View.GONE);
                        }

                        System.out.println("NOK");
                        LinearLayout.LayoutParams params;

                        // Both flags start false on every build. Only the branches below can set
                        // them.
                        approve_call_taxi = false;
                        call_button_when_info_clicked = false;
                        debug("Called getInfoContents for marker_for_est_time_info" + marker_for_est_time_info);
                        estTimeWindow = ((getActivity()).getLayoutInflater()).inflate(R.layout.est_time_info_window, null);
                        RelativeLayout estLoaderRelative = estTimeWindow.findViewById(R.id.est_loader_relative);
                        ProgressBar estimation_progress_bar = estTimeWindow.findViewById(R.id.est_loader);

                        LinearLayout est_title_sub_lin = estTimeWindow.findViewById(R.id.est_title_sub_lin);
                        TextView est__time_title = (TextView) estTimeWindow.findViewById(R.id.est_time_title);
                        TextView est_title_sub = (TextView) estTimeWindow.findViewById(R.id.est_time_sub);
                        ConstraintLayout est_image_relative = (ConstraintLayout) estTimeWindow.findViewById(R.id.est_image_relative);
                        ImageView est_image = (ImageView) estTimeWindow.findViewById(R.id.est_time_image);
                        TextView est_min_num = (TextView) estTimeWindow.findViewById(R.id.est_min_num);
                        TextView est_min_text = (TextView) estTimeWindow.findViewById(R.id.est_min_text);
                        ImageView est_time_arrow = estTimeWindow.findViewById(R.id.est_time_arrow);

                        Space infoHeightView = estTimeWindow.findViewById(R.id.infoAdapterBottomHeightView);
                        // The bottom spacer is half the center marker's height, so the window sits
                        // above the marker and does not cover it.
                        LinearLayout.LayoutParams infoAdapterBottomHeightViewParams = new LinearLayout.LayoutParams(1, iq_marker.getHeight() / 2);
                        infoHeightView.setLayoutParams(infoAdapterBottomHeightViewParams);

                        // Minutes are shown only when taxis exist, an estimate is known (not
                        // MAX_VALUE), the pickup has a real address, and the taxi handler is
                        // active.
                        if (taxi_array_list.size() > 0 && nearest_est_time!=Integer.MAX_VALUE && (!mapContainerPickupAddressLocationSearchView.getText().toString().equals(getResources().getText(R.string.no_address))) && active_taxi_handler) {
                            // Estimated minutes, shown as a two-minute range
                            double range_stripe = Math.floor(nearest_est_time / 60.0);

                            // Under two minutes the value rounds up, not down. For example, 70 s
                            // gives 1.17, which becomes 2 and shows "2-4". 250 s gives 4.17, which
                            // floors to 4 and shows "4-6".
                            if (nearest_est_time / 60.0 < 2) {
                                range_stripe = Math.ceil(nearest_est_time / 60.0);
                            }

                            // A zero estimate would show "0-2", so it is raised to "1-3".
                            if (range_stripe == 0) {
                                range_stripe = 1;
                            }

                            String range;
                            // From 19 minutes up the range is capped. For example, 1140 s gives
                            // 19, which shows "20+".
                            if (range_stripe >= 19) {
                                range = "20+";
                            } else {
                                range = String.format(Locale.US, "%.0f-%.0f", range_stripe, range_stripe + 2);
                            }

                            // After the map has moved, the estimate is stale. A loader is shown
                            // instead of minutes, and approve_call_taxi stays false.
                            if (moved_map) {
                                System.out.println("HELLO");

                                estLoaderRelative.setVisibility(View.VISIBLE);
                                est_image_relative.setVisibility(View.GONE);
                                est__time_title.setText(getResources().getString(R.string.est_pickup_time));
                                est_title_sub.setText(getResources().getString(R.string.est_pickup_call_now));
                                call_button_when_info_clicked = true;
                            } else {
                                System.out.println("HELLO 1");
                                est__time_title.setText(getResources().getString(R.string.est_pickup_time));
                                est_title_sub.setText(getResources().getString(R.string.est_pickup_call_now));
                                est_min_num.setText(range);
                                est_min_text.setText(getResources().getString(R.string.min_text));

                                approve_call_taxi = true;
                                call_button_when_info_clicked = true;
                            }
                        } else if (taxi_array_list.size() == 0 && active_taxi_handler) {

                            System.out.println("HELLO 2");

                            System.out.println("first time" + first_time);

                            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(20, 20, 20, 20);  //substitute parameters for left, top, right, bottom
                            est_title_sub_lin.setLayoutParams(params);
                            est__time_title.setText(getResources().getString(R.string.no_taxis_found));
                            est_title_sub.setVisibility(View.GONE);
                            estLoaderRelative.setVisibility(View.VISIBLE);
                            est_image_relative.setVisibility(View.GONE);
                            est_time_arrow.setVisibility(View.GONE);

                        } else if (occupied_taxis_counter == taxi_array_list.size() && occupied_taxis_counter != 0 && active_taxi_handler) {

                            System.out.println("HELLO 3");

                            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(20, 20, 20, 20);  //substitute parameters for left, top, right, bottom
                            est_title_sub_lin.setLayoutParams(params);
                            est__time_title.setText(getResources().getString(R.string.no_taxis_found));
                            if (est_title_sub != null) {
                                est_title_sub.setVisibility(View.GONE);
                            }

                            estLoaderRelative.setVisibility(View.VISIBLE);
                            est_image_relative.setVisibility(View.GONE);
                            est_time_arrow.setVisibility(View.GONE);
                            approve_call_taxi = true;
                        }

                        // Only the most recently returned window stays visible.
                        if (previousView != null) {
                            previousView.setVisibility(View.GONE);
                        }

                        previousView = estTimeWindow;
                        return estTimeWindow;
                    }
                }
                return null;
            }
        });

        map_2.setOnInfoWindowClickListener(new MapWrapper.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(final MapWrapperMarker marker) {
                // The first address result is used as the pickup point.
                Address address = current_address_results.get(0);

                // Coordinates are sent as degrees divided by 10 with an "E7" suffix, e.g. 23.7275
                // becomes "2.37275E7". A missing body or a failed call passes -1 as the mandatory
                // flag.
                WebCallTaxiWSHandler.getDestinationMandatory(getActivity(), Uri.encode(UserProfileHandler.token(getActivity())), (address.getLongitude() / 10.0) + "E7", (address.getLatitude() / 10.0) + "E7")
                        .enqueue(new Callback<DestinationMandatory>() {
                            @Override
                            public void onResponse(Call<DestinationMandatory> call, retrofit2.Response<DestinationMandatory> response) {
                                if (response.body() != null) {
                                    infoWindowClickActions(marker, response.body().Mandatory);
                                } else {
                                    infoWindowClickActions(marker, -1);
                                }
                            }

                            @Override
                            public void onFailure(Call<DestinationMandatory> call, Throwable t) {
                                infoWindowClickActions(marker, -1);
                            }
                        });

            }
        });

    }

private void infoWindowClickActions(MapWrapperMarker marker, int destinationMode) {
        // Only clicks on the estimated-time marker's info window act; clicks on any other marker's
        // window are ignored, as are clicks while call_button_when_info_clicked is false.
        if (marker.equalsToMarker(marker_for_est_time_info)) {
            if (call_button_when_info_clicked) {
                destination_text = mapContainerDestinationLocationSearchView.getText();

                // 0 and 1 are explicit modes, anything else falls back to the server setting
                int destMode;
                // destinationMode 0 and 1 are taken as given; any other value, including 2, is
                // replaced by the passenger destination mode stored in the server settings.
                switch (destinationMode) {
                    case 0:
                        destMode = 0;
                        break;
                    case 1:
                        destMode = 1;
                        break;
                    default:
                        destMode = ServerSettingHandler.getPassengerDestMode(getActivity());
                        break;
                }

                // destMode 1 with an empty destination only shows an informational dialog and
                // never places the call; the user must type a destination first. Note the check
                // uses the text captured above, so the field must be read before this point.
                if ((destMode == 1) && (destination_text.toString().equalsIgnoreCase(""))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = LayoutInflater.from(getActivity());



                    View v = inflater.inflate(R.layout.custom_alert_standard, null);
                    builder.setView(v);

                    TextView title = (TextView) v.findViewById(R.id.title);
                    title.setText(getResources().getString(R.string.destination_mode_title));
                    TextView msg = (TextView) v.findViewById(R.id.msg);
                    msg.setText(String.format(getString(R.string.destination_mode_message)));
                    msg.setGravity(Gravity.CENTER);

                    Button buttonNegative = (Button) v.findViewById(R.id.cancelTaxiNegativeButton);
                    Button buttonPositive = (Button) v.findViewById(R.id.cancelTaxiPositiveButton);
                    buttonPositive.setText(getString(R.string.destination_mode_confirm));
                    buttonNegative.setVisibility(View.GONE);


                    final AlertDialog alert = builder.create();

                    buttonPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });

                    alert.show();
                } else {
                    // Any non-empty error on the search view counts as a destination error,
                    // regardless of the error's content; the result is kept in the public
                    // destinationError field for other code to read.
                    destinationError = !TextUtils.isEmpty(mapContainerDestinationLocationSearchView.getError());
                    if (destinationError) {
                        // In destMode 2 a wrong destination blocks the call: both buttons only
                        // dismiss. Every other mode lets the user continue and call anyway.
                        switch (destMode) {
                            case 2:
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(String.format(getString(R.string.destination_wrong)))
                                        .setTitle(getResources().getString(R.string.alert))
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton(getString(R.string.continue_word), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create().show();
                                break;
                            default:
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(String.format(getString(R.string.destination_wrong)))
                                        .setTitle(getResources().getString(R.string.alert))
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton(getString(R.string.continue_word), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Continuing places the call despite the destination
                                                // error; the dialog is not dismissed explicitly
                                                // here.
                                                call_taxi_clicked();
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create().show();
                        }
                    } else {
                        call_taxi_clicked();
                    }
                }
            }
        }
    }


    /**
     * Schedules a new geocode task to run after 500 ms. It also cancels any previous tasks.
     */
    private void scheduleFavoriteGeocode(){
        // Cancelling the previous timer before replacing it makes this a debounce: repeated calls
        // within 500 ms leave only the last geocode pending, so the toast appears once after the
        // map settles.
        if(favoriteGeocodeTask!=null){
            favoriteGeocodeTask.cancel();
            favoriteGeocodeTask.purge();
        }
        // Each call creates a fresh Timer because a cancelled Timer cannot schedule again.
        favoriteGeocodeTask = new Timer();
        favoriteGeocodeTask.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, and performFavoriteGeocode must
                // run on the UI thread, so it is posted there. getActivity() returns null if the
                // fragment has been detached by the time the delay ends.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        performFavoriteGeocode();
                    }
                });
            }
        }, 500);
    }
    /**
     * Performs geocoding using the {@link GeocodingUtils} to find the address of the coordinates
     * of the target of the current camera position in {@link #map_2}.
     *
     * This method must be called only from the UI thread.
     */
    private void performFavoriteGeocode(){
        CameraPositionWrapper cameraPosition = map_2.getCameraPosition();

        try {
            // Only the first match is requested; an empty or null result shows nothing to the
            // user.
            List<Address> addresses = GeocodingUtils.getInstance().getFromLocation(cameraPosition.getTarget().latitude, cameraPosition.getTarget().longitude, 1);

            if(addresses!=null && addresses.size()>0){
                Address returnedAddress = addresses.get(0);
                String result  = GeocodingUtils.formatAddress(returnedAddress);
                Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            // Geocoder lookups throw IOException when the network or backend is unavailable; the
            // failure is only logged and no toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts that the settings were updated and toggles the visibility of the side bar
     * of the {@link NavigationDrawerFragment}.
     */
    private void showFavorites() {
        // The settings-updated broadcast is sent before the side bar is toggled, so listeners
        // refresh their data as the drawer changes visibility.
        Intent intent = new Intent("gr.iqtaxi.client.SETTINGS_UPDATED_ACTION");
        LocalBroadcastManager.getInstance(getActivity())
                             .sendBroadcast(intent);
        NavigationDrawerFragment.change_visibility_side_bar();
    }

    /**
     * Switches between the normal mode and the "edit favorite" mode.
     *
     * If the {@param show} parameter is <code>true</code> the favorites container is shown, the info
     * window of the estimated time marker is hidden and the other map elements are hidden.
     *
     * If the {@param show} parameter is <code>false</code> the favorites container is hidden, the info
     * window is shown again and the other map elements are shown.
     * @param show <code>true</code> to enter the "edit favorite" mode and <code>false</code> to leave it.
     */
    private void toggleFavorites(boolean show){
        // The mode is set before any view changes, so code reacting to the visibility changes
        // below already sees the new mode.
        mode=show?Mode.EDIT_FAVORITES:Mode.NORMAL;
        getView().findViewById(R.id.mapContainerFavoritesContainer)
                 .setVisibility(show?View.VISIBLE:View.GONE);

        // The estimated-time marker may not exist yet, for example before the map is ready; then
        // only the container and map elements change.
        if(marker_for_est_time_info!=null){
            // When the favorites are shown the info window is hidden
            if(show){
               marker_for_est_time_info.hideInfoWindow();
            }else{
               marker_for_est_time_info.showInfoWindow();
            }
        }

        // Map elements are shown exactly when the favorites container is hidden, so the two never
        // appear together.
        hide_show_elements_from_map(!show);
        // The pickup was not looked up while editing; it is looked up where the editor left the map.
        if (!show) new_update_address_text_after_delay(map_2.getCameraPosition());


    }

    /**
     * Validates the pickup address and opens the call-taxi dialog, asking the passenger
     * to correct the address first when it is unnamed or lacks a usable street number.
     * For other call types it stores the pickup data and starts the loader.
     */
    public void take_snapshot_and_show_call_taxi() {
        Log.i("CALLTT", String.valueOf(this.callType));

        // Call type 0 validates the pickup address before calling; any other value skips
        // validation, stores whatever pickup data exists and always starts the loader.
        if (this.callType == 0) {

            toggleBottomView(false);



            if (this.current_address_results!=null  && this.current_address_results.size() > 0) {
                Address adr = this.current_address_results.get(0);
                System.out.println(adr.getAddressLine(0));
                String feature_name = adr.getFeatureName();
                System.out.println("Feature are:" + feature_name);
                // The address needs fixing when the geocoder's feature name is marked unnamed,
                // contains no digit at all, or is only digits with no street. Feature names such
                // as "12" with a thoroughfare, or "12-14", pass straight through.
                if(feature_name.contains("Unamed") || feature_name.contains("Unnamed") || !Pattern.compile("[0-9]").matcher(feature_name).find() || (feature_name.matches("^[0-9]*$") && adr.getThoroughfare()==null)) {
                    // Set before the dialog so the call dialog learns through "allow_edit" that
                    // the passenger was asked to correct the address.
                    allow_edit = true;
                    // Final copies let the button listeners below read the address and feature
                    // name after this method returns.
                    final Address a = adr;
                    final String f_name = feature_name;

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View l = inflater.inflate(R.layout.custom_alert_with_edit, null);
                    builder.setView(l);

                    // The dialog cannot be cancelled by tapping outside or pressing back; the
                    // cancel button is the only way to back out, and it restores the bottom view.
                    builder.setCancelable(false);

                    TextView title = (TextView) l.findViewById(R.id.title);
                    TextView subtitle = (TextView) l.findViewById(R.id.subtitle);
                    address_by_passenger = (EditText) l.findViewById(R.id.msg);

                    if (f_name.contains("Unamed") || f_name.contains("Unnamed")) {
                        title.setText(getResources().getString(R.string.correct_mistake));
                        subtitle.setText(getResources().getString(R.string.correct_mistake_sub));
                        comments_to_send = getResources().getString(R.string.mistake_driver_msg);
                        // Takes the second comma-separated part of the shown pickup text. Text
                        // without a comma throws ArrayIndexOutOfBoundsException here.
                        address_by_passenger.setText(mapContainerPickupAddressLocationSearchView.getText().toString().split(",")[1]);
                    } else if (!Pattern.compile("[0-9]").matcher(f_name).find()) {
                        // Both branches set the same texts, so a missing thoroughfare makes no
                        // difference in this case.
                        if(adr.getThoroughfare()!=null) {
                            title.setText(getResources().getString(R.string.correct_mistake_address_num));
                            subtitle.setText(getResources().getString(R.string.correct_mistake_address_num_sub));
                            comments_to_send = getResources().getString(R.string.mistake_address_num_driver_msg);
                            address_by_passenger.setText("");
                        }

                        else{
                            title.setText(getResources().getString(R.string.correct_mistake_address_num));
                            subtitle.setText(getResources().getString(R.string.correct_mistake_address_num_sub));
                            comments_to_send = getResources().getString(R.string.mistake_address_num_driver_msg);
                            address_by_passenger.setText("");
                        }
                    } else if ((f_name.matches("^[0-9]*$") && adr.getThoroughfare()==null)) {
                        title.setText(getResources().getString(R.string.correct_mistake));
                        subtitle.setText(getResources().getString(R.string.correct_mistake_sub));
                        comments_to_send = getResources().getString(R.string.mistake_driver_msg);
                        address_by_passenger.setText(f_name);
                    } else {
                        title.setText(getResources().getString(R.string.correct_mistake_address_num));
                        subtitle.setText(getResources().getString(R.string.correct_mistake_address_num_sub));
                        comments_to_send = getResources().getString(R.string.mistake_address_num_driver_msg);
                        address_by_passenger.setText("");
                    }



                    title.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Forces the soft keyboard open so the passenger can type the correction at
                    // once.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    Button neg_button = (Button) l.findViewById(R.id.cancelTaxiNegativeButton);
                    Button pos_button = (Button) l.findViewById(R.id.cancelTaxiPositiveButton);
                    pos_button.setText(getActivity().getString(R.string.ok));

                    // The dialog is shown before the listeners are attached, so the listeners can
                    // capture the shown instance and dismiss it.
                    final AlertDialog alert = builder.show();

                    pos_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String pick_up_address = "";
                            // The city is read from the second address line only when the first
                            // line exists; otherwise it stays empty.
                            if (a.getAddressLine(0) != null)
                                pick_up_address += a.getAddressLine(0);
                            String pick_up_city = "";
                            if (a.getAddressLine(0) != null)
                                pick_up_city = a.getAddressLine(1);
                            double lon = a.getLongitude();
                            double lat = a.getLatitude();
                            // Degrees are scaled to micro-degrees and truncated toward zero, for
                            // example 37.9838 becomes 37983800.
                            int lon_int = (int) (lon * Math.pow(10, 6));
                            int lat_int = (int) (lat * Math.pow(10, 6));

                            // An unnamed address is replaced whole by what the passenger typed,
                            // while the city is kept.
                            if (f_name.contains("Unamed") || f_name.contains("Unnamed")) {
                                CallDataHandler.save_pick_up_address(getActivity(), address_by_passenger.getText().toString());
                                CallDataHandler.save_pick_up_city(getActivity(), pick_up_city);
                            } else if (Pattern.compile("[0-9]").matcher(f_name).find()) {
                                if(f_name.contains("-")) {
                                    String new_pick_up_address = a.getAddressLine(0).replace(a.getFeatureName(), address_by_passenger.getText().toString());
                                    CallDataHandler.save_pick_up_address(getActivity(), new_pick_up_address);
                                    CallDataHandler.save_pick_up_city(getActivity(), pick_up_city);
                                } else if(f_name.matches("^[0-9]*$") && adr.getThoroughfare()==null) {
                                    String new_pick_up_address = a.getAddressLine(0).replace(a.getFeatureName(), address_by_passenger.getText().toString());
                                    CallDataHandler.save_pick_up_address(getActivity(), new_pick_up_address);
                                    CallDataHandler.save_pick_up_city(getActivity(), pick_up_city);
                                }


                            } else {
                                // Feature names without digits are treated as street names. The
                                // typed number is appended, and locality, postal code and country
                                // are added, separated by commas.
                                String new_pick_up_address = a.getFeatureName() + " " + address_by_passenger.getText().toString() + "," + a.getLocality() + " " + a.getPostalCode() + "," + a.getCountryName();
                                CallDataHandler.save_pick_up_address(getActivity(), new_pick_up_address);
                                CallDataHandler.save_pick_up_city(getActivity(), pick_up_city);
                            }

                            // The saved and sent pickup coordinates come from the map centre, not
                            // from the geocoded address. The integers computed from the address
                            // above are not stored.
                            LatLng center_map = getMapPosition();

                            double lon_before = center_map.longitude;
                            double lat_before = center_map.latitude;
                            int lon_int_before = (int) (lon_before * Math.pow(10, 6));
                            int lat_int_before = (int) (lat_before * Math.pow(10, 6));

                            CallDataHandler.save_pick_up_long_int(getActivity(), lon_int_before);
                            CallDataHandler.save_pick_up_lat_int(getActivity(), lat_int_before);

                            Bundle bundle = new Bundle();
                            bundle.putFloatArray("pickupCoords", new float[]{
                                    (float) center_map.latitude,
                                    (float) center_map.longitude});
                            bundle.putString("comments", comments_to_send);
                            bundle.putBoolean("allow_edit", allow_edit);
                            // An empty selected car type means the default, so only the id is sent
                            // and no image or name is added.
                            if (!selected_car_type.equals("")) {
                                int car_type_position = 0;
                                // Finds the index of the car type whose id matches the selected
                                // one. If none matches, the loop ends with the index equal to the
                                // list size.
                                for (CarType c_t : car_types) {
                                    if (c_t.getCar_id().toString().equals(selected_car_type))
                                        break;
                                    car_type_position++;
                                }
                                // fall back to the first car type when the selected one is not listed
                                if (car_type_position == car_types.size())
                                    car_type_position = 0;
                                // Throws IndexOutOfBoundsException when car_types is empty.
                                CarType car_type = car_types.get(car_type_position);
                                String image_url = car_type.getImage_url();
                                String name = car_type.getName();
                                bundle.putString("car_type", selected_car_type);
                                bundle.putString("car_url", image_url);
                                bundle.putString("car_name", name);
                            } else {
                                bundle.putString("car_type", selected_car_type);
                            }

                            // Integer.MAX_VALUE works as the "no estimate" marker. The comparison
                            // unboxes nearest_est_time, so a null value throws here.
                            if (taxi_array_list.size() > 0 && nearest_est_time != Integer.MAX_VALUE) {
                                // Seconds become minutes. Values under two minutes round up and
                                // larger ones round down: 50 s gives 1, 110 s gives 2, 170 s gives
                                // 2.
                                double ctt = nearest_est_time / 60.0;
                                double c_t_t = 0.0;
                                if (ctt < 2.0)
                                    c_t_t = (double) Math.ceil(ctt);
                                else c_t_t = (double) Math.floor(ctt);

                                // Keeps the estimate at one minute or more, since an estimate of 0
                                // s would otherwise show as 0.
                                if (c_t_t == 0.0)
                                    c_t_t = 1.0;

                                // Locale.US keeps the digits ASCII whatever the device locale is.
                                bundle.putString("approximate_time_of_nearest_taxi", String.format(Locale.US, "%.0f", c_t_t));
                            } else {
                                bundle.putString("approximate_time_of_nearest_taxi", "");
                            }

                            bundle.putInt("passNum", (int) bottomSlidersPassengersNumberSlider.getSelectedItem());
                            bundle.putInt("carsNum", (int) bottomSlidersCarsNumberSlider.getSelectedItem());

                            // This local shadows the outer adr and holds the destination, not the
                            // pickup.
                            Address adr = mapContainerDestinationLocationSearchView.getAddress();
                            if (adr != null) {
                                Log.i("ADDR", adr.getAddressLine(0));
                                // A geocoded destination counts only if its first line still
                                // equals the typed text, ignoring case. If the passenger edited
                                // the text afterwards, the raw text is sent as "destWrong"
                                // instead.
                                if (!adr.getAddressLine(0).equalsIgnoreCase(destination_text.toString()))
                                    adr = null;
                            }
                            if (adr != null) {
                                bundle.putString("destName", GeocodingUtils.formatAddress(adr));
                                bundle.putFloatArray("destCoords", new float[]{
                                        (float) adr.getLatitude(), (float) adr.getLongitude()
                                });
                            } else {
                                bundle.putString("destWrong", destination_text.toString());
                            }

                            CallTaxiDialogFragment callTaxiDialogFragment = new CallTaxiDialogFragment();
                            callTaxiDialogFragment.setDriverTypes(driverTypes);
                            callTaxiDialogFragment.setArguments(bundle);
                            callTaxiDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                            callTaxiDialogFragment.show(getFragmentManager(), "call_taxi_dialog_fragment");

                            // The correction dialog is dismissed only after the call dialog is
                            // shown.
                            alert.dismiss();
                        }
                    });

                    neg_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancelling puts the screen back into its normal state with the
                            // bottom bar visible again.
                            mode = Mode.NORMAL;
                            toggleBottomView(true);
                            bottom_bar_menu.setVisibility(View.VISIBLE);
                            alert.dismiss();
                        }
                    });
                }

                else {
                    // A valid address needs no correction, so the call dialog gets "allow_edit"
                    // false and no "comments" entry.
                    allow_edit = false;
                    final Address a = adr;
                    String pick_up_address = "";
                    if (a.getAddressLine(0) != null)
                        pick_up_address += a.getAddressLine(0);
                    String pick_up_city = "";
                    if (a.getAddressLine(0) != null)
                        pick_up_city = a.getAddressLine(1);
                    double lon = a.getLongitude();
                    double lat = a.getLatitude();
                    int lon_int = (int) (lon * Math.pow(10, 6));
                    int lat_int = (int) (lat * Math.pow(10, 6));

                    LatLng center_map = getMapPosition();

                    System.out.println("lon_int_before: " + center_map.longitude + " lat_int_before: " + center_map.latitude);

                    double lon_before = center_map.longitude;
                    double lat_before = center_map.latitude;
                    int lon_int_before = (int) (lon_before * Math.pow(10, 6));
                    int lat_int_before = (int) (lat_before * Math.pow(10, 6));

                    // The geocoded first and second address lines are saved unchanged as pickup
                    // address and city.
                    CallDataHandler.save_pick_up_address(getActivity(), pick_up_address);
                    CallDataHandler.save_pick_up_city(getActivity(), pick_up_city);

                    CallDataHandler.save_pick_up_long_int(getActivity(), lon_int_before);
                    CallDataHandler.save_pick_up_lat_int(getActivity(), lat_int_before);

                    Bundle bundle = new Bundle();
                    bundle.putFloatArray("pickupCoords", new float[]{
                            (float) center_map.latitude,
                            (float) center_map.longitude});
                    bundle.putBoolean("allow_edit", allow_edit);
                    if (!selected_car_type.equals("")) {
                        int car_type_position = 0;
                        for (CarType c_t : car_types) {
                            if (c_t.getCar_id().toString().equals(selected_car_type))
                                break;
                            car_type_position++;
                        }
                        // fall back to the first car type when the selected one is not listed
                        if (car_type_position == car_types.size())
                            car_type_position = 0;
                        CarType car_type = car_types.get(car_type_position);
                        String image_url = car_type.getImage_url();
                        String name = car_type.getName();
                        bundle.putString("car_type", selected_car_type);
                        bundle.putString("car_url", image_url);
                        bundle.putString("car_name", name);
                    } else {
                        bundle.putString("car_type", selected_car_type);
                    }

                    if (taxi_array_list.size() > 0 && nearest_est_time != Integer.MAX_VALUE) {
                        double ctt = nearest_est_time / 60.0;
                        double c_t_t = 0.0;
                        if (ctt < 2.0)
                            c_t_t = (double) Math.ceil(ctt);
                        else c_t_t = (double) Math.floor(ctt);

                        if (c_t_t == 0.0)
                            c_t_t = 1.0;

                        bundle.putString("approximate_time_of_nearest_taxi", String.format(Locale.US, "%.0f", c_t_t));
                    } else {
                        bundle.putString("approximate_time_of_nearest_taxi", "");
                    }

                    bundle.putInt("passNum", (int) bottomSlidersPassengersNumberSlider.getSelectedItem());
                    bundle.putInt("carsNum", (int) bottomSlidersCarsNumberSlider.getSelectedItem());

                    Address adr1 = mapContainerDestinationLocationSearchView.getAddress();
                    if (adr1 != null) {
                        Log.i("ADDR", adr1.getAddressLine(0));
                        if (!adr1.getAddressLine(0).equalsIgnoreCase(destination_text.toString()))
                            adr1 = null;
                    }
                    if (adr1 != null) {
                        bundle.putString("destName", GeocodingUtils.formatAddress(adr1));
                        bundle.putFloatArray("destCoords", new float[]{
                                (float) adr1.getLatitude(), (float) adr1.getLongitude()
                        });
                    } else {
                        bundle.putString("destWrong", destination_text.toString());
                    }

                    // Stops the pending nearby-taxi and taxi-position updates before the call
                    // dialog opens. The correction path above does not stop them.
                    get_near_by_handler.removeCallbacksAndMessages(null);

                    taxi_positions_handler.removeCallbacksAndMessages(null);

                    CallTaxiDialogFragment callTaxiDialogFragment = new CallTaxiDialogFragment();
                    callTaxiDialogFragment.setDriverTypes(driverTypes);
                    callTaxiDialogFragment.setArguments(bundle);
                    callTaxiDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                    callTaxiDialogFragment.show(getFragmentManager(), "call_taxi_dialog_fragment");
                }

            } else {
                // The geocoder returned no result for the pickup, so no call is made.
                Toast.makeText(getActivity(), getResources().getString(R.string.not_valid_place), Toast.LENGTH_SHORT).show();
            }
        }else {
            // The bundle is filled but never passed on, so the loader runs without it.
            final Bundle bundle = new Bundle();
            if (current_address_results != null && current_address_results.size() > 0) {
                Address address = current_address_results.get(0);
                String pick_up_address = "";
                if(address.getAddressLine(0) != null)
                    pick_up_address += address.getAddressLine(0);
                String pick_up_city = "";
                if(address.getAddressLine(0) != null)
                    pick_up_city = address.getAddressLine(1);
                double lon = address.getLongitude();
                double lat = address.getLatitude();
                int lon_int = (int)(lon*Math.pow(10, 6));
                int lat_int = (int)(lat*Math.pow(10, 6));

                debug("lon_int2: "+lon_int+" lat_int2: "+lat_int);

                CallDataHandler.save_pick_up_address(getActivity(), pick_up_address);
                CallDataHandler.save_pick_up_city(getActivity(), pick_up_city);

                LatLng center_map = getMapPosition();

                double lon_before = center_map.longitude;
                double lat_before = center_map.latitude;
                int lon_int_before = (int)(lon_before*Math.pow(10, 6));
                int lat_int_before = (int)(lat_before*Math.pow(10, 6));

                CallDataHandler.save_pick_up_long_int(getActivity(), lon_int_before);
                CallDataHandler.save_pick_up_lat_int(getActivity(), lat_int_before);

                // Same car-type lookup and fallback as in the call-type-0 path.
                if (!selected_car_type.equals("")) {
                    int car_type_position = 0;
                    for (CarType c_t : car_types) {
                        if (c_t.getCar_id().toString().equals(selected_car_type))
                            break;
                        car_type_position++;
                    }
                    // fall back to the first car type when the selected one is not listed
                    if (car_type_position == car_types.size())
                        car_type_position = 0;
                    CarType car_type = car_types.get(car_type_position);
                    String image_url = car_type.getImage_url();
                    String name = car_type.getName();
                    bundle.putString("car_type", selected_car_type);
                    bundle.putString("car_url", image_url);
                    bundle.putString("car_name", name);
                } else {
                    bundle.putString("car_type", selected_car_type);
                }

                bundle.putInt("passNum", (int) bottomSlidersPassengersNumberSlider.getSelectedItem());
                bundle.putInt("carsNum", (int) bottomSlidersCarsNumberSlider.getSelectedItem());


                Address adr = mapContainerDestinationLocationSearchView.getAddress();
                if (adr != null)
                {
                    Log.i("ADDR", adr.getAddressLine(0));
                    if (!adr.getAddressLine(0).equalsIgnoreCase(destination_text.toString()))
                        adr = null;
                }
                if (adr != null) {
                    bundle.putString("destName", GeocodingUtils.formatAddress(adr));
                    bundle.putFloatArray("destCoords", new float[]{
                            (float) adr.getLatitude(), (float) adr.getLongitude()
                    });
                } else {
                    bundle.putString("destWrong", destination_text.toString());
                }
            }
            else
            {
                Toast.makeText(getActivity(), getResources().getString(R.string.not_valid_place), Toast.LENGTH_SHORT).show();
            }
            // The loader starts even when no address was found and the toast was shown.
            load_async = new Loader();
            load_async.execute();
        }

    }

    /**
     * Choose-taxi call (callType 1), legacy API: posts the stored call as a driver-selection call
     * and polls its driver results every 5 seconds through handlerStop.
     */
    class Loader extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            return post_call_v2(store_call(1, ""));
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            JSONObject stored = result != null && result.optInt("error_code", -1) == 0 ? result.optJSONObject("result") : null;
            if (stored == null) {
                return;
            }
            generic_call_id = stored.optInt("callid");
            handlerStop = new Handler();
            runnableCode = new Runnable() {
                @Override
                public void run() {
                    results_async = new ResultsToSelectDriver();
                    results_async.execute(generic_call_id);
                    handlerStop.postDelayed(this, 5000);
                }
            };
            handlerStop.post(runnableCode);
        }
    }

    /**
     * One poll of the driver results (tp "results_to_select_driver"). error_code 0 brings drivers,
     * 7 none yet; with drivers, or once the search is completed, polling stops and
     * DriverChooseFragment takes over the call.
     */
    class ResultsToSelectDriver extends AsyncTask<Integer, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Integer... call_id) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("tp", "results_to_select_driver");
                jo.put("callid", call_id[0]);
                jo.put("calltype", "call_v2");
                jo.put("token", Uri.encode(UserProfileHandler.token(getActivity())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return post_call_v2(jo);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (result == null || (result.optInt("error_code", -1) != 0
                    && (result.optJSONObject("result") == null || !result.optJSONObject("result").optBoolean("completed")))) {
                return;
            }
            handlerStop.removeCallbacks(runnableCode);
            Bundle driver_bundle = new Bundle();
            driver_bundle.putInt("callID", generic_call_id);
            DriverChooseFragment driverChooseFragment = new DriverChooseFragment();
            driverChooseFragment.setArguments(driver_bundle);
            driverChooseFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
            driverChooseFragment.show(getFragmentManager(), "driver_choose_fragment");
        }
    }

    public void time_to_nearest_taxi() {
        // Before layout the marker view reports a zero size, and a zero size would make
        // createScaledBitmap throw, so the marker is only built once iq_marker has been measured.
        if (iq_marker.getHeight() >= 1 && iq_marker.getWidth() >= 1) {
            // Three exclusive cases, each needing active_taxi_handler: a usable estimate with a
            // known pickup address, no taxis at all, or every listed taxi occupied. In each case a
            // half-size marker is placed at the camera target, and its info window opens only in
            // NORMAL mode.
            if (taxi_array_list.size() > 0 && nearest_est_time != Integer.MAX_VALUE
                    && !mapContainerPickupAddressLocationSearchView.getText().toString().equals(getResources().getText(R.string.no_address))
                    && active_taxi_handler
                    ) {

                // nearest_est_time is divided by 60, so it is taken as seconds; Integer.MAX_VALUE
                // marks no estimate, and the branch guard rules that case out before this
                // division.
                double minutes_to_show =   ((double)nearest_est_time)/((double) 60);

                // Under two minutes the value rounds up and from two minutes it rounds down, so 90
                // seconds shows as 2, and 150 seconds (2.5 minutes) also shows as 2.
                minutes_to_show = minutes_to_show < 2 ?  Math.ceil(minutes_to_show) : Math.floor(minutes_to_show);

                // Only a zero estimate reaches 0 here, since ceil keeps anything above zero at 1
                // or more; the label then never reads zero minutes.
                if(minutes_to_show == 0){
                    minutes_to_show = 1;
                }

                // Rounding is already done, so the zero-decimal format only turns the whole number
                // into text; Locale.US keeps the digits Western whatever the device locale is.
                String input  =  String.format(Locale.US, "%.0f",  minutes_to_show);

                Bitmap b =    BitmapFactory.decodeResource(getResources(), R.drawable.iq_marker_transparent_half);
                marker_for_est_time_info = map_2.addMarker(
                        new MapWrapperMarkerOptions()
                                .position(map_2.getCameraPosition().getTarget())
                                .icon(Bitmap.createScaledBitmap(b, iq_marker.getWidth()/2,
                                        iq_marker.getHeight()/2, true)));

                if (mode == Mode.NORMAL) {
                    marker_for_est_time_info.showInfoWindow();
                }



            } else if (taxi_array_list.size() == 0 &&
                        active_taxi_handler
                        )

            {

                // Only this branch catches IllegalStateException. If it is thrown,
                // marker_for_est_time_info keeps its previous value, which may be null, and
                // showInfoWindow below is still called on it.
                try{
                    Bitmap
                            b =    BitmapFactory.decodeResource(getResources(), R.drawable.iq_marker_transparent_half);
                     marker_for_est_time_info = map_2.addMarker(
                                    new MapWrapperMarkerOptions()
                                            .position(map_2.getCameraPosition().getTarget())
                                            .icon(Bitmap.createScaledBitmap(b, iq_marker.getWidth()/2,
                                                    iq_marker.getHeight()/2, true)));
                    } catch (IllegalStateException ise){
                        Log.e("MapContainerFragment", "time_to_nearest_taxi: ", ise );
                    }

                    if (mode == Mode.NORMAL) {
                    marker_for_est_time_info.showInfoWindow();
                }

            } else if (occupied_taxis_counter == taxi_array_list.size() && occupied_taxis_counter != 0
                    && active_taxi_handler
                    ) {

                Bitmap
                        b =    BitmapFactory.decodeResource(getResources(), R.drawable.iq_marker_transparent_half);
                marker_for_est_time_info = map_2.addMarker(
                        new MapWrapperMarkerOptions()
                                .position(map_2.getCameraPosition().getTarget())
                                .icon(Bitmap.createScaledBitmap(b, iq_marker.getWidth()/2,
                                        iq_marker.getHeight()/2, true)));

                if (mode == Mode.NORMAL) {
                    marker_for_est_time_info.showInfoWindow();
                }

            }

        }
    }

    /**
     * Either confirmation goes on to take_snapshot_and_show_call_taxi; cancel only closes the
     * dialog. The first address line must exist for the message.
     */
    private void ask_about_distance(String distance, final Address myAddress){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.custom_alert_standard, null);
        builder.setView(dialogView);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.alert));
        TextView msg = (TextView) dialogView.findViewById(R.id.msg);
        msg.setText(String.format(Locale.US, getResources().getString(R.string.different_location_new),
                myAddress.getAddressLine(0),  distance));
        Button negativeButtonAlert = (Button) dialogView.findViewById(R.id.cancelTaxiNegativeButton);
        Button positiveButtonAlert = (Button) dialogView.findViewById(R.id.cancelTaxiPositiveButton);
        positiveButtonAlert.setText(getActivity().getString(R.string.ok));
        negativeButtonAlert.setText(getActivity().getString(R.string.Cancel));

        final android.app.AlertDialog alert = builder.show();

        positiveButtonAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                take_snapshot_and_show_call_taxi();
                alert.dismiss();

            }
        });
        negativeButtonAlert.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(final android.view.View v) {
                alert.dismiss();
            }
        });

    }

    /**
     * The positive button still goes on to the call-taxi screen even though no GPS fix was found.
     */
    private void ask_about_gps(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.custom_alert_standard, null);
        builder.setView(dialogView);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.alert));
        TextView msg = (TextView) dialogView.findViewById(R.id.msg);
        msg.setText(getResources().getString(R.string.gps_location_not_found));
        Button negativeButtonAlert = (Button) dialogView.findViewById(R.id.cancelTaxiNegativeButton);
        Button positiveButtonAlert = (Button) dialogView.findViewById(R.id.cancelTaxiPositiveButton);
        positiveButtonAlert.setText(getActivity().getString(R.string.ok));
        negativeButtonAlert.setText(getActivity().getString(R.string.Cancel));

        final android.app.AlertDialog alert = builder.show();

        positiveButtonAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                take_snapshot_and_show_call_taxi();

                alert.dismiss();

            }
        });
        negativeButtonAlert.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(final android.view.View v) {
                alert.dismiss();
            }
        });

    }

    /**
     * Offers to resume or drop a call that ended unexpectedly. When msgResponse is 3 or more, the
     * roles of the buttons swap: positive resumes and negative only closes. Below 3, positive
     * opens the cancel dialog and negative resumes.
     */
    private void ask_if_resume_killed_call(final String killed_call_id, final int msgResponse){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        dialogViewResume = inflater.inflate(R.layout.custom_alert_resume, null);
        builder.setView(dialogViewResume);

        // Only one resume dialog is kept; an earlier one is dismissed before alertResume is
        // replaced further down.
        if (alertResume != null) {
            alertResume.dismiss();
        }

        String
                destination = "-",
                taxi_counter = "",
                address_number = "0",
                time = "",
                taxi_address = "";

        try {
            destination = CallDataHandler.call_taxi_data(getActivity()).getString("destination") != null ? CallDataHandler.call_taxi_data(getActivity()).getString("destination") : "-";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty destination is shown the same way as a missing one, as "-".
        destination = destination.equals("") ?"-" : destination;

        try {
            taxi_counter = CallDataHandler.call_taxi_data(getActivity()).getString("taxis_num") != null ? CallDataHandler.call_taxi_data(getActivity()).getString("taxis_num") : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // selected_car_type must be non-null here or this line throws.
        String
                pref_car_type = selected_car_type.equals("") ? "" : selected_car_type;

        try {
            address_number = CallDataHandler.call_taxi_data(getActivity()).getString("adjusted_address_num") != null ? CallDataHandler.call_taxi_data(getActivity()).getString("adjusted_address_num") : "0";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Calendar
                calendar = Calendar.getInstance();

        long
                test;

        // CallUnexpectedKilled holds 0 as the cleared value, written by save_empty_killed_call.
        test = CallUnexpectedKilled.killed_time(getActivity());

        // a killed call older than one hour is dropped instead of offered for resuming
        if(System.currentTimeMillis() - test > 60*60*1000){
            save_empty_killed_call();
            return;
        }


        if (test != 0) {
            calendar.setTimeInMillis(test);

            // Calendar.MONTH counts from 0, hence the +1. Calendar.HOUR is the 12-hour clock with
            // no AM/PM marker, so 14:05 prints as 02:05.
            int
                    year = calendar.get(Calendar.YEAR),
                    month = calendar.get(Calendar.MONTH) + 1,
                    day = calendar.get(Calendar.DAY_OF_MONTH),
                    hour = calendar.get(Calendar.HOUR),
                    minute = calendar.get(Calendar.MINUTE)
            ;


            // Each field below 10 gets a leading zero, so the 5th of March prints as 03 and 05.
            String
                    year_string = String.format(Locale.US, "%d", (int) year),
                    month_string = month < 10 ? String.format(Locale.US, "0%d", (int) month) : String.format(Locale.US, "%d", (int) month),

                    day_string = day < 10 ? String.format(Locale.US, "0%d", (int) day) : String.format(Locale.US, "%d", (int) day),
                    hour_string = hour < 10 ? String.format(Locale.US, "0%d", (int) hour) : String.format(Locale.US, "%d", (int) hour),
                    minute_string = minute < 10 ? String.format(Locale.US, "0%d", (int) minute) : String.format(Locale.US, "%d", (int) minute)
            ;

            time = String.format(Locale.US, "%s/%s/%s %s:%s", year_string, month_string, day_string, hour_string, minute_string);
        }

        String
                pick_up_street = CallDataHandler.pick_up_address(getActivity()) ,
                city = CallDataHandler.pick_up_city(getActivity());

        taxi_address = String.format(Locale.US, "%s %s", pick_up_street, city);

        // "0" is the default when no adjusted number is stored, and in that case no house number
        // is appended.
        if(!address_number.equals("0")){
            taxi_address = String.format(Locale.US, "%s %s", taxi_address, address_number);
        }

        String text = String.format(Locale.US, getResources().getString(R.string.incomplete_request_message), time, taxi_address, destination, taxi_counter);

        TextView titleTextView = (TextView) dialogViewResume.findViewById(R.id.title);
        titleTextView.setText(getResources().getString(R.string.resume_request));
        titleTextView.setPadding(5, 5, 5, 5);
        ImageView callTextView = (ImageView) dialogViewResume.findViewById(R.id.call);
        callTextView.setBackgroundResource(R.drawable.side_bar_calls);
        callTextView.setVisibility(View.VISIBLE);

        TextView msg = (TextView) dialogViewResume.findViewById(R.id.msg);
        msg.setText(text);

        Button negativeButtonAlert = (Button) dialogViewResume.findViewById(R.id.cancelTaxiNegativeButton);
        Button positiveButtonAlert = (Button) dialogViewResume.findViewById(R.id.cancelTaxiPositiveButton);
        positiveButtonAlert.setText(getResources().getString(R.string.yes));
        negativeButtonAlert.setText(getResources().getString(R.string.no));

        alertResume = builder.create();

        // Not cancelable, so only one of the two buttons can close it and its choice always runs.
        alertResume.setCancelable(false);

        // The same arguments fill a different message template when the call is already in
        // progress.
        if(msgResponse >= 3){
            msg.setText(String.format(Locale.US, getResources().getString(R.string.incomplete_request_message_process), time, taxi_address, destination, taxi_counter));
        }

        positiveButtonAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                if(msgResponse < 3) {

                    final CancelTaxiDialog cancelTaxiDialog = new CancelTaxiDialog();


                    Bundle args = new Bundle();

                    args.putString("carNO", CallDataHandler.call_taxi_num(getActivity()));
                    args.putString("resume_call", "resume_call");

                    cancelTaxiDialog.setArguments(args);


                    cancelTaxiDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                    // The killed call is cancelled only once the cancel dialog closes, so it runs
                    // on every dismissal of that dialog, not just a confirmed one.
                    cancelTaxiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cancelTaxiDialog.getComments();

                            debug("taxi_call_id: " + killed_call_id);

                            cancel_call_new(0, killed_call_id);

                            alertResume.dismiss();

                        }
                    });

                    cancelTaxiDialog.show(getActivity().getFragmentManager(), "cancel_taxi_dialog_fragment");


                }else{

                    alertResume.dismiss();

                    // call_id must be set before resume_killed_call_mode runs.
                    call_id = killed_call_id;

                    resume_killed_call_mode();

                    // Once a call is resumed, any GPS prompt still on screen is closed.
                    if (
                            alertGPS != null && alertGPS.isShowing()
                            ) {
                        alertGPS.dismiss();
                    }

                }
            }
        });

        negativeButtonAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                alertResume.dismiss();

                if(msgResponse < 3){

                    call_id = killed_call_id;

                    resume_killed_call_mode();

                    if (
                            alertGPS != null && alertGPS.isShowing()
                            ) {
                        alertGPS.dismiss();
                    }

                }

            }
        });

        alertResume.show();

    }

    /**
     * Asks the server about the call cut off when the app was killed; the GetCallDetailsIF
     * callbacks below then offer to resume it. An empty killed_call_id means there is none.
     */
    public void get_call_status(Context context, String token, String killed_call_id, String app_id) {
        if (killed_call_id.equals("")) {
            return;
        }
        get_call_details_task = new GetCallDetailsTask(this);
        get_call_details_task.executeWithToken(context, token, killed_call_id, app_id);
    }

    /**
     * Legacy answer: the call's taxiStatus picks the resume dialog's wording and buttons.
     */
    @Override
    public void GetCallDetailsTaskCompleted(JSONObject result) {
        JSONArray callInfo = result.optJSONArray("callInfo");
        if (callInfo != null && callInfo.length() > 0) {
            status_resume_call = callInfo.optJSONObject(0).optInt("taxiStatus");
            ask_if_resume_killed_call(CallUnexpectedKilled.killed_call_id(getActivity()), status_resume_call);
        }
    }

    /**
     * New API answer: the driver's state stands for the legacy taxiStatus.
     */
    @Override
    public void GetCallDetailsTaskCompletedNewApi(CallStatusInfoResult.CallStatusInfo_Response response) {
        if (response.getCallsInfo() != null && response.getCallsInfo().length > 0) {
            CallStatusInfo.DriverState state = response.getCallsInfo()[0].getDriverStatus();
            status_resume_call = state != null ? state.getId() : 0;
            ask_if_resume_killed_call(CallUnexpectedKilled.killed_call_id(getActivity()), status_resume_call);
        }
    }

    @Override
    public void GetCallDetailsTaskFailedWithError(String error) {
        debug("GetCallDetailsTaskFailedWithError: " + error);
    }

    /**
     * Clears all three stored fields of a killed call; the empty strings and the 0 time are the
     * cleared values that ask_if_resume_killed_call checks for.
     */
    public void save_empty_killed_call(){
        CallUnexpectedKilled.save_killed_call_id(getActivity(), "");
        CallUnexpectedKilled.save_killed_time(getActivity(), 0L);
        CallUnexpectedKilled.save_killed_driver_id(getActivity(), "");
    }

    /**
     * Shows the no-connection text as an endless fade in and out. The old animation is cleared
     * first so that repeated calls do not stack.
     */
    public void show_problem_connection(){
        loading_problem_text.setVisibility(View.VISIBLE);
        loading_problem_text.setText(R.string.no_connection);
        loading_problem_animation = new AlphaAnimation(0, 1);
        loading_problem_animation.setDuration(getResources().getInteger(R.integer.problem_loading_duration));
        loading_problem_animation.setRepeatMode(Animation.REVERSE);
        loading_problem_animation.setRepeatCount(Animation.INFINITE);
        loading_problem_text.clearAnimation();
        loading_problem_text.setAnimation(loading_problem_animation);
        loading_problem_text.startAnimation(loading_problem_animation);
    }

    /**
     * GONE removes the text from the layout, and clearing the animation stops the infinite repeat.
     */
    public void hide_problem_connection(){
        loading_problem_text.setVisibility(View.GONE);
        loading_problem_text.clearAnimation();
    }

    private static void debug(String message, Object... args) {
    }
}
