package com.example.kostas.iqtaxi;

import PelteVex.Models.Vehicles.VehicleStatus;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.paypal.android.sdk.payments.PayPalConfiguration;

import definitions.LanguageHandler;

import java.util.Locale;

import misc.PaypalNew;

import objects.ISODate;
import objects.ReverseDate;

/**
 * Main screen after login: hosts MapContainerFragment in R.id.container and the side bar
 * (NavigationDrawerFragment) in the drawer of activity_map.
 */
public class MapActivity extends Activity {

    /**
     * Filled by PaypalNew.StartPaypalService before the PayPal service is started with it.
     */
    public static PayPalConfiguration paypal_config = new PayPalConfiguration();
    /**
     * The latest map screen created, and whether it is in the foreground.
     */
    public static MapActivity activity;
    public static boolean active = false;

    /**
     * The Gson of every Retrofit handler, with the adapters of the models' own date and status
     * types.
     */
    public static Gson generalGson() {
        return new GsonBuilder()
                .registerTypeAdapter(ISODate.class, new ISODate())
                .registerTypeAdapter(ReverseDate.class, new ReverseDate())
                .registerTypeAdapter(VehicleStatus.class, new VehicleStatus())
                .create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SettingsFragment relaunches the map with EXIT = true: the new screen replaces the old one.
        if (getIntent().getBooleanExtra("EXIT", false) && activity != null) {
            activity.finish();
        }
        // The static is set only after the old screen is finished, so it refers to the new one.
        activity = this;
        // The locale must be set before setContentView, or activity_map would be inflated in the
        // previous language.
        setLocale(LanguageHandler.sharedInstance(this).changeAppLanguage(savedInstanceState));
        setContentView(R.layout.activity_map);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        // Only on first creation; after recreation the restored MapContainerFragment keeps its own
        // state and arguments.
        if (savedInstanceState == null) {
            // CallsAdapter's "change_to_wait" reaches the map as its "change" argument.
            Bundle arguments = new Bundle();
            arguments.putString("change", getIntent().getStringExtra("change_to_wait"));
            MapContainerFragment map_container_fragment = new MapContainerFragment();
            map_container_fragment.setArguments(arguments);
            getFragmentManager().beginTransaction().replace(R.id.container, map_container_fragment, "map_container_fragment").commit();
        }
        // Launches that reuse this activity come through onNewIntent instead.
        show_push(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        show_push(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // active is true only between onResume and onPause, so it means the map is in the
        // foreground.
        active = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    /**
     * PaypalNew.payForCall starts the PayPal checkout for result from this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, and PaypalNew tells its own result apart by requestCode.
        PaypalNew.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Launches from notifications: "campaigns_list" opens the campaigns list, other push extras
     * are shown as an incoming message.
     */
    private void show_push(Intent intent) {
        // The intent's MIME type field is used here as a marker for the campaigns launch.
        if ("campaigns_list".equals(intent.getType())) {
            CampaignsListDialogFragment dialogFragment = new CampaignsListDialogFragment();
            dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
            // show_push also runs from onNewIntent, which can arrive after the state is saved; a
            // plain commit would throw there.
            getFragmentManager().beginTransaction().add(dialogFragment, "campaigns_list_dialog_fragment").commitAllowingStateLoss();
        } else if (intent.getBundleExtra("push_extras") != null) {
            show_incoming_message(this, intent.getBundleExtra("push_extras"));
        }
    }

    /**
     * May be called from a worker thread (GcmIntentService), so the dialog is added on the UI thread.
     */
    public static void show_incoming_message(final Activity activity, final Bundle extras) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IncomingMessageDialogFragment dialogFragment = new IncomingMessageDialogFragment();
                dialogFragment.setArguments(extras);
                // The activity may already have saved its state when this runs, so commit could
                // throw.
                activity.getFragmentManager().beginTransaction().add(dialogFragment, "incoming_message_dialog_fragment").commitAllowingStateLoss();
            }
        });
    }

    private void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
}
