// Stand-in for Mapbox's com.mapbox.mapboxsdk.maps.UiSettings: the map's control and gesture switches, kept for the stand-in MapView.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {
    boolean scrollGestures = true, rotateGestures = true, zoomGestures = true;
    boolean compass = true, zoomControls, attribution = true;
    final int[] attributionMargins = new int[4];

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setAttributionEnabled(boolean enabled) { attribution = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }

    public void setAttributionMargins(int left, int top, int right, int bottom) {
        attributionMargins[0] = left;
        attributionMargins[1] = top;
        attributionMargins[2] = right;
        attributionMargins[3] = bottom;
    }

    /**
     * Switches only scroll, rotate and zoom here; the SDK's also switches tilt and double-tap
     * gestures.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        scrollGestures = rotateGestures = zoomGestures = enabled;
    }
}
