package com.example.kostas.iqtaxi;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import definitions.LanguageHandler;

import java.util.Locale;

/**
 * Login screen: hosts LogInFragment. The stored language is applied first, so a restart after a
 * language change (ChooseCountryDialogFragment) shows the screen in that language.
 */
public class LogInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before LogInFragment is created, so its views are inflated in the
        // stored language.
        setLocale(LanguageHandler.sharedInstance(this).changeAppLanguage(savedInstanceState));
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        // On recreation the fragment manager restores LogInFragment itself, and a new one would
        // replace the restored state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new LogInFragment()).commit();
        }
    }

    /**
     * Returns to the fragment shown before the current one.
     */
    public void previous_fragment() {
        // When the back stack is empty, this does nothing.
        getFragmentManager().popBackStack();
    }

    private void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
}
