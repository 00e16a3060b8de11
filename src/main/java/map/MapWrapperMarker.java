/*
 * Provider-neutral handle to a placed marker, used to move it, rotate it, change its icon or
 * visibility, toggle its info window and remove it.
 */
package map;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

public abstract class MapWrapperMarker {
    public abstract void setPosition(LatLng latLng);
    public abstract void setAlpha(float alpha);
    public abstract void showInfoWindow();
    public abstract void hideInfoWindow();
    public abstract void setVisible(boolean visible);
    public abstract boolean equalsToMarker(MapWrapperMarker marker);
    public abstract void to_rotateMarker(final float rotation);
    public abstract void remove();

    /**
     * Takes a context alongside the bitmap, since an implementation may need one to build the
     * icon.
     */
    public abstract void setIcon(Context c, Bitmap bitmap);

    public abstract LatLng getPosition();
}
