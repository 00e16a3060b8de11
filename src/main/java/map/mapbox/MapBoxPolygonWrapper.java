/*
 * Adapts a Mapbox Polygon to the shared PolygonWrapper interface, forwarding stroke colour and
 * removal. getPoints returns the vertices as a new list of Play-services LatLng.
 */
package map.mapbox;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.mapboxsdk.annotations.Polygon;

import java.util.ArrayList;
import java.util.List;

import map.PolygonWrapper;

public class MapBoxPolygonWrapper extends PolygonWrapper {
    private final Polygon polygon;

    public MapBoxPolygonWrapper(Polygon polygon) {
        this.polygon = polygon;
    }

    @Override
    public void setStrokeColor(int color) {
        polygon.setStrokeColor(color);
    }

    @Override
    public void setVisible(boolean visible) {
        // Visibility is set through alpha: 1.0 shows the polygon and 0.0 makes it fully
        // transparent, but it stays on the map.
        polygon.setAlpha(visible ? 1.0f : 0.0f);
    }

    @Override
    public List<LatLng> getPoints() {
        List<com.mapbox.mapboxsdk.geometry.LatLng> points=polygon.getPoints();
        // The list is sized to the point count and rebuilt on each call, so callers can change it
        // without touching the polygon.
        List<LatLng> googleLatLngs=new ArrayList<LatLng>(points.size());
        for(com.mapbox.mapboxsdk.geometry.LatLng latLng:points){
            googleLatLngs.add(MapBoxMapWrapper.toGoogleLatLng(latLng));
        }
        return googleLatLngs;
    }

    @Override
    public void remove() {
        polygon.remove();
    }
}
