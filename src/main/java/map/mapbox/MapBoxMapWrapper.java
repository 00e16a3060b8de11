/*
 * Implements the shared MapWrapper interface on top of a MapboxMap, converting calls and
 * coordinates between Play-services LatLng values and Mapbox ones. Each listener setter wraps the
 * caller's listener in a Mapbox listener that converts the arguments. Markers that reach callbacks
 * are wrapped in a fresh MapBoxMarkerWrapper every time. The MapView and Context are held through
 * weak references and the MapboxMap strongly, so reads of the view or context may return null once
 * they have been collected. The static helpers toGoogleLatLng and fromGoogleLatLng also serve the
 * polygon, polyline and projection wrappers.
 */
package map.mapbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import gr.iqs.leadertaxi_client.R;

import java.lang.ref.WeakReference;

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

public class MapBoxMapWrapper extends MapWrapper {
    /**
     * Held weakly, so this wrapper does not keep the view alive. Every marker wrapper built below
     * receives whatever get() returns, which may be null.
     */
    private final WeakReference<MapView> mapView;

    /**
     * Copies latitude and longitude into a new Play-services LatLng. The polygon, polyline and
     * projection wrappers use it to convert their results.
     */
    public static LatLng toGoogleLatLng(com.mapbox.mapboxsdk.geometry.LatLng mapBoxLatLng) {
        return new LatLng(mapBoxLatLng.getLatitude(), mapBoxLatLng.getLongitude());
    }

    private final MapboxMap mapBoxMap;
    /**
     * Held weakly, like mapView. getUiSettings, addMarker and the older-device snapshot branch
     * read it.
     */
    private final WeakReference<Context> context;

    public MapBoxMapWrapper(MapView mapView, MapboxMap mapBoxMap, Context context) {
        this.mapView=new WeakReference<MapView>(mapView);
        this.mapBoxMap = mapBoxMap;
        this.context = new WeakReference<Context>(context);

        // The constructor accepts a null map here, but the other methods dereference mapBoxMap
        // without a check.
        if(this.mapBoxMap!=null) {
            this.mapBoxMap.getMarkerViewManager().setOnMarkerViewClickListener(new MapboxMap.OnMarkerViewClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker, View view, MapboxMap.MarkerViewAdapter adapter) {
                    // Returning true marks every marker-view click as handled, so the map's own
                    // handling of that click does not run.
                    return true;
                }
            });
        }
    }


    @Override
    public void animateCamera(LatLngBounds googleLatLngBounds, int i) {
        final com.mapbox.mapboxsdk.geometry.LatLngBounds.Builder builder = new com.mapbox.mapboxsdk.geometry.LatLngBounds.Builder();
            // Only the two corners are included, so the built bounds match the input box. For
            // example, northeast (38, 24) and southwest (37, 23) produce exactly that span.
            builder.include(fromGoogleLatLng(googleLatLngBounds.northeast)).include(fromGoogleLatLng(googleLatLngBounds.southwest));


        // The int argument is passed straight to newLatLngBounds as the padding.
        mapBoxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), i));

    }

    @Override
    public void setOnCameraIdleListener(final OnCameraIdleListener onCameraIdleListener) {
        mapBoxMap.setOnCameraIdleListener(new MapboxMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    @Override
    public void setOnCameraMoveStartedListener(final OnCameraMoveStartedListener onCameraMoveStartedListener) {
        mapBoxMap.setOnCameraMoveStartedListener(new MapboxMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                onCameraMoveStartedListener.onCameraMoveStarted(i);
            }
        });
    }

    @Override
    public LatLng getMyLocation() {
        Location location = mapBoxMap.getMyLocation();
        if(location==null){
            // With no location fix the result is (0, 0), not null, so callers cannot tell it apart
            // from a real point at that coordinate.
            return new LatLng(0, 0);
        }
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public PolylineWrapper addPolyline(PolylineOptionsWrapper polylineOptions) {
        Polyline polyline = mapBoxMap.addPolyline(polylineOptions.toMapBox());
        return new MapBoxPolylineWrapper(polyline);
    }

    @Override
    public int getMapMode() {
        // Mode 1 is reported only for this exact streets style URL. Any other style, including one
        // not set through setMapMode, reads as 0.
        if("mapbox://styles/mapbox/streets-v10".equals(mapBoxMap.getStyleUrl())) {
            return 1;
        }
        return 0;
    }

    @Override
    public void setMapMode(int mapType) {
        // 0 selects the satellite-streets style. Any value other than 0 or 1 leaves the style
        // unchanged.
        if(mapType==1) {
            mapBoxMap.setStyle("mapbox://styles/mapbox/streets-v10");
        }else if(mapType==0){
            mapBoxMap.setStyle("mapbox://styles/mapbox/satellite-streets-v10");
        }

    }

    @Override
    public ProjectionWrapper getProjection() {
        // Builds a new projection wrapper from the map's current projection on each call.
        return new MapBoxProjectionWrapper(mapBoxMap.getProjection());
    }

    @Override
    public PolygonWrapper addPolygon(PolygonOptionsWrapper polylineOptions) {
        Polygon polygon = mapBoxMap.addPolygon(polylineOptions.toMapBox());
        return new MapBoxPolygonWrapper(polygon);
    }

    @Override
    public void setInfoWindowAdapter(final InfoWindowAdapter infoWindowAdapter) {
        mapBoxMap.setInfoWindowAdapter(new MapboxMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // The caller's window is asked for first, and its contents are used as the window
                // only if that returns null. Each call builds a fresh marker wrapper.
                View view= infoWindowAdapter.getInfoWindow(new MapBoxMarkerWrapper(mapView.get(), mapBoxMap, marker));
                if(view==null){
                    view=infoWindowAdapter.getInfoContents(new MapBoxMarkerWrapper(mapView.get(), mapBoxMap, marker));
                }
                return view;
            }

            public View getInfoContents(Marker marker) {
                return infoWindowAdapter.getInfoContents(new MapBoxMarkerWrapper(mapView.get(), mapBoxMap, marker));
            }
        });
    }

    @Override
    public void setOnInfoWindowClickListener(final OnInfoWindowClickListener onInfoWindowClickListener) {
        mapBoxMap.setOnInfoWindowClickListener(new MapboxMap.OnInfoWindowClickListener() {
            @Override
            public boolean onInfoWindowClick(Marker marker) {
                onInfoWindowClickListener.onInfoWindowClick(new MapBoxMarkerWrapper(mapView.get(), mapBoxMap, marker));
                // Returning false leaves the click unconsumed after the caller's listener has run.
                return false;
            }
        });
    }

    @Override
    public void setOnMapLoadedCallback(OnMapLoadedCallback onMapLoadedCallback) {
        // The callback fires immediately, inside this call, instead of waiting for the map to
        // load.
        onMapLoadedCallback.onMapLoaded();
    }

    @Override
    public void setOnCameraChangeListener(final OnCameraChangeListener onCameraChangeListener) {
        mapBoxMap.setOnCameraChangeListener(new MapboxMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Each change is delivered as a new camera wrapper that holds a copy of the
                // target.
                onCameraChangeListener.onCameraChange(new MapBoxCameraPositionWrapper(cameraPosition));
            }
        });
    }

    @Override
    public void setOnMarkerClickListener(final OnMarkerClickListener onMarkerClickListener) {
        mapBoxMap.setOnMarkerClickListener(new MapboxMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The caller's boolean is passed back, so the caller decides whether the click
                // counts as handled.
                return onMarkerClickListener.onMarkerClick(new MapBoxMarkerWrapper(mapView.get(), mapBoxMap, marker));
            }
        });
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        mapBoxMap.setMyLocationEnabled(enabled);
    }

    @Override
    public UiSettingsWrapper getUiSettings() {
        // Creates a new UI settings wrapper on each call and passes it the weakly held context,
        // which may be null.
        return new MapWrapperUISettings(context.get(), mapBoxMap.getUiSettings());
    }

    @Override
    public void setOnMyLocationChangeListener(final OnMyLocationChangeListener onMyLocationChangeListener) {
        mapBoxMap.setOnMyLocationChangeListener(new MapboxMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                onMyLocationChangeListener.onMyLocationChange(location);
            }
        });

    }

    @Override
    public void animateCamera(LatLng googleLatLng) {
        // Only the target moves, so zoom, bearing and tilt stay as they are. The empty callback
        // ignores both finish and cancel.
        CameraUpdate update = CameraUpdateFactory.newLatLng(new com.mapbox.mapboxsdk.geometry.LatLng(googleLatLng.latitude, googleLatLng.longitude));

        mapBoxMap.animateCamera(update, new MapboxMap.CancelableCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void snapshot(final SnapshotReadyCallback firstHalfCallback) {
        // The test is strictly greater than LOLLIPOP, so API 21 itself takes the placeholder
        // branch.
        boolean supported = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP;

        if(supported) {
            mapBoxMap.snapshot(new MapboxMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    firstHalfCallback.onSnapshotReady(bitmap);
                }
            });
        }else{
            // Older devices get a placeholder image instead of a real snapshot
            Bitmap bitmap=BitmapFactory.decodeResource(context.get().getResources(), R.drawable.iq_marker_transparent_half);
            firstHalfCallback.onSnapshotReady(bitmap);
        }
    }



    @Override
    public CameraPositionWrapper getCameraPosition() {
        return new MapBoxCameraPositionWrapper(mapBoxMap.getCameraPosition());
    }

    @Override
    public void clear() {
        mapBoxMap.clear();
    }

    @Override
    public void setOnMapClickListener(final OnMapClickListener onMapClickListener) {
        mapBoxMap.setOnMapClickListener(new MapboxMap.OnMapClickListener() {
            @Override
            public void onMapClick(com.mapbox.mapboxsdk.geometry.LatLng latLng) {
                onMapClickListener.onMapClick(new LatLng(latLng.getLatitude(), latLng.getLongitude()));
            }
        });
    }

    @Override
    public MapWrapperMarker addMarker(MapWrapperMarkerOptions markerOptions) {
        // The options convert themselves using the current context, which is null if it has been
        // collected.
        return new MapBoxMarkerWrapper(mapView.get(), mapBoxMap, mapBoxMap.addMarker(markerOptions.toMapBox(context.get())));
    }

    @Override
    public void animateCamera(LatLng position, float zoom, float bearing, float tilt, final CancelableCallback cancelableCallback) {
        // All four camera properties are set, so this update replaces the whole camera position.
        // Finish and cancel are relayed to the caller's callback.
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.bearing(bearing);
        builder.zoom(zoom);
        builder.target(new com.mapbox.mapboxsdk.geometry.LatLng(position.latitude, position.longitude));
        builder.tilt(tilt);
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(builder.build());

        mapBoxMap.animateCamera(update, new MapboxMap.CancelableCallback() {
            @Override
            public void onCancel() {
                cancelableCallback.onCancel();
            }

            @Override
            public void onFinish() {
                cancelableCallback.onFinish();
            }
        });
    }

    /**
     * Inverse of toGoogleLatLng. It is used for the bounds above and by MapBoxProjectionWrapper.
     */
    public static com.mapbox.mapboxsdk.geometry.LatLng fromGoogleLatLng(LatLng location) {
        return new com.mapbox.mapboxsdk.geometry.LatLng(location.latitude, location.longitude);
    }

}
