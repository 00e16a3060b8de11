/*
 * Adapts a Google Maps camera position to the app's wrapper type. Only the target is kept, rebuilt
 * as a fresh LatLng, so zoom, bearing and tilt are dropped.
 */
package map.google;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import map.CameraPositionWrapper;

public class GoogleMapCameraPositionWrapper extends CameraPositionWrapper {
    private final LatLng target;

    public GoogleMapCameraPositionWrapper(CameraPosition cameraPosition) {
        target=new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
    }

    @Override
    public LatLng getTarget() {
        return target;
    }
}
