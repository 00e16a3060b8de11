/*
 * Stores a JSON array of cities as text under "cities" in the default SharedPreferences and parses
 * it back on demand, giving a new JSONArray on each read.
 */
package definitions;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;

public class CitiesHandler {

    static SharedPreferences shared_preferences;
    public static void save_cities(Context context, JSONArray cities_array){
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        shared_preferences.edit().putString("cities", cities_array.toString()).apply();
        Log.i("IQTaxi", "saved cities_list: "+cities_array);
    }

    /**
     * Returns null when no list was saved, since "" does not parse as a JSON array, and also when
     * parsing fails for any other reason.
     */
    public static JSONArray cities_jArray(Context context){
        JSONArray jsonArray = null;
        try{
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

            String cities_list = shared_preferences.getString("cities", "");
            jsonArray = new JSONArray(cities_list);

        }catch(Exception e){
            e.printStackTrace();
        }

        return jsonArray;
    }



}
