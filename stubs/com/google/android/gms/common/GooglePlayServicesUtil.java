// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil: the stand-in services are always there.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    /**
     * Always SUCCESS, unlike the real device check.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
