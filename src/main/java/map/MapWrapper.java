/*
 * Defines the map API the app works against, independent of provider: abstract methods for
 * drawing, camera moves, snapshots, listeners and UI settings, which provider-specific subclasses
 * implement, plus the listener interfaces those methods accept. Init stores a static provider
 * choice that getMapType returns, and for Mapbox it also initialises the Mapbox SDK with the
 * access token. Init must therefore run before anything reads that choice. Coordinates cross this
 * API as Google LatLng values whichever provider is active. A static helper decides whether two
 * positions are close enough to count as no movement.
 */
package map;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mapbox.mapboxsdk.Mapbox;

import gr.iqs.leadertaxi_client.R;

@SuppressWarnings("ConstantConditions")
public abstract class MapWrapper {
    public final static int MAP_TYPE_SATELLITE = 0;
    public final static int MAP_TYPE_NORMAL = 1;
    public static final String LAST_POSITION_KEY = "lastPositionKey";
    public static final String REQUEST_LAST_POSITION_ACTION = "gr.iqtaxi.client.REQUEST_LAST_POSITION_ACTION";
    public static final String RESPOND_LAST_POSITION_ACTION = "gr.iqtaxi.client.RESPOND_LAST_POSITION_ACTION";
    /**
     * Process-wide provider choice, null until Init runs; getMapType and the fragment factory read
     * it.
     */
    private static MapType _mapType;

    public static MapType getMapType() {
        return _mapType;
    }

    /**
     * The token is used only for Mapbox. For Google Maps the call just records the type.
     */
    public static void Init(Context c, MapType mapType, String mapBoxToken) {
        _mapType = mapType;
        if(_mapType == MapType.MAPBOX)
            Mapbox.getInstance(c, mapBoxToken);
    }

    /**
     * Returns true for any provider other than Google Maps. Only for Google Maps does it check
     * that the Maps app package is present, and it reports false when the package manager cannot
     * find it.
     */
    public static boolean isGoogleMapsInstalled(Context c) {
        if(getMapType() == MapType.GOOGLE_MAPS){
            try {
                c.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        return true;
    }

    public abstract MapWrapperMarker addMarker(MapWrapperMarkerOptions markerOptions);
    public abstract PolylineWrapper addPolyline(PolylineOptionsWrapper googlePolylineOpts);
    public abstract PolygonWrapper addPolygon(PolygonOptionsWrapper polygonOptions);

    public abstract void setMapMode(int mapMode);
    public abstract int getMapMode();

    public abstract CameraPositionWrapper getCameraPosition();
    public abstract void animateCamera(LatLng location);
    public abstract void animateCamera(LatLngBounds latLngBounds, int padding);
    /**
     * Animates to a full camera state (target, zoom, tilt, bearing) and reports through the
     * callback whether the animation finished or was cancelled.
     */
    public abstract void animateCamera(LatLng latLng, float zoom, float tilt, float bearing, final MapWrapper.CancelableCallback callback);
    public abstract void snapshot(SnapshotReadyCallback callback);

    public abstract void clear();
    public abstract LatLng getMyLocation();

    public abstract void setMyLocationEnabled(boolean enable);
    public abstract void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter);
    public abstract ProjectionWrapper getProjection();

    public abstract void setOnMapLoadedCallback(OnMapLoadedCallback callback);
    public abstract void setOnMapClickListener(OnMapClickListener onMapClickListener);
    public abstract void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener);
    public abstract void setOnInfoWindowClickListener(OnInfoWindowClickListener onInfoWindowClickListener);

    public abstract void setOnCameraMoveStartedListener(OnCameraMoveStartedListener onCameraMoveStartedListener);
    public abstract void setOnCameraIdleListener(OnCameraIdleListener onCameraIdleListener);
    public abstract void setOnCameraChangeListener(OnCameraChangeListener onCameraChangeListener);
    public abstract void setOnMyLocationChangeListener(OnMyLocationChangeListener onMyLocationChangeListener);

    public abstract UiSettingsWrapper getUiSettings();

    /**
     * Each provider carries a string resource ID that getStringID returns.
     */
    public enum MapType {
        GOOGLE_MAPS(R.string.googleMaps), MAPBOX(R.string.mapBox);

        private final int stringID;

        MapType(int i) {
            stringID = i;
        }

        public int getStringID() {
            return stringID;
        }
    }

    /**
     * Custom views for a marker's info window and contents, plus a separate centre-marker view.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(MapWrapperMarker marker);

        View getInfoContents(MapWrapperMarker marker);

        View getCenterMarker();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(MapWrapperMarker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(MapWrapperMarker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPositionWrapper cameraPosition);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    /**
     * Converts each coordinate to whole microdegrees by multiplying by 1E6 and truncating toward
     * zero. It returns true only when both the latitude and longitude deltas are at most 10
     * microdegrees. For example, a latitude shift of about 0.000009 degrees gives a delta near 9
     * and counts as negligible, while a shift of 0.00002 gives about 20 and does not. Both
     * arguments must be non-null because their fields are read directly.
     */
    public static boolean negligentMovement(LatLng oldLatLng, LatLng newLatLng) {
        int oldLatitude = (int)(oldLatLng.latitude * 1E6);
        int oldLongitude = (int)(oldLatLng.longitude * 1E6);
        int newLatitude = (int)(newLatLng.latitude * 1E6);
        int newLongitude = (int)(newLatLng.longitude * 1E6);

        int deltaLatitude = Math.abs(oldLatitude - newLatitude);
        int deltaLongitude = Math.abs(oldLongitude - newLongitude);

        return deltaLatitude <= 10 && deltaLongitude <= 10;
    }

}
