/*
 * Shows a full-screen settings dialog that loads the user's saved preferences into widgets and
 * writes them back only when Save is pressed. Distance unit, notification interval, map-lock,
 * driver choice and notification flags are saved through UserProfileHandler and SharedPreferences,
 * then a local SETTINGS_UPDATED_ACTION broadcast is sent. The map-type radio buttons are built at
 * runtime from a comma-separated server list. A changed map type triggers a confirmation dialog
 * that saves the type and restarts MapActivity. Otherwise a pending language change updates the
 * locale, restarts MapActivity and relabels the menus. Any widget change plays a highlight
 * animation on the Save button until it is pressed.
 */
package com.example.kostas.iqtaxi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;

import definitions.LanguageHandler;
import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import map.MapWrapper;

import org.apache.commons.lang3.ArrayUtils;

public class SettingsFragment extends DialogFragment {
    /**
     * Map type read from the profile when the view is built; Save compares the checked button
     * against it to decide whether a restart is needed.
     */
    private MapWrapper.MapType initialMapType;
    /**
     * Set on Save and read later by the restart dialog's OK handler, which persists it, so it must
     * be assigned before that dialog is shown.
     */
    private MapWrapper.MapType newMapType;
    ImageView back_img;
    TextView back, bar_title, bar_back;
    /**
     * Static so code outside this instance can reach the flag view, such as the country chooser
     * opened from it.
     */
    public static ImageView flag_image;
    Button save_button;
    RequestQueue queue_request;
    SharedPreferences shared_preferences;
    private static final String TAG = "SettingsFragment";
    Boolean changed;
    /**
     * Static and reset to false on every onCreateView; when it is true at Save time, language_iso
     * is persisted and the locale is switched.
     */
    public static Boolean changed_language;
    int distance_metrics_selected;
    public static String language_iso;
    public Boolean driverChoice_isChecked = false;
    /**
     * Static guard for the country dialog: a tap opens it only while this is true, and the tap
     * clears it first, so repeated taps do not stack dialogs.
     */
    public static boolean openDialogState = true;
    /**
     * Action of the local broadcast sent after each Save so listeners can reload the profile
     * values.
     */
    public static final String SETTINGS_UPDATED_ACTION = "gr.iqtaxi.client.SETTINGS_UPDATED_ACTION";
    public static final String EDIT_FAVORITE_ACTION = "gr.iqtaxi.client.EDIT_FAVORITE_ACTION";
    public static final String CREATE_FAVORITE_ACTION = "gr.iqtaxi.client.CREATE_FAVORITE_ACTION";
    public static final String MOVE_TO_LOC = "moveToLoc";
    public static final String FAVORITE_KEY = "favoriteKey";
    /**
     * Stored "notify_check" value, read at creation and again on each checkbox click; Save
     * compares the checkbox against it to derive "notify_change".
     */
    Boolean notify_checked = true;

    /**
     * Empty body, so every debug call produces no output, although its string argument is still
     * built.
     */
    private void debug(String message, Object... args) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        debug("UserLang: " + UserProfileHandler.user_language(getActivity()));
        // Cleared on each view creation so a language change from an earlier opening of the dialog
        // is not applied again.
        changed_language = false;
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        notify_checked = shared_preferences.getBoolean("notify_check", true);
        changed = shared_preferences.getBoolean("notify_change", true);
        back = (TextView) view.findViewById(R.id.back_txt);
        back_img = (ImageView) view.findViewById(R.id.backBut);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RadioButton miles = (RadioButton) view.findViewById(R.id.miles_radio);
        RadioButton kilometers = (RadioButton) view.findViewById(R.id.kilometers_radio);

        // Both "k" and "kms" select kilometers and "m" selects miles. Any other value leaves both
        // unchecked, and Save then falls back to the server's distance unit.
        switch (UserProfileHandler.user_distance_metric(getActivity()).toLowerCase()) {
            case "k":
                kilometers.setChecked(true);
                break;
            case "m":
                miles.setChecked(true);
                break;
            case "kms":
                kilometers.setChecked(true);
                break;
            default:
                Log.i("Settings Tab", "None Selected");
        }

        //Listeners for distance radio group
        final RadioGroup distance_radio_group = (RadioGroup) view.findViewById(R.id.distance_radio_group);

        // Any change of unit, including the one caused by the initial setChecked above if this
        // listener were attached first, highlights Save; it is attached after initialisation so
        // loading does not count as a change.
        distance_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedID) {
                animate_button();
                switch (checkedID) {
                    case R.id.miles_radio:
                        distance_metrics_selected = 1;
                        debug("MILES selected");
                        break;
                    case R.id.kilometers_radio:
                        distance_metrics_selected = 2;
                        debug("KILOMETERS selected");
                        break;
                    default:
                        debug("something very weird happened");
                        break;
                }
            }
        });

        // Argument 3 in "who_called" tells the chooser which screen opened it; the fragment is
        // built once per view and reused on every flag tap.
        Bundle args_choose_country = new Bundle();
        args_choose_country.putInt("who_called", 3);
        final ChooseCountryDialogFragment newFragment = new ChooseCountryDialogFragment();
        newFragment.setArguments(args_choose_country);
        newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);

        flag_image = (ImageView) view.findViewById(R.id.settings_country_flag);
        flag_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openDialogState) {
                    openDialogState = false;
                    animate_button();
                    newFragment.show(getFragmentManager(), "choose_country_dialog_fragment");
                }
            }
        });

        language_iso = UserProfileHandler.user_language(getActivity());
        Log.i("Settings", "user_language: " + language_iso);
        if (language_iso != null) {
            // Greedy ".*_" drops everything up to the last underscore, e.g. "el_GR" gives "GR" and
            // "a_b_c" gives "c"; with no underscore the whole string is used as the country code.
            String country = language_iso.replaceAll(".*_", "");
            String url = "http://www.geognos.com/api/en/countries/flag/" + country + ".png";
            Log.i("Flag: ", url);
            PicassoTrustAll.getInstance(getActivity()).load(url).into(flag_image);
        } else {
            Log.i("Settings", "user_language null");
        }
        final Spinner minutes_to_notify_spinner = (Spinner) view.findViewById(R.id.app_minutes_to_notify_spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.interval_minutes, R.layout.notify_before_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        minutes_to_notify_spinner.setAdapter(adapter);
        final String user_inverval_time = UserProfileHandler.user_interval_time(getActivity());
        debug("user interval_time: " + user_inverval_time);
        // The same string array backs the adapter, so a position found here matches the spinner's
        // item at that index.
        final String[] intervals_array = getResources().getStringArray(R.array.interval_minutes);
        if (user_inverval_time != null) {
            // indexOf returns -1 when the saved interval is not one of the array's entries.
            int spinner_position = Arrays.asList(intervals_array).indexOf(user_inverval_time);
            minutes_to_notify_spinner.setSelection(spinner_position, true);
        } else {
            Log.i("Settings", "user_interval_time null");
        }
        minutes_to_notify_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Highlights Save only when the selection differs from the saved interval. If that
                // interval is null, indexOf gives -1 and every selection counts as a change.
                if (position != Arrays.asList(intervals_array).indexOf(user_inverval_time)) {
                    animate_button();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final CheckBox settings_lock_map_checkBox = (CheckBox) view.findViewById(R.id.settings_lock_map_checkbox);
        settings_lock_map_checkBox.setChecked(UserProfileHandler.user_map_touch_enabled(getActivity()));
        final CheckBox notification_checkBox = (CheckBox) view.findViewById(R.id.notifications_check);
        if (!notify_checked) {
            notification_checkBox.setChecked(false);
        }

        final CheckBox settings_driver_choice_checkBox = (CheckBox) view.findViewById(R.id.driver_choice_checkbox);
        final TextView text = (TextView) view.findViewById(R.id.driver_txt);
        // Driver choice controls are hidden, yet their checked state is still loaded here and
        // saved on Save.
        settings_driver_choice_checkBox.setVisibility(View.INVISIBLE);
        text.setVisibility(View.INVISIBLE);

        text.setText(R.string.settings_drivers);
        driverChoice_isChecked = UserProfileHandler.get_driver_choice(getActivity());
        settings_driver_choice_checkBox.setChecked(false);
        if (driverChoice_isChecked) {
            settings_driver_choice_checkBox.setChecked(true);
        }
        final RadioGroup map_type_radio_group = (RadioGroup) view.findViewById(R.id.map_type_radio_group);

        initialMapType = UserProfileHandler.user_map_type(getActivity());
        // Server setting is a comma-separated list of MapType names; the radio group is shown only
        // when it has two or more entries, e.g. "X" alone hides it.
        String[] mapTypes = ServerSettingHandler.mapTypes(getActivity()).split(",");
        map_type_radio_group.setVisibility(mapTypes.length > 1 ? View.VISIBLE : View.GONE);

        int i = 0;
        for (String mapTypeName : mapTypes) {
            try {
                // valueOf throws for any name that is not an exact enum constant, and the catch
                // skips that entry without adding a button.
                MapWrapper.MapType type = MapWrapper.MapType.valueOf(mapTypeName);
                RadioButton rb = new RadioButton(getActivity());
                rb.setText(type.getStringID());
                rb.setTag(type);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                map_type_radio_group.addView(rb, params);
                checkAndEnable(rb, mapTypes, type);
                // Adds a one-pixel black line after every entry except the last index. The counter
                // advances even for skipped entries, so a skipped last entry still leaves a
                // separator after the previous one.
                if (i < mapTypes.length - 1) {
                    FrameLayout separatorLine = new FrameLayout(getActivity());
                    separatorLine.setBackgroundColor(Color.BLACK);
                    RelativeLayout.LayoutParams lineLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                    map_type_radio_group.addView(separatorLine, lineLayout);
                }
            } catch (Exception ex) {
            }
            // Incremented outside the try so the index stays aligned with the position in mapTypes
            // whether or not the entry parsed.
            i++;
        }
        notification_checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the stored flag on each click, and the click immediately toggles the
                // stored value. Save therefore compares the checkbox against the value as it was
                // before the latest click.
                notify_checked = shared_preferences.getBoolean("notify_check", true);
                if (!notify_checked) {
                    shared_preferences.edit().putBoolean("notify_check", true).apply();
                    // Turning notifications on also tries to open the device vendor's autostart or
                    // background-start settings screen for a few known manufacturers, with a hint
                    // toast on two of them.
                    String manufacturer = Build.MANUFACTURER;
                    try {
                        Intent intent = new Intent();
                        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                            Toast toast = Toast.makeText(getActivity(), R.string.autostart_allow, Toast.LENGTH_LONG);
                            toast.show();
                        } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                        } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                            intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                        } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                            intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                        } else if ("huawei".equalsIgnoreCase(manufacturer)) {
                            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                            Toast toast = Toast.makeText(getActivity(), R.string.help_notification, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        // Checks that some activity resolves the intent before starting it. For
                        // other manufacturers the intent has no component and is not started.
                        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                        if (list.size() > 0) {
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    shared_preferences.edit().putBoolean("notify_check", false).apply();
                }
            }
        });
        save_button = (Button) view.findViewById(R.id.settings_save_button);
        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the highlight started by animate_button, marking the edits as saved.
                save_button.clearAnimation();
                String metric;
                // Kilometers is always saved as "kms" and miles as "m", even if the profile held
                // "k".
                switch (distance_radio_group.getCheckedRadioButtonId()) {
                    case R.id.miles_radio:
                        metric = "m";
                        debug("MILES selected");
                        break;
                    case R.id.kilometers_radio:
                        metric = "kms";
                        debug("KILOMETERS selected");
                        break;
                    default:
                        metric = ServerSettingHandler.distanceUnits(getActivity());
                        debug("something very weird happened");
                        break;
                }
                driverChoice_isChecked = settings_driver_choice_checkBox.isChecked();
                UserProfileHandler.save_user_driver_choice(getActivity(), driverChoice_isChecked);

                // "notify_change" becomes true only when the checkbox differs from notify_checked.
                // For example, stored true and box unchecked gives change=true and check=false;
                // stored true and box checked gives change=false.
                if (notification_checkBox.isChecked()) {
                    if (notify_checked) {
                        shared_preferences.edit().putBoolean("notify_change", false).apply();
                    } else {
                        shared_preferences.edit().putBoolean("notify_change", true).apply();
                    }
                    shared_preferences.edit().putBoolean("notify_check", true).apply();
                } else {
                    if (notify_checked) {
                        shared_preferences.edit().putBoolean("notify_change", true).apply();
                    } else {
                        shared_preferences.edit().putBoolean("notify_change", false).apply();
                    }
                    shared_preferences.edit().putBoolean("notify_check", false).apply();
                }

                // These profile writes and the broadcast happen before the map-type check, so they
                // stick even if the user cancels the restart dialog.
                UserProfileHandler.save_user_distance_metric(getActivity(), metric);
                UserProfileHandler.save_user_interval_time(getActivity(), minutes_to_notify_spinner.getSelectedItem().toString());
                UserProfileHandler.save_user_map_touch_enabled(getActivity(), settings_lock_map_checkBox.isChecked());
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(SETTINGS_UPDATED_ACTION));

                boolean result;
                int checkedMapId = map_type_radio_group.getCheckedRadioButtonId();
                // NO_ID means no button is checked, for example when the saved type is not in the
                // server list, and is treated as unchanged. Otherwise the MapType comes from the
                // tag set when the button was built.
                newMapType = checkedMapId == View.NO_ID ? initialMapType : (MapWrapper.MapType) map_type_radio_group.findViewById(checkedMapId).getTag();
                result = newMapType != initialMapType;

                if (result) {
                    // The passed listener does nothing; the OK handler in askToRestartApplication
                    // does the saving and restarting itself.
                    askToRestartApplication(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                } else {
                    // Runs only when the map type is unchanged, so a language change is applied on
                    // a Save that does not also switch map type.
                    if (changed_language) {
                        UserProfileHandler.save_user_language(getActivity(), language_iso);
                        // changeAppLanguage receives the Bundle given to onCreateView and returns
                        // the language code used to build the new Locale.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            setLocale(LanguageHandler.sharedInstance(getContext()).changeAppLanguage(savedInstanceState), savedInstanceState);
                        } else {
                            setLocale(LanguageHandler.sharedInstance(getActivity()).changeAppLanguage(savedInstanceState), savedInstanceState);
                        }
                        refresh_menu_language();
                    } else {
                        dismiss();
                    }

                }
            }
        });

        return view;
    }

    /**
     * Checks the button whose type equals the saved one. Because valueOf only succeeds on an exact
     * name, the contains test holds for every button built here, so each stays visible.
     */
    private void checkAndEnable(RadioButton rb, String[] mapTypes, MapWrapper.MapType type) {
        rb.setChecked(initialMapType == type);
        rb.setVisibility(ArrayUtils.contains(mapTypes, type.name()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Modal, non-cancelable confirmation. Only OK persists newMapType and restarts, while Cancel
     * closes it and leaves the stored map type as it was.
     */
    private void askToRestartApplication(final DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.alert))
                .setMessage(getActivity().getString(R.string.map_needs_to_be_refreshed))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Persists the map type before restarting so the relaunched MapActivity
                        // reads the new value.
                        UserProfileHandler.save_user_map_type(getActivity(), newMapType);
                        onClickListener.onClick(dialog, whichButton);
                        restart_app();
                    }
                })
                .setNegativeButton(getActivity().getString(R.string.Cancel), null).setCancelable(false).create().show();
    }

    /**
     * Cancels pending Volley requests tagged "get_near_by_taxis" on the map fragment's static
     * queue, then relaunches MapActivity with CLEAR_TOP and NEW_TASK and an "EXIT" extra of true.
     */
    private void restart_app() {
        MapContainerFragment.queue_request.cancelAll("get_near_by_taxis");
        Intent restart_intent = new Intent(getActivity(), MapActivity.class);
        restart_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        restart_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        restart_intent.putExtra("EXIT", true);
        startActivity(restart_intent);
    }

    /**
     * Called after setLocale has already started the relaunch, so the drawer and side menu relabel
     * in the new locale. Re-running the map fragment's onResume refreshes it before this dialog is
     * dismissed.
     */
    private void refresh_menu_language() {
        NavigationDrawerFragment nav_drawer_fragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        SideMenuFragment side_menu_fragment = (SideMenuFragment) getFragmentManager().findFragmentByTag("side_menu_fragment");
        nav_drawer_fragment.change_language();
        side_menu_fragment.change_language();
        ((MapContainerFragment) getFragmentManager().findFragmentByTag("map_container_fragment")).onResume();
        dismiss();
    }

    /**
     * Builds a Locale from the returned language code, updates the shared Resources configuration
     * so later string lookups use it, then restarts the map activity.
     */
    private void setLocale(String lang, Bundle savedInstanceState) {
        Locale locale = new Locale(lang);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        restart_app();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sets the window animation style for the dialog, which is applied when the window shows
        // and hides.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.dialog_up_down_animation;
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        debug("Dismissed");
    }

    /**
     * Loads the highlight animation each time it is called and plays it on Save; it runs until
     * Save's click handler clears it.
     */
    public void animate_button() {
        Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.highlight);
        save_button.startAnimation(myAnim);
    }
}
