/*
 * Shows an about dialog: a borderless, title-less window with the installed app's version name, a
 * close button and a WebView that loads a language-specific about page from one of two hosts.
 * onCreateDialog builds the window and sets its animation style, and onCreateView then fills it.
 * The host is picked from the configured server URL and the language code from the device locale.
 * onResume re-centres the window each time it comes back, and links tapped inside the page are
 * handed to another app instead of loading in place.
 */
package com.example.kostas.iqtaxi;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import definitions.ServerSettingHandler;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationInfoDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        getDialog();
    }
    @Override
    public void onResume(){
        super.onResume();
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent background lets the layout's own shape show instead of the default
        // dialog frame. The no-title request repeats the one in onCreateDialog and has to come
        // before the dialog's content is set.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        View rootView = inflater.inflate(R.layout.dialog_fragment_app_info, container, false);
        PackageInfo pInfo = null;
        try {
            // Flag 0 asks for no extra package details, since only versionName is read. If the
            // lookup fails, the text view keeps whatever text the layout gives it.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            TextView textView = (TextView) rootView.findViewById(R.id.app_info_full_name_version);
            textView.setText(getString(R.string.app_info_full_name_version, pInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Button closeButton = (Button) rootView.findViewById(R.id.app_information_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        WebView mWebView = (WebView) rootView.findViewById(R.id.app_info_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setClickable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Clearing the cache, disk files included, makes each opening fetch the about page again
        // rather than reuse a stored copy.
        mWebView.clearCache(true);
        // Maps a bare language code to the language_COUNTRY form sent to the about page; a locale
        // not listed here is passed on unchanged below.
        JSONObject json_lang = new JSONObject();
        try {
            json_lang.put("en", "en_US");
            json_lang.put("el", "el_GR");
            json_lang.put("tr", "tr_TR");
            json_lang.put("de", "de_DE");
            json_lang.put("es", "es_ES");
            json_lang.put("bg", "bg_BG");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String lang = "";
        try {
            // Lookup uses the full locale string, so only a locale without a country matches.
            // Locale "de" gives "de_DE", while "el_GR" or "fr_FR" is not a key, so getString
            // throws and the fallback sends the locale as is.
            lang = json_lang.getString(getResources().getConfiguration().locale.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            lang = getResources().getConfiguration().locale.toString();
        }
        Log.i("IQTaxi", "current language: "+lang);
        // Base URL plus postfix is built only to decide which host serves the about page.
        String server_url = String.format(Locale.US,"%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity()));
        String url = "";
        String about_folder = getString(R.string.about_folder_name);
        if (server_url.contains("cab-eu.example")) {
            url = String.format(Locale.US,"http://cab-eu.example/Customer/"+about_folder+"/about/index.aspx?lang=%s", lang);
            Log.i("IQTaxi", "eu");
        }
        else {
            url = String.format(Locale.US,"http://cab-com.example/Customer/"+about_folder+"/about/index.aspx?lang=%s", lang);
            Log.i("IQTaxi", "com");
        }
        Log.i("IQTaxi", url);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after starting the ACTION_VIEW intent stops the WebView from
                // navigating, so the about page stays shown while the link opens elsewhere.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i("IQTaxi", "started loading");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("IQTaxi", "finished loading");
            }
        });
        return rootView;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The style is set on the window attributes before the dialog is shown, so showing and
        // dismissing both use its animations.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_fade_in_out_animation;
        return dialog;
    }
}
