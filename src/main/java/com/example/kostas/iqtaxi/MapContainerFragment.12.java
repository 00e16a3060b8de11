package com.example.kostas.iqtaxi;
import PelteVex.Handlers.PoisHandler;
import PelteVex.Models.POIs.POIResults;
import PelteVex.Service;

import WebCallTaxiWS.Models.DestinationMandatory;
import WebCallTaxiWS.WebCallTaxiWSHandler;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.maps.model.LatLng;

import definitions.CallDataHandler;
import definitions.CallUnexpectedKilled;
import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import interfaces.GetCallDetailsIF;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import map.CameraPositionWrapper;
import map.MapWrapper;
import map.MapWrapperMapFragment;
import map.MapWrapperMarker;

import misc.BaseServiceHandler;
import misc.FavoritesHandler;
import misc.GeocodingUtils;
import objects.Favorite;
import objects.Taxi;

import retrofit2.Call;
import retrofit2.Callback;

import views.LocationSearchView;
import views.Slider;

public class MapContainerFragment extends Fragment implements GetCallDetailsIF, MapWrapperMapFragment.OnMapReadyListener, Slider.OnItemChangedListener, CompoundButton.OnCheckedChangeListener {

    private enum Mode {
        NORMAL, EDIT_FAVORITES,
        WAITING_TAXI, CALLING_TAXI, COMING_TAXIS
    }

    Location my_location_global;
    List<Address> current_address_results = null;
    MapWrapper map_2;
    MapWrapperMarker marker_for_est_time_info;

    private LocationSearchView mapContainerPickupAddressLocationSearchView;

    ImageView iq_marker;
    Boolean map_is_loaded;
    Boolean centered_after_search;
    Handler get_near_by_handler, handler_taxis_animator;
    ArrayList<Taxi> taxi_array_list;
    private long lastTimeMapMove;
    float last_lat, last_lng;
    private Mode mode;
    Location lastLocation;
    Boolean active_taxi_handler = true;
    LocationManager manager;
    Boolean allow_center_map = true, nearTaxisFirstTimeFlag = true;
    TextView nogps;
    boolean gps_delay, moved_map;
    private BroadcastReceiver respondLastPositionReceiver;
    public static Boolean distanceFlag = false;
    private Integer nearest_est_time;

    View estTimeWindow;

    ListView search_results_list;
    Integer first_time;
    private LatLng previousTarget;

    int occupied_taxis_counter = 0;

    boolean approve_call_taxi = false;
    boolean call_button_when_info_clicked = false;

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
        map_2.animateCamera(new LatLng(default_lat, default_lng));
        if (nearTaxisFirstTimeFlag) {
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


}
