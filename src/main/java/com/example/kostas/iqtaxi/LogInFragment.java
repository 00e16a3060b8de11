/*
 * Drives the login screen: onCreateView builds the form, prefills phone and password from the
 * saved profile, wires the flag pickers and dialogs, and fetches a payment URL in the background.
 * A login click checks both fields and hands them to log_in. log_in sends an MD5 hash of the
 * password either through the LoginHandler service or as a Volley GET on the older endpoint,
 * depending on Service.isNewAPIAvailable. Both paths turn their result code into an alert or, on
 * success, call GDPRApproveNeed, which requires READ_PHONE_STATE, saves the profile and plain
 * password, then shows the GDPR dialog or opens MapActivity. onResume reloads labels and can
 * trigger the login click itself for auto-login, while the static openDialogState gates the dialog
 * buttons.
 */
package com.example.kostas.iqtaxi;

import PelteVex.Handlers.LoginHandler;
import PelteVex.Models.Login.LoginRequest;
import PelteVex.Models.Login.LoginResult;
import PelteVex.Service;

import WebCallTaxiWS.Models.PaymentInfoUrl;
import WebCallTaxiWS.WebCallTaxiWSHandler;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.util.Locale;

import misc.BaseServiceHandler;
import misc.CheckIfValidText;
import misc.ConvertToMd5;
import misc.LangTools;
import misc.MiscUtils;

import miscutils.TextUtils;

import objects.Country;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogInFragment extends Fragment
{
    /**
     * The view and state fields are static, so they belong to the class rather than to one
     * instance and the latest onCreateView overwrites them; they stay null until onCreateView has
     * run.
     */
    public static Button login_button;
    public static EditText mobile_text;
    public static TextView telephone_prefix;
    public static ImageView telephone_flag;
    public static EditText pass_text;
    public static String language_iso;
    public static String time_api = "";
    public static long time_system = -1;
    public static ImageView language_flag_image;
    public static Button register_button;
    public static TextView forgot_password_button;
    public static String postfix_url = "";
    /**
     * Set at the start of onCreateView from getActivity().
     */
    public static Activity activity;
    /**
     * Country ISO2 code of the phone number, read from the saved profile; it selects both the
     * dialling prefix shown and the telephone flag image.
     */
    public static String telephone_iso;
    /**
     * Gate for the picker, forgot-password and register dialogs: a click opens its dialog only
     * while this is true and clears it on opening, so a second tap cannot stack another dialog;
     * code in this class only clears it.
     */
    public static boolean openDialogState = true;
    /**
     * Filled asynchronously by the payment URL call in onCreateView; it stays empty until that
     * call returns a body, and stays empty if the call fails.
     */
    public static String payment_url = "";
    /**
     * Result codes of the older loginV2 endpoint, matched in the Volley branch of log_in; the
     * LoginHandler branch switches on its own numeric codes (0, 2, 6, 7, 8, 9) instead of these
     * fields.
     */
    final int SUCCESS = 0;
    final int BLOCKED = 1;
    final int DB_EXCEPTION = 2;
    final int USED_PHONE = -1;
    final int PENDING_REGISTRATION = -2;
    final int WRONG_CREDENTIALS = -3;
    /**
     * Preference key under which requestAppPermissions records whether the permissions it checks
     * are granted.
     */
    private static final String isPermissionsOK = "gr.iqs.leadertaxi_clientisPermissionsOK";
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 235;
    LinearLayout how_it_works_but;
    /**
     * Progress dialog shared by log_in, its callbacks and onResume. It is not cancelable, and each
     * login outcome either dismisses it or hands it to MiscUtils.AlertDialogBasedOnResult.
     */
    ProgressDialog loader;
    SharedPreferences shared_preferences;
    View rootView;
    private AlertDialog permissionsDialog = null;
    /**
     * Last GDPR dialog created; GDPRApproveNeed checks it so it does not open a second copy while
     * one is visible.
     */
    GdprDialogFragment GDPRDialog;

    /**
     * Empty public constructor, which the framework needs when it recreates the fragment.
     */
    public LogInFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        activity = getActivity();
        // Request for the payment page URL; the screen does not wait for it, and its only effect
        // is setting payment_url.
        final Call<PaymentInfoUrl> paymentCallback = WebCallTaxiWSHandler.getPaymentsUrl(getActivity(), getString(R.string.server_id), getString(R.string.group_id));
        paymentCallback.enqueue(new Callback<PaymentInfoUrl>()
        {
            @Override
            public void onResponse(Call<PaymentInfoUrl> call, Response<PaymentInfoUrl> response)
            {
                // A response without a body throws inside this block, so it is caught and logged
                // and payment_url keeps its previous value.
                try
                {
                    payment_url = response.body().paymentsURL;
                }
                catch (Exception e)
                {
                    Log.i("IQTAXI", "RETROFIT get_payments_url Catch: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<PaymentInfoUrl> call, Throwable t)
            {
                Log.i("TR", "RETROFIT get_payments_url Fail: " + t.getMessage());
            }
        });
        // Created once per view; log_in shows it, and onResume may show it before an auto-login
        // click.
        loader = new ProgressDialog(getActivity());
        loader.setCancelable(false);
        loader.setTitle(getActivity().getString(R.string.loading));
        loader.setMessage(getActivity().getString(R.string.wait_while_loading2));
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        rootView = inflater.inflate(R.layout.fragment_log_in, container, false);

        // The language picker gets who_called 4 and the telephone picker below gets 5 under the
        // same key, so each ChooseCountryDialogFragment is created with its own caller value.
        final Bundle bundle = new Bundle();
        bundle.putInt("who_called", 4);
        final ChooseCountryDialogFragment languageFragment = new ChooseCountryDialogFragment();
        languageFragment.setArguments(bundle);
        languageFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
        //CHOOSE LANGUAGE
        language_flag_image = (ImageView) rootView.findViewById(R.id.language_flag_image);
        // Tapping the language flag opens the language picker, but only while openDialogState
        // still allows a dialog.
        language_flag_image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.i("IQTaxi", "Clicked flag");
                if (openDialogState)
                {
                    openDialogState = false;
                    languageFragment.show(getFragmentManager(), "choose_country_dialog_fragment_login");
                }
            }
        });

        // Loads the saved language and shows its flag; onResume repeats the same steps so the flag
        // follows later changes.
        language_iso = UserProfileHandler.user_language(getActivity());
        Log.i("Settings", "user_language: " + language_iso);
        if (language_iso != null)
        {
            // country code without the region part
            String languageCode = language_iso.replaceAll(".*_", "");
            // The regex drops everything up to the last underscore, so a stored value of en_GB
            // yields GB, while a value without an underscore, such as de, is used unchanged as the
            // ISO2 code.
            Country country = Country.countryFromISO2(getActivity(), languageCode);
            if (country != null)
            {
                String urlImageRecources = String.format(Locale.US, "http://www.geonames.org/flags/x/%s.gif", languageCode.toLowerCase());
                Log.i("Flag: ", "http://www.geognos.com/api/en/countries/flag/" + country.getIso2() + ".png");
                // Flags are raw resources named after the lowercase ISO2 code. "do" is a reserved
                // word in Java and cannot be a resource name, so that flag is looked up under
                // "dom". An unknown name makes getIdentifier return 0.
                PicassoTrustAll.getInstance(getActivity()).load(getActivity().getResources().getIdentifier(country.getIso2().toLowerCase().equals("do") ? "dom" : country.getIso2().toLowerCase(), "raw", getActivity().getPackageName())).into(language_flag_image);
            }

        }
        else
        {
            Log.i("Settings", "user_language null");
        }
        final Bundle bundle1 = new Bundle();
        bundle1.putInt("who_called", 5);
        final ChooseCountryDialogFragment languageFragmentForTel = new ChooseCountryDialogFragment();
        languageFragmentForTel.setArguments(bundle1);
        languageFragmentForTel.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);

        login_button = (Button) rootView.findViewById(R.id.log_in_button);

        //CHOOSE TELEPHONE COUNTRY
        telephone_flag = (ImageView) rootView.findViewById(R.id.telephone_flag);
        // Same gate as the language flag, but opens the telephone country picker.
        telephone_flag.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.i("IQTaxi", "Clicked flag");
                if (openDialogState)
                {
                    openDialogState = false;
                    languageFragmentForTel.show(getFragmentManager(), "choose_telephone_dialog_fragment_login");
                }
            }
        });
        mobile_text = (EditText) rootView.findViewById(R.id.login_mobile);
        telephone_prefix = (TextView) rootView.findViewById(R.id.telephone_prefix);
        telephone_flag = (ImageView) rootView.findViewById(R.id.telephone_flag);
        pass_text = (EditText) rootView.findViewById(R.id.log_in_pass);
        forgot_password_button = (TextView) rootView.findViewById(R.id.forgot_password_button);
        // Prefills the form from the saved profile. The password field gets the plain password
        // that GDPRApproveNeed stores after a successful login, which is what lets onResume
        // auto-login.
        mobile_text.setText(UserProfileHandler.mobile(getActivity()));
        pass_text.setText(UserProfileHandler.user_open_pass(getActivity()));

        // The prefix shown next to the number comes from the saved country, and log_in later reads
        // it back from telephone_prefix, so this TextView's text is what gets sent.
        telephone_iso = UserProfileHandler.country(getActivity());
        Log.i("Settings", "telephone_iso: " + telephone_iso);
        if (telephone_iso != null)
        {
            Country country = Country.countryFromISO2(getActivity(), telephone_iso);
            if (country != null)
            {
                telephone_prefix.setText(country.getPhone());
                String urlImageRecources = String.format(Locale.US, "http://www.geonames.org/flags/x/%s.gif", telephone_iso.toLowerCase());
                Log.i("Flag: ", "http://www.geognos.com/api/en/countries/flag/" + country.getIso2() + ".png");
                // Same flag lookup as for the language, with the "do" to "dom" mapping written as
                // a negated test.
                PicassoTrustAll.getInstance(getActivity()).load(getActivity().getResources().getIdentifier(!country.getIso2().toLowerCase().equals("do") ? country.getIso2().toLowerCase() : "dom", "raw", getActivity().getPackageName())).into(telephone_flag);
            }
        }
        else
            Log.i("Settings", "telephone_iso null");

        forgot_password_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (openDialogState)
                {
                    ForgotPasswordDialogFragment forgotPasswordDialogFragment = new ForgotPasswordDialogFragment();
                    forgotPasswordDialogFragment.setCancelable(false);
                    forgotPasswordDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                    String phone_temp = mobile_text.getText().toString();
                    // Spaces are stripped before the check, so a number of only blanks counts as
                    // empty and gets the toast instead of the dialog; openDialogState is cleared
                    // only when the dialog actually opens.
                    phone_temp = phone_temp.replace(" ", "");
                    if (phone_temp.length() > 0 && phone_temp != null && !phone_temp.equals(""))
                    {
                        forgotPasswordDialogFragment.show(getFragmentManager(), "forgot_dialog");
                        openDialogState = false;
                    }
                    else
                        Toast.makeText(getActivity(), getActivity().getString(R.string.log_in_set_input), Toast.LENGTH_SHORT).show();
                }
            }
        });
        how_it_works_but = rootView.findViewById(R.id.log_in_how_it_works);
        // The how-it-works presentation neither reads nor changes openDialogState.
        how_it_works_but.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PresentationDialogFragment presentationDialogFragment = new PresentationDialogFragment();
                presentationDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                presentationDialogFragment.show(getFragmentManager(), "presentation_dialog_fragment");
            }
        });

        login_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Title and message are reset on every click so the loader shows the loading texts
                // before log_in opens it.
                loader.setTitle(getActivity().getString(R.string.loading));
                loader.setMessage(getActivity().getString(R.string.wait_while_loading2));
                Log.i("IQTaxi", "Clicked Login");
                String mobile = mobile_text.getText().toString();
                String prefix = telephone_prefix.getText().toString();
                String pass = pass_text.getText().toString();
                // log_in runs only when CheckIfValidText.is_empty_field returns true for both
                // phone and password; any other combination shows the fill-in toast. The
                // non-short-circuit & evaluates both checks either way.
                Boolean isEmptyNumber = CheckIfValidText.is_empty_field(getActivity(), mobile);
                Boolean isEmptyPass = CheckIfValidText.is_empty_field(getActivity(), pass);
                if (isEmptyNumber & isEmptyPass)
                {
                    log_in(prefix, mobile, pass);
                }
                else
                    Toast.makeText(getActivity(), getActivity().getString(R.string.log_in_set_input), Toast.LENGTH_SHORT).show();
            }
        });

        register_button = (Button) rootView.findViewById(R.id.register_button);
        // Register follows the same gate: it opens only while openDialogState is true and clears
        // it first.
        register_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (openDialogState)
                {
                    openDialogState = false;
                    Log.i("IQTaxi", "Clicked Register");
                    RegisterDialogFragment registerDialog = new RegisterDialogFragment();
                    registerDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                    registerDialog.show(getFragmentManager(), "registerDialog");
                }
            }
        });

        TextView termsTextView =  (TextView) rootView.findViewById(R.id.show_terms);
        // Html.fromHtml with a mode flag exists from Android N on; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            termsTextView.setText(Html.fromHtml(getString(R.string.by_clicking_register_you_accept_the_terms_described), Html.FROM_HTML_MODE_LEGACY));
        } else {
            termsTextView.setText(Html.fromHtml(getString(R.string.by_clicking_register_you_accept_the_terms_described)));
        }
        // Tapping the terms text opens the privacy policy page in an external browser.
        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.taxi-service.example/customer/privacypolicy.htm"));
                startActivity(browserIntent);
            }
        });

        return rootView;
    }

    /**
     * Finishes a successful login. result is set and response null on the LoginHandler path, the
     * reverse on the Volley path; pass is the plain password. Nothing is saved and no screen opens
     * unless READ_PHONE_STATE is granted; when it is denied, an alert explains why and its OK
     * button starts requestAppPermissions. Nothing here retries the login after that request.
     */
    private void GDPRApproveNeed(LoginResult.LoginResponse result, JSONObject response, String pass) {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            boolean gdpr_Accepted;
            // The new-API result is turned into JSON with Gson so that save_user_profile receives
            // a JSONObject in both branches; a JSON error only skips the save.
            if (Service.isNewAPIAvailable(getActivity())) {
                Gson gson = new Gson();
                try
                {
                    String gsonResult = gson.toJson(result);
                    UserProfileHandler.save_user_profile(getActivity(), new JSONObject(gsonResult));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Here the flag only means the result carries an info block; the actual accepted
                // value is read further down.
                gdpr_Accepted = result.getInfo() != null;
            } else {
                UserProfileHandler.save_user_profile(getActivity(), response);
                try
                {
                    // Old API: the flag means info contains a GDPR_Accepted key. A missing info
                    // object counts as false, which sends the user straight to MapActivity.
                    gdpr_Accepted = response.getJSONObject("info").has("GDPR_Accepted");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    gdpr_Accepted = false;
                }
            }
            // Stores the plain password, not the hash, so the login form can be prefilled and
            // auto-login can run on the next start.
            UserProfileHandler.save_user_open_pass(getActivity(), pass);
            UserProfileHandler.printer(getActivity());
            if (gdpr_Accepted) {
                try {
                    boolean isGdprAccepted;
                    String gdpr_URL;
                    // A null response marks the new-API branch, so the values come from the result
                    // object.
                    if(response == null){
                        isGdprAccepted = result.getInfo().isGdprAccepted();
                        gdpr_URL = result.getInfo().getGdprUrl();
                    } else {
                        isGdprAccepted = response.getJSONObject("info").getBoolean("GDPR_Accepted");
                        gdpr_URL = response.getJSONObject("info").getString("GDPR_URL");
                    }
                    // An unaccepted GDPR shows the dialog with the URL from the server. A dialog
                    // that is already visible is left alone; otherwise a fresh one replaces any
                    // previous instance. An accepted GDPR opens MapActivity.
                    if (!isGdprAccepted) {
                        if (GDPRDialog != null && !GDPRDialog.isVisible()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("gdpr_url", gdpr_URL);
                            GDPRDialog = new GdprDialogFragment();
                            GDPRDialog.setArguments(bundle);
                            GDPRDialog.show(getFragmentManager(), "gdprDialog_fragment");
                        } else if (GDPRDialog == null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("gdpr_url", gdpr_URL);
                            GDPRDialog = new GdprDialogFragment();
                            GDPRDialog.setArguments(bundle);
                            GDPRDialog.show(getFragmentManager(), "gdprDialog_fragment");
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), MapActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(getActivity(), MapActivity.class);
                startActivity(intent);
            }
        }
        else if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
            dialog.setCancelable(false);
            dialog.setIcon(R.drawable.ic_baseline_warning_amber_24);
            dialog.setTitle(getResources().getString(R.string.permission_needed_title));
            dialog.setMessage(
                    getResources().getString(R.string.permission_needed_messagel1) +
                    getResources().getString(R.string.permission_needed_messagel2) +
                    getResources().getString(R.string.permission_needed_messagel3) +
                    getResources().getString(R.string.app_name) +
                    getResources().getString(R.string.permission_needed_messagel4));

            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            requestAppPermissions();
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        } else {
            requestAppPermissions();
        }
    }

    /**
     * Sends the login and routes the answer. prefix is the dialling prefix as shown, such as +30,
     * phone the number as typed and pass the plain password. The MD5 hash goes to the server,
     * while the plain text is kept in pass_to_login for GDPRApproveNeed.
     */
    public void log_in(String prefix, String phone, String pass)
    {
        // Captured as finals because the asynchronous callbacks below use them.
        final String lang = LangTools.getLangToSend(getActivity());
        final String countryPhone = prefix;
        final String pass_to_login = pass;
        LoginRequest loginRequest = new LoginRequest();
        String countryCode;
        // The plus sign is stripped, so +30 is sent as 30; a prefix without it is sent unchanged.
        if (countryPhone.contains("+"))
        {
            countryCode = countryPhone.replace("+", "");
        }
        else
            countryCode = countryPhone;
        pass = ConvertToMd5.md5(pass);
        String app_version;
        try
        {
            // Missing package info leaves the version empty instead of failing the login.
            app_version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            app_version = "";
            e.printStackTrace();
        }
        // Dots and every letter v are removed, so a versionName of v2.1.4 is sent as 214.
        app_version = app_version.replace(".", "").replace("v", "");
        if (Service.isNewAPIAvailable(getActivity()))
        {
            loader.show();
            loginRequest.setPhone(phone);
            loginRequest.setPass(pass);
            loginRequest.setPrefix(countryCode);
            // server_id must hold a whole number, otherwise parseInt throws before the request
            // goes out; group_id must too unless it is -1.
            loginRequest.setSid(Integer.parseInt(getResources().getString(R.string.server_id)));
            loginRequest.setLang(lang);
            loginRequest.setVer(app_version);
            // Push ID and group ID are optional: an empty push ID is left out, and a group_id of
            // -1 means no group is sent.
            if (!UserProfileHandler.gcm_id(getActivity()).equals(""))
                loginRequest.setPushIdGcm(UserProfileHandler.gcm_id(getActivity()));
            if (!getResources().getString(R.string.group_id).equals("-1"))
                loginRequest.setGid(Integer.parseInt(getResources().getString(R.string.group_id)));
            LoginHandler.sharedInstance(getActivity()).login(loginRequest, new BaseServiceHandler.OnResultReadyListener<LoginResult.LoginResponse> (){
                @Override
                public void onResultReady(LoginResult.LoginResponse result, int id, int resultCode)
                {
                    // Codes of the new service: 0 dismisses the loader and continues to
                    // GDPRApproveNeed; every other code, listed or not, goes to
                    // MiscUtils.AlertDialogBasedOnResult with a matching message and the loader.
                    switch (resultCode)
                    {
                        case 0: {
                            loader.dismiss();
                            GDPRApproveNeed(result, null, pass_to_login);
                            break;
                        }
                        case 2: {
                            Log.i("IQTaxi", "DB_EXCEPTION");
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), loader);
                            break;
                        }
                        case 8: {
                            Log.i("IQTaxi", "USED_PHONE");
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.mobile_already_in_use), getActivity(), loader);
                            break;
                        }
                        case 9: {
                            Log.i("IQTaxi", "BLOCKED");
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.blocked_phone), getActivity(), loader);
                            break;
                        }
                        case 7: {
                            Log.i("IQTaxi", "PENDING_REGISTRATION");
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.account_under_validation), getActivity(), loader);
                            break;
                        }
                        case 6: {
                            Log.i("IQTaxi", "WRONG_CREDENTIALS");
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.invalid_login_msg), getActivity(), loader);
                            break;
                        }
                        default:
                        {
                            Log.i("IQTaxi", "ERROR");
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), loader);
                        }
                    }
                }

                // Transport or server failures show the service-unavailable alert, then the base
                // handler supplies the return value.
                @Override
                public boolean onFailure(String success, String message, int statuscode)
                {
                    Log.i("IQTaxi", "Error Response: " + message);
                    MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), loader);
                    return super.onFailure(success, message, statuscode);
                }
            });
        }
        else
        {
            loader.show();
            // The old path builds a new Volley queue for each login.
            RequestQueue queue = Volley.newRequestQueue(getActivity());
            queue.start();

            String login_url = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity()));
            // The query carries the phone, the MD5 hash, the server ID, the stripped prefix, the
            // language and the version.
            login_url += "?calltype=loginV2" + "&phone=" + phone + "&pass=" + pass + "&sid=" + getResources().getString(R.string.server_id) + "&prefix=" + countryCode + "&lang=" + lang + "&app_version=" + app_version;
            // Same optional extras as the new path: the push ID only when non-empty, the group
            // only when group_id is not -1.
            if (!UserProfileHandler.push_id(getActivity()).equals(""))
            {
                login_url += "&gcm=" + UserProfileHandler.push_id(getActivity());
            }
            if (!getResources().getString(R.string.group_id).equals("-1"))
            {
                login_url += "&gid=" + getResources().getString(R.string.group_id);
            }
            // the query string carries the phone and password hash, so only the base URL is logged
            Log.i("Login", "Login (old api) url: " + login_url.substring(0, login_url.indexOf('?')));
            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, login_url, null, new com.android.volley.Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    Log.i("IQTaxi", "Response of login: " + response);
                    int resultCode;
                    try
                    {
                        // A response without an integer resultCode becomes 9999, which no case
                        // matches, so it falls to the service-unavailable default.
                        resultCode = response.getInt("resultCode");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        resultCode = 9999;
                    }
                    switch (resultCode)
                    {
                        case WRONG_CREDENTIALS:
                        {
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.invalid_login_msg), getActivity(), loader);
                            break;
                        }
                        case PENDING_REGISTRATION:
                        {
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.account_under_validation), getActivity(), loader);
                            break;
                        }
                        case USED_PHONE:
                        {
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.mobile_already_in_use), getActivity(), loader);
                            break;
                        }
                        case BLOCKED:
                        {
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.blocked_phone), getActivity(), loader);
                            break;
                        }
                        case DB_EXCEPTION:
                        {
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), loader);
                            break;
                        }
                        // Success dismisses the loader only while the activity is not finishing,
                        // then passes the raw JSON on with a null result to GDPRApproveNeed.
                        case SUCCESS:
                        {
                            if (!getActivity().isFinishing()&&loader!=null)
                                loader.dismiss();
                            GDPRApproveNeed(null, response, pass_to_login);
                            break;
                        }
                        default:
                        {
                            MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), loader);
                            break;
                        }
                    }

                }
            }, new com.android.volley.Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // A network or HTTP error closes the loader and shows the service-unavailable
                    // alert.
                    loader.dismiss();
                    MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), loader);
                }
            });
            // Ten-second timeout with no retries, so a slow server ends in the error listener
            // after a single attempt.
            objectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
            queue.add(objectRequest);
        }
    }

    /**
     * Requires GPS before anything else: with the GPS provider off it calls BlockAppUsage and
     * returns without requesting. Otherwise, on Android M and newer, it walks the five permissions
     * in order; each granted one stores true under isPermissionsOK, and the first denied one
     * stores false, requests the whole array at once and stops. So the flag ends true only when
     * every permission is granted. Below M the loop changes nothing.
     */
    private void requestAppPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.READ_PHONE_STATE
        };

        if (!((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            BlockAppUsage();
            return;
        }

        String[] others = new String[]{};

        permissions = (String[]) ArrayUtils.addAll(permissions, others);

        for (String permission : permissions) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(getContext(), permission)
                        == PackageManager.PERMISSION_DENIED) {
                    shared_preferences.edit().putBoolean(isPermissionsOK, false).apply();

                    if (permissionsDialog != null && permissionsDialog.isShowing()) {
                        permissionsDialog.dismiss();
                    }
                    ActivityCompat.requestPermissions(getActivity(), permissions, REQUEST_PERMISSIONS_REQUEST_CODE);
                    return;

                } else if (ActivityCompat.checkSelfPermission(getContext(), permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    shared_preferences.edit().putBoolean(isPermissionsOK, true).apply();
                    continue;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (int i = 0; i < grantResults.length; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                shared_preferences.edit().putBoolean(isPermissionsOK, true).apply();
            }
        }
    }

    /**
     * Shows a non-cancelable alert that GPS is off, on Android O and newer only; on older versions
     * nothing is shown, and since requestAppPermissions has already returned, no permission
     * request happens.
     */
    private void BlockAppUsage() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View dialogView = getLayoutInflater().inflate(R.layout.custom_alert_standard, null);
            builder.setView(dialogView);

            TextView title = (TextView) dialogView.findViewById(R.id.title);
            title.setText(getResources().getString(R.string.alert));

            TextView text = (TextView) dialogView.findViewById(R.id.msg);
            text.setText(getString(R.string.disabled_gps));

            // The layout's cancelTaxi buttons are reused: the negative one becomes Retry and the
            // positive one Settings.
            final Button negBtn = (Button) dialogView.findViewById(R.id.cancelTaxiNegativeButton);
            Button posBtn = (Button) dialogView.findViewById(R.id.cancelTaxiPositiveButton);
            posBtn.setText(getString(R.string.action_settings));
            negBtn.setText(getString(R.string.retry));

            final AlertDialog alertGPS = builder.create();

            // Retry closes the alert and runs the whole check again, which shows a new alert if
            // GPS is still off.
            negBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertGPS.dismiss();
                    requestAppPermissions();
                }
            });

            // Settings opens the system location settings without closing the alert, so on return
            // the user still has to press Retry to get past it.
            posBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });

            alertGPS.setCancelable(false);
            alertGPS.show();
        }
    }

    /**
     * Reloads texts and the language flag each time the fragment resumes, so a language picked in
     * the meantime shows up, then decides whether to auto-login.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        Log.i("IQTaxi", "LoginFragment onResume");
        // Setting the texts from resource IDs again picks up the current locale.
        mobile_text.setHint(R.string.PHONE_SECTION_HEADER);
        pass_text.setHint(R.string.password_hint);
        login_button.setText(R.string.login);
        register_button.setText(R.string.register);
        forgot_password_button.setText(R.string.forgot_my_password);
        language_iso = UserProfileHandler.user_language(getActivity());
        Log.i("IQTaxi", "user_language: " + language_iso);
        if (language_iso != null)
        {
            // country code without the region part
            String languageCode = language_iso.replaceAll(".*_", "");

            Country country = Country.countryFromISO2(getActivity(), languageCode);
            if (country != null)
            {
                String urlImageRecources = "http://www.geognos.com/api/en/countries/flag/" + country.getIso2() + ".png";
                PicassoTrustAll.getInstance(getActivity()).load(getActivity().getResources().getIdentifier(country.getIso2().toLowerCase().equals("do") ? "dom" : country.getIso2().toLowerCase(), "raw", getActivity().getPackageName())).into(language_flag_image);
            }

        }
        else
        {
            Log.i("IQTaxi", "user_language null");
        }
        // Auto-login needs both prefilled fields non-empty and the profile's autologin flag; it
        // shows the loader and clicks the login button, so it goes through the same checks and
        // log_in as a manual tap.
        if (!mobile_text.getText().toString().isEmpty() && !pass_text.getText().toString().isEmpty() && UserProfileHandler.autologin(getActivity()))
        {
            loader.show();
            Log.i("IQTaxi", "Autologin called");
            login_button.performClick();

        }
        else
        {
            // Without auto-login the loader is closed and its texts restored for the next manual
            // login.
            loader.dismiss();
            loader.setTitle(getActivity().getString(R.string.loading));
            loader.setMessage(getResources().getString(R.string.wait_while_loading2));
        }

    }

    /**
     * Wraps a value in bold coloured text inside a sentence. Each %s in confirmation becomes a
     * font template holding two %s, which String.format fills with the colour's hex string and
     * text; "Pickup at %s" with text "the station" becomes "Pickup at <b><font color=...>the
     * station</font></b>". confirmation needs exactly one %s: two would need four arguments and
     * String.format throws, and with none the text never appears.
     */
    private String formatConfirmation(String confirmation, String text, int color, boolean hasPb)
    {
        String new_text = confirmation.replace("%s", "<b><font color=\"%s\">%s</font></b>");
        new_text = String.format(Locale.US, new_text, TextUtils.colorToHEXString(getActivity().getResources().getColor(color)), text);
        return new_text;
    }

}
