/*
 * Converts between Play-services coordinates and screen pixels using a Mapbox Projection.
 */
package map.mapbox;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.mapboxsdk.maps.Projection;

import map.ProjectionWrapper;

public class MapBoxProjectionWrapper extends ProjectionWrapper {
    private final Projection projection;

    public MapBoxProjectionWrapper(Projection projection) {
        this.projection = projection;
    }

    @Override
    public Point toScreenLocation(LatLng googleLatLng) {
        PointF pointF=projection.toScreenLocation(MapBoxMapWrapper.fromGoogleLatLng(googleLatLng));
        // Casting to int truncates toward zero, so (12.9, 5.7) becomes (12, 5).
        return new Point((int)pointF.x, (int)pointF.y);
    }

    @Override
    public LatLng fromScreenLocation(Point point) {
        // The integer point is widened to a PointF before the lookup, so the reverse conversion is
        // exact only to whole pixels.
        return MapBoxMapWrapper.toGoogleLatLng(projection.fromScreenLocation(new PointF(point)));
    }
}
