/*
 * Dialog fragment that shows a Google Translate page for its "message" argument in a WebView, with
 * the user's saved language as the target. onCreateView percent-encodes the message byte by byte,
 * fills the URL template, starts an animation on the web view and loads the page. The
 * WebViewClient keeps navigation inside the view and, when the page first becomes visible, stops
 * the animation, hides the progress bar and lets the dialog be cancelled. The close button
 * dismisses the dialog at any time.
 */
package com.example.kostas.iqtaxi;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.github.clans.fab.FloatingActionButton;

import definitions.UserProfileHandler;

import java.io.UnsupportedEncodingException;

public class TranslateDialogFragment extends DialogFragment {
    /**
     * Template with two %s slots, first the target language code and then the encoded text;
     * onCreateView replaces this field with the filled-in result.
     */
    public String url = "https://translate.google.com/?sl=auto&tl=%s&text=%s&op=translate";
    public static String test  = "";
    public String lang;
    public String urlRedirect = "consent";
    public boolean urlRedirectFlag = false;
    /**
     * Becomes true the first time the WebViewClient intercepts a navigation.
     */
    public boolean sdkSupport = false;


    public TranslateDialogFragment() {
        // Required empty public constructor
    }
    @Override
    public void onStart()
    {
        super.onStart();
    }
    WebView webView;
    View rootView;
    FloatingActionButton closeButton;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.dialog_fragment_translate, container, false);
        webView = (WebView) rootView.findViewById(R.id.translate_webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.translate_progress);

        // The saved profile language decides the target language of the translation.
        lang = UserProfileHandler.user_language(getActivity());

        // keep the layout from resizing when the soft keyboard shows
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // percent-encode every UTF-8 byte of the message for the translate URL
        String text = getArguments().getString("message");
        // Stays empty if the encoding step throws, so the URL then carries no text.
        String textInUTF8="";
        try {
            byte[] message = text.getBytes("UTF-8");
            // Each byte becomes a space plus two uppercase hex digits; hex digits never contain
            // spaces, so the replace below turns exactly the separators into '%'. Example: "é" is
            // the UTF-8 bytes C3 A9, giving " C3 A9" and then "%C3%A9".
            for (byte b : message) {
                textInUTF8 += String.format(" %02X", b); //i am gettting the text into UTF-8 format
            }
            textInUTF8=textInUTF8.replace(' ', '%'); // to get actual UTF-8 format i need to replace white space with '%'
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only the part of the language code before the first underscore is used, so "en_US" gives
        // "en"; a code with no underscore is used whole.
        url = String.format(url+ "/", lang.split("_",2)[0], textInUTF8);
        webView.getSettings().setJavaScriptEnabled(true);
        // the web view is animated while loading; the animation is cleared once the page is visible
        Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.highlight);
        webView.startAnimation(rotation);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Intercepted links are loaded in this same view, so the user stays inside the
                // dialog.
                sdkSupport = true;
                view.loadUrl(url);
                return  true;
            }
            // This fires when the new page's content is about to be drawn, the point at which the
            // loading animation and progress bar are removed.
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                webView.clearAnimation();
                progressBar.setEnabled(false);
                progressBar.setVisibility(View.INVISIBLE);
                // From here on, back presses and outside taps can dismiss the dialog.
                getDialog().setCancelable(true);

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
            @Override
            public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {

            }
        });
        closeButton = rootView.findViewById(R.id.translate_closebutton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the dialog that this fragment hosts.
                getDialog().dismiss();
            }
        });



        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The no-title feature must be requested before the dialog's content is set, which is why
        // it is done here rather than in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_up_down_animation;
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
