/*
 * Handle to a drawn polygon: it toggles visibility, changes the stroke colour, removes the polygon
 * and reads its vertices.
 */
package map;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public abstract class PolygonWrapper {
    public abstract void setVisible(boolean visible);
    public abstract void remove();

    public abstract void setStrokeColor(int strokeColor);

    public abstract List<LatLng> getPoints();
}
