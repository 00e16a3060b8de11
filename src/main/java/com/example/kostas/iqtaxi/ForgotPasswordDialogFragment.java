/*
 * Runs the password-reset flow in a dialog that hosts a web page. onCreateView sets up the WebView
 * and calls getTime; the time server's answer is hashed by hash and turned into the page URL by
 * webViewUrl. When the page navigates to a URL containing urlRedirect, redirectResponse reads its
 * query parameters and either shows an error or calls forgot_password. forgot_password sends the
 * request through one of two backends chosen by Service.isNewAPIAvailable. Results and errors go
 * to showResponseMessage, which shows an alert and dismisses this dialog; onDismiss then sets
 * LogInFragment.openDialogState.
 */
package com.example.kostas.iqtaxi;

import PelteVex.Handlers.AccountHandler;
import PelteVex.Models.Account.RegisterResult;
import PelteVex.Models.Login.LoginRequest;
import PelteVex.Service;

import WebCallTaxiWS.Models.ForgotPassword;
import WebCallTaxiWS.WebCallTaxiWSHandler;

import WebPayments.Models.TimeServer;
import WebPayments.WebPaymentsHandler;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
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

import androidx.annotation.RequiresApi;

import com.github.clans.fab.FloatingActionButton;

import definitions.UserProfileHandler;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

import misc.BaseServiceHandler;
import misc.LangTools;

import miscutils.TextUtils;

import objects.Country;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordDialogFragment extends DialogFragment {
    public static String test = "";
    ProgressBar progressBar;
    View rootView;
    FloatingActionButton closeButton;
    /**
     * Filled from UserProfileHandler in onCreateView and sent as the lang parameter of the page
     * URL.
     */
    public String lang;
    /**
     * Evaluated when the fragment is constructed. Exactly one slash joins base and path: a base
     * ending in '/' gets 'forgotpassword/index', and any other base gets '/forgotpassword/index'.
     */
    public String url = LogInFragment.payment_url.endsWith("/") ?
            String.format("%s%s", LogInFragment.payment_url, "forgotpassword/index") :
            String.format("%s%s", LogInFragment.payment_url, "/forgotpassword/index");

    /**
     * Substring that marks a URL as the page's result. redirectResponse acts only on URLs
     * containing it, and onPageFinished leaves the dialog's cancel state alone for them.
     */
    public String urlRedirect = "MessageState";
    /**
     * Appended to the server time before hashing to build the page token.
     */
    public String wordHash = "_ResetPassword";

    WebView webView;

    /**
     * Becomes true the first time the request-based shouldOverrideUrlLoading runs. From then on
     * onPageStarted stops calling redirectResponse, so a result URL is handled by one callback,
     * not both.
     */
    public boolean sdkSupport = false;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_fragment_forgot_password, container, false);

        webView = (WebView) rootView.findViewById(R.id.forgot_webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.forgot_progress);

        lang = UserProfileHandler.user_language(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);

        // The window neither resizes nor pans when the keyboard opens for the page's inputs.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        Animation animationImage = AnimationUtils.loadAnimation(getActivity(), R.anim.highlight);
        // The highlight animation runs until onPageCommitVisible clears it, once the first page
        // content is drawn.
        webView.startAnimation(animationImage);

        // Starts the chain that ends in loadUrl: time server, then hash, then webViewUrl.
        getTime();

        webView.setWebViewClient(new WebViewClient() {
            // Only newer WebView versions call this overload, which is why sdkSupport records that
            // it has been seen.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                sdkSupport = true;
                redirectResponse(request.getUrl().toString());
                // Returning true stops the WebView from following any link itself;
                // redirectResponse ignores URLs without the marker.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setEnabled(false);
                // The dialog becomes cancelable once an ordinary page has finished loading; a
                // result page leaves the setting as redirectResponse made it.
                if (!url.contains(urlRedirect)) {
                    getDialog().setCancelable(true);
                }
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                if (!sdkSupport) {
                    redirectResponse(url);
                }

            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                webView.clearAnimation();
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // only the page itself failing is an error; a failed image or script is not
                if (req.isForMainFrame())
                    showResponseMessage(ERROR_COMMUNICATION, null, null);


            }


        });

        closeButton = (FloatingActionButton) rootView.findViewById(R.id.forgot_closebutton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        return rootView;

    }


    @Override
    public Dialog onCreateDialog(Bundle saveInstaceState) {
        Dialog dialog = super.onCreateDialog(saveInstaceState);

        // Window features must be requested before content is set, so this is done here rather
        // than in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        window.getAttributes().windowAnimations = R.style.dialog_up_down_animation;


        return dialog;

    }


    /**
     * Computes SHA-512 of the UTF-8 bytes, written as lower-case hex padded to 128 digits (512
     * bits at 4 bits per digit) so leading zero bytes are kept. BigInteger with signum 1 keeps the
     * value positive. Any exception is logged, and null is returned.
     */
    private String hash(String test) {
        String sha = null;
        try {

            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            digest.reset();
            digest.update(test.getBytes("utf8"));
            sha = String.format("%0128x", new BigInteger(1, digest.digest()));

        } catch (Exception e) {
            Log.i("IQTAXI", "\u0397\u0391SH ERROR" + e.getMessage());
            return null;
        }

        return sha;
    }

    private void webViewUrl(String sha) {
        try {

            // The token, language, phone without spaces, ISO code and group id are appended as
            // query parameters. For example, a mobile typed as '555 0100 200' is sent as
            // phone=5550100200.
            String temp = String.format("%s?token=%s&lang=%s", url, sha, lang);

            String mobile = LogInFragment.mobile_text.getText().toString().replace(" ", "");
            temp = String.format("%s&phone=%s&phone_iso=%s&groupID=%s", temp, mobile, LogInFragment.telephone_iso, getResources().getString(R.string.group_id));

            webView.loadUrl(temp);
        } catch (Exception e) {
            // Any failure while building or loading the URL shows the connection error dialog.
            showResponseMessage(ERROR_COMMUNICATION, null, null);
        }

    }

    private void getTime() {
        Call<TimeServer> call;
        call = WebPaymentsHandler.getTimeServer(getActivity());

        call.enqueue(new Callback<TimeServer>() {
            @Override
            public void onResponse(Call<TimeServer> call, Response<TimeServer> response) {
                try {
                    // The token is the upper-cased hash of the server time followed by wordHash. A
                    // null body or null hash throws here and ends in the connection error dialog.
                    webViewUrl(hash(response.body().time + wordHash).toUpperCase());
                } catch (Exception e) {
                    Log.i("IQTAXI", "TIME RETRO CATCH " + e.getMessage());
                    showResponseMessage(ERROR_COMMUNICATION, null, null);
                }
            }

            @Override
            public void onFailure(Call<TimeServer> call, Throwable t) {
                Log.i("IQTAXI", "TIME RETRO FAIL " + t.getMessage());
                showResponseMessage(ERROR_COMMUNICATION, null, null);
            }

        });

    }

    /**
     * Sends the reset request. The prefix loses any '+', and mobileCountry rebuilds it for
     * display: prefix '+44' and phone '7700900' give '44' and '+447700900'.
     */
    public void forgot_password(String prefix, String phone, String email, String sendPasswordType) {
        LoginRequest loginRequest = new LoginRequest();

        prefix = prefix.contains("+") ? prefix.replace("+", "") : prefix;
        final String mobileCountry = "+" + prefix + phone;


        String lang_to_send = LangTools.getLangToSend(getActivity());
        // The new API path calls forget with the phone from the request and passes its result code
        // straight to showResponseMessage.
        if (Service.isNewAPIAvailable(getActivity())) {
            loginRequest.setPhone(phone);
            loginRequest.setSid(R.string.server_id);
            loginRequest.setLang(lang_to_send);
            loginRequest.setPrefix(prefix);

            AccountHandler.sharedInstance(getActivity()).forget(loginRequest.getPhone(), new BaseServiceHandler.OnResultReadyListener<RegisterResult>() {
                @Override
                public void onResultReady(RegisterResult responseData, int arg, int resultCode) {
                    try {
                        showResponseMessage(resultCode, email, mobileCountry);
                    } catch (Exception e) {
                        showResponseMessage(ERROR_COMMUNICATION, email, mobileCountry);
                    }
                }

                @Override
                public boolean onFailure(String s, String error, int i) {
                    Log.i("IQTaxi", "Error Response: " + error);
                    showResponseMessage(ERROR_COMMUNICATION, email, mobileCountry);
                    // Shows the error dialog, then returns whatever the base listener returns for
                    // this failure.
                    return super.onFailure(s, error, i);
                }
            });
        } else {


            // Execute by invoking the retrofit call asynchronously
            Call<ForgotPassword> call = WebCallTaxiWSHandler.forgotPassword(getActivity(),
                    phone,
                    prefix,
                    getResources().getString(R.string.server_id),
                    "el_GR",
                    email,
                    sendPasswordType,
                    getResources().getString(R.string.group_id));

            // The older service gets a fixed el_GR locale. A missing body or a failed call becomes
            // code -1, which showResponseMessage shows as a connection error without details.
            call.enqueue(new Callback<ForgotPassword>() {
                @Override
                public void onResponse(Call<ForgotPassword> call, Response<ForgotPassword> response) {
                    try {
                        showResponseMessage(response.body().resultCode, email, mobileCountry);
                    } catch (Exception e) {
                        showResponseMessage(-1, email, mobileCountry);
                    }
                }

                @Override
                public void onFailure(Call<ForgotPassword> call, Throwable t) {
                    showResponseMessage(-1, email, mobileCountry);
                }
            });
        }
    }


    /**
     * Result codes understood by showResponseMessage. WRONG_PHONE and API_REQUEST_ERROR share the
     * value 1, so either lands in the not-found case.
     */
    final int SUCCESS = 0;
    final int WRONG_CREDENTIALS = -3;
    final int WRONG_PHONE = 1;
    final int API_REQUEST_ERROR = 1;
    final int ERROR_COMMUNICATION = 2;


    /**
     * Handles only URLs containing urlRedirect: the page is hidden behind the progress bar, and
     * its query parameters decide what follows. Prefix holds an ISO code that is turned into a
     * Country for its dialling prefix.
     */
    public void redirectResponse(String url) {

        if (url.contains(urlRedirect)) {
            progressBar.setEnabled(true);
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);

            try {
                Country country;
                int messageState;


                country = Country.countryFromISO2(getActivity(), Uri.parse(url).getQueryParameter("Prefix"));
                messageState = Integer.parseInt(Uri.parse(url).getQueryParameter("MessageState"));
                // MessageState 1 signals an error. Error 1 shows the not-found message with prefix
                // and phone; any other Error value shows the connection error.
                if (messageState == 1) {
                    int error = Integer.parseInt(Uri.parse(url).getQueryParameter("Error"));
                    if (error == 1) {
                        getDialog().setCancelable(true);
                        showResponseMessage(WRONG_PHONE, null, country.getPhone() + Uri.parse(url).getQueryParameter("Phone"));
                    } else {
                        showResponseMessage(ERROR_COMMUNICATION, null, null);
                    }

                } else {
                    // Otherwise the reset is sent. For type 2 the type is passed as null and the
                    // cancel state is left alone; any other value is passed on as text and the
                    // dialog is made cancelable. For example, SendPasswordType=1 calls
                    // forgot_password(prefix, Phone, Email, "1").
                    int sendPasswordType = Integer.parseInt(Uri.parse(url).getQueryParameter("SendPasswordType"));
                    if (sendPasswordType != 2) {
                        getDialog().setCancelable(true);
                        forgot_password(country.getPhone(), Uri.parse(url).getQueryParameter("Phone"), Uri.parse(url).getQueryParameter("Email"), Uri.parse(url).getQueryParameter("SendPasswordType"));
                    } else {
                        forgot_password(country.getPhone(), Uri.parse(url).getQueryParameter("Phone"), Uri.parse(url).getQueryParameter("Email"), null);
                    }


                }

            } catch (Exception e) {
                // A missing or non-numeric parameter makes parseInt throw; that and any other
                // exception show the connection error.
                showResponseMessage(ERROR_COMMUNICATION, null, null);
            }
        }

    }

    /**
     * Shows the outcome in a separate AlertDialog built on the activity, then dismisses this
     * dialog.
     */
    public void showResponseMessage(int messageState, String email, String phone) {
        // an answer that comes after the dialog was closed has nowhere to show
        if (!isAdded())
            return;

        // A code of -3 gets the same message as a wrong phone.
        if (messageState == WRONG_CREDENTIALS) {
            messageState = WRONG_PHONE;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getString(R.string.forgot_my_password));
        String message = "";
        Boolean flag = true;
        // SUCCESS and WRONG_PHONE keep flag true and get the phone and email details.
        // ERROR_COMMUNICATION, 3 and any unknown code, including -1, show the message only.
        switch (messageState) {
            case SUCCESS:
                message = String.format("%s", formatConfirmation("%s", getString(R.string.forgot_password_message), R.color.green, false));
                break;
            case ERROR_COMMUNICATION:
                message = formatConfirmation("%s", getString(R.string.forgot_connection_error), R.color.bt_red, true);
                flag = false;
                break;
            case WRONG_PHONE:
                message = formatConfirmation("%s", getString(R.string.not_found_mobile), R.color.bt_red, true);
                break;
            case 3:
                flag = false;
                message = formatConfirmation("%s", getString(R.string.not_found_mobile), R.color.bt_red, true);
                break;
            default:
                flag = false;
                message = formatConfirmation("%s", getString(R.string.forgot_connection_error), R.color.bt_red, true);
                break;
        }

        //Only success and other handable errors show details
        if (flag) {
            // Details are appended as HTML. A success with an email gives the message, two line
            // breaks, the labelled phone, one break, then the labelled email.
            message = String.format("%s<br><br>%s", message, formatConfirmation(getString(R.string.register_mobile_hint) + ":\t%s", phone, R.color.black, false));
            if (email != null && !email.isEmpty()) {
                message = String.format("%s<br>%s", message, formatConfirmation("Email:\t%s", email, R.color.black, false));
            }
        }

        final AlertDialog finalAlertDialog = alertDialog;
        // Html.fromHtml turns the font and bold tags into styled text.
        alertDialog.setMessage(Html.fromHtml(message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finalAlertDialog.dismiss();
                    }
                });
        alertDialog.show();
        getDialog().dismiss();
    }

    /**
     * Replaces each %s in the template with a bold, coloured placeholder pair, then fills in the
     * colour's hex string and the text. For example, 'Email:\t%s' becomes 'Email:\t<b><font
     * color="…">x@y</font></b>'. Locale.US keeps the formatting independent of the device locale.
     * The template may hold at most one %s, since only two arguments are supplied.
     */
    private String formatConfirmation(String template, String text, int color_id, boolean negative) {
        template = template.replace("%s", "<b><font color=\"%s\">%s</font></b>");

        String text_color = TextUtils.colorToHEXString(getActivity().getResources().getColor(color_id));


        return String.format(Locale.US, template, text_color, text);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Set after every dismissal, whether by the close button, a cancel or showResponseMessage.
        LogInFragment.openDialogState = true;
    }
}
