// Stand-in for Google Maps SDK's com.google.android.gms.maps.GoogleMap: keeps the camera, markers, polylines and polygons in memory and draws them plainly.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }
    public interface SnapshotReadyCallback { void onSnapshotReady(Bitmap snapshot); }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;
    /** Size in dp of the default marker, drawn as a dot where no icon is given. */
    private static final int PIN_DP = 16;

    final Surface surface;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = 1;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private Marker infoWindowMarker;
    private View infoWindow;
    private boolean myLocationEnabled;
    private Location myLocation;

    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMyLocationChangeListener myLocationChangeListener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
        }
    };

    GoogleMap(Context context) {
        surface = new Surface(context);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        surface.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** The camera moves at once; the listeners and the callback hear of it on the main thread, as after an animation. */
    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        final CameraPosition position = resolve(update);
        camera = position;
        placeInfoWindow();
        surface.invalidate();
        surface.post(() -> {
            if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            cameraMoved();
            if (callback != null) callback.onFinish();
        });
    }

    private void cameraMoved() {
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    private CameraPosition resolve(CameraUpdate update) {
        if (update.position != null)
            return new CameraPosition(update.position.target, clampZoom(update.position.zoom), update.position.tilt, update.position.bearing);
        if (update.target != null)
            return new CameraPosition(update.target, camera.zoom, camera.tilt, camera.bearing);
        // Bounds: the largest zoom at which the box fits inside the view less the padding, centred in Mercator terms.
        double west = Projection.x(update.bounds.southwest.longitude), east = Projection.x(update.bounds.northeast.longitude);
        double north = Projection.y(update.bounds.northeast.latitude), south = Projection.y(update.bounds.southwest.latitude);
        double tile = 256 * density();
        // For a bounds update on a map not yet laid out the SDK throws, while this stub sizes the
        // box against the screen through width() and height().
        double scale = Math.min(Math.max(1, width() - 2 * update.padding) / (tile * (east - west)),
                Math.max(1, height() - 2 * update.padding) / (tile * (south - north)));
        LatLng center = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
        return new CameraPosition(center, clampZoom((float) (Math.log(scale) / Math.log(2))), 0, 0);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Before layout the view has no size yet; the screen's size stands in for it. */
    private int width() {
        return surface.getWidth() > 0 ? surface.getWidth() : surface.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return surface.getHeight() > 0 ? surface.getHeight() : surface.getResources().getDisplayMetrics().heightPixels;
    }

    private float density() {
        return surface.getResources().getDisplayMetrics().density;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        surface.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        surface.invalidate();
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        surface.invalidate();
        return polygon;
    }

    public void clear() {
        closeInfoWindow();
        markers.clear();
        polylines.clear();
        polygons.clear();
        surface.invalidate();
    }

    /** Stand-in glue, not SDK API: a marker, polyline or polygon of this map changed, or was removed from it. */
    public void onShapeChanged(Object shape, boolean removed) {
        if (removed) {
            if (shape == infoWindowMarker) closeInfoWindow();
            markers.remove(shape);
            polylines.remove(shape);
            polygons.remove(shape);
        }
        placeInfoWindow();
        surface.invalidate();
    }

    /** Stand-in glue, not SDK API: a marker asks to show (again, with fresh content) or hide its info window. */
    public void onInfoWindow(final Marker marker, boolean shown) {
        if (!shown) {
            if (marker == infoWindowMarker) closeInfoWindow();
            return;
        }
        closeInfoWindow();
        // The SDK shows its default window of title and snippet when no adapter is set or both
        // adapter methods return null; this stub shows no window then.
        if (infoWindowAdapter == null || !markers.contains(marker)) return;
        View view = infoWindowAdapter.getInfoWindow(marker);
        if (view == null) view = infoWindowAdapter.getInfoContents(marker);
        if (view == null) return;
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        view.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        infoWindowMarker = marker;
        infoWindow = view;
        // The SDK draws the info window's view as a still image, so only the whole window takes
        // clicks; this stub adds the live view over the map, so its own child views stay
        // interactive.
        surface.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void closeInfoWindow() {
        if (infoWindow != null) surface.removeView(infoWindow);
        infoWindow = null;
        infoWindowMarker = null;
    }

    /** The info window stands centred above its marker's image. */
    private void placeInfoWindow() {
        if (infoWindow == null) return;
        RectF rect = markerRect(getProjection(), infoWindowMarker);
        infoWindow.setTranslationX(rect.centerX() - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setTranslationY(rect.top - infoWindow.getMeasuredHeight());
    }

    private RectF markerRect(Projection projection, Marker marker) {
        Point p = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIcon();
        float w = icon != null ? icon.getWidth() : PIN_DP * density();
        float h = icon != null ? icon.getHeight() : PIN_DP * density();
        float left = p.x - w * marker.getAnchorU(), top = p.y - h * marker.getAnchorV();
        return new RectF(left, top, left + w, top + h);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** Called once, when the map's view is on screen and drawn. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        surface.post(callback::onMapLoaded);
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    /** The my-location layer follows the device's enabled location providers; the first fix is their last known one. */
    public void setMyLocationEnabled(boolean enabled) {
        // Unlike the SDK, this stub draws no my-location dot or button; a fix reaches only
        // getMyLocation and the change listener.
        LocationManager manager = (LocationManager) surface.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (enabled && !myLocationEnabled) {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (myLocation == null || last.getTime() > myLocation.getTime())) myLocation = last;
                manager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
            }
            if (myLocation != null) {
                final Location first = myLocation;
                surface.post(() -> {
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
        surface.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, surface.getWidth()), Math.max(1, surface.getHeight()), Bitmap.Config.ARGB_8888);
            surface.draw(new Canvas(bitmap));
            callback.onSnapshotReady(bitmap);
        });
    }

    /** The plain map view: draws the shapes over a blank ground, pans on drag and reports taps. */
    final class Surface extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int touchSlop;
        private float downX, downY;
        private Projection downProjection;
        private boolean dragging;

        Surface(Context context) {
            super(context);
            setWillNotDraw(false);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            placeInfoWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The SDK draws map tiles for each map type; this stub fills one flat colour for type
            // 1 and another for every other type.
            canvas.drawColor(mapType == 1 ? 0xffe8e4dc : 0xff4a5a44);
            Projection projection = getProjection();
            paint.setStyle(Paint.Style.STROKE);
            // Polygons are drawn as outlines only, with a fixed 10 px stroke, where the SDK also
            // fills them and uses each polygon's own stroke width.
            for (Polygon polygon : polygons) {
                if (!polygon.isVisible()) continue;
                paint.setColor(polygon.getStrokeColor());
                paint.setStrokeWidth(10);
                Path path = path(projection, polygon.getPoints());
                path.close();
                canvas.drawPath(path, paint);
            }
            // Polylines are drawn black and even when hidden, where the SDK uses each polyline's
            // colour and visibility.
            for (Polyline polyline : polylines) {
                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(polyline.getWidth());
                canvas.drawPath(path(projection, polyline.getPoints()), paint);
            }
            paint.setStyle(Paint.Style.FILL);
            for (Marker marker : markers) {
                if (!marker.isVisible()) continue;
                RectF rect = markerRect(projection, marker);
                paint.setAlpha((int) (255 * marker.getAlpha()));
                canvas.save();
                canvas.rotate(marker.getRotation(), rect.left + rect.width() * marker.getAnchorU(), rect.top + rect.height() * marker.getAnchorV());
                if (marker.getIcon() != null) {
                    canvas.drawBitmap(marker.getIcon(), rect.left, rect.top, paint);
                } else {
                    paint.setColor(Color.RED);
                    paint.setAlpha((int) (255 * marker.getAlpha()));
                    canvas.drawOval(rect, paint);
                }
                canvas.restore();
            }
            paint.setAlpha(255);
        }

        private Path path(Projection projection, List<LatLng> points) {
            Path path = new Path();
            for (LatLng point : points) {
                Point p = projection.toScreenLocation(point);
                if (path.isEmpty()) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
            return path;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only a one-finger drag pans here; pinch zoom, double-tap zoom, rotation, tilt and
            // fling, which the SDK offers by default, are not handled.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    downProjection = getProjection();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && uiSettings.scrollGestures && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        dragging = true;
                        if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
                    }
                    if (dragging) {
                        // The point that was under the finger stays under it.
                        Point center = new Point(Math.round(width() / 2f - (event.getX() - downX)), Math.round(height() / 2f - (event.getY() - downY)));
                        camera = new CameraPosition(downProjection.fromScreenLocation(center), camera.zoom, camera.tilt, camera.bearing);
                        placeInfoWindow();
                        invalidate();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) cameraMoved();
                    else tap(event.getX(), event.getY());
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        private void tap(float x, float y) {
            Projection projection = getProjection();
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker marker = markers.get(i);
                if (marker.isVisible() && markerRect(projection, marker).contains(x, y)) {
                    if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                        // The SDK's default for an unconsumed click: open the info window and centre on the marker.
                        onInfoWindow(marker, true);
                        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    }
                    return;
                }
            }
            closeInfoWindow();
            if (mapClickListener != null) mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }
}
