/*
 * Adapts a Mapbox Polyline to the shared PolylineWrapper interface. It forwards width and removal,
 * and converts the line's points to Play-services LatLng on request.
 */
package map.mapbox;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.mapboxsdk.annotations.Polyline;

import java.util.ArrayList;
import java.util.List;

import map.PolylineWrapper;

public class MapBoxPolylineWrapper extends PolylineWrapper {

    private final Polyline polyline;

    public MapBoxPolylineWrapper(Polyline polyline) {
        this.polyline=polyline;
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
        List<com.mapbox.mapboxsdk.geometry.LatLng> points=polyline.getPoints();
        // A new list is built on each call with the capacity set to the point count. Changing it
        // does not alter the line.
        List<LatLng> googleLatLngs=new ArrayList<LatLng>(points.size());
        for(com.mapbox.mapboxsdk.geometry.LatLng latLng:points){
            googleLatLngs.add(MapBoxMapWrapper.toGoogleLatLng(latLng));
        }
        return googleLatLngs;
    }
}
