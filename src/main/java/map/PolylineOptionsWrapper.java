/*
 * Collects polyline points in insertion order and converts them into Mapbox or Google polyline
 * options.
 */
package map;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;

import java.util.ArrayList;

import map.mapbox.MapBoxMapWrapper;

public class PolylineOptionsWrapper {
    /**
     * Starts empty, so converting before any add yields options with no points. Unlike the other
     * option builders, add does not return this for chaining.
     */
    private final ArrayList<LatLng> _points;

    public PolylineOptionsWrapper() {
        _points = new ArrayList<>();
    }

    public void add(LatLng latLng) {
        _points.add(latLng);
    }

    public PolylineOptions toMapBox() {
        PolylineOptions options = new PolylineOptions();
        for (LatLng latLng : _points)
            options.add(MapBoxMapWrapper.fromGoogleLatLng(latLng));
        return options;
    }

    public com.google.android.gms.maps.model.PolylineOptions toGoogleMaps() {
        com.google.android.gms.maps.model.PolylineOptions options = new com.google.android.gms.maps.model.PolylineOptions();
        for (LatLng latLng : _points)
            options.add(latLng);
        return options;
    }
}
