/*
 * Toggles the map's on-screen controls: the compass, zoom buttons and my-location button, plus all
 * gestures or scroll gestures only.
 */
package map;

public abstract class UiSettingsWrapper {
    public abstract void setCompassEnabled(boolean compassEnabled);
    public abstract void setZoomControlsEnabled(boolean zoomControlsEnabled);
    public abstract void setMyLocationButtonEnabled(boolean myLocationButtonEnabled);
    public abstract void setAllGesturesEnabled(boolean allGesturesEnabled);
    public abstract void setScrollGesturesEnabled(boolean scrollGesturesEnabled);
}
