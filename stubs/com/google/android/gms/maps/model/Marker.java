// Stand-in for Google Maps SDK's com.google.android.gms.maps.model.Marker: a marker kept in memory by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private BitmapDescriptor icon;
    private final float anchorU, anchorV;
    private float alpha, rotation;
    private boolean flat, visible = true;

    /**
     * Public here, though the SDK makes markers only through GoogleMap.addMarker; the options'
     * title and snippet are dropped, so this marker has neither.
     */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        alpha = options.alpha;
        rotation = options.rotation;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng latlng) { position = latlng; map.onShapeChanged(this, false); }
    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; map.onShapeChanged(this, false); }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; map.onShapeChanged(this, false); }
    public boolean isFlat() { return flat; }
    public void setFlat(boolean flat) { this.flat = flat; map.onShapeChanged(this, false); }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) {
        this.visible = visible;
        // As in the SDK, hiding a marker closes its info window.
        if (!visible) map.onInfoWindow(this, false);
        map.onShapeChanged(this, false);
    }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; map.onShapeChanged(this, false); }
    /** The marker's image, or null for the default pin. */
    public Bitmap getIcon() { return icon == null ? null : icon.bitmap; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }

    public void showInfoWindow() { if (visible) map.onInfoWindow(this, true); }
    public void hideInfoWindow() { map.onInfoWindow(this, false); }

    public void remove() {
        map.onShapeChanged(this, true);
    }
}
