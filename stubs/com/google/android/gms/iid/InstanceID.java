// Stand-in for Google Play services' com.google.android.gms.iid.InstanceID: this app install's id, a random UUID kept in preferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String KEY_ID = "id";
    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** Made on first use and kept until deleteInstanceID. */
    public synchronized String getId() {
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }

    public synchronized void deleteInstanceID() throws IOException {
        // Only forgets the local id; the SDK also revokes its tokens.
        if (!prefs.edit().remove(KEY_ID).commit()) throw new IOException("could not delete the instance id");
    }
}
