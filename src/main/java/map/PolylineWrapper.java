/*
 * Handle to a drawn polyline that can be removed, resized in width or read back as points.
 */
package map;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public abstract class PolylineWrapper {
    public abstract void remove();
    public abstract void setWidth(float width);

    public abstract List<LatLng> getPoints();
}
