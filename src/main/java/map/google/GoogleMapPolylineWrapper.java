/*
 * Adapts a Google Maps Polyline to the app's polyline wrapper. It forwards width changes, removal
 * and point reads to the single polyline handed over by GoogleMapWrapper.addPolyline.
 */
package map.google;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

import map.PolylineWrapper;

public class GoogleMapPolylineWrapper extends PolylineWrapper {
    private final Polyline polyline;

    public GoogleMapPolylineWrapper(Polyline polyline) {
        this.polyline = polyline;
    }

    @Override
    public void setWidth(float width) {
        polyline.setWidth(width);
    }

    @Override
    public void remove() {
        polyline.remove();
    }

    @Override
    public List<LatLng> getPoints() {
        return polyline.getPoints();
    }
}
