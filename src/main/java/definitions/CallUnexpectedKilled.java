/*
 * Records three values in the default SharedPreferences under "killed_call", "killed_time" and
 * "killed_d_id": a call id, a time as a long and a driver id. Each saver has a matching reader.
 * Readers return "" or 0 when the key is absent, and on an exception they keep that default
 * without printing anything.
 */
package definitions;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class CallUnexpectedKilled {
    static SharedPreferences shared_preferences;
    public static void save_killed_call_id(Context context, String killed_call_id){

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        shared_preferences.edit().putString("killed_call", killed_call_id).apply();
        Log.i("CallUnexpectedKilled", "saved killed_call id: "+killed_call_id);
    }
    /**
     * Logs under the "CallDataHandler" tag rather than this class's name.
     */
    public static String killed_call_id(Context context) {
        String result = "";

        try{
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

            result = shared_preferences.getString("killed_call", "");
            Log.i("CallDataHandler", "got killed_call id: "+result);
        }catch (Exception e){
            e.getStackTrace();
        }

        return result;
    }
    public static void save_killed_time(Context context, long time){

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        shared_preferences.edit().putLong("killed_time", time).apply();
        Log.i("CallUnexpectedKilled", "saved killed_call time: "+time);
    }
    /**
     * Returns a boxed Long: getLong yields a primitive that is autoboxed, so the result is never
     * null and is 0 when no time was saved.
     */
    public static Long killed_time(Context context) {
        Long result = (long) 0;

        try{
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

            result = shared_preferences.getLong("killed_time", 0);
            Log.i("CallDataHandler", "got killed_call time: "+result);
        }catch (Exception e){
            e.getStackTrace();
        }

        return result;
    }
    public static void save_killed_driver_id(Context context, String killed_driver_id){

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike the other savers, this one logs nothing.
        shared_preferences.edit().putString("killed_d_id", killed_driver_id).apply();

    }
    public static String killed_driver_id(Context context) {
        String result = "";

        try{
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

            result = shared_preferences.getString("killed_d_id", "");

        }catch (Exception e){
            e.getStackTrace();
        }

        return result;
    }
}
