// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging: hands out this install's push token, a random UUID kept in preferences.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private final SharedPreferences prefs;

    private FirebaseMessaging(Context context) {
        prefs = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }

    /** Firebase binds to the running application, as its start-up provider does. */
    public static FirebaseMessaging getInstance() {
        // This makes a new object on each call, unlike Firebase, which returns one shared
        // instance.
        return new FirebaseMessaging(ActivityThread.currentApplication());
    }

    public void setAutoInitEnabled(boolean enable) {
        prefs.edit().putBoolean("auto_init", enable).apply();
    }

    public Task<String> getToken() {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return new Task<>(token);
    }
}
