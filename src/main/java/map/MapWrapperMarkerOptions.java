/*
 * Collects marker settings through chainable setters, then converts them into Mapbox
 * MarkerViewOptions or Google MarkerOptions. Each setter raises a matching has flag, and each
 * converter copies only the flagged values, so anything never set keeps the SDK's own default.
 */
package map;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;

public class MapWrapperMarkerOptions {
    private LatLng latLng;
    private Bitmap bitmap;
    private String title;
    private float anchorU;
    private float anchorV;
    private float alpha;
    private float angle;
    private String snippet;

    /**
     * These flags matter because the value fields start at zero or null. Without them, copying an
     * unset alpha of 0 would make the marker fully transparent.
     */
    private boolean hasPosition;
    private boolean hasBitmap;
    private boolean hasTitle;
    private boolean hasAnchor;
    private boolean hasAlpha;
    private boolean hasRotation;
    private boolean hasSnippet;

    public MapWrapperMarkerOptions() {
    }

    /**
     * Passing null still raises hasPosition, so a later conversion throws NullPointerException
     * when it reads latLng.latitude.
     */
    public MapWrapperMarkerOptions position(LatLng latLng) {
        hasPosition = true;
        this.latLng = latLng;
        return this;
    }

    public MapWrapperMarkerOptions icon(Bitmap bitmap) {
        hasBitmap = true;
        this.bitmap = bitmap;
        return this;
    }

    public MapWrapperMarkerOptions title(String title) {
        hasTitle = true;
        this.title = title;
        return this;
    }

    public MapWrapperMarkerOptions anchor(float u, float v) {
        hasAnchor = true;
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MapWrapperMarkerOptions alpha(float alpha) {
        hasAlpha = true;
        this.alpha = alpha;
        return this;
    }

    public MapWrapperMarkerOptions rotation(float rotation) {
        hasRotation = true;
        this.angle = rotation;
        return this;
    }

    public MapWrapperMarkerOptions snippet(String snippet) {
        hasSnippet = true;
        this.snippet = snippet;
        return this;
    }

    /**
     * Converts the stored Google LatLng into Mapbox's LatLng type. The icon goes through Mapbox's
     * IconFactory, which needs the context.
     */
    public MarkerViewOptions toMapBox(Context c) {
        MarkerViewOptions options = new MarkerViewOptions();
        if (hasPosition)
            options.position(new com.mapbox.mapboxsdk.geometry.LatLng(latLng.latitude, latLng.longitude));
        if (hasBitmap)
            options.icon(IconFactory.getInstance(c).fromBitmap(bitmap));
        if (hasAnchor)
            options.anchor(anchorU, anchorV);
        if (hasAlpha)
            options.alpha(alpha);
        if (hasRotation)
            options.rotation(angle);
        if (hasTitle)
            options.title(title);
        if (hasSnippet)
            options.snippet(snippet);
        return options;
    }

    /**
     * Builds a new Google LatLng from the stored coordinates, and the bitmap becomes a descriptor
     * through BitmapDescriptorFactory.
     */
    public MarkerOptions toGoogleMaps() {
        MarkerOptions options = new MarkerOptions();
        if (hasPosition)
            options.position(new LatLng(latLng.latitude, latLng.longitude));
        if (hasBitmap)
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        if (hasAnchor)
            options.anchor(anchorU, anchorV);
        if (hasAlpha)
            options.alpha(alpha);
        if (hasRotation)
            options.rotation(angle);
        if (hasTitle)
            options.title(title);
        if (hasSnippet)
            options.snippet(snippet);
        return options;
    }

}
