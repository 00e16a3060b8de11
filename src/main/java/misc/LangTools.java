package misc;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class LangTools {

    /*
    * maps the device locale to a language_COUNTRY code;
    * falls back to the locale string itself when it is not in the table
    */
    public static String getLangToSend(Context context) {
        JSONObject langcodesJSON = new JSONObject();

        try {
            langcodesJSON.put("en", "en_US");
            langcodesJSON.put("el", "el_GR");
            langcodesJSON.put("tr", "tr_TR");
            langcodesJSON.put("de", "de_DE");
            langcodesJSON.put("es", "es_ES");
            langcodesJSON.put("bg", "bg_BG");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String android_lang = null;
        try {
            // Locale.toString() gives "el_GR" for a locale with a country. That is not a table
            // key, so it falls back to itself. Only a language-only locale such as "el" is mapped,
            // here to "el_GR".
            android_lang = langcodesJSON.getString(context.getResources().getConfiguration().locale.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            android_lang = context.getResources().getConfiguration().locale.toString();
        }

        return  android_lang;

    }
}
