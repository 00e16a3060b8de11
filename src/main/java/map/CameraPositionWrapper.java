/*
 * Abstracts a map camera position so callers can read its target coordinate.
 */
package map;

import com.google.android.gms.maps.model.LatLng;

public abstract class CameraPositionWrapper {
    public abstract LatLng getTarget();
}
