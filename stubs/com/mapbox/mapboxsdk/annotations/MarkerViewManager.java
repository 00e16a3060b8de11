// Stand-in for Mapbox's com.mapbox.mapboxsdk.annotations.MarkerViewManager (built on the support library the registry lacks): the stand-in MapView draws marker views itself, so changes just redraw it; clicks go to the app's listener.
package com.mapbox.mapboxsdk.annotations;

import android.view.ViewGroup;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public class MarkerViewManager {
    private final ViewGroup markerViewContainer;
    private MapboxMap.OnMarkerViewClickListener onMarkerViewClickListener;

    public MarkerViewManager(ViewGroup markerViewContainer) {
        this.markerViewContainer = markerViewContainer;
    }

    public void setOnMarkerViewClickListener(MapboxMap.OnMarkerViewClickListener listener) {
        onMarkerViewClickListener = listener;
    }

    /** True when the app's listener consumed the click. Marker views are drawn, not inflated, so no view or adapter is passed. */
    public boolean onClickMarkerView(MarkerView markerView) {
        return onMarkerViewClickListener != null && onMarkerViewClickListener.onMarkerClick(markerView, null, null);
    }

    public void animateAlpha(MarkerView markerView, float alpha) { markerViewContainer.invalidate(); }
    public void animateVisible(MarkerView markerView, boolean visible) { markerViewContainer.invalidate(); }
    public void setRotation(MarkerView markerView, float rotation) { markerViewContainer.invalidate(); }
    public void updateIcon(MarkerView markerView) { markerViewContainer.invalidate(); }
    public void setWaitingForRenderInvoke(boolean waitingForRenderInvoke) { markerViewContainer.invalidate(); }
    public void update() { markerViewContainer.invalidate(); }
    public void invalidateViewMarkersInVisibleRegion() { markerViewContainer.invalidate(); }
}
