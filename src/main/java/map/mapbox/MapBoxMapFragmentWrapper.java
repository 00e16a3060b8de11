/*
 * Adapts MapBoxMapFragment to the shared MapWrapperMapFragment interface and bridges the
 * fragment's asynchronous start-up through local broadcasts. The constructor registers two
 * receivers through NavigationDrawerFragment.getInstance(). The first waits for the fragment's
 * ready action, then requests the map and caches the resulting MapWrapper in mMapWrapper. The
 * second shows or hides the my-location button when asked. getMapAsync either answers at once from
 * the cache or stores the listener until the map arrives.
 */
package map.mapbox;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.example.kostas.iqtaxi.NavigationDrawerFragment;

import gr.iqs.leadertaxi_client.R;

import map.MapWrapper;
import map.MapWrapperMapFragment;

public class MapBoxMapFragmentWrapper extends MapWrapperMapFragment {

    /**
     * Created eagerly, so both receivers, getLocationButton and getFragment all refer to this one
     * instance.
     */
    private MapBoxMapFragment fragment=MapBoxMapFragment.newInstance();
    /**
     * Holds only the latest listener passed in before the map is ready. A second call made before
     * then overwrites the first listener, which is never called.
     */
    private MapWrapperMapFragment.OnMapReadyListener onMapReadyListener;

    private MapWrapper mMapWrapper;

    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase(MapBoxMapFragment.MAPBOX_MAP_READY_ACTION)){
                // The map is requested here, not in the constructor, so the request waits until
                // the fragment's view and MapView exist.
                fragment.getMapAsync(new OnMapReadyListener() {
                    @Override
                    public void onMapReady(MapWrapper mapWrapper) {
                        mMapWrapper=mapWrapper;

                        if(MapBoxMapFragmentWrapper.this.onMapReadyListener!=null){
                            MapBoxMapFragmentWrapper.this.onMapReadyListener.onMapReady(mapWrapper);
                        }
                    }
                });
            }
        }
    };

    public MapBoxMapFragmentWrapper(Context context) {

        NavigationDrawerFragment.getInstance().registerReceiver(receiver, new IntentFilter(MapBoxMapFragment.MAPBOX_MAP_READY_ACTION));


        locationButtonReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equalsIgnoreCase("gr.iqtaxi.client.MY_LOCATION_BUTTON_ENABLED_ACTION")){
                    Activity activity=fragment.getActivity();
                    // A missing extra counts as false, so the button is hidden.
                    final boolean enabled=intent.getBooleanExtra("enabled", false);
                    if(activity!=null){
                        // The visibility change is posted to the UI thread. If the fragment has no
                        // activity, the request is dropped.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View view=getLocationButton();
                                if(view!=null){
                                    view.setVisibility(enabled?View.VISIBLE:View.GONE);
                                }
                            }
                        });
                    }

                }
            }
        };
        NavigationDrawerFragment.getInstance().registerReceiver(locationButtonReceiver, new IntentFilter("gr.iqtaxi.client.MY_LOCATION_BUTTON_ENABLED_ACTION"));
    }

    /**
     * Declared below the constructor but assigned inside it, as a final field must be before the
     * constructor ends.
     */
    private final BroadcastReceiver locationButtonReceiver;

    @Override
    public View getLocationButton() {
        // getView is null until the fragment's view is created, so callers must handle a null
        // button.
        View rootView=fragment.getView();
        if(rootView!=null){
            View view=rootView.findViewById(R.id.mapBoxMyLocationButton);
            return view;
        }
        return null;
    }

    @Override
    public void getMapAsync(MapWrapperMapFragment.OnMapReadyListener onMapReadyListener) {

        // Example: if called before the map is ready, the listener is stored and later fired by
        // the receiver. If called afterwards, it is invoked synchronously with the cached wrapper.
        if(mMapWrapper==null){
            this.onMapReadyListener=onMapReadyListener;
        }else{
            onMapReadyListener.onMapReady(mMapWrapper);
        }
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }
}
