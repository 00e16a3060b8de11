// Stand-in for Google Maps SDK's com.google.android.gms.maps.UiSettings: the map's control and gesture switches.
package com.google.android.gms.maps;

/**
 * Unlike the SDK, no isXxxEnabled getters; the switches are read as package fields.
 */
public final class UiSettings {
    boolean scrollGestures = true, rotateGestures = true, zoomGestures = true;
    boolean myLocationButton = true, zoomControls, compass = true;

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGestures = rotateGestures = zoomGestures = enabled;
    }
}
