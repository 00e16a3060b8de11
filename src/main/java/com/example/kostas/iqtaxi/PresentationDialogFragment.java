/*
 * Shows a titleless dialog holding a WebView that loads a tutorial page, whose URL is built from a
 * server-setting base and the user's language. Once the WebView has a measured height, a one-time
 * pre-draw listener sets its width to 0.512 of that height. Links tapped inside the page go to an
 * external viewer through an ACTION_VIEW intent instead of loading in place. The cancel button
 * dismisses the dialog.
 */
package com.example.kostas.iqtaxi;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class PresentationDialogFragment extends DialogFragment {
    String day_str, month_str, year_str, hour_str, minutes_str;
    View rootView;
    SharedPreferences shared_preferences;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        rootView = inflater.inflate(R.layout.dialog_fragment_presentation, container, false);

        Button cancel = (Button) rootView.findViewById(R.id.presentation_cancel_button);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("IQTaxi", "Cancel Clicked");
                dismiss();
            }
        });



        WebView app_info_webview = (WebView) rootView.findViewById(R.id.presentation_web_view);
        // The tutorial page is loaded with JavaScript turned on.
        app_info_webview.getSettings().setJavaScriptEnabled(true);
        app_info_webview.setClickable(true);
        app_info_webview.setFocusableInTouchMode(true);
        app_info_webview.setHorizontalScrollBarEnabled(false);
        // Drops the WebView's cache, disk files included, so the page is fetched again each time
        // the view is built.
        app_info_webview.clearCache(true);
        // The base is joined directly, so it must end in a slash; e.g. language "en" gives base +
        // "index.aspx?lang=en".
        final String info_url =  ServerSettingHandler.customer_tutorial_url(getActivity()) + "index.aspx?lang=" + UserProfileHandler.user_language(getActivity());
        Log.i("IQTaxi", "info_url: " + info_url);
        app_info_webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        app_info_webview.loadUrl(info_url);

        // Enforce aspect ratio. Height is dominant.
        final WebView finalApp_info_webview = app_info_webview;
        // Height is 0 until the first layout pass, so the listener waits for a nonzero value, then
        // removes itself so the resize runs once; e.g. a height of 1000 px gives a width of 512
        // px.
        app_info_webview.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                final int height = finalApp_info_webview.getMeasuredHeight();
                if (height != 0) {
                    finalApp_info_webview.getViewTreeObserver().removeOnPreDrawListener(this);
                    ViewGroup.LayoutParams params = finalApp_info_webview.getLayoutParams();
                    params.width = (int)(height * 0.512);
                    params.height = height;
                    finalApp_info_webview.setLayoutParams(params);
                    Log.i("IQTaxi", "width : " + params.width + " height : " + height);

                }
                // Returning false cancels this draw pass; setLayoutParams has requested a new
                // layout, so a later pass draws at the new size.
                return false;
            }
        });

        app_info_webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)  {
                // Every in-page navigation leaves the app, and returning true keeps the WebView
                // from loading it. The initial loadUrl call does not pass through this method.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                return true;
            }

            // Page start and finish are only logged; nothing else depends on them.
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
        // The title feature must be requested before a content view is set, which DialogFragment
        // does after this method returns.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // set custom animation
        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        // Puts the up-down animation style on the dialog window's attributes before the dialog is
        // returned.
        attrs.windowAnimations = R.style.dialog_up_down_animation;
        return dialog;
    }
}
