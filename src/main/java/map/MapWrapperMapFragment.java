/*
 * Abstracts the fragment that hosts a map. A static factory picks the Google Maps or Mapbox
 * implementation from MapWrapper's stored provider, and getMapAsync later hands the ready
 * MapWrapper to a listener.
 */
package map;

import android.app.Fragment;
import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.MapFragment;

import map.google.GoogleMapMapFragmentWrapper;
import map.mapbox.MapBoxMapFragmentWrapper;

public abstract class MapWrapperMapFragment {

    /**
     * Requires MapWrapper.Init to have run first. Switching on a null type throws
     * NullPointerException. Google wraps a fresh MapFragment, while Mapbox builds its wrapper from
     * the context.
     */
    public static MapWrapperMapFragment newInstance(Context c) {
        MapWrapperMapFragment mapFragment = null;

        MapWrapper.MapType mapType = MapWrapper.getMapType();
        switch (mapType) {
            case GOOGLE_MAPS:
                mapFragment = new GoogleMapMapFragmentWrapper(MapFragment.newInstance());
                break;
            case MAPBOX:
                mapFragment = new MapBoxMapFragmentWrapper(c);
                break;
        }

        return mapFragment;
    }

    public abstract Fragment getFragment();
    public abstract void getMapAsync(OnMapReadyListener onMapReadyListener);

    public interface OnMapReadyListener {
        void onMapReady(MapWrapper map);
    }

    public abstract View getLocationButton();
}
