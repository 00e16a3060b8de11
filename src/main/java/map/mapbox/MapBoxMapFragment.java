/*
 * Hosts a Mapbox MapView inside a platform Fragment and forwards the fragment's lifecycle calls to
 * that view. It also wires a my-location button that recenters the camera. Once the view is
 * inflated, the fragment sends a local ready broadcast. A listener can then call getMapAsync,
 * which stores the MapboxMap for the button to use and hands the caller a MapBoxMapWrapper. Until
 * getMapAsync has delivered a map, mapBoxMap stays null and the button does nothing.
 */
package map.mapbox;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import gr.iqs.leadertaxi_client.R;

import map.MapWrapperMapFragment;

public class MapBoxMapFragment extends Fragment {

    private MapboxMap mapBoxMap;

    /**
     * Action of the local broadcast sent from onCreateView. Receivers match on this exact string,
     * so their intent filters must use the same value.
     */
    public static final String MAPBOX_MAP_READY_ACTION="gr.iqtaxi.client.MAPBOX_MAP_READY_ACTION";
    private MapView mapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_map_box_map, container,
                false);


        mapView = (MapView) view.findViewById(R.id.mapBoxMapView);
        // The MapView gets its own onCreate with the saved state before any of the later lifecycle
        // calls are forwarded to it.
        mapView.onCreate(savedInstanceState);

        view.findViewById(R.id.mapBoxMyLocationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mapBoxMap is set only by the getMapAsync callback, so taps before the map is
                // ready are ignored. A null location, meaning no fix yet, is ignored the same way.
                if (mapBoxMap == null) {
                    return;
                }
                Location myLocation = mapBoxMap.getMyLocation();
                if (myLocation == null) {
                    return;
                }
                mapBoxMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));

            }
        });
        // The broadcast is sent only after mapView is assigned, because a receiver reacts by
        // calling getMapAsync, which dereferences mapView.
        LocalBroadcastManager.getInstance(inflater.getContext()).sendBroadcast(new Intent(MAPBOX_MAP_READY_ACTION));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mapView.onDestroy();

    }

    public static MapBoxMapFragment newInstance() {
        return new MapBoxMapFragment();
    }

    /**
     * Must be called after onCreateView, because mapView is null before then.
     */
    public void getMapAsync(final MapWrapperMapFragment.OnMapReadyListener callback) {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final MapboxMap map) {
                MapBoxMapFragment.this.mapBoxMap = map;
                MapBoxMapFragment.this.mapBoxMap.getUiSettings().setAttributionEnabled(true);
                // The margins are left, top, right, bottom, so only the bottom is offset, by 150.
                MapBoxMapFragment.this.mapBoxMap.getUiSettings().setAttributionMargins(0, 0, 0, 150);

                // The wrapper gets the host activity as its context. getActivity returns null if
                // the fragment is not attached when the map arrives.
                callback.onMapReady(new MapBoxMapWrapper(mapView, map, MapBoxMapFragment.this.getActivity()));

            }
        });

    }
}
