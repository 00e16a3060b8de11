/*
 * Marks campaign links as visited by storing "YES" under the link text itself as a key in the
 * default SharedPreferences, the same store UserProfileHandler uses. visited_campaign returns
 * "YES" for a saved link and "" otherwise.
 */
package definitions;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class VisitedCampaign {

    static SharedPreferences shared_preferences;

    /**
     * Saving the same link again only rewrites "YES".
     */
    public static void save_visited_campaign(Context context, String link) {
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = shared_preferences.edit();
        editor.putString(link, "YES").apply();

        Log.i("VisitedCampaignHandler", "saved campaign_with_id: "+link);
    }

    public static String visited_campaign(Context context, String link) {
        String result = "";

        try {
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            result = shared_preferences.getString(link, "");
            Log.i("VisitedCampaignHandler", "got campaign_with_id: "+result);
        } catch (Exception e) { e.printStackTrace(); }

        return result;
    }

}
