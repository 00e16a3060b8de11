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

// contains map functionality of the app
public class MapContainerFragment extends Fragment implements MapWrapperMapFragment.OnMapReadyListener,
        Slider.OnItemChangedListener, GetCallDetailsIF, CompoundButton.OnCheckedChangeListener {

    public static final String ACTION_START_SERVICE = "START_SERVICE";
    private static final String TAG = "MapContainerFragment";
    protected static final long GEOCODE_TIMER_TIMEOUT = 750;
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
     * The screen is in exactly one of these modes at a time; the field that tracks it starts at
     * NORMAL.
     */
    private enum Mode {NORMAL, EDIT_FAVORITES, WAITING_TAXI, CALLING_TAXI, COMING_TAXIS}


    public static ArrayList<CallResult> call_results_array;
    public static Boolean distanceFlag = false;

    public static PayDialogFragment pay_dialogFragment;
    public static FloatingActionButton payment_fb;

    static String store_taxi_num = "";
    static FragmentManager temp_fragment_manager;
    static SharedPreferences shared_preferences;
    public static ProgressDialog loader;
    private static String selected_car_type;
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
    Boolean active_taxi_handler, active_taxi_positions_handler;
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
    private Integer nearest_est_time;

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
    Boolean allow_center_map;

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
    Boolean nearTaxisFirstTimeFlag = true;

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
}
