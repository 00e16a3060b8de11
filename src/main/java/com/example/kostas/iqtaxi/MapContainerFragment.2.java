package com.example.kostas.iqtaxi;

import PelteVex.Models.Payments.ClientPaymentInfoResult;
import PelteVex.Service;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.mapboxsdk.Mapbox;
import com.squareup.picasso.Picasso;
import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;
import dialogs.CancelTaxiDialog;

import interfaces.GetCallDetailsIF;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import map.CameraPositionWrapper;
import map.MapWrapper;
import map.MapWrapperMapFragment;

import misc.BaseServiceHandler;
import misc.GeocodingUtils;
import misc.MiscUtils;
import misc.PaypalNew;
import misc.SendMessage;

import objects.AreaType;
import objects.CallResult;
import objects.CarType;
import objects.City;
import objects.Favorite;
import objects.Taxi;
import org.json.JSONException;

import tasks.CarTypeImagesHandler;

import views.LocationSearchView;
import views.Slider;

/**
 * Map screen fragment that owns pickup and destination search, the floating menus, the
 * assigned-driver panel and the end-of-call payment controls. Many views and lists are static, so
 * a later instance overwrites what an earlier one set.
 */
public class MapContainerFragment extends Fragment implements GetCallDetailsIF, MapWrapperMapFragment.OnMapReadyListener, Slider.OnItemChangedListener, CompoundButton.OnCheckedChangeListener {
    private static MapContainerFragment _instance;
    public static ArrayList<CallResult> call_results_array;
    public static Button complete_call_pay_app;
    public static Button complete_call_pay_driver;
    public static ProgressDialog loader;
    public static ConstraintLayout payInfo;
    public static FloatingActionButton payment_fb;
    public static ProgressBar payment_loader;
    public static RequestQueue queue_request;
    private static String selected_car_type;
    static SharedPreferences shared_preferences;
    static FragmentManager temp_fragment_manager;
    public static TextView total_amount_txt;
    public static CheckBox visible_or_not;
    public static LinearLayout payOptions = null;
    Boolean active_taxi_handler;
    Boolean allow_center_map;
    ArrayList<AreaType> area_types;
    private ImageView bottomSlidersTopArrow;
    ImageView bottom_bar_menu;
    TextView bottom_coming_car_details;
    ImageView bottom_coming_car_photo;
    TextView bottom_coming_driver_details;
    ImageView bottom_coming_driver_photo;
    LinearLayout bottom_coming_view;
    CardView bottom_coming_view_car;
    CardView bottom_coming_view_driver;
    String c_url;
    private FloatingActionButton callTypeAction;
    private FloatingActionMenu callTypes;
    String call_id;
    Button call_results_cancel;
    LinearLayout call_results_container;
    ArrayList<CallResult> call_results_data;
    ListView call_results_list;
    TextView call_results_pickup_address;
    private ArrayList<CarType> car_types;
    Boolean centered_after_search;
    ArrayList<City> cities_list;
    ArrayList<Taxi> coming_taxi_array_list;
    ArrayList<Taxi> coming_taxi_array_list_new;
    ArrayList<String> coming_taxis_arrivated;
    ProgressBar coming_taxis_progressBar;
    Button complete_call_campaigns;
    Button complete_call_finish;
    LinearLayout completed_linear_top;
    String d_url;
    ImageView destination_marker;
    private ImageView driverInfoTopArrow;
    private View driverInfoView;
    TextView driver_more;
    Boolean driver_settings_checked;
    private boolean expandedBottomView;
    Boolean finished_changed_cam;
    Boolean finished_get_call_results;
    Boolean finished_get_taxi_positions;
    Boolean finished_showing_taxis;
    Handler get_near_by_handler;
    Boolean get_vehtypes;
    boolean getting_taxi_positions;
    ImageView iq_marker;
    TextView loading_problem_text;
    LocationManager manager;
    MapWrapper map_2;
    private LocationSearchView mapContainerDestinationLocationSearchView;
    private FloatingActionMenu mapContainerFloatingMenu;
    private LocationSearchView mapContainerPickupAddressLocationSearchView;
    private ImageView mapContainerSelectUnlockMapButton;
    MapWrapperMapFragment mapFragment;
    private View mapViewBottomView;
    Boolean map_is_loaded;
    Location my_location_global;
    private Integer nearest_est_time;
    TextView nogps;
    int occupied_taxis_counter;
    FrameLayout popup_container;
    int position;
    View rootView;
    ListView search_results_list;
    Location selected_location;
    Boolean server_driver_choose;
    private BroadcastReceiver settingsReceiver;
    ArrayList<Taxi> taxi_array_list;
    ArrayList<Taxi> taxi_array_list_new;
    TextView taxi_more;
    Handler taxi_positions_handler;
    private FloatingActionButton taxiplonLocation;
    TextView taxis_summary_text;
    String user_email;
    private boolean MapLockManuallySet;
    boolean sendMail;
    Handler handler_taxis_animator;
    int callType;
    List<Address> current_address_results;
    private boolean mapManuallyLocked;
    private float SECOND_LOCATION_SEARCH_VIEW_RATIO;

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

}
