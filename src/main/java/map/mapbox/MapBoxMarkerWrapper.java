/*
 * Adapts a Mapbox Marker to the shared MapWrapperMarker interface, forwarding each call to the
 * marker and converting coordinates to and from Play-services LatLng. The map and view are weak
 * references, and only showInfoWindow reads them. Alpha, visibility and rotation cast the marker
 * to MarkerView, so they need a marker that was added as a marker view; any other marker throws
 * ClassCastException.
 */
package map.mapbox;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.lang.ref.WeakReference;

import map.MapWrapperMarker;

public class MapBoxMarkerWrapper extends MapWrapperMarker {

    private final WeakReference<MapView> mapView;
    private final WeakReference<MapboxMap> mapBoxMap;
    private Bitmap originalIcon;
    private WeakReference<Context> context;

    /**
     * context and originalIcon stay null until setIcon is called.
     */
    public MapBoxMarkerWrapper(MapView mapView, MapboxMap mapBoxMap, Marker marker) {
        this.mapView=new WeakReference<MapView>(mapView);
        this.marker = marker;
        this.mapBoxMap = new WeakReference<MapboxMap>(mapBoxMap);
    }

    private Marker marker;

    @Override
    public void showInfoWindow() {
        // Reads the weakly held map and view at call time, and either may be null by then.
        marker.showInfoWindow(mapBoxMap.get(), mapView.get());
    }



    @Override
    public void remove() {
        marker.remove();
    }

    @Override
    public void setAlpha(float alpha) {
        ((MarkerView)marker).setAlpha(alpha);
    }

    @Override
    public void setVisible(boolean visible) {
        MarkerView markerView=(MarkerView)marker;
        boolean isVisible=markerView.isVisible();
        // setVisible is called only when the state actually differs, so repeated calls with the
        // same value do nothing.
        if(visible!=isVisible){
            markerView.setVisible(visible);
        }
    }

    @Override
    public void setIcon(Context context, Bitmap bitmap) {
        // The bitmap and context are stored in fields. The Icon is built from that bitmap through
        // the IconFactory instance for this context.
        originalIcon = bitmap;
        this.context = new WeakReference<Context>(context);
        Icon icon= IconFactory.getInstance(context).fromBitmap(originalIcon);
        marker.setIcon(icon);
    }

    @Override
    public void setPosition(LatLng latLng) {

        marker.setPosition(new com.mapbox.mapboxsdk.geometry.LatLng(latLng.latitude, latLng.longitude));
    }

    @Override
    public LatLng getPosition() {
        com.mapbox.mapboxsdk.geometry.LatLng location=marker.getPosition();
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public boolean equalsToMarker(MapWrapperMarker mapWrapperMarker) {
        // The argument is cast, so it must be another MapBoxMarkerWrapper. Two wrappers are equal
        // when their Mapbox markers are equal, which lets the fresh wrappers created in map
        // callbacks match a stored one.
        MapBoxMarkerWrapper mapBoxMarkerWrapper = (MapBoxMarkerWrapper) mapWrapperMarker;
        return marker.equals(mapBoxMarkerWrapper.marker);
    }

    @Override
    public void hideInfoWindow() {
        marker.hideInfoWindow();
    }

    /**
     * Applies rotation v to the marker view and sets it as not flat.
     */
    @Override
    public void to_rotateMarker(float v) {
        ((MarkerView)marker).setRotation(v);
        ((MarkerView)marker).setFlat(false);
    }
}
