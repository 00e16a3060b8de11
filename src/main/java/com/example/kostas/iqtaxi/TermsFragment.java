/*
 * Dialog fragment that shows the terms of use page in a WebView, keeps link navigation inside that
 * view, centers its window each time it resumes and gives it a fade animation.
 */
package com.example.kostas.iqtaxi;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

public class TermsFragment extends DialogFragment
{
    WebView wv;
    View rootView;
    LinearLayout bottom;
    Button ok;

    @Override
    public void onStart()
    {
        super.onStart();
        getDialog();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The window exists by the time onResume runs, so the dialog is re-centered every time it
        // comes back to the foreground.
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_terms, container, false);
        wv = (WebView) rootView.findViewById(R.id.webview);
        wv.loadUrl("https://terms-site.example/el/oroi-xrisis");
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps tapped links inside
                // the dialog instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }
        });

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fade animation style is set on the dialog the superclass creates, before it is
        // shown.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //noinspection ConstantConditions
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_fade_in_out_animation;
        return dialog;
    }
}
