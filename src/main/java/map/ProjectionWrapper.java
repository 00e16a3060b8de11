/*
 * Converts between screen pixel points and map coordinates, in both directions, for the current
 * view.
 */
package map;

import com.google.android.gms.maps.model.LatLng;

public abstract class ProjectionWrapper {
    public abstract LatLng fromScreenLocation(android.graphics.Point screenLocation);
    public abstract android.graphics.Point toScreenLocation(LatLng location);
}
