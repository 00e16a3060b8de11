/*
 * Shows a dialog holding a WebView that either pays for a trip or lists the user's saved cards,
 * depending on the fields set through setPerformPayment before the view is built. onCreateView
 * picks an access token, builds the page address from the static paymentsURL and loads it. A
 * WebViewClient then watches each navigation URL for payment markers, and on a match it sets
 * result, toggles the cancel button and tells the listener. Complete sends the stored result to
 * the listener, clears the static lastInstance and dismisses the dialog. The cancel button reaches
 * Complete after restoring the payment controls on MapContainerFragment.
 */
package com.example.kostas.iqtaxi.Payments;

import PelteVex.Service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.example.kostas.iqtaxi.MapContainerFragment;
import com.example.kostas.iqtaxi.R;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.net.URLEncoder;
import java.util.Locale;

public class PaymentsWebView extends DialogFragment {

    /**
     * Base address shared by every instance; it is read only inside onCreateView, so it must be
     * set before the dialog's view is created.
     */
    public static String paymentsURL = "";
    /**
     * Stays false until a navigation URL containing "PaymentOK" is seen, and is the value Complete
     * hands to the listener.
     */
    private boolean result = false;

    View rootView;
    SharedPreferences shared_preferences;

    public static PaymentsWebView getLastInstance() {
        return lastInstance;
    }

    /**
     * Set when a view is created and cleared by Complete, so getLastInstance returns null before
     * the first view exists and after completion.
     */
    private static PaymentsWebView lastInstance = null;

    boolean performPayment = false;
    public boolean isPerformPayment() {
        return performPayment;
    }
    double amount = 0;
    public double getAmount() {
        return amount;
    }

    /**
     * Must run before the view is created, because onCreateView reads these values once to build
     * the page URL; later calls do not change a page already loaded.
     */
    public void setPerformPayment(boolean performPayment, double amount, int callid, PaymentListener listener) {
        this.performPayment = performPayment;
        this.amount = amount;
        this.callid = callid;
        this.listener = listener;
    }

    int callid = 0;


    Button cancel_but = null;

    PaymentListener listener = null;

    public interface PaymentListener{
        void PaymentResult(PaymentsWebView sender, boolean result);
    }

    // Drops the query part so that the access token is not written to the log
    private static String withoutQuery(String url) {
        if (url == null) {
            return null;
        }
        // For example "a/b?token=x" becomes "a/b"; a URL with no '?' is returned unchanged.
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        shared_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        rootView = inflater.inflate(R.layout.dialog_fragment_cards_list, container, false);

        cancel_but = (Button) rootView.findViewById(R.id.presentation_cancel_button);

        // The cancel button brings back the pay options and total on MapContainerFragment, hides
        // its loader and re-enables its payment button before Complete reports the result.
        cancel_but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.i("IQTaxi", "Cancel Clicked");
                MapContainerFragment.payOptions.setVisibility(View.VISIBLE);
                MapContainerFragment.total_amount_txt.setVisibility(View.VISIBLE);
                MapContainerFragment.payment_loader.setVisibility(View.GONE);
                MapContainerFragment.payment_fb.setEnabled(true);

                Complete();
            }
        });

        //Initializer webview
        WebView web_view = (WebView) rootView.findViewById(R.id.presentation_web_view);
        web_view.setWebChromeClient(new WebChromeClient());
        //Enable javascript
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setClickable(true);
        web_view.setFocusableInTouchMode(true);
        web_view.setHorizontalScrollBarEnabled(false);
        web_view.clearCache(true);
        //Get the URL for tutorial video
        String info_url = ServerSettingHandler.customer_tutorial_url(getActivity());

        String user_language = UserProfileHandler.user_language(getActivity());
        if (user_language == null || user_language.length() == 0) {
            user_language = UserProfileHandler.user_language(getActivity());
        }


        info_url += "index.aspx?lang=" + user_language;

        Log.i("IQTaxi", "info_url: " + info_url);


        web_view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);




        String accessToken;
        // The token comes from the service layer when its new API is available, otherwise from the
        // stored user profile.
        if(Service.isNewAPIAvailable(getActivity())) {
            accessToken = Service.Access_Token;
        } else {
            accessToken = UserProfileHandler.token(getActivity());
        }

        if(performPayment) {
            // The amount is sent as a whole number of hundredths: 12.345 becomes 1234.5, which
            // Math.round turns into 1235, while 7.5 gives 750.
            info_url = String.format(Locale.getDefault(), "%s/Cards/UserPay?amount=%d&tripID=%d&token=%s&lang=%s", paymentsURL, (int) Math.round(amount * 100), callid, URLEncoder.encode(accessToken), user_language);
        } else {
            info_url = String.format(Locale.getDefault(), "%s/Cards/UserCards?token=%s&lang=%s", paymentsURL, URLEncoder.encode(accessToken), user_language);
        }

        web_view.loadUrl(info_url);

        web_view.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("IQTaxi", "shouldOverrideUrlLoading: " + withoutQuery(url));

                // The checks are independent rather than else-if, so one URL can match several of
                // them.
                if(url.contains("PaymentOK"))
                {
                    cancel_but.setEnabled(true);
                    result = true;
                    if(listener != null) listener.PaymentResult(PaymentsWebView.this, true);
                }

                if(url.contains("PaymentError"))
                {
                    cancel_but.setEnabled(true);
                    result = false;
                    if(listener != null) listener.PaymentResult(PaymentsWebView.this, false);
                }


                // While a card payment page is shown the cancel button is disabled, and only an OK
                // or error URL turns it back on.
                if(url.contains("UserCardPay")){
                    cancel_but.setEnabled(false);
                }

                // "PaymentError" also contains "Error", so it is excluded here and the block above
                // handles it alone. Any other error URL shows a "Not Supported" alert and closes
                // the dialog directly rather than through Complete.
                if(url.contains("Error") && !url.contains("PaymentError")){
                    cancel_but.setEnabled(true);
                    result = false;
                    if(listener != null) listener.PaymentResult(PaymentsWebView.this, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    AlertDialog dialog = builder.setMessage("Not Supported").create();
                    dialog.show();
                    getDialog().dismiss();
                }
                // Returning false lets the WebView load the URL itself instead of cancelling the
                // navigation.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i("IQTaxi", "started loading: " + withoutQuery(url));
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("IQTaxi", "finished loading: " + withoutQuery(url));

            }
        });

        lastInstance = this;
        return rootView;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here because a window feature has to be asked for before the dialog's content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_up_down_animation;

        return dialog;
    }


    public void Complete(){
        if(this.listener != null){
            // The listener may already have heard the outcome from a navigation callback; this
            // call reports the stored result again.
            listener.PaymentResult(this, result);
        }
        lastInstance = null;

        dismiss();
    }

}
