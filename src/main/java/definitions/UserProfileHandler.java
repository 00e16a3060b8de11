/*
 * Keeps the signed-in user's profile and app preferences in the app's default SharedPreferences.
 * The whole server profile is stored as one JSON string under "UserProfile". Each getter re-reads
 * and re-parses that string, then pulls one field from the top level or from the nested "info"
 * object, returning null, 0 or false when the profile or field is missing. Profile setters read,
 * modify and rewrite the whole string. Many preference keys are prefixed with email(), so they are
 * per user and depend on a saved profile; until one exists, the prefix is the text "null".
 */
package definitions;

import PelteVex.Service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Locale;

import map.MapWrapper;

import objects.Favorite;
import objects.ISODate;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileHandler {

    /**
     * Holds the last preferences instance fetched. Methods that touch storage reassign it before
     * use, directly or through user_profile().
     */
    static SharedPreferences shared_preferences;




    /**
     * Replaces any earlier profile with this object's JSON text. apply() updates the in-memory
     * copy at once and writes to disk in the background, so later reads in the same process see
     * the new value.
     */
    public static void save_user_profile(Context context, JSONObject user_profile) {
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = shared_preferences.edit();
        editor.putString("UserProfile", user_profile.toString()).apply();

        Log.i("IQTaxi", "UserProfile");
    }

    /**
     * The key has no email prefix, so the value is shared by all users and can be read before any
     * profile is saved.
     */
    public static void save_user_open_pass(Context context, String pass) {
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = shared_preferences.edit();
        editor.putString("saved_open_password", pass).apply();

        Log.i("IQTaxi", "UserOpenPass");
    }

    /**
     * Returns "" when nothing is stored or the read throws.
     */
    public static String user_open_pass(Context context) {
        String result = "";

        try {
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            result = shared_preferences.getString("saved_open_password", "");
        } catch (Exception e) { e.printStackTrace(); }


        return result;
    }


    /**
     * The key is prefixed with the current email, so each account keeps its own language. With no
     * profile saved, the key starts with "null".
     */
    public static void save_user_language(Context context, String lang) {
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = shared_preferences.edit();
        editor.putString(email(context) + "saved_user_lang", lang).apply();

        Log.i("IQTaxi", "UserLang: " + lang);
    }


    /**
     * Global, not per user. get_driver_choice reads it back and defaults to false.
     */
    public static void save_user_driver_choice(Context context, Boolean choice) {
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = shared_preferences.edit();
        editor.putBoolean("driver_checked", choice).apply();
    }

    public static Boolean get_driver_choice(Context context) {
        Boolean result = false;

        try {
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            result = shared_preferences.getBoolean("driver_checked", false);
        } catch (Exception e) { e.getStackTrace(); }

        return result;
    }

    /**
     * Returns the language stored for the current email. Otherwise it derives one, saves it under
     * the same per-user key so later calls take the first branch, and returns it. Returns "" if
     * any step throws.
     */
    public static String user_language(Context context) {
        String result = "";

        try {
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            result = shared_preferences.getString(email(context) + "saved_user_lang", "");

            if (result != "") {  // User language not empty so use it

                return result;
            } else { // User language empty so get device current language and save as default if supports it or  server setting default language
                String device_lang = "";
                // Locale.toString() gives forms such as "de" or "de_DE".
                device_lang = Locale.getDefault().toString();

                Log.i("IQTaxi", "device language: " + device_lang);


                // The match is exact against the whole locale string. "de" and "de_DE" pass, but
                // "de_AT" or "fr_FR" go to the else branch and get the server default.
                if (Arrays.asList("en", "el", "de", "es", "tr", "ar", "bg", "en_US", "el_GR", "de_DE", "es_ES", "tr_TR", "ar_SA", "bg_BG").contains(device_lang)) {

                    Log.i("IQTaxi", "supports that lang");

                    // Turns a short or full code into a full locale by substring tests in this
                    // order, and only the first match applies. For example, "el" fails "en" and
                    // "de", matches "el" and becomes "el_GR"; "es_ES" fails the earlier tests and
                    // becomes "es_ES".
                    if (device_lang.toLowerCase().contains("en")) {
                        device_lang = "en_US";
                    } else if (device_lang.toLowerCase().contains("de")) {
                        device_lang = "de_DE";
                    } else if (device_lang.toLowerCase().contains("el")) {
                        device_lang = "el_GR";
                    } else if (device_lang.toLowerCase().contains("ro")) {
                        device_lang = "ro_RO";
                    } else if (device_lang.toLowerCase().contains("es")) {
                        device_lang = "es_ES";
                    } else if (device_lang.toLowerCase().contains("tr")) {
                        device_lang = "tr_TR";
                    } else if (device_lang.toLowerCase().contains("ar")) {
                        device_lang = "ar_SA";
                    } else if (device_lang.toLowerCase().contains("bg")) {
                        device_lang = "bg_BG";
                    }
                    Log.i("IQTaxi", "device_lang: " + device_lang);
                    save_user_language(context, device_lang);
                    result = device_lang;

                } else {
                    Log.i("IQTaxi", "does not support that lang so get server setting: " + ServerSettingHandler.defaultLanguage(context));
                    // For an unsupported locale, the server's default language becomes this user's
                    // saved language, so the device locale is not checked again for this email.
                    save_user_language(context, ServerSettingHandler.defaultLanguage(context));
                    result = ServerSettingHandler.defaultLanguage(context);
                }
                Log.i("UserProfile", "Language: " + result);

            }
        } catch (Exception e) { e.printStackTrace(); }

        return result;
    }


    /**
     * Stored per user under the email-prefixed key, like the language.
     */
    public static void save_user_distance_metric(Context context, String distance_metric) {
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = shared_preferences.edit();
        editor.putString(email(context) + "saved_user_distance_metrics", distance_metric).apply();

        Log.i("IQTaxi", "UserLang: " + distance_metric);
    }


    /**
     * On first read, the unit from the profile's DistanceUnits() is copied into the per-user key.
     * After that, the stored copy is returned even if the profile's value later changes, until
     * save_user_distance_metric overwrites it.
     */
    public static String user_distance_metric(Context context) {
        String result = "";

        try {
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            result = shared_preferences.getString(email(context) + "saved_user_distance_metrics", "");
            if (result == "") {
                save_user_distance_metric(context, DistanceUnits(context));
                result = DistanceUnits(context);

                Log.i("UserProfile", "Distance Metrics: " + result);

            }
        } catch (Exception e) { e.printStackTrace(); }


        return result;
    }

    /**
     * Per-user key; the interval is kept as text.
     */
    public static void save_user_interval_time(Context context, String interval) {
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = shared_preferences.edit();
        editor.putString(email(context) + "saved_user_interval_time", interval).apply();

        Log.i("IQTaxi", "UserInterval time: " + interval);
    }

    /**
     * When nothing is stored yet, the server's interval time converted to a string becomes this
     * user's saved value and is returned.
     */
    public static String user_interval_time(Context context) {
        String result = "";

        try {
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            result = shared_preferences.getString(email(context) + "saved_user_interval_time", "");
            if (result == "") {
                save_user_interval_time(context, ServerSettingHandler.interval_time(context).toString());
                result = ServerSettingHandler.interval_time(context).toString();

                Log.i("UserProfile", "Interval time First: " + result);

            }
        } catch (Exception e) { e.printStackTrace(); }


        return result;
    }

    // END USER APP PREFERENCES

    // ***************** USER PROFILE ************** //

    public static JSONObject user_profile(Context context) {
        // Stays null when no profile is stored: parsing the default "" throws a JSONException,
        // which is caught and logged.
        JSONObject result = null;

        try {
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String stored_user_profile = shared_preferences.getString("UserProfile", "");
            result = new JSONObject(stored_user_profile);
        } catch (Exception e) { Log.i("IQTAXI", "IQTAXI catch " + e.getMessage()); e.printStackTrace(); }



        return result;
    }

    /**
     * With no profile stored, toString() on the null result throws, and the exception is caught
     * here.
     */
    public static void printer(Context context) {
        try {
        Log.i("User profile: ", UserProfileHandler.user_profile(context).toString());
        } catch (Exception e) { e.printStackTrace(); }
    }


    /**
     * Null when no profile is stored or it lacks an integer "error" field.
     */
    public static Integer error(Context context) {
        JSONObject profile = user_profile(context);
        Integer result = null;

        try {
            if (profile != null) {
                result = profile.getInt("error");
            }
        } catch (JSONException exception) { exception.printStackTrace(); }

        return result;
    }


    /**
     * Only JSON errors are caught here, so a stored profile is needed. A missing "result" key
     * gives null.
     */
    public static String result(Context context) {
        JSONObject profile = user_profile(context);
        String result = null;

        try {
            result = profile.getString("result");
        } catch (JSONException exception) { exception.printStackTrace(); }

        return result;
    }

    /**
     * Same rule as result(): a profile must be stored, and a missing key gives null.
     */
    public static Integer resultCode(Context context) {
        JSONObject profile = user_profile(context);
        Integer result = null;

        try {
            result = profile.getInt("resultCode");
        } catch (JSONException exception) { exception.printStackTrace(); }

        return result;
    }


    /**
     * Reads the top-level "token" field. Returns null with no profile or no token.
     */
    public static String token(Context context) {
        JSONObject profile = user_profile(context);
        String result = null;

        if (profile != null) {
            try {
                result = profile.getString("token");
            } catch (JSONException exception) { exception.printStackTrace(); }
        }

        return result;
    }

    /**
     * Each call parses a fresh copy. Changes to the returned object are not kept unless it is put
     * back into a profile and passed to save_user_profile, as the save_* setters do.
     */
    public static JSONObject info(Context context) {
        JSONObject profile = user_profile(context);
        JSONObject result = null;

        if (profile != null) {
            try {
                result = profile.getJSONObject("info");
            } catch (JSONException exception) { exception.printStackTrace(); }
        }

        return result;
    }


    /**
     * A missing profile or id gives 0 rather than null.
     */
    public static int userID(Context context) {
        JSONObject info = info(context);
        int result = 0;

        if (info != null) {
            try {
                result = info.getInt("userID");
            } catch (JSONException exception) { exception.printStackTrace(); }
        }

        return result;
    }


    /**
     * Its result prefixes every per-user key in this class. After the stored email changes, those
     * keys get a new prefix and values saved under the old one are no longer found.
     */
    public static String email(Context context) {
        JSONObject info = info(context);
        String result = null;

        if (info != null) {
            try {
                result = info.getString("email");
            } catch (JSONException exception) { exception.printStackTrace(); }
        }

        return result;
    }


    /**
     * Returns the "pass" field from info as stored; it is not transformed here.
     */
    public static String md5_pass(Context context) {
        JSONObject info = info(context);
        String result = null;

        try {
            if (info != null) {
                result = info.getString("pass");
            }
        } catch (JSONException exception) { exception.printStackTrace(); }

        return result;
    }


    /**
     * The key depends on Service.isNewAPIAvailable: "firstname" when true, "fname" otherwise.
     * save_fname writes using the same rule.
     */
    public static String fname(Context context) {
        JSONObject info = info(context);
        String result = null;

        if (info != null) {
            if (Service.isNewAPIAvailable(context)) {
                try {
                    result = info.getString("firstname");
                } catch (JSONException exception) { exception.printStackTrace(); }
            } else {
                try {
                    result = info.getString("fname");
                } catch (JSONException exception) { exception.printStackTrace(); }
            }
        }

        return result;
    }


    /**
     * Uses "surname" or "sname" under the same API rule as fname(), matching save_sname.
     */
    public static String sname(Context context) {
        JSONObject info = info(context);
        String result = null;

        if (info != null) {
            if (Service.isNewAPIAvailable(context)) {
                try {
                    result = info.getString("surname");
                } catch (JSONException exception) { exception.printStackTrace(); }

            } else {
                try {
                    result = info.getString("sname");
                } catch (JSONException exception) { exception.printStackTrace(); }

            }
        }

        return result;
    }


    /**
     * There is no null check on info and only JSON errors are caught. This getter, and the later
     * ones written the same way, need a stored profile.
     */
    public static String address(Context context) {
        JSONObject info = info(context);
        String result = null;

        try {
            result = info.getString("address");
        } catch (JSONException exception) { exception.printStackTrace(); }

        return result;
    }


    public static String city(Context context) {
        JSONObject info = info(context);
        String result = null;

        try {
            result = info.getString("city");
        } catch (JSONException exception) { exception.printStackTrace(); }

        return result;
    }


    /**
     * With no profile, falls back to the server's default country. With a profile that lacks
     * "country", returns null.
     */
    public static String country(Context context) {
        JSONObject info = info(context);
        String result = null;
        if (info != null) {
            try {
                result = info.getString("country");
            } catch (JSONException exception) { exception.printStackTrace(); }
        } else {
            result = ServerSettingHandler.defaultCountry(context);
        }
        return result;
    }


    /**
     * Null when there is no profile or no "mobile" field.
     */
    public static String mobile(Context context) {
        JSONObject info = info(context);
        String result = null;
        if (info != null) {
            try {
                result = info.getString("mobile");
            } catch (JSONException exception) { exception.printStackTrace(); }
        }

        return result;
    }


    /**
     * Coordinates are read as floats from "lat" and "long". With nothing saved, this returns (0.0,
     * 0.0), not null; null comes only from an exception.
     */
    public static LatLng lastLocation(Context context) {

        try {

            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

            float lat = shared_preferences.getFloat("lat", (float)0.0);
            float lng = shared_preferences.getFloat("long", (float)0.0);

            LatLng last_location = new LatLng(lat, lng);

            return last_location;

        } catch ( Exception e ) { e.printStackTrace(); }



        return null;
    }


    public static Integer serverid(Context context) {
        JSONObject info = info(context);
        Integer result = null;

        try {
            result = info.getInt("serverid");
        } catch (JSONException exception) { exception.printStackTrace(); }

        return result;
    }


    public static String dateReg(Context context) {
        JSONObject info = info(context);
        String result = null;

        try {
            result = info.getString("dateReg");
        } catch (JSONException exception) { exception.printStackTrace(); }

        return result;
    }


    public static Boolean activated(Context context) {
        JSONObject info = info(context);
        Boolean result = null;

        try {
            result = info.getBoolean("activated");
        } catch (JSONException exception) { exception.printStackTrace(); }

        return result;
    }


    public static Integer canceledCalls(Context context) {
        JSONObject info = info(context);
        Integer result = null;


        try {
            result = info.getInt("canceledCalls");
        } catch (JSONException exception) { exception.printStackTrace(); }

        return result;
    }


    public static String dateLastCall(Context context) {
        JSONObject info = info(context);
        String result = null;

        try {
            result = info.getString("dateLastCall");
        } catch (JSONException exception) { exception.printStackTrace(); }

        return result;
    }


    public static String userComment(Context context) {
        JSONObject info = info(context);
        String result = null;

        try {
            result = info.getString("userComment");
        } catch (JSONException exception) { exception.printStackTrace(); }

        return result;
    }


    public static Integer user_type(Context context) {
        JSONObject info = info(context);
        Integer result = null;

        try {
            result = info.getInt("user_type");
        } catch (JSONException exception) { exception.printStackTrace(); }

        return result;
    }

    public static Integer geoX(Context context) {
        JSONObject info = info(context);
        Integer result = null;

        try {
            result = info.getInt("geoX");
        } catch (JSONException exception) { exception.printStackTrace(); }

        return result;
    }


    public static Integer geoY(Context context) {
        JSONObject info = info(context);
        Integer result = null;

        try {
            result = info.getInt("geoY");
        } catch (JSONException exception) { exception.printStackTrace(); }

        return result;
    }

    public static String DateTimeFormat(Context context) {
        JSONObject info = info(context);
        String result = null;

        try {
            result = info.getString("DateTimeFormat");
        } catch (JSONException exception) { exception.printStackTrace(); }

        return result;
    }


    /**
     * The key depends on the API flag: "distanceUnits" for the new API, "DistanceUnits" otherwise.
     * The result seeds user_distance_metric on its first read.
     */
    public static String DistanceUnits(Context context) {
        JSONObject info = info(context);
        String result = null;
        if (info != null) {

            try {
                if(Service.isNewAPIAvailable(context)){
                    result = info.getString("distanceUnits");
                } else {
                    result = info.getString("DistanceUnits");
                }
                Log.i("IQTaxi", "Server DistanceUnits: "+result);

            } catch (JSONException exception) { exception.printStackTrace(); }
        }

        return result;
    }


    public static String Currency(Context context) {
        JSONObject info = info(context);
        String result = null;

        try {
            result = info.getString("Currency");
        } catch (JSONException exception) { exception.printStackTrace(); }

        return result;
    }


    public static Boolean CallCenterGetCost(Context context) {
        JSONObject info = info(context);
        Boolean result = null;

        try {
            result = info.getBoolean("CallCenterGetCost");
        } catch (JSONException exception) { exception.printStackTrace(); }

        return result;
    }

    public static String promoCode(Context context) {
        JSONObject info = info(context);
        String result = null;

        try {
            result = info.getString("promoCode");
        } catch (JSONException exception) { exception.printStackTrace(); }

        return result;
    }


    //******************* END USER PROFILE ************** //

    // ------------ GCM ID

    public static void save_gcm_id(Context context, String id) {
        // Global key. gcm_id() returns "" until this has been called.
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = shared_preferences.edit();
        editor.putString("gcm_id", id).apply();

        Log.i("UserPreferences", "saved id: " + id);
    }

    /**
     * Returns "" when no id is stored, and logs which case applied.
     */
    public static String gcm_id(Context context) {
        String id = "";

        try {
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            id = shared_preferences.getString("gcm_id", "");
            if (id.isEmpty()) {
                Log.i("UserPreferences", "Not stored gcm id");
            } else {
                Log.i("UserPreferences", "gcm id: " + id);
            }
        } catch (Exception e) { e.printStackTrace(); }

        return id;
    }


    // ------------- PUSH ID

    public static void save_push_id(Context context, String id) {
        // Global key. push_id() returns "" until this has been called.
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = shared_preferences.edit();
        editor.putString("push_id", id).apply();

        Log.i("UserPreferences", "saved id: " + id);
    }

    public static String push_id(Context context) {
        String id = "";

        try {
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            id = shared_preferences.getString("push_id", "");
            if (id.isEmpty()) {
                Log.i("UserPreferences", "Not stored push id");
            } else {
                Log.i("UserPreferences", "push id: " + id);
            }
        } catch (Exception e) { e.printStackTrace(); }

        return id;
    }

    // -------------  AUTOLOGIN

    public static void save_autologin(Context context, Boolean check) {
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = shared_preferences.edit();
        editor.putBoolean("autologin", check).apply();

        Log.i("UserPreferences", "autologin id: " + check);
    }

    /**
     * Defaults to false when the flag was never saved or the read throws.
     */
    public static Boolean autologin(Context context) {
        Boolean check = false;

        try {
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            check = shared_preferences.getBoolean("autologin", false);
        } catch (Exception e) { e.printStackTrace(); }

        return check;
    }


    // =============== SAVE USER INFO


    public static void save_fname(Context context, String fname) {
        // info() parses its own copy of the profile, separate from user. The edited info must
        // therefore be put back into user before the whole profile is saved, or the change is
        // lost. Nothing is written when no profile is stored. The key follows the same API rule as
        // fname().
        JSONObject user = user_profile(context);
        JSONObject info = info(context);
        if (user != null && info != null) {
            if (Service.isNewAPIAvailable(context)) {
                try {
                    info.put("firstname", fname);
                    user.put("info", info);
                    save_user_profile(context, user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    info.put("fname", fname);
                    user.put("info", info);
                    save_user_profile(context, user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Same read-modify-write as save_fname, using "surname" or "sname".
     */
    public static void save_sname(Context context, String sname) {
        JSONObject user = user_profile(context);
        JSONObject info = info(context);

        if (user != null && info != null) {
            if (Service.isNewAPIAvailable(context)) {
                try {
                    info.put("surname", sname);
                    user.put("info", info);
                    save_user_profile(context, user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    info.put("sname", sname);
                    user.put("info", info);
                    save_user_profile(context, user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Changing the email also changes the prefix of every per-user preference key, so values saved
     * under the previous email are no longer read.
     */
    public static void save_email(Context context, String email) {
        JSONObject user = user_profile(context);
        JSONObject info = info(context);
        if (user != null && info != null) {
            try {
                info.put("email", email);
                user.put("info", info);
                save_user_profile(context, user);

            } catch (JSONException e) { e.printStackTrace(); }
        }
    }


    public static void save_mobile(Context context, String mobile) {
        JSONObject user = user_profile(context);
        JSONObject info = info(context);

        if (user != null && info != null) {
            try {
                info.put("mobile", mobile);
                user.put("info", info);

                save_user_profile(context, user);
            } catch (JSONException e) { e.printStackTrace(); }
        }
    }


    public static void save_cnty(Context context, String country) {
        JSONObject user = user_profile(context);
        JSONObject info = info(context);

        if (user != null && info != null) {
            try {
                info.put("country", country);
                user.put("info", info);

                save_user_profile(context, user);
            } catch (JSONException e) { e.printStackTrace(); }
        }
    }


    /**
     * Writes "countryCode", the key get_countryCode reads, which is separate from "country".
     */
    public static void save_cntyCode(Context context, String cntyCode) {
        JSONObject user = user_profile(context);
        JSONObject info = info(context);

        if (user != null && info != null) {
            try {
                info.put("countryCode", cntyCode);
                user.put("info", info);

                save_user_profile(context, user);
            } catch (JSONException e) { e.printStackTrace(); }
        }
    }

    /**
     * Doubles are narrowed to float, which keeps about seven significant digits; for example,
     * 37.98381234 is stored as roughly 37.98381. The two values are written by separate edits, and
     * any exception is swallowed, so a null location leaves the earlier values in place.
     */
    public static void save_lastLocation(Context context, LatLng latLng) {
        try {
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            shared_preferences.edit().putFloat("lat", (float)latLng.latitude).apply();
            shared_preferences.edit().putFloat("long", (float)latLng.longitude).apply();
        } catch ( Exception e ) { }
    }


    /**
     * Null when there is no profile or no "countryCode" field.
     */
    public static String get_countryCode(Context context) {
        String result = null;
        JSONObject info = info(context);
        if (info != null) {
            try {
                result = info.getString("countryCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    public static void save_user_map_touch_enabled(Context context, boolean touchEnabled) {
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = shared_preferences.edit();
        editor.putBoolean(email(context) + "saved_user_map_touch_enabled", touchEnabled).apply();
        debug("User map touch: " + touchEnabled);
    }


    /**
     * On the first read for an email, the default false is saved. After that, contains() is true,
     * so this branch runs only once per email.
     */
    public static boolean user_map_touch_enabled(Context context) {
        String key = email(context) + "saved_user_map_touch_enabled";
        boolean result = false;
        try {
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            result = shared_preferences.getBoolean(key, false);
            if (!shared_preferences.contains(key)) {
                save_user_map_touch_enabled(context, result);
                debug("user_map_touch_enabled: " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    public static void save_user_map_type(Context context, MapWrapper.MapType mapType) {
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = shared_preferences.edit();
        editor.putString(email(context) + "saved_user_map_type", mapType.name()).apply();
        debug("User map type: " + mapType);
    }


    /**
     * Returns the stored per-user map type if its name appears in the server's allowed list.
     * Otherwise it takes the first name in that comma-separated list, saves it and returns it. The
     * allowed test is a plain substring check on the raw list text. Names go through valueOf, so
     * they must match enum constants exactly; a mismatch inside the try throws
     * IllegalArgumentException, which is caught and leaves the stored value unchanged.
     */
    public static MapWrapper.MapType user_map_type(Context context) {
        String key = email(context) + "saved_user_map_type";
        // Fallback used when nothing is stored and the server list yields no entry.
        String type = MapWrapper.MapType.MAPBOX.name();
        try {
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            type = shared_preferences.getString(key, MapWrapper.MapType.MAPBOX.name());

            String allowed = ServerSettingHandler.mapTypes(context);
            if (!shared_preferences.contains(key) || !allowed.contains(type)) {
                MapWrapper.MapType result = MapWrapper.MapType.MAPBOX;
                if (allowed != null) {
                    String[] types = allowed.split(",");
                    if (types.length > 0) {
                        result = MapWrapper.MapType.valueOf(types[0]);
                    }
                }

                type = result.name();
                save_user_map_type(context, result);
                debug("user_map_type: " + type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return MapWrapper.MapType.valueOf(type);
    }

    /**
     * True only when info has an integer "google_distance" equal to 1. A missing key throws a
     * JSONException before the assignment, so the result stays false.
     */
    public static Boolean googleDistance(Context context) {
        Boolean booked = false;
        try {
            JSONObject info = info(context);
            booked = info != null && info.getInt("google_distance") == 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return booked;
    }


    /**
     * Reads the per-user favorites array and renames or converts each object's fields to the names
     * and units Favorite takes before Gson builds it. An absent key reads as "[]" and gives an
     * empty array.
     */
    public static Favorite[] oldFavorites(Context context) {
        String key = email(context) + "saved_user_favorites";
        Favorite[] result = new Favorite[0];
        try {
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String favorites = shared_preferences.getString(key, "[]");
            debug("Read favorites: " + favorites);

            Gson gson = new Gson();
            JSONArray favoriteArray = new JSONArray(favorites);
            for (int i = 0; i < favoriteArray.length(); i++) {
                JSONObject object = favoriteArray.getJSONObject(i);

                if (object.has("lat")) {
                    // Degrees become integer millionths, truncated toward zero. For example,
                    // 37.9838096 gives 37983809.6, which becomes 37983809. Values up to ±180 give
                    // at most 180000000, which fits in an int.
                    object.put("lat", (int) (object.getDouble("lat") * 1e6));
                }
                if (object.has("lng")) {
                    object.put("lng", (int) (object.getDouble("lng") * 1e6));
                }
                if (object.has("name")) {
                    object.put("descr", object.getString("name"));
                    object.remove("name");
                }
                if (object.has("type")) {
                    // The enum constant name stored under "type" is replaced by that constant's
                    // numeric id under "category".
                    object.put("category", Favorite.FavoriteType.valueOf(object.getString("type")).getId());
                    object.remove("type");
                }

                Favorite favorite = gson.fromJson(object.toString(), Favorite.class);
                // The check is on the JSON object, not the built Favorite. An entry with no
                // creation date is stamped with the current time.
                if (!object.has("dateCreated")) {
                    favorite.setDateCreated(new ISODate());
                }
                // ArrayUtils.add returns a new array one element longer, so each pass copies the
                // array.
                result = ArrayUtils.add(result, favorite);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Keeps only favorites whose isSet() is true. It writes them as one Gson JSON array under the
     * per-user key that oldFavorites reads, replacing the previous list.
     */
    public static void save_favorites(Context context, Favorite[] favorites) {
        Favorite[] result = new Favorite[0];
        for (Favorite favorite : favorites) {
            if (favorite.isSet()) {
                result = ArrayUtils.add(result, favorite);
            }
        }

        // Besides building the key, email(context) goes through user_profile(), which assigns
        // shared_preferences before the write below uses it.
        String key = email(context) + "saved_user_favorites";
        String saveValue = new Gson().toJson(result);

        shared_preferences.edit().putString(key, saveValue).apply();
        debug("Save favorites: " + saveValue);
    }

    private static void debug(String s) {
    }
}
