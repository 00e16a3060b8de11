/*
 * Adapts one Google Maps Marker to the app's marker wrapper, passing each call straight to that
 * marker. A new wrapper is created for every event, so two wrappers for the same marker are
 * distinct objects. For that reason equalsToMarker compares the underlying markers.
 */
package map.google;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import map.MapWrapperMarker;

public class GoogleMapMarkerWrapper extends MapWrapperMarker {

    private final Marker marker;

    public GoogleMapMarkerWrapper(Marker marker) {
        this.marker=marker;
    }

    @Override
    public void showInfoWindow() {
        marker.showInfoWindow();
    }

    @Override
    public void remove() {
        marker.remove();
    }

    @Override
    public void setAlpha(float alpha) {
        marker.setAlpha(alpha);
    }

    @Override
    public void setIcon(Context context, Bitmap bitmap) {
        marker.setIcon(BitmapDescriptorFactory
                .fromBitmap(bitmap));
    }

    @Override
    public void setVisible(boolean visible) {
        marker.setVisible(visible);
    }

    @Override
    public void setPosition(LatLng position) {
        marker.setPosition(position);
    }

    @Override
    public LatLng getPosition() {
        return marker.getPosition();
    }

    @Override
    public boolean equalsToMarker(MapWrapperMarker googleMapMarkerWrapper) {
        // The argument must be a GoogleMapMarkerWrapper; any other MapWrapperMarker makes this
        // cast throw ClassCastException.
        GoogleMapMarkerWrapper cast = (GoogleMapMarkerWrapper) googleMapMarkerWrapper;
        return marker.equals(cast.marker);
    }

    @Override
    public void hideInfoWindow() {
        marker.hideInfoWindow();
    }

    @Override
    public void to_rotateMarker(float to) {
        marker.setRotation(to);
        // A non-flat marker faces the screen, so the rotation set above is measured against the
        // screen rather than the map surface.
        marker.setFlat(false);
    }
}
