// Stand-in for Mapbox's com.mapbox.mapboxsdk.maps.MapView, whose renderer is native (libmapbox-gl.so): a plain view that draws its in-memory MapboxMap, pans on drag and reports taps.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.constants.MapboxConstants;
import com.mapbox.mapboxsdk.constants.Style;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

/**
 * No pinch zoom, rotation, tilt or fling gestures here, unlike the SDK view; only one-finger
 * panning and taps.
 */
public class MapView extends FrameLayout {
    private final MapboxMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY;
    private Projection downProjection;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new MapboxMap(this);
    }

    /** As in the SDK, the map reaches the callback on the main thread once the view is on screen. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
        CameraPosition saved = savedInstanceState == null ? null : savedInstanceState.getParcelable(MapboxConstants.STATE_CAMERA_POSITION);
        if (saved != null) map.moveCamera(CameraUpdateFactory.newCameraPosition(saved));
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(MapboxConstants.STATE_CAMERA_POSITION, map.getCameraPosition());
    }

    // The plain view draws on demand: nothing to start, pause or free in these.
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onLowMemory() {}

    /**
     * Only the my-location layer is switched off; the SDK also tears down its native map and
     * renderer here.
     */
    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    /** Before layout the view has no size yet; the screen's size stands in for it. */
    int mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String style = map.getStyleUrl();
        // Instead of the style's tiles, one fixed colour fills the view for the two satellite
        // styles and another for any other or a null style.
        canvas.drawColor(Style.SATELLITE.equals(style) || Style.SATELLITE_STREETS.equals(style) ? 0xff4a5a44 : 0xffe8e4dc);
        Projection projection = map.getProjection();
        float density = getResources().getDisplayMetrics().density;
        for (Annotation annotation : map.annotations) {
            if (annotation instanceof Polygon) {
                Polygon polygon = (Polygon) annotation;
                Path path = path(projection, polygon.getPoints());
                path.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(polygon.getFillColor());
                paint.setAlpha((int) (Color.alpha(polygon.getFillColor()) * polygon.getAlpha()));
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(density);
                paint.setColor(polygon.getStrokeColor());
                paint.setAlpha((int) (Color.alpha(polygon.getStrokeColor()) * polygon.getAlpha()));
                canvas.drawPath(path, paint);
            } else if (annotation instanceof Polyline) {
                Polyline polyline = (Polyline) annotation;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(polyline.getWidth() * density);
                paint.setColor(polyline.getColor());
                paint.setAlpha((int) (Color.alpha(polyline.getColor()) * polyline.getAlpha()));
                canvas.drawPath(path(projection, polyline.getPoints()), paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (Annotation annotation : map.annotations) {
            if (!(annotation instanceof Marker)) continue;
            Marker marker = (Marker) annotation;
            if (marker.getIcon() == null || marker instanceof MarkerView && !((MarkerView) marker).isVisible()) continue;
            RectF rect = map.markerRect(projection, marker);
            paint.setAlpha(255);
            canvas.save();
            if (marker instanceof MarkerView) {
                MarkerView view = (MarkerView) marker;
                paint.setAlpha((int) (255 * view.getAlpha()));
                canvas.rotate(view.getRotation(), rect.left + rect.width() * view.getAnchorU(), rect.top + rect.height() * view.getAnchorV());
            }
            canvas.drawBitmap(marker.getIcon().getBitmap(), rect.left, rect.top, paint);
            canvas.restore();
        }
        paint.setAlpha(255);
    }

    private Path path(Projection projection, List<LatLng> points) {
        Path path = new Path();
        for (LatLng point : points) {
            PointF p = projection.toScreenLocation(point);
            if (path.isEmpty()) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        return path;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downProjection = map.getProjection();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && map.getUiSettings().scrollGestures && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    map.cameraMoveStarted(MapboxMap.OnCameraMoveStartedListener.REASON_API_GESTURE);
                }
                if (dragging) {
                    // The point that was under the finger stays under it.
                    CameraPosition camera = map.getCameraPosition();
                    PointF center = new PointF(mapWidth() / 2f - (event.getX() - downX), mapHeight() / 2f - (event.getY() - downY));
                    map.setCamera(new CameraPosition.Builder(camera).target(downProjection.fromScreenLocation(center)).build());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) map.cameraMoved();
                else map.onTap(new PointF(event.getX(), event.getY()));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
