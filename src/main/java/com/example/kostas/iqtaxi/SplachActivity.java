/*
 * Startup screen: it applies the saved language, resets the stored settings URL and starts an
 * async Firebase token fetch, then either ends the process when launched with the EXIT extra or
 * shows the animated logo. Only when Google Maps and Play services are both present does it run
 * getMainSetting, a Volley request chain that saves server settings, may follow a server-supplied
 * URL, and falls back from the EU base URL to the COM one. A response naming no further URL leads
 * to push registration, which ends in goToLogInScreen whether it succeeds or fails; if both base
 * URLs fail, no-connection views replace the logo.
 */
package com.example.kostas.iqtaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import definitions.LanguageHandler;
import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import gcm.GCM;

import java.util.Locale;

import org.json.JSONObject;

public class SplachActivity extends Activity {


    final static int CLOSE_APP_REQUEST = 1;
    final static int call_via_phone = 0;
    final static int call_via_sms = 1;
    static String[] languages = new String[]{"us", "gb", "gr", "ro", "de", "es", "tr", "bg"};
    static String[] prefixes = new String[]{"", "", "", "", "", "", "", "0"};
    /**
     * Static, so one instance is shared by every SplachActivity and read inside the Volley
     * callbacks; it is assigned in onCreate and stays null until the first onCreate runs.
     */
    static SharedPreferences shared_preferences;
    LinearLayout linear_alternative_call;
    LinearLayout linear_phone_call;
    RelativeLayout no_connection_relative;
    ImageView splash_image;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //language handler init must be called first to ensure locale
        LanguageHandler.Init(this);

        // changeAppLanguage returns the language code, which setLocale then applies to the process
        // default and to this activity's resources before any layout is inflated or string is
        // looked up.
        LanguageHandler languagehandler = LanguageHandler.sharedInstance(this);
        String userLanuageCode = languagehandler.changeAppLanguage(savedInstanceState);
        setLocale(userLanuageCode,savedInstanceState);

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Every launch restarts from the EU base URL; getMainSetting later overwrites this key
        // with a server-supplied URL or the COM fallback, so it ends up holding the last base URL
        // chosen.
        shared_preferences.edit().putString("SERVER_SETTINGS_URL_USED", getString(R.string.base_url_eu)).apply();


        // The token fetch is asynchronous and independent of the settings chain below, so its
        // result may be saved before or after login starts.
        initFirebasePush();

        Intent intent = getIntent();
        // When started with the boolean extra EXIT set to true, the activity finishes and
        // System.exit ends the whole process, so no layout is inflated and nothing below runs.
        boolean close_app = intent.getBooleanExtra("EXIT", false);
        if (close_app == true) {
            Log.i("IQTaxi", "Called to close");
            finish();
            System.exit(0);
        } else {

            //set splash screen
            setContentView(R.layout.activity_splach);

            linear_alternative_call = (LinearLayout) findViewById(R.id.linear_alternative_call);
            linear_phone_call = findViewById(R.id.linear_phone_call);
            no_connection_relative = (RelativeLayout) findViewById(R.id.no_connection_relative);
            splash_image = (ImageView) findViewById(R.id.splash_image);


            linear_phone_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeneralUtils.askToCallBase(SplachActivity.this);
                }
            });

            // The phone-call row is clickable only when GeneralUtils.hasBaseNumber returns true
            // for this activity.
            boolean validPhone = GeneralUtils.hasBaseNumber(this);
            linear_phone_call.setEnabled(validPhone);

            //set splash animation
            Animation splach_animation = AnimationUtils.loadAnimation(this, R.anim.splach_logo);

            //set associated drawable
            splash_image.setImageResource(R.drawable.logo_medium);

            //set animation
            splash_image.setAnimation(splach_animation);

            // getActionBar returns null when the window theme has no action bar, so it is checked
            // before hiding.
            if (getActionBar() != null) {
                getActionBar().hide();
            }


            boolean maps_installed = isGoogleMapsInstalled();
            if (maps_installed == true) {
                Log.i("IQTaxi", "Maps installed");

            } else {
                // The alert cannot be cancelled and its button only dismisses it; the splash then
                // stays up, because the settings request below is skipped when Maps is missing.
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.alert))
                        .setMessage(getString(R.string.google_maps_not_installed))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //don't do anything
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }

            boolean services_installed = isPlayServicesConfigured();
            if (services_installed == true) {
                Log.i("IQTaxi", "Services installed");


            } else {
                // When both Maps and Play services are missing, this alert is shown on top of the
                // previous one.
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.alert))
                        .setMessage(getString(R.string.google_play_services_not_installed))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //don't do anything
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();

            }



            // Both checks must pass for startup to continue; otherwise no request is made and
            // nothing navigates away from the splash.
            if (maps_installed == true && services_installed == true) {
                getMainSetting(getResources().getString(R.string.base_url_eu));
            }

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splach, menu);
        // Returning false keeps the inflated menu from being displayed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call builds and starts its own RequestQueue and sends one GET; the callbacks drive the
     * rest of startup. A response naming a usable URL calls this method again with that URL plus
     * "/client.aspx", so the chain continues until a response names none (then register_for_push
     * runs) or a request fails (then the EU URL falls back to COM, and any other URL shows the
     * no-connection views).
     */
    public void getMainSetting(final String settings_url_folder) {
        RequestQueue volleyRequest = Volley.newRequestQueue(SplachActivity.this);
        volleyRequest.start();

        String link;
        // With group id "-1" the query asks for serv_info with the server id alone; otherwise it
        // asks for serv_grp_info with both ids, e.g. server 12 and group 3 give
        // "?calltype=serv_grp_info&sid=12&gid=3".
        if (getResources().getString(R.string.group_id).equals("-1")) {
            link = settings_url_folder + "?calltype=serv_info&sid=" + getResources().getString(R.string.server_id);
        } else {
            link = settings_url_folder + "?calltype=serv_grp_info&sid=" + getResources().getString(R.string.server_id) + "&gid=" + getResources().getString(R.string.group_id);
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, link, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The response is stored first; the URL check below then reads smartaxiURL through
                // ServerSettingHandler.
                ServerSettingHandler.save_server_settings(SplachActivity.this.getApplicationContext(), response);

                String returned_url = ServerSettingHandler.smartaxiURL(getApplicationContext());

                // Null, empty and the literal string "null" are all treated as no further URL.
                if (returned_url != null && (!returned_url.isEmpty()) && (!returned_url.equals("null"))) {
                    Log.i("IQTaxi", "tried to load null");
                    Log.i("IQTaxi", "SERVER_SETTINGS_URL_USED: " + shared_preferences.getString("SERVER_SETTINGS_URL_USED", ""));
                    shared_preferences.edit().putString("SERVER_SETTINGS_URL_USED", returned_url).apply();

                    String settings_url = String.format(Locale.US, "%s/%s", ServerSettingHandler.smartaxiURL(getApplicationContext()), "client.aspx");
                    getMainSetting(settings_url);
                } else {
                    Log.i("IQTaxi", "SERVER_SETTINGS_URL_USED: " + shared_preferences.getString("SERVER_SETTINGS_URL_USED", ""));
                    register_for_push();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("IQTaxi", "Error Response: " + error);
                // Only a failure on the EU base URL gets a retry, and it goes to the COM base URL,
                // so at most one fallback happens; failures on the COM URL or a server-supplied
                // URL stop the chain.
                if (settings_url_folder.equals(getResources().getString(R.string.base_url_eu))) {
                    Log.i("IQTaxi", "SERVER_SETTINGS_URL_USED: " + shared_preferences.getString("SERVER_SETTINGS_URL_USED", ""));
                    shared_preferences.edit().putString("SERVER_SETTINGS_URL_USED", getString(R.string.base_url_com)).apply();

                    getMainSetting(getResources().getString(R.string.base_url_com));
                } else {
                    // This is the terminal failure state: the logo is hidden and the
                    // alternative-call and no-connection views are shown, with no retry from here.
                    splash_image.setVisibility(View.INVISIBLE);
                    linear_alternative_call.setVisibility(View.VISIBLE);
                    no_connection_relative.setVisibility(View.VISIBLE);
                }

            }
        });
        volleyRequest.add(request);
    }

    /**
     * Both delegate outcomes continue to goToLogInScreen, so a push registration failure never
     * blocks startup.
     */
    public void register_for_push() {
        GCM.Init(getResources().getString(R.string.gcm_app_id), new GCM.GCMDelegate() {
            @Override
            public Context getGCMContext() {
                return getBaseContext();
            }

            @Override
            public void GCMRegistationFailed(String error) {
                Log.i("Splash", "Error on push registration: " + error);
                goToLogInScreen();
            }

            @Override
            public void CGMRegistrationCompleted(String registration_id) {
                Log.d("", registration_id);
                // An empty registration id is not saved, but login still proceeds.
                if (!registration_id.isEmpty()) {
                    UserProfileHandler.save_gcm_id(getBaseContext(), registration_id);
                }
                goToLogInScreen();

            }
        }, getBaseContext());
    }

    /**
     * Shows the bundle's "message" string in a non-cancelable dialog with a single OK button; the
     * context must be able to host a dialog, such as an Activity.
     */
    public static void receivedGCMMessage(Context context, Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(bundle.getString("message"));
        builder.setPositiveButton("OK", null);
        builder.setCancelable(false)
                .create()
                .show();
    }

    public void goToLogInScreen() {
        // SPLASH_DELAY is a build constant in milliseconds; zero or a negative value opens login
        // at once. Posting to the main looper keeps startActivity on the UI thread whichever
        // thread calls this.
        if (BuildConfig.SPLASH_DELAY > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoLogin();
                }
            }, BuildConfig.SPLASH_DELAY);
        } else {
            gotoLogin();
        }
    }

    /**
     * LogInActivity is started without finishing this activity.
     */
    private void gotoLogin() {
        Intent intent = new Intent(this, LogInActivity.class);
        startActivity(intent);
    }

    private void setLocale(String lang, Bundle savedInstance) {
        Log.d("", "set location function: "+ lang);
        // Locale.setDefault changes the default for the whole process, and updateConfiguration
        // makes this activity's resources resolve strings in the same language.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the Maps package is not installed,
     * which is reported as false.
     */
    public boolean isGoogleMapsInstalled()
    {
        try
        {
            getApplicationContext().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
            return true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
    private boolean isPlayServicesConfigured() {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext().getApplicationContext());
        // Any result other than SUCCESS counts as not configured; only
        // SERVICE_VERSION_UPDATE_REQUIRED also shows a toast asking for an update.
        if(result != ConnectionResult.SUCCESS) {
            if(result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                Toast.makeText(getApplicationContext(), "please update your google play service", Toast.LENGTH_SHORT).show();
            }
            return  false;
        }
        return true;
    }

    private void initFirebasePush() {
        // Auto-init is turned on before the token is requested; on failure the exception is logged
        // and no push id is stored, on success the token is saved through
        // UserProfileHandler.save_push_id.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if(!task.isSuccessful()) {
                    Log.i("IQTaxi", "FCM token error: ", task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                UserProfileHandler.save_push_id(getApplicationContext(), token);
            }
        });
    }
}
