package com.example.kostas.iqtaxi;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import definitions.ServerSettingHandler;

import interfaces.GetCallDetailsIF;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import map.CameraPositionWrapper;
import map.MapWrapper;
import map.MapWrapperMapFragment;
import map.MapWrapperMarker;
import misc.GeocodingUtils;

import views.LocationSearchView;
import views.Slider;

public class MapContainerFragment extends Fragment implements GetCallDetailsIF, MapWrapperMapFragment.OnMapReadyListener, Slider.OnItemChangedListener, CompoundButton.OnCheckedChangeListener {
    private Mode mode;

    private LocationSearchView mapContainerDestinationLocationSearchView;
    public boolean destinationError;

    MapWrapper map_2;

    Editable destination_text;
    boolean call_button_when_info_clicked;

    MapWrapperMarker marker_for_est_time_info;

    private Timer favoriteGeocodeTask;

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


    private enum Mode{
        NORMAL, // default mode
        EDIT_FAVORITES, // mode if editable map that the user can select a favorite location
        WAITING_TAXI,
        CALLING_TAXI,
        COMING_TAXIS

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


    }


}
