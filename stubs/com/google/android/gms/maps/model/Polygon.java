// Stand-in for Google Maps SDK's com.google.android.gms.maps.model.Polygon: an outline kept in memory by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final GoogleMap map;
    private final List<LatLng> points;
    private int strokeColor;
    private boolean visible = true;

    /**
     * Public, unlike the SDK's; only points and stroke colour are taken, no fill or width.
     */
    public Polygon(GoogleMap map, PolygonOptions options) {
        this.map = map;
        points = new ArrayList<>(options.points);
        strokeColor = options.strokeColor;
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public int getStrokeColor() { return strokeColor; }
    public void setStrokeColor(int color) { strokeColor = color; map.onShapeChanged(this, false); }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; map.onShapeChanged(this, false); }

    public void remove() {
        map.onShapeChanged(this, true);
    }
}
