// Stand-in for Mapbox's com.mapbox.mapboxsdk.maps.MapboxMap, whose renderer is native: keeps the camera, style and annotations in memory for the stand-in MapView to draw.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.BaseMarkerOptions;
import com.mapbox.mapboxsdk.annotations.BaseMarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.MarkerViewManager;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.constants.MapboxConstants;
import com.mapbox.mapboxsdk.constants.Style;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    public interface OnCameraMoveStartedListener {
        int REASON_API_GESTURE = 1;
        int REASON_API_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMarkerViewClickListener { boolean onMarkerClick(Marker marker, View view, MarkerViewAdapter adapter); }
    public interface InfoWindowAdapter { View getInfoWindow(Marker marker); }
    public interface OnInfoWindowClickListener { boolean onInfoWindowClick(Marker marker); }
    public interface OnInfoWindowLongClickListener { void onInfoWindowLongClick(Marker marker); }
    public interface OnInfoWindowCloseListener { void onInfoWindowClose(Marker marker); }
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }
    public interface SnapshotReadyCallback { void onSnapshotReady(Bitmap snapshot); }

    public interface CancelableCallback {
        void onCancel();
        void onFinish();
    }

    /** Named by OnMarkerViewClickListener; marker views are drawn by the stand-in MapView, so none is ever made. */
    public abstract static class MarkerViewAdapter<U extends MarkerView> {
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final MarkerViewManager markerViewManager;
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MapboxConstants.MINIMUM_ZOOM).tilt(0).bearing(0).build();
    private String styleUrl = Style.MAPBOX_STREETS;
    /** Markers, marker views, polylines and polygons, in the order they were added (drawn in that order). */
    final List<Annotation> annotations = new ArrayList<>();
    private final List<Marker> selectedMarkers = new ArrayList<>();
    private long nextId;
    private boolean myLocationEnabled;
    private Location myLocation;

    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
        }
    };

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        markerViewManager = new MarkerViewManager(mapView);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MarkerViewManager getMarkerViewManager() {
        return markerViewManager;
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    /**
     * Only the URL is stored and the view redrawn; nothing is downloaded or parsed, whereas the
     * SDK loads the style's JSON, sources and sprites for its renderer.
     */
    public void setStyle(String style) {
        styleUrl = style;
        mapView.invalidate();
    }

    // Camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, mapView.mapWidth(), mapView.mapHeight(), mapView.getResources().getDisplayMetrics().density);
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** The camera moves at once; the listeners and the callback hear of it on the main thread, as after an animation. */
    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        CameraPosition asked = update.getCameraPosition(this);
        // As in the SDK, -1 (or no target) keeps that part of the current camera.
        setCamera(new CameraPosition.Builder()
                .target(asked.target != null ? asked.target : camera.target)
                .zoom(asked.zoom != -1 ? Math.max(MapboxConstants.MINIMUM_ZOOM, Math.min(MapboxConstants.MAXIMUM_ZOOM, asked.zoom)) : camera.zoom)
                .tilt(asked.tilt != -1 ? asked.tilt : camera.tilt)
                .bearing(asked.bearing != -1 ? asked.bearing : camera.bearing)
                .build());
        // When these run the camera is already at its end, so getCameraPosition inside
        // onCameraMoveStarted gives the new position, unlike the SDK, where it still gives the
        // start; and a callback's onCancel is never called here, while the SDK cancels an
        // animation that another camera update replaces.
        mapView.post(() -> {
            if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_API_ANIMATION);
            cameraMoved();
            if (callback != null) callback.onFinish();
        });
    }

    void setCamera(CameraPosition position) {
        camera = position;
        for (Annotation annotation : annotations) {
            if (annotation instanceof Marker && ((Marker) annotation).isInfoWindowShown())
                ((Marker) annotation).getInfoWindow().update();
        }
        mapView.invalidate();
    }

    void cameraMoveStarted(int reason) {
        if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(reason);
    }

    void cameraMoved() {
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    /** The largest zoom at which the bounds fit inside the view less the padding (left, top, right, bottom), centred in Mercator terms. */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        double west = Projection.x(bounds.getLonWest()), east = Projection.x(bounds.getLonEast());
        double north = Projection.y(bounds.getLatNorth()), south = Projection.y(bounds.getLatSouth());
        double tile = 512 * mapView.getResources().getDisplayMetrics().density;
        double scale = Math.min(Math.max(1, mapView.mapWidth() - padding[0] - padding[2]) / (tile * (east - west)),
                Math.max(1, mapView.mapHeight() - padding[1] - padding[3]) / (tile * (south - north)));
        return new CameraPosition.Builder()
                .target(new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2)))
                .zoom(Math.log(scale) / Math.log(2)).tilt(0).bearing(0).build();
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { cameraMoveStartedListener = listener; }
    public void setOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListener = listener; }
    public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraChangeListener = listener; }

    // Annotations

    private <T extends Annotation> T add(T annotation) {
        annotation.setId(nextId++);
        annotation.setMapboxMap(this);
        annotations.add(annotation);
        mapView.invalidate();
        return annotation;
    }

    /** A marker's image is centred on its position, as the SDK draws it; its info window stands above the image. */
    public Marker addMarker(BaseMarkerOptions markerOptions) {
        Marker marker = add(markerOptions.getMarker());
        Icon icon = marker.getIcon();
        if (icon != null) marker.setTopOffsetPixels(-icon.getBitmap().getHeight() / 2);
        return marker;
    }

    /** A marker view's image hangs from its anchor; its info window stands above the image. */
    public MarkerView addMarker(BaseMarkerViewOptions markerOptions) {
        MarkerView marker = add(markerOptions.getMarker());
        marker.setTopOffsetPixels(-(int) (marker.getIcon().getBitmap().getHeight() * marker.getAnchorV()));
        return marker;
    }

    public Polyline addPolyline(PolylineOptions polylineOptions) {
        return add(polylineOptions.getPolyline());
    }

    public Polygon addPolygon(PolygonOptions polygonOptions) {
        return add(polygonOptions.getPolygon());
    }

    public void updateMarker(Marker marker) {
        if (marker.isInfoWindowShown()) marker.getInfoWindow().update();
        mapView.invalidate();
    }

    public void updatePolyline(Polyline polyline) {
        mapView.invalidate();
    }

    public void updatePolygon(Polygon polygon) {
        mapView.invalidate();
    }

    public void removeAnnotation(Annotation annotation) {
        if (annotation instanceof Marker) deselectMarker((Marker) annotation);
        annotations.remove(annotation);
        mapView.invalidate();
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(selectedMarkers)) deselectMarker(marker);
        for (Annotation annotation : annotations) {
            if (annotation instanceof Marker) ((Marker) annotation).hideInfoWindow();
        }
        annotations.clear();
        mapView.invalidate();
    }

    /** The screen box of a marker's image (for marker views: its anchor; for markers: centred). */
    RectF markerRect(Projection projection, Marker marker) {
        PointF p = projection.toScreenLocation(marker.getPosition());
        Icon icon = marker.getIcon();
        float w = icon != null ? icon.getBitmap().getWidth() : 0, h = icon != null ? icon.getBitmap().getHeight() : 0;
        float u = marker instanceof MarkerView ? ((MarkerView) marker).getAnchorU() : 0.5f;
        float v = marker instanceof MarkerView ? ((MarkerView) marker).getAnchorV() : 0.5f;
        return new RectF(p.x - w * u, p.y - h * v, p.x - w * u + w, p.y - h * v + h);
    }

    /** A tap: on a marker it goes to the marker listeners, else it selects the marker; beside the markers it closes the info windows and goes to the map click listener. */
    void onTap(PointF point) {
        Projection projection = getProjection();
        for (int i = annotations.size() - 1; i >= 0; i--) {
            if (!(annotations.get(i) instanceof Marker)) continue;
            Marker marker = (Marker) annotations.get(i);
            if (marker instanceof MarkerView && !((MarkerView) marker).isVisible()) continue;
            if (!markerRect(projection, marker).contains(point.x, point.y)) continue;
            if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
            if (marker instanceof MarkerView && markerViewManager.onClickMarkerView((MarkerView) marker)) return;
            if (selectedMarkers.contains(marker)) deselectMarker(marker);
            else selectMarker(marker);
            return;
        }
        for (Marker marker : new ArrayList<>(selectedMarkers)) deselectMarker(marker);
        if (mapClickListener != null) mapClickListener.onMapClick(projection.fromScreenLocation(point));
    }

    /** As in the SDK, one marker is selected at a time, and its info window opens when the adapter or its title/snippet gives it content. */
    private void selectMarker(Marker marker) {
        for (Marker selected : new ArrayList<>(selectedMarkers)) deselectMarker(selected);
        selectedMarkers.add(marker);
        if (infoWindowAdapter != null || !TextUtils.isEmpty(marker.getTitle()) || !TextUtils.isEmpty(marker.getSnippet()))
            marker.showInfoWindow(this, mapView);
    }

    public void deselectMarker(Marker marker) {
        selectedMarkers.remove(marker);
        if (marker.isInfoWindowShown()) marker.hideInfoWindow();
    }

    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
    public InfoWindowAdapter getInfoWindowAdapter() { return infoWindowAdapter; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { infoWindowClickListener = listener; }
    public OnInfoWindowClickListener getOnInfoWindowClickListener() { return infoWindowClickListener; }
    /** The app sets no long-click or close listener on info windows. */
    public OnInfoWindowLongClickListener getOnInfoWindowLongClickListener() { return null; }
    public OnInfoWindowCloseListener getOnInfoWindowCloseListener() { return null; }

    // My location

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    /** The my-location layer follows the device's enabled location providers; the first fix is their last known one. */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (enabled && !myLocationEnabled) {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (myLocation == null || last.getTime() > myLocation.getTime())) myLocation = last;
                manager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
            }
            if (myLocation != null) {
                final Location first = myLocation;
                mapView.post(() -> {
                    if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(first);
                });
            }
        } else if (!enabled && myLocationEnabled) {
            manager.removeUpdates(locationListener);
        }
        myLocationEnabled = enabled;
    }

    /** Null while the my-location layer is off or has no fix yet. */
    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        mapView.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()), Math.max(1, mapView.getHeight()), Bitmap.Config.ARGB_8888);
            mapView.draw(new Canvas(bitmap));
            callback.onSnapshotReady(bitmap);
        });
    }
}
