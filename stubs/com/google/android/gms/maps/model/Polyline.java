// Stand-in for Google Maps SDK's com.google.android.gms.maps.model.Polyline: a line kept in memory by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap map;
    private final List<LatLng> points;
    // The SDK's defaults: 10 px wide, black.
    private float width = 10;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; map.onShapeChanged(this, false); }

    public void remove() {
        map.onShapeChanged(this, true);
    }
}
