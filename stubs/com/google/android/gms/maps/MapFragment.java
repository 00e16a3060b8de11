// Stand-in for Google Maps SDK's com.google.android.gms.maps.MapFragment: shows the plain view of an in-memory GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) map = new GoogleMap(inflater.getContext());
        if (map.surface.getParent() != null) ((ViewGroup) map.surface.getParent()).removeView(map.surface);
        for (OnMapReadyCallback callback : pending) getMapAsync(callback);
        pending.clear();
        return map.surface;
    }

    /** As in the SDK, the callback gets the map on the main thread once the map's view is on screen. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            pending.add(callback);
        } else {
            map.surface.post(() -> callback.onMapReady(map));
        }
    }
}
