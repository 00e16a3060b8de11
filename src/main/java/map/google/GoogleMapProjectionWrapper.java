/*
 * Converts between map coordinates and screen pixels through a Google Maps Projection. That
 * projection reflects the camera as it stood when it was fetched, so a new one is needed after the
 * camera moves.
 */
package map.google;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import map.ProjectionWrapper;

public class GoogleMapProjectionWrapper extends ProjectionWrapper {

    private final Projection projection;

    public GoogleMapProjectionWrapper(Projection projection) {
        this.projection=projection;
    }

    @Override
    public Point toScreenLocation(LatLng latLng) {
        return projection.toScreenLocation(latLng);
    }

    @Override
    public LatLng fromScreenLocation(Point point) {
        return projection.fromScreenLocation(point);
    }
}
