/*
 * Forwards map UI toggles, covering buttons, zoom controls, the compass and gestures, to a Google
 * Maps UiSettings object.
 */
package map.google;

import com.google.android.gms.maps.UiSettings;

import map.UiSettingsWrapper;

public class GoogleMapUISettingsWrapper extends UiSettingsWrapper {
    private final UiSettings uiSettings;

    public GoogleMapUISettingsWrapper(UiSettings uiSettings) {
        this.uiSettings=uiSettings;
    }

    @Override
    public void setMyLocationButtonEnabled(boolean myLocationButtonEnabled) {
        uiSettings.setMyLocationButtonEnabled(myLocationButtonEnabled);
    }

    @Override
    public void setZoomControlsEnabled(boolean zoomControlsEnabled) {
        uiSettings.setZoomControlsEnabled(zoomControlsEnabled);
    }

    @Override
    public void setScrollGesturesEnabled(boolean scrollGesturesEnabled) {
        uiSettings.setScrollGesturesEnabled(scrollGesturesEnabled);
    }

    @Override
    public void setAllGesturesEnabled(boolean allGesturesEnabled) {
        uiSettings.setAllGesturesEnabled(allGesturesEnabled);
        // This must come after the line above, which would re-enable rotation when passed true.
        // Rotation gestures end up off whatever the argument.
        uiSettings.setRotateGesturesEnabled(false);
    }

    @Override
    public void setCompassEnabled(boolean compassEnabled) {
        uiSettings.setCompassEnabled(compassEnabled);
    }

}
