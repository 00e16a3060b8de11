/*
 * Holds a Mapbox camera position for the shared camera wrapper. At construction it copies the
 * target's latitude and longitude into a new Play-services LatLng, so later changes to the Mapbox
 * object do not affect it.
 */
package map.mapbox;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.mapboxsdk.camera.CameraPosition;

import map.CameraPositionWrapper;

public class MapBoxCameraPositionWrapper extends CameraPositionWrapper {

    private final LatLng target;

    public MapBoxCameraPositionWrapper(CameraPosition cameraPosition) {
        this.target = new LatLng(cameraPosition.target.getLatitude(), cameraPosition.target.getLongitude());
    }

    @Override
    public LatLng getTarget() {
        return this.target;
    }
}
