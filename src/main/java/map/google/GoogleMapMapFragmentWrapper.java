/*
 * Wraps a Google Maps MapFragment so callers work with the app's map types. getMapAsync turns the
 * ready GoogleMap into a GoogleMapWrapper before handing it on. The raw fragment is still
 * reachable so it can be placed in a layout.
 */
package map.google;

import android.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;

import map.MapWrapperMapFragment;

public class GoogleMapMapFragmentWrapper extends MapWrapperMapFragment{
    public MapFragment fragment;

    public GoogleMapMapFragmentWrapper(MapFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public View getLocationButton() {
        // The fragment has no view until its layout is created, so before that this returns null
        // without searching.
        View view = fragment.getView();
        if (view != null) {
            // Get the button view
            View locationButton = ((View) view.findViewById(1).getParent()).findViewById(2);
            return locationButton;
        }
        return null;
    }

    @Override
    public void getMapAsync(final OnMapReadyListener onMapReadyListener) {
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                onMapReadyListener.onMapReady(new GoogleMapWrapper(googleMap));
            }
        });
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }
}
