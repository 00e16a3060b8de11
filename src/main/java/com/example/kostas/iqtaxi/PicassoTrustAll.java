package com.example.kostas.iqtaxi;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * One Picasso for the flag images. Its callers load bundled raw resources and plain http URLs, so
 * it needs no TLS settings of its own.
 */
public class PicassoTrustAll {

    private static Picasso mInstance = null;

    public static Picasso getInstance(Context context) {
        if (mInstance == null) {
            // The application context keeps the shared instance from holding on to an activity.
            mInstance = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return mInstance;
    }
}
