/*
 * Accumulates polygon vertices and a stroke colour, then converts them into Mapbox or Google
 * polygon options. The stroke colour is copied whether or not it was set, so it defaults to 0.
 */
package map;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;

import map.mapbox.MapBoxMapWrapper;

import org.apache.commons.lang3.ArrayUtils;

public class PolygonOptionsWrapper {
    private LatLng[] points;
    private int strokeColor;

    public PolygonOptionsWrapper() {
    }

    /**
     * Replaces any earlier points with the given varargs array instead of appending to them.
     */
    public PolygonOptionsWrapper addPoints(LatLng... latLngs) {
        points = latLngs;
        return this;
    }

    /**
     * ArrayUtils.add returns a new array one element longer, and it also accepts a null array, so
     * this works before any points exist.
     */
    public PolygonOptionsWrapper add(LatLng latLng) {
        points = ArrayUtils.add(points, latLng);
        return this;
    }

    public PolygonOptionsWrapper strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    /**
     * Throws NullPointerException when no points were ever added, because the loop iterates a null
     * array.
     */
    public PolygonOptions toMapBox() {
        PolygonOptions options = new PolygonOptions();
        for (LatLng latLng : points)
            options.add(MapBoxMapWrapper.fromGoogleLatLng(latLng));
        options.strokeColor(strokeColor);
        return options;
    }

    public com.google.android.gms.maps.model.PolygonOptions toGoogleMaps() {
        com.google.android.gms.maps.model.PolygonOptions options = new com.google.android.gms.maps.model.PolygonOptions();
        options.add(points);
        options.strokeColor(strokeColor);
        return options;
    }

}
