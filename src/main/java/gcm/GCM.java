package gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;


/**
 * Holds one registration helper per process; Init replaces it, and get_instance returns null until
 * Init has run.
 */
public class GCM {
    private static GCM _instance;
    String SENDER_ID = null;
    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCM";

    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    protected GoogleCloudMessaging _gcm;
    public String regid;
    private GCMDelegate delegate;


    public interface GCMDelegate
    {
        void CGMRegistrationCompleted(String regId);
        Context getGCMContext();
        void GCMRegistationFailed(String error);
    }

    /**
     * Registration starts inside the constructor, so the delegate may be called back before this
     * returns (cached id) or later from a background thread (fresh registration).
     */
    public static void Init(String SenderId,GCMDelegate delegate,Context context)
    {
        _instance = new GCM(SenderId,delegate,context);
    }

    GCM(String SenderId,GCMDelegate delegate,Context context)
    {
        Log.d(TAG,GcmBroadcastReceiver.class.getName());
        this.SENDER_ID = SenderId;
        this.delegate = delegate;

        this._gcm = GoogleCloudMessaging.getInstance(context);

        // Returns "" both when nothing is stored and when the stored id was saved under a
        // different version code, so an app update always forces a new registration.
        regid = getRegistrationId(context);

        if (regid.isEmpty()) {
            registerInBackground();
        } else {
            Log.i(TAG, "Already registered with id: " + regid);
            // With a cached id the callback runs synchronously on the caller's thread, unlike the
            // background path.
            delegate.CGMRegistrationCompleted(regid);
        }
    }

    /**
     * Gets the current registration ID for application on GCM service.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // The registration ID is persisted in shared preferences.
        return context.getSharedPreferences("GCM",
                Context.MODE_PRIVATE);
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {


        // Network registration may block, so it runs on a plain thread; the delegate callback
        // therefore arrives off the main thread.
        Thread background = new Thread() {
            public void run() {
                InstanceID instanceID = InstanceID.getInstance(delegate.getGCMContext());

                try {
                    // Deletes the existing instance ID first, so each fresh registration also
                    // discards the previous identity; an IOException here is logged and
                    // registration continues.
                    instanceID.deleteInstanceID();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A second handle is fetched after the delete.
                InstanceID instanceIDa = InstanceID.getInstance(delegate.getGCMContext());

                if (_gcm == null) {
                    _gcm = GoogleCloudMessaging.getInstance(delegate.getGCMContext());
                }
                try {
                    // Any failure here is logged and reported to the delegate; nothing is stored.
                    regid = _gcm.register(SENDER_ID);
                } catch (Exception e) {
                    Log.e(TAG, "run: ", e);
                    delegate.GCMRegistationFailed(e.getMessage());
                    return;
                }

                Log.i(TAG, "Device registered, registration ID=" + regid);

                sendRegistrationIdToBackend();

                // Save the regid - no need to register again.
                storeRegistrationId(delegate.getGCMContext(), regid);

                delegate.CGMRegistrationCompleted(regid);
            }
        };
        background.start();
    }

    private void sendRegistrationIdToBackend() {
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // apply writes asynchronously; the completion callback below may run before the value
        // reaches disk.
        editor.apply();
    }

    public static GCM get_instance()
    {
        return _instance;
    }

    public static void set_instance(GCM instance)
    {
        _instance = instance;
    }
}
