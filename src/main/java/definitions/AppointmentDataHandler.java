/*
 * Keeps two appointment values in the app's default SharedPreferences: a JSON object stored as
 * text under "appointment_data", and a plain date string under "appointment_new_date". Each save
 * has a matching reader for the same key, and every call fetches the preferences again from the
 * given context into the shared static field.
 */
package definitions;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentDataHandler {

    /**
     * Reassigned on every call, so it only holds the instance fetched most recently.
     */
    static SharedPreferences shared_preferences;

    public static void save_appointment_data(Context context, JSONObject map){

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        shared_preferences.edit().putString("appointment_data", map.toString()).apply();
        Log.i("CallDataHandler", "saved: "+map);
    }
    /**
     * Returns null when nothing was saved, because the default "" fails to parse and the
     * JSONException is caught.
     */
    public static JSONObject appointment_data(Context context){
        JSONObject map = null;
        try{
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String customData = shared_preferences.getString("appointment_data", "");
            map = new JSONObject(customData);
        }catch(JSONException e){
            e.printStackTrace();
        }

        return map;
    }
    public static void save_appointment_new_date(Context context, String new_date){

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        shared_preferences.edit().putString("appointment_new_date", new_date).apply();
        Log.i("AppointmentHandler", "saved: "+new_date);
    }

    public static String appointment_new_date(Context context) {
        String result = "";

        try{
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Returns "" when no date was saved.
            result = shared_preferences.getString("appointment_new_date", "");
            Log.i("AppointmentHandler", "got: "+result);
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }



}
