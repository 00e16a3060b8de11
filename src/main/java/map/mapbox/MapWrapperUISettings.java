/*
 * Adapts a Mapbox UiSettings object to the app's UiSettingsWrapper interface. Most setters forward
 * straight to the Mapbox settings. The my-location setting is not applied to the map here. It is
 * sent as a local broadcast carrying a boolean extra, for whichever component registered for that
 * action.
 */
package map.mapbox;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mapbox.mapboxsdk.maps.UiSettings;

import java.lang.ref.WeakReference;

import map.UiSettingsWrapper;

public class MapWrapperUISettings extends UiSettingsWrapper {
    public static final String MY_LOCATION_BUTTON_ENABLED_ACTION = "gr.iqtaxi.client.MY_LOCATION_BUTTON_ENABLED_ACTION";
    public static final String MY_LOCATION_BUTTON_ENABLED_KEY = "enabled";

    private final UiSettings uiSettings;
    /**
     * Held weakly so the wrapper does not keep the context alive; get() returns null once it is
     * collected.
     */
    private final WeakReference<Context> context;

    public MapWrapperUISettings(Context context, UiSettings uiSettings) {
        this.uiSettings = uiSettings;
        this.context = new WeakReference<>(context);
    }

    @Override
    public void setMyLocationButtonEnabled(boolean b) {
        // Receivers registered with LocalBroadcastManager for this action read the flag under the
        // "enabled" key.
        Intent intent = new Intent(MY_LOCATION_BUTTON_ENABLED_ACTION);
        intent.putExtra(MY_LOCATION_BUTTON_ENABLED_KEY, b);
        LocalBroadcastManager.getInstance(context.get()).sendBroadcast(intent);
    }

    @Override
    public void setZoomControlsEnabled(boolean b) {
        uiSettings.setZoomControlsEnabled(b);
    }

    @Override
    public void setScrollGesturesEnabled(boolean b) {
        uiSettings.setScrollGesturesEnabled(b);
    }

    @Override
    public void setAllGesturesEnabled(boolean b) {
        uiSettings.setAllGesturesEnabled(b);
        // Runs after the all-gestures call so rotation stays off even when b is true.
        uiSettings.setRotateGesturesEnabled(false);
    }

    @Override
    public void setCompassEnabled(boolean b) {
        // The argument is not used; the compass is always switched off.
        uiSettings.setCompassEnabled(false);
    }
}
