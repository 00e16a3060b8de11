/*
 * Applies the app language stored in the user profile to a context's resources. A single instance,
 * reached through sharedInstance, holds the context only weakly and is rebuilt when that context
 * has been collected. changeAppLanguage reads the stored code, picks a language by substring match
 * and calls setLocale, which writes the new locale into the context's resource configuration.
 */
package definitions;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class LanguageHandler {

    /**
     * Weak, so that the handler, kept in a static field, does not keep the context alive.
     */
    private final WeakReference<Context> context;

    private static LanguageHandler mInstance= null;
    public LanguageHandler(Context c){
        context = new WeakReference<>(c);
    }

    /**
     * Replaces any existing instance unconditionally.
     */
    public static void Init(Context context){
        mInstance = new LanguageHandler(context);
    }

    public String changeAppLanguage(Bundle saved){

        String language_code = "";

        String language_iso =  null;
        Context con = context.get();
         language_iso = UserProfileHandler.user_language(con);

        Log.i("Setting", "language_iso: "+language_iso);
        // A null code leaves the locale untouched and returns "".
        if (language_iso != null) {
            Log.d("", "using after Lollipop");
            // The checks run in order against the lower-cased code, and the first substring found
            // wins. For "es_US" the "us" test fires first and gives "en", not "es". A code that
            // matches none of them returns "" and changes nothing.
            if (language_iso.toLowerCase().contains("us")) {

                language_code = setLocale("en", saved,con);

            }else if (language_iso.toLowerCase().contains("gb")) {

                language_code = setLocale("en", saved,con);
            }else if (language_iso.toLowerCase().contains("de")) {

                language_code = setLocale("de", saved,con);
            } else if (language_iso.toLowerCase().contains("el")) {

                language_code = setLocale("el", saved,con);
            } else if (language_iso.toLowerCase().contains("ro")) {

                language_code = setLocale("ro", saved,con);
            }else if (language_iso.toLowerCase().contains("es")) {

                language_code = setLocale("es", saved,con);
            }else if (language_iso.toLowerCase().contains("tr")) {

                language_code = setLocale("tr", saved,con);
            }else if (language_iso.toLowerCase().contains("sa")) {

                language_code = setLocale("ar", saved,con);
            }else if (language_iso.toLowerCase().contains("bg")) {

                language_code = setLocale("bg", saved,con);
            }
        }
        return language_code;
    }


    /**
     * Updates only the given context's Resources, through updateConfiguration with the current
     * display metrics, and returns the language code passed in.
     */
    private static String setLocale(String lang, Bundle saved, Context con){
        Log.d("", "set location function: "+lang);
        Locale myLocale = new Locale(lang);


        Resources res = con.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        return lang;
    }

    /**
     * Lazy creation without synchronization; later calls ignore their context argument and keep
     * the stored one while it has not been collected.
     */
    public static LanguageHandler sharedInstance(Context context){
        if(mInstance==null || mInstance.context.get()==null) {
            Init(context);
        }
        return mInstance;
    }
}
