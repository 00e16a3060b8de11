/*
 * Adapts a GoogleMap to the app's MapWrapper so the rest of the program avoids Google Maps types.
 * Calls go straight to the wrapped map, with camera moves built through CameraUpdateFactory.
 * Events come back through anonymous Google listeners that wrap Marker and CameraPosition
 * arguments before calling the app's listener. Added markers and shapes are returned wrapped
 * around the live map objects, so changes made through them affect this map.
 */
package map.google;

import android.graphics.Bitmap;
import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import map.CameraPositionWrapper;
import map.MapWrapper;
import map.MapWrapperMarker;
import map.MapWrapperMarkerOptions;
import map.PolygonOptionsWrapper;
import map.PolygonWrapper;
import map.PolylineOptionsWrapper;
import map.PolylineWrapper;
import map.ProjectionWrapper;
import map.UiSettingsWrapper;

public class GoogleMapWrapper extends MapWrapper {

    private GoogleMap map;

    public GoogleMapWrapper(GoogleMap googleMapInstance) {
        this.map = googleMapInstance;
    }

    @Override
    public void animateCamera(LatLngBounds latLngBounds, int padding) {
        // newLatLngBounds without a size needs the map view to have been laid out, otherwise
        // Google Maps throws IllegalStateException. The padding applies in pixels on every edge.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding));
    }

    @Override
    public void setOnCameraIdleListener(final OnCameraIdleListener onCameraIdleListener) {
        // GoogleMap keeps one listener of each kind, so each setter here replaces whatever was
        // registered before.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    @Override
    public void setOnCameraMoveStartedListener(final OnCameraMoveStartedListener onCameraMoveStartedListener) {
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // The int reason code is passed on unchanged, so callers compare it with
                // GoogleMap's REASON_ constants.
                onCameraMoveStartedListener.onCameraMoveStarted(i);
            }
        });
    }

    @Override
    public LatLng getMyLocation() {
        // Precondition: the my-location layer must be enabled and have a fix. Otherwise
        // map.getMyLocation() yields null, which the next line dereferences.
        Location myLocation = map.getMyLocation();
        return new LatLng(myLocation.getLatitude(),myLocation.getLongitude());
    }

    @Override
    public PolylineWrapper addPolyline(PolylineOptionsWrapper options) {
        // toGoogleMaps converts the app's options into Google's. The returned wrapper is the only
        // handle for later width changes or removal.
        return new GoogleMapPolylineWrapper(map.addPolyline(options.toGoogleMaps()));
    }

    @Override
    public int getMapMode() {
        // The int is Google's map type constant as is, so values given to setMapMode must be
        // GoogleMap MAP_TYPE_ values.
        return map.getMapType();
    }

    @Override
    public void setMapMode(int mapMode) {
        map.setMapType(mapMode);
    }

    @Override
    public ProjectionWrapper getProjection() {
        Projection projection = map.getProjection();
        return new GoogleMapProjectionWrapper(projection);
    }

    @Override
    public PolygonWrapper addPolygon(PolygonOptionsWrapper options) {
        Polygon polygon = map.addPolygon(options.toGoogleMaps());
        return new GoogleMapPolygonWrapper(polygon);
    }

    @Override
    public void setInfoWindowAdapter(final InfoWindowAdapter infoWindowAdapter) {
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // A new marker wrapper is built for each callback, so markers must be compared
                // with equalsToMarker, not ==.
                return infoWindowAdapter.getInfoWindow(new GoogleMapMarkerWrapper(marker));
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Google calls this only when getInfoWindow returned null. If this also returns
                // null, the default info window is drawn.
                return infoWindowAdapter.getInfoContents(new GoogleMapMarkerWrapper(marker));
            }
        });
    }

    @Override
    public void setOnInfoWindowClickListener(final OnInfoWindowClickListener infoWindowClickListener) {
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                infoWindowClickListener.onInfoWindowClick(new GoogleMapMarkerWrapper(marker));
            }
        });
    }

    @Override
    public void setOnMapLoadedCallback(final OnMapLoadedCallback onMapLoadedCallback) {
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                onMapLoadedCallback.onMapLoaded();
            }
        });
    }

    @Override
    public void setOnCameraChangeListener(final OnCameraChangeListener onCameraChangeListener) {
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                onCameraChangeListener.onCameraChange(new GoogleMapCameraPositionWrapper(cameraPosition));
            }
        });
    }

    @Override
    public void setOnMarkerClickListener(final OnMarkerClickListener onMarkerClickListener) {
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The boolean goes back to Google Maps. True consumes the click, while false lets
                // the default centring and info window run.
                return onMarkerClickListener.onMarkerClick(new GoogleMapMarkerWrapper(marker));
            }
        });
    }

    @Override
    public void setMyLocationEnabled(boolean myLocationEnabled) {
        map.setMyLocationEnabled(myLocationEnabled);
    }

    @Override
    public UiSettingsWrapper getUiSettings() {
        // Each call wraps the same UiSettings in a new wrapper, so changes made through any of
        // them reach this map.
        return new GoogleMapUISettingsWrapper(map.getUiSettings());
    }

    @Override
    public void setOnMyLocationChangeListener(final OnMyLocationChangeListener onMyLocationChangeListener) {
        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                onMyLocationChangeListener.onMyLocationChange(location);
            }
        });
    }

    @Override
    public void animateCamera(LatLng latLng) {
        // Moves only the centre; zoom, bearing and tilt stay as they are.
        map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    @Override
    public void snapshot(final SnapshotReadyCallback callback) {
        // The bitmap is delivered later through the callback rather than returned here.
        map.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    @Override
    public CameraPositionWrapper getCameraPosition() {
        return new GoogleMapCameraPositionWrapper(map.getCameraPosition());
    }

    @Override
    public void clear() {
        // Removes every marker, polygon and polyline from the map. Wrappers returned earlier by
        // the add methods then point to removed objects.
        map.clear();
    }

    @Override
    public void setOnMapClickListener(final OnMapClickListener onMapClickListener) {
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng clatLng) {
                onMapClickListener.onMapClick(clatLng);
            }
        });
    }

    @Override
    public MapWrapperMarker addMarker(MapWrapperMarkerOptions options) {
        Marker marker = map.addMarker(options.toGoogleMaps());
        return new GoogleMapMarkerWrapper(marker);
    }

    @Override
    public void animateCamera(LatLng target, float zoom, float bearing, float tiltDegree, final CancelableCallback cancelableCallback) {
        // All four values go into one camera position, so each must be supplied. For example,
        // bearing 90 with tilt 0 leaves the map east-up and viewed straight down.
        CameraPosition.Builder builder = new CameraPosition.Builder()
                .target(target)
                .bearing(bearing)
                .tilt(tiltDegree)
                .zoom(zoom);
        // onFinish fires when the animation completes, and onCancel when a gesture or another
        // camera move interrupts it. cancelableCallback is dereferenced in either case, so it must
        // not be null.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                cancelableCallback.onFinish();
            }

            @Override
            public void onCancel() {
                cancelableCallback.onCancel();
            }
        });
    }

}
