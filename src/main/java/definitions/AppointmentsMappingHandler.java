/*
 * Maintains a JSON object, stored as text under "appoinments_map", that maps a server key to a
 * calendar id. get_map is the only reader, and the other methods load through it. They change the
 * object and then write the whole text back, so every update is a read-modify-write of the full
 * map. create_map seeds the stored map, or resets it, to an empty object.
 */
package definitions;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentsMappingHandler {

    static SharedPreferences shared_preferences;

    /**
     * Overwrites any existing entries, since it always writes "{}".
     */
    public static void create_map(Context context){

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

        JSONObject map = new JSONObject();
        shared_preferences.edit().putString("appoinments_map", map.toString()).apply();
        Log.i("IQTaxi", "appoinments_map: "+map);
    }
    public static JSONObject get_map(Context context){
        JSONObject map = null;
        try{
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

            String customData = shared_preferences.getString("appoinments_map", "empty");
            Log.i("IQTaxi", "appoinments_map: "+customData);

            // On the first read there is no stored map, so an empty one is written and read back,
            // and the caller gets {} instead of null. apply updates the in-memory preferences at
            // once, and the immediate re-read depends on that.
            if(customData.equals("empty")){
              create_map(context);
              customData = shared_preferences.getString("appoinments_map", "empty");
            }

            map = new JSONObject(customData);

        }catch(JSONException e){
            e.printStackTrace();
        }

        return map;
    }
    public static void insert_new(Context context, String server, String calendar){

        try{
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

            JSONObject map = get_map(context);
            // JSONObject.put replaces the calendar for a server that is already present, so each
            // server keeps one entry.
            map.put(server, calendar);

            shared_preferences.edit().putString("appoinments_map", map.toString()).apply();
            Log.i("IQTaxi", "appoinments_map updated: "+map);

        }catch(JSONException e){
            e.printStackTrace();
        }

    }
    public static String get_calendar_id(Context context, String server){
        String calendar_id = "";
        try{
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

            JSONObject map = get_map(context);

            // A missing server throws JSONException, which is caught, so the result is "".
            calendar_id = map.getString(server);

        }catch(JSONException e){
            e.printStackTrace();
        }

        return calendar_id;
    }
    public static void delete_server_id(Context context, String server){
        try{
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

            JSONObject map = get_map(context);
            map.remove(server);

            shared_preferences.edit().putString("appoinments_map", map.toString()).apply();
            Log.i("IQTaxi", "appoinments_map updated after removal: "+map);

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
