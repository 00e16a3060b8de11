// Stand-in for Mapbox's com.mapbox.mapboxsdk.net.NativeConnectivityListener, which tells the native map core about connectivity: there is no native core here to tell.
package com.mapbox.mapboxsdk.net;

class NativeConnectivityListener implements ConnectivityListener {
    @Override
    public void onNetworkStateChanged(boolean connected) {
    }
}
