/*
 * Persists the current taxi call's details in the default SharedPreferences, one key per value:
 * pick-up address, city and coordinates, a JSON object of call data, a string under "payment", a
 * call number and a flag for showing the call dialog. Each saver has a matching reader. When the
 * key is absent or the read fails, the reader returns a fixed default: "", -1, false or null. The
 * pick-up longitude and latitude each have a String pair and an int pair of methods that use the
 * same key, so the key holds only one of the two types at a time.
 */
package definitions;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CallDataHandler{

    /**
     * Shared across all methods and overwritten on every call with the context's default
     * preferences.
     */
    static SharedPreferences shared_preferences;

    public static void save_pick_up_address(Context context, String pick_up_address){

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        shared_preferences.edit().putString("pick_up_address", pick_up_address).apply();
        Log.i("CallDataHandler", "saved: "+pick_up_address);
    }

    public static String pick_up_address(Context context) {
        String result = "";

        try{
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Returns "" when no address was saved or the read fails; the catch prints the stack
            // trace and keeps that default.
            result = shared_preferences.getString("pick_up_address", "");
            Log.i("CallDataHandler", "got: "+result);
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static void save_pick_up_city(Context context, String pick_up_city){

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        shared_preferences.edit().putString("pick_up_city", pick_up_city).apply();
        Log.i("CallDataHandler", "saved: "+pick_up_city);
    }

    public static String pick_up_city(Context context) {
        String result = "";

        try{
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

            result = shared_preferences.getString("pick_up_city", "");
            Log.i("CallDataHandler", "got: "+result);
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Writes the same "pick_up_long" key as save_pick_up_long_int, replacing any int stored there.
     */
    public static void save_pick_up_long(Context context, String pick_up_long){

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        shared_preferences.edit().putString("pick_up_long", pick_up_long).apply();
        Log.i("CallDataHandler", "saved: "+pick_up_long);
    }

    public static String pick_up_long(Context context) {
        String result = "";

        try{
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // If the key holds an int written by save_pick_up_long_int, getString throws
            // ClassCastException, and the catch then leaves the result as "".
            result = shared_preferences.getString("pick_up_long", "");
            Log.i("CallDataHandler", "got: "+result);
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static void save_pick_up_lat(Context context, String pick_up_lat){

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        shared_preferences.edit().putString("pick_up_lat", pick_up_lat).apply();
        Log.i("CallDataHandler", "saved: "+pick_up_lat);
    }

    public static String pick_up_lat(Context context) {
        String result = "";

        try{
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Follows the same type rule as the longitude reader: an int stored under
            // "pick_up_lat" makes this return "".
            result = shared_preferences.getString("pick_up_lat", "");
            Log.i("CallDataHandler", "got: "+result);
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Stores an int under "pick_up_long", replacing a String saved by save_pick_up_long.
     */
    public static void save_pick_up_long_int(Context context, int pick_up_long){

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        shared_preferences.edit().putInt("pick_up_long", pick_up_long).apply();
        Log.i("CallDataHandler", "saved: "+pick_up_long);
    }

    public static int pick_up_long_int(Context context) {
        // -1 is returned when nothing is stored, or when the key holds a String, which getInt
        // rejects with ClassCastException.
        int result = -1;

        try{
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

            result = shared_preferences.getInt("pick_up_long", -1);
            Log.i("CallDataHandler", "got: "+result);
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static void save_pick_up_lat_int(Context context, int pick_up_lat){

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        shared_preferences.edit().putInt("pick_up_lat", pick_up_lat).apply();
        Log.i("CallDataHandler", "saved: "+pick_up_lat);
    }

    public static int pick_up_lat_int(Context context) {
        // Uses the same -1 default as the longitude int reader, for the same reasons.
        int result = -1;

        try{
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

            result = shared_preferences.getInt("pick_up_lat", -1);
            Log.i("CallDataHandler", "got: "+result);
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static void save_call_taxi_data(Context context, JSONObject map){

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as the object's JSON text; call_taxi_data parses it back into a new object.
        shared_preferences.edit().putString("call_taxi_data", map.toString()).apply();
        Log.i("CallDataHandler", "saved: "+map);
    }
    public static JSONObject call_taxi_data(Context context){
        JSONObject map = null;
        try{
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key gives "", which fails to parse. The caught JSONException then leaves
            // map as null, and so does any stored text that is not a JSON object.
            String customData = shared_preferences.getString("call_taxi_data", "");
            map = new JSONObject(customData);
        }catch(JSONException e){
            e.printStackTrace();
        }

        return map;
    }

    public static void save_pay(Context context,String encrypted){

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Kept under "payment", the key getEstimated reads, and not logged here.
        shared_preferences.edit().putString("payment", encrypted).apply();

    }
    /**
     * Returns the string saved by save_pay, or "" when none was saved.
     */
    public static String getEstimated(Context context) {
        String result = "";

        try{
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

            result = shared_preferences.getString("payment", "");
            Log.i("CallDataHandlerVAR", "got: "+result);
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static void save_call_taxi_num(Context context, String num){

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        shared_preferences.edit().putString("call_taxi_num", num).apply();
        Log.i("CallDataHandler", "saved: "+num);
    }

    /**
     * Unlike the other string readers, this one does not log the value it returns.
     */
    public static String call_taxi_num(Context context) {
        String result = "";

        try{
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

            result = shared_preferences.getString("call_taxi_num", "");

        }catch (Exception e){
            e.printStackTrace();
        }


        return result;
    }

    public static void saveShowCallDialog(Context context, boolean show_dialog){

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        shared_preferences.edit().putBoolean("show_call_dialog", show_dialog).apply();
    }

    /**
     * Returns false when the flag was never saved. Any exception is swallowed without logging and
     * also gives false.
     */
    public static boolean getShowCallDialog(Context context) {
        boolean result = false;

        try{
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            result = shared_preferences.getBoolean("show_call_dialog", false);
        }catch (Exception e){

        }
        return result;
    }
}
