/*
 * Adapts a Google Maps Polygon to the app's polygon wrapper, with each method forwarding to the
 * wrapped polygon. After remove() the polygon is gone from the map, though this wrapper still
 * holds it.
 */
package map.google;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;

import java.util.List;

import map.PolygonWrapper;

public class GoogleMapPolygonWrapper extends PolygonWrapper {
    private final Polygon polygon;

    public GoogleMapPolygonWrapper(Polygon polygon) {
        this.polygon = polygon;
    }

    @Override
    public void setStrokeColor(int color) {
        polygon.setStrokeColor(color);
    }

    @Override
    public void setVisible(boolean visible) {
        polygon.setVisible(visible);
    }

    @Override
    public List<LatLng> getPoints() {
        return polygon.getPoints();
    }

    @Override
    public void remove() {
        polygon.remove();
    }
}
