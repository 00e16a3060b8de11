/*
 * Shows the account screen as a dialog fragment where the user edits name and e-mail, opens
 * sub-dialogs to change the password or phone number, and can delete the account. Fields are
 * filled from UserProfileHandler when the view is built, click handlers copy the user's edits into
 * the typed_* fields, and update_account sends them either through AccountHandler or as a Volley
 * GET URL, chosen by Service.isNewAPIAvailable. The finished_saving flag lets only one update run
 * at a time, and every response and error callback sets it back. On success the new values are
 * written back through UserProfileHandler; a phone change also turns autologin off and finishes
 * the activity.
 */
package com.example.kostas.iqtaxi;

import PelteVex.Handlers.AccountHandler;
import PelteVex.Models.Account.RegisterInfo;
import PelteVex.Models.Account.UpdateInfoResult;
import PelteVex.Service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.LayoutDirection;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

import misc.BaseServiceHandler;
import misc.CheckIfValidText;
import misc.ConvertToMd5;
import misc.JsonParamsToString;
import misc.LangTools;
import misc.MiscUtils;

import objects.Country;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The many public static fields hold views and dialogs of the most recently created instance, so
 * they are reachable without a fragment reference; building a new view overwrites them all.
 */
public class AccountFragment extends DialogFragment {
    private static final String TAG = "AccountFragment";

    /**
     * Root view of the password dialog, inflated in onCreateView; alert_password and
     * alert_password_ver are its two input boxes, compared before a password update is sent.
     */
    public static View alert_pass_view;
    public static EditText alert_password;
    public static EditText alert_password_ver;
    CheckBox email;
    Button account_save_button;
    Boolean enable_back;
    RequestQueue queue_request;
    SharedPreferences shared_preferences;

    public static TextView account_country_prefix;
    public static RadioButton mobile_radio;
    public static RadioButton landline_radio;
    public static EditText account_mobile;
    public static EditText first_name;
    public static EditText last_name;
    public static EditText account_email;
    public static AlertDialog mobile_alert;
    public static AlertDialog password_alert;
    public static AlertDialog confirm_change_telephone_alert;
    public static View alert_mobile_view;
    public static ImageView flag_image;
    public static TextView bar_title;
    public static TextView bar_backTxt;
    ImageView back_img;
    ImageView bar_back;
    TextView back;
    /**
     * Result codes matched by both response switches in update_account; negative values are
     * rejections from the server, and any code not listed here, including the 9999 used when
     * parsing fails, goes to the default branch.
     */
    private final int SUCCESS = 0, BLOCKED = 1, DB_EXCEPTION = 2, USED_PHONE = -1, PENDING_REGISTRATION = -2, WRONG_CREDENTIALS = -3;

    /**
     * True while no update request is in flight. update_account sets it to false before sending,
     * and each callback (success, result code, service failure, network error) sets it back to
     * true, so a second save tap in between only shows a wait toast.
     */
    Boolean finished_saving;
    public static String country_prefix, country_iso;
    /**
     * Gate for the country chooser: the flag tap sets it to false before showing the chooser, so
     * repeated taps cannot stack copies. Nothing in this class sets it back to true.
     */
    public static boolean openDialogState = true;
    /**
     * Values copied from the screen and the sub-dialogs by their click handlers; update_account
     * reads them when building the request, and the success branches save the same values locally.
     */
    String typed_mail, typed_password, typed_password_verify, typed_mobile, typed_firstname, typed_lastname;
    public static TextView phone_header, phone_preview, password_header, password_preview;
    public static ImageView phone_arrow, password_arrow;
    public static LinearLayout phone_preview_container, password_preview_container;
    LinearLayout deleteLL;
    AVLoadingIndicatorView loading;

    /**
     * Builds the whole screen once: fills the fields from the stored profile, creates the three
     * reusable alert dialogs (confirm phone change, new password, new phone), wires every click
     * and focus listener, and returns the inflated root view.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Declared final so the phone-preview click listener below can read it later, when it
        // resets the country shown in the phone dialog.
        final String user_country_iso2 = UserProfileHandler.country(getActivity());
        finished_saving = true;
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        enable_back = true;
        // Starts from the server's default country; it is replaced by the profile's country only
        // when that ISO2 code resolves to a Country, both here and in the phone-preview click
        // handler.
        country_iso = ServerSettingHandler.defaultCountry(getActivity());

        View rootView = inflater.inflate(R.layout.fragment_account, container, false);

        // The chooser is created once with its arguments and style, then reused on every flag tap
        // instead of being rebuilt.
        Bundle args = new Bundle();
        args.putInt("who_called", 2);
        final ChooseCountryDialogFragment country_fragment = new ChooseCountryDialogFragment();
        country_fragment.setArguments(args);
        country_fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
        phone_header = (TextView) rootView.findViewById(R.id.phone_header);
        password_header = (TextView) rootView.findViewById(R.id.password_header);
        account_email = (EditText) rootView.findViewById(R.id.account_email);
        first_name = (EditText) rootView.findViewById(R.id.account_first_name);
        last_name = (EditText) rootView.findViewById(R.id.account_last_name);
        phone_preview_container = (LinearLayout) rootView.findViewById(R.id.phone_preview_container);
        password_preview_container = (LinearLayout) rootView.findViewById(R.id.password_preview_container);
        phone_preview = (TextView) rootView.findViewById(R.id.phone_preview);
        password_preview = (TextView) rootView.findViewById(R.id.password_preview);
        first_name.setText(UserProfileHandler.fname(getActivity()));
        last_name.setText(UserProfileHandler.sname(getActivity()));
        account_email.setText(UserProfileHandler.email(getActivity()));
        email = (CheckBox) rootView.findViewById(R.id.check_email);
        back = (TextView) rootView.findViewById(R.id.back_txt);
        back_img = (ImageView) rootView.findViewById(R.id.backBut);
        // The phone preview is filled only when the profile has a country that resolves; otherwise
        // it keeps the text from the layout. For example, a prefix of "+30" and a stored mobile
        // "6900000000" would show "+306900000000".
        if (user_country_iso2 != null) {
            Log.i("IQTaxi", "user_country: " + user_country_iso2);
            final Country country = Country.countryFromISO2(getActivity(), user_country_iso2);
            if (country != null) {
                country_iso = user_country_iso2;
                phone_preview.setText(String.format(Locale.US, "%s%s", country.getPhone(), UserProfileHandler.mobile(getActivity())));
                Log.i("IQTaxi", String.format(Locale.US, "test: %s%s", country.getPhone(), UserProfileHandler.mobile(getActivity())));
            }
        }
        // The preview shows the password kept locally by UserProfileHandler; a successful password
        // update overwrites that stored value.
        password_preview.setText(UserProfileHandler.user_open_pass(getActivity()));
        // One builder produces three dialogs. A builder keeps its earlier settings, so each later
        // chain sets title, message, both buttons, cancelable and view again before calling
        // create().
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Confirmation step of a phone change: its positive button is the only caller of
        // update_account(2). Its message is replaced each time the phone dialog's OK is pressed,
        // depending on the mobile/landline radio.
        confirm_change_telephone_alert = builder.setTitle(getResources().getString(R.string.alert))
                .setMessage(getResources().getString(R.string.change_mobile_phone_process))
                .setPositiveButton(R.string.continue_word, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        update_account(2);
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .create();

        // The check box is restored from preferences and then hidden, but the save button still
        // reads it and writes its state back under the same key.
        if (shared_preferences.getBoolean("email_checked", false)) {
            email.setChecked(true);
        } else {
            email.setChecked(false);
        }
        email.setVisibility(View.GONE);
        alert_pass_view = inflater.inflate(R.layout.change_password_alert, null);
        alert_password = (EditText) alert_pass_view.findViewById(R.id.password);
        alert_password_ver = (EditText) alert_pass_view.findViewById(R.id.password_ver);

        // New-password dialog; setCancelable(false) means it closes only through its buttons.
        password_alert = builder.setView(alert_pass_view).setTitle(getResources().getString(R.string.alert))
                .setMessage(getResources().getString(R.string.type_your_new_password))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        typed_password = alert_password.getText().toString();
                        typed_password_verify = alert_password_ver.getText().toString();

                        // Both boxes must be non-empty and equal; for example "abc" and "abd"
                        // fail. AlertDialog buttons close the dialog after the click, so on
                        // failure it is shown again 1000 ms later with the typed text still in
                        // place, because nothing clears it here.
                        if (typed_password.isEmpty() || typed_password.length() <= 0
                                || typed_password_verify.isEmpty() || typed_password_verify.length() <= 0
                                || !typed_password.equals(typed_password_verify))
                        {
                            // Reopen the password dialog after a short delay
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    password_alert.show();
                                }
                            }, 1000);
                        } else {
                            // typed_password was set just above; update_account(1) hashes it for
                            // the request and saves it locally on success.
                            update_account(1);
                        }

                        Log.i("IQTaxi", "passwords match: " + typed_password.equals(typed_password_verify));
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .create();

        // The phone dialog's view holds the prefix label, number box, mobile/landline radios and
        // flag; update_account(2) later reads the prefix and radio directly from these views.
        alert_mobile_view = inflater.inflate(R.layout.change_mobile_alert, null);
        account_country_prefix = (TextView) alert_mobile_view.findViewById(R.id.account_country_prefix);
        account_mobile = (EditText) alert_mobile_view.findViewById(R.id.account_mobile);
        mobile_radio = (RadioButton) alert_mobile_view.findViewById(R.id.mobile_radio);
        landline_radio = (RadioButton) alert_mobile_view.findViewById(R.id.landline_radio);
        flag_image = (ImageView) alert_mobile_view.findViewById(R.id.account_country_flag);

        // Tapping the flag opens the country chooser at most once, because of the openDialogState
        // gate.
        flag_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openDialogState) {
                    openDialogState = false;
                    country_fragment.show(getFragmentManager(), "choose_country_dialog_fragment");
                }
            }
        });


        // New-phone dialog. OK copies the number and prefix into fields, sets the confirmation
        // text, then either reopens this dialog or shows the confirmation.
        mobile_alert = builder.setView(alert_mobile_view).setTitle(getResources().getString(R.string.alert))
                .setMessage(getResources().getString(R.string.type_your_new_telephone))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        typed_mobile = account_mobile.getText().toString();
                        country_prefix = account_country_prefix.getText().toString();
                        // The radio choice picks the confirmation wording here and later the
                        // responsetype sent with the update (0 for mobile, 1 for landline).
                        if (mobile_radio.isChecked()) {
                            Log.i("IQTaxi", "mobile is checked");
                            confirm_change_telephone_alert.setMessage(getResources().getString(R.string.change_mobile_phone_process));
                        } else {
                            Log.i("IQTaxi", "landline is checked");
                            confirm_change_telephone_alert.setMessage(getResources().getString(R.string.change_phone_process));
                        }
                        // An empty number or one rejected by CheckIfValidText.isValidMobile
                        // reopens this dialog after 1000 ms; a valid one moves on to the
                        // confirmation dialog, whose continue button sends the update.
                        if (typed_mobile.isEmpty() || typed_mobile.length() <= 0 || !CheckIfValidText.isValidMobile(typed_mobile)) {
                            // Reopen the phone dialog after a short delay
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mobile_alert.show();
                                }
                            }, 1000);
                        } else {
                            confirm_change_telephone_alert.show();
                        }

                        Log.i("IQTaxi", country_prefix + " " + typed_mobile);
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .create();

        // This queue serves only deleteAccount; update_account creates its own queue on each
        // legacy call.
        queue_request = Volley.newRequestQueue(getActivity());

        deleteLL = (LinearLayout) rootView.findViewById(R.id.delete_account);
        loading = (AVLoadingIndicatorView) rootView.findViewById(R.id.settings_loadingView);
        // Delete asks for confirmation in a custom layout. The confirm button starts the
        // asynchronous deleteAccount request and closes the dialog at once, without waiting for
        // the reply.
        deleteLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.custom_alert_standard, null);
                dialogBuilder.setView(dialogView);
                TextView modalTitle = (TextView) dialogView.findViewById(R.id.title);
                modalTitle.setText(getResources().getString(R.string.delete_account));
                TextView modalBody = (TextView) dialogView.findViewById(R.id.msg);
                modalBody.setText(getResources().getString(R.string.delete_account_details));
                modalBody.setGravity(Gravity.CENTER);
                Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelTaxiNegativeButton);
                Button confirmBtn = (Button) dialogView.findViewById(R.id.cancelTaxiPositiveButton);
                confirmBtn.setText(getResources().getString(R.string.ok));

                final AlertDialog alertDialog = dialogBuilder.create();

                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteAccount();
                        alertDialog.dismiss();
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        });
        // Both the back text and back image just close the fragment; unsaved edits in the text
        // fields are not sent.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Opens the phone dialog cleared: the number box is emptied, mobile is selected, and when
        // the profile country resolves, country_iso, the prefix label and the flag image are reset
        // to it. If it does not resolve, the last chosen prefix and country stay.
        phone_preview_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account_mobile.setText("");
                mobile_radio.setChecked(true);

                if (user_country_iso2 != null) {
                    Log.i("IQTaxi", "user_country: " + user_country_iso2);
                    country_iso = user_country_iso2;
                    Country country = Country.countryFromISO2(getActivity(), country_iso);
                    if (country != null) {
                        account_country_prefix.setText(country.getPhone());
                        // The flag is loaded asynchronously by Picasso from a remote URL built
                        // from the country's ISO2 code, so it can appear after the dialog is
                        // already visible.
                        String flag = "http://www.geognos.com/api/en/countries/flag/" + country.getIso2() + ".png";
                        Log.i("IQTaxi", flag);
                        Picasso.with(getActivity()).load(flag).into(flag_image);
                    }
                }

                mobile_alert.show();

            }
        });
        // Both the preview row and the preview text open the password dialog with both boxes
        // cleared, so old input never carries over.
        password_preview_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert_password.setText("");
                alert_password_ver.setText("");

                password_alert.show();
            }
        });
        password_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("IQTaxi", "clicked password_preview");
                alert_password.setText("");
                alert_password_ver.setText("");
                password_alert.show();
            }
        });
        account_save_button = (Button) rootView.findViewById(R.id.settings_save_button);
        // Save handles only name and e-mail: it stores the check box state, copies the three text
        // fields, checks the e-mail, and then calls update_account(0) or shows the error message.
        account_save_button.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       String msg = "";
                                                       boolean success = true;
                                                       if (email.isChecked()) {
                                                           shared_preferences.edit().putBoolean("email_checked", true).apply();
                                                       } else {
                                                           shared_preferences.edit().putBoolean("email_checked", false).apply();
                                                       }
                                                       typed_firstname = "";
                                                       typed_lastname = "";
                                                       typed_mail = "";
                                                       typed_firstname = first_name.getText().toString();
                                                       typed_lastname = last_name.getText().toString();

                                                       typed_mail = account_email.getText().toString();
                                                       // An empty e-mail is allowed, a non-empty one must be valid
                                                       if (typed_mail.length() > 0 && !CheckIfValidText.isValidEmailAddress(typed_mail)) {
                                                           msg += getResources().getString(R.string.invalid_email_msg);
                                                           success = false;
                                                       }

                                                       if (success) {
                                                           update_account(0);

                                                       } else {
                                                           // Stops the highlight animation that animate_button
                                                           // starts when the text fields gain or lose focus.
                                                           account_save_button.clearAnimation();
                                                           MiscUtils.AlertDialogBasedOnResult(msg, getActivity(), null);
                                                       }
                                                   }
                                               }
        );

        // Any focus change on the three text fields, whether gaining or losing focus, replays the
        // highlight on the save button as a hint that there are edits to save.
        account_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                animate_button();
            }
        });
        first_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                animate_button();
            }
        });
        last_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                animate_button();
            }
        });

        phone_arrow = (ImageView) rootView.findViewById(R.id.phone_arrow);
        password_arrow = (ImageView) rootView.findViewById(R.id.password_arrow);
        // In right-to-left layouts the two arrows are mirrored horizontally so they point in the
        // reading direction.
        if (getResources().getConfiguration().getLayoutDirection() == LayoutDirection.RTL) {
            phone_arrow.setScaleX(-1);
            password_arrow.setScaleX(-1);
        }

        return rootView;
    }

    /**
     * Sends a GET request with calltype "delete" and the URL-encoded token, shows the loading
     * indicator while it runs, and logs out through NavigationDrawerFragment only when the server
     * confirms the deletion.
     */
    private void deleteAccount() {
        loading.setVisibility(View.VISIBLE);
        final String token = Uri.encode(UserProfileHandler.token(getActivity()));
        String uriDecode = "";
        try {
            uriDecode = URLDecoder.decode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int len = uriDecode.length();

        // The JSON object only collects the parameters; JsonParamsToString turns it into query
        // pairs for the GET URL.
        JSONObject obj = new JSONObject();
        try {
            obj.put("calltype", "delete");
            obj.put("token", token);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (obj.toString() != null) {
            String adm = JsonParamsToString.convertToString(obj);
            // The first '&' becomes '?' so the pairs start the query string; for example,
            // "&calltype=delete&token=x" becomes "?calltype=delete&token=x".
            adm = adm.replaceFirst("&", "?");

            // The endpoint is the server base URL joined with the configured postfix;
            // update_account builds the same base.
            String postfix = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity()));

            String lc = postfix + adm;
            Log.i("IQTaxi", "lc: " + postfix);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, lc, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "onResponse: response: " + response);
                    Log.i("IQTaxi", "Response2 of delete_Results: " + response);
                    try {
                        // Success needs "OK" inside the result string and exactly one affected
                        // record. A missing "result" or "RecsAffected" key throws JSONException
                        // and lands in the catch below, which hides the indicator and shows the
                        // generic message.
                        if (response.getString("result").contains("OK")) {
                            int affectedRecs = response.getInt("RecsAffected");
                            if (affectedRecs == 1) {
                                loading.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), getResources().getString(R.string.delete_account_confirm), Toast.LENGTH_SHORT).show();
                                NavigationDrawerFragment.getInstance().logout();
                            }

                        } else {
                            loading.setVisibility(View.GONE);
                            Log.i("IQTaxi", getResources().getString(R.string.something_went_wrong));
                            Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        loading.setVisibility(View.GONE);
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("IQTaxi", "Error Response: " + error);
                    loading.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });
            // Caching is off so every delete goes to the server. The tag groups the request in
            // queue_request by that name.
            jsObjRequest.setTag("DELETE_ACCOUNT");
            jsObjRequest.setShouldCache(false);
            queue_request.add(jsObjRequest);
        }
    }

    // who_called: 0 = name and e-mail, 1 = password, 2 = phone
    public void update_account(final int who_called) {
        // The language code is read before the busy check, so it is fetched even when the call
        // only ends with the wait toast.
        String lang = LangTools.getLangToSend(getActivity());

        // Only one update runs at a time: the flag is cleared here and set again in every callback
        // below; a call made while it is false only shows a toast.
        if (finished_saving) {
            finished_saving = false;

            JSONObject obj = new JSONObject();
            // Two payloads are prepared, but only one is filled: info for the AccountHandler
            // service, obj for the legacy query URL. Service.isNewAPIAvailable is asked again when
            // sending, so both checks must give the same answer for the filled payload to be the
            // one sent.
            RegisterInfo info = new RegisterInfo();
            if (who_called == 0) {

                Log.i("IQTaxi", "UPDATE_ALL");
                if (Service.isNewAPIAvailable(getActivity())) {
                    info.setEmail(typed_mail);
                    info.setFirstname(typed_firstname);
                    info.setSurname(typed_lastname);
                    // server_id is a string resource parsed to int; Integer.parseInt throws
                    // NumberFormatException if it is not a plain number.
                    info.setServerId(Integer.parseInt(getResources().getString(R.string.server_id)));
                    info.setDev("Android");
                    info.setLang(lang);

                } else {
                    try {
                        // In the legacy path free-text values are encoded with Uri.encode before
                        // being added, because they end up in a GET query string; the token goes
                        // in as stored.
                        obj.put("email", Uri.encode(typed_mail, "utf-8"));
                        obj.put("fname", Uri.encode(typed_firstname, "utf-8"));
                        obj.put("sname", Uri.encode(typed_lastname, "utf-8"));
                        obj.put("sid", getResources().getString(R.string.server_id));
                        obj.put("dev", "Android");
                        obj.put("token", UserProfileHandler.token(getActivity()));
                        obj.put("lang", lang);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (who_called == 1) {
                Log.i("IQTaxi", "UPDATE_PASSWORD");
                if (Service.isNewAPIAvailable(getActivity())) {

                    // The password is sent as an MD5 hash from ConvertToMd5. The legacy payload
                    // also carries the plain text under "passopen".
                    info.setUserPass(ConvertToMd5.md5(typed_password));
                    info.setServerId(Integer.parseInt(getResources().getString(R.string.server_id)));
                    info.setDev("Android");

                } else {
                    try {
                        obj.put("pass", ConvertToMd5.md5(typed_password));
                        obj.put("passopen", typed_password);
                        obj.put("sid", getResources().getString(R.string.server_id));
                        obj.put("dev", "Android");
                        obj.put("token", UserProfileHandler.token(getActivity()));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (who_called == 2) {

                // A phone change sends the full stored profile along with the new number,
                // country_iso, and the prefix label with '+' removed; for example "+30" becomes
                // "30". responseType is 0 when mobile is selected and 1 for landline.
                if (Service.isNewAPIAvailable(getActivity())) {
                    info.setEmail(UserProfileHandler.email(getActivity()));
                    info.setUserPass(ConvertToMd5.md5(UserProfileHandler.user_open_pass(getActivity())));
                    info.setMobilePhone(typed_mobile);
                    info.setFirstname(UserProfileHandler.fname(getActivity()));
                    info.setSurname(UserProfileHandler.sname(getActivity()));
                    info.setAddress(UserProfileHandler.address(getActivity()));
                    info.setCity(UserProfileHandler.city(getActivity()));
                    info.setCountry(country_iso);
                    info.setCountryCode(account_country_prefix.getText().toString().replace("+", ""));
                    info.setDev("Android");
                    info.setLang(lang);
                    if (mobile_radio.isChecked()) {
                        info.setResponseType(0);
                    } else {
                        info.setResponseType(1);
                    }
                } else {
                    try {
                        obj.put("email", UserProfileHandler.email(getActivity()));
                        obj.put("pass", ConvertToMd5.md5(UserProfileHandler.user_open_pass(getActivity())));
                        obj.put("passopen", UserProfileHandler.user_open_pass(getActivity()));
                        obj.put("mobile", typed_mobile);
                        obj.put("fname", Uri.encode(UserProfileHandler.fname(getActivity()), "utf-8"));
                        obj.put("sname", Uri.encode(UserProfileHandler.sname(getActivity()), "utf-8"));
                        obj.put("add", Uri.encode(UserProfileHandler.address(getActivity()), "utf-8"));
                        obj.put("city", Uri.encode(UserProfileHandler.city(getActivity()), "utf-8"));
                        obj.put("cnty", country_iso);
                        obj.put("cntyCode", account_country_prefix.getText().toString().replace("+", ""));
                        obj.put("sid", getResources().getString(R.string.server_id));
                        obj.put("dev", "Android");
                        obj.put("token", UserProfileHandler.token(getActivity()));
                        obj.put("lang", lang);
                        if (mobile_radio.isChecked()) {
                            obj.put("responsetype", 0);
                        } else {
                            obj.put("responsetype", 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Sending uses the same check as payload building: AccountHandler with info, or a
            // Volley GET with obj.
            if (Service.isNewAPIAvailable(getActivity())) {
                Log.i("IQTaxi", obj.toString());
                // onFailure covers service-level failures: it stops the animation, frees the guard
                // and shows the unavailable message before passing on to the base listener's
                // handling.
                AccountHandler.sharedInstance(getActivity()).update(info, new BaseServiceHandler.OnResultReadyListener<UpdateInfoResult.UpdateInfoResponse>() {
                    @Override
                    public boolean onFailure(String resultText, final String shortDescription, final int extra) {
                        Log.i("IQTaxi", "Error Response: " + shortDescription);
                        account_save_button.clearAnimation();
                        finished_saving = true;

                        MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), null);
                        return super.onFailure(resultText, shortDescription, extra);
                    }

                    @Override
                    public void onResultReady(UpdateInfoResult.UpdateInfoResponse response, final int extra, final int resultCode) {
                        Log.i("IQTaxi", "Response of update: " + response);
                        // resultCode is matched against the class constants. On SUCCESS the
                        // changed values are saved locally and the fragment is dismissed; a phone
                        // change instead saves the number and country, turns autologin off and
                        // finishes the hosting activity.
                        switch (resultCode) {
                            case SUCCESS:
                                Log.i("IQTaxi", "SUCCESS");
                                if (who_called == 1) {
                                    UserProfileHandler.save_user_open_pass(getActivity(), typed_password);
                                    UserProfileHandler.printer(getActivity());
                                    dismiss();
                                } else if (who_called == 0) {
                                    UserProfileHandler.save_fname(getActivity(), typed_firstname);
                                    UserProfileHandler.save_sname(getActivity(), typed_lastname);
                                    UserProfileHandler.save_email(getActivity(), typed_mail);
                                    UserProfileHandler.printer(getActivity());
                                    dismiss();
                                } else if (who_called == 2) {
                                    UserProfileHandler.save_mobile(getActivity(), typed_mobile);
                                    UserProfileHandler.save_cnty(getActivity(), country_iso);
                                    UserProfileHandler.save_cntyCode(getActivity(), account_country_prefix.getText().toString().replace("+", ""));
                                    UserProfileHandler.printer(getActivity());
                                    UserProfileHandler.save_autologin(getActivity(), false);
                                    getActivity().finish();

                                }
                                break;

                            case BLOCKED:
                                Log.i("IQTaxi", "BLOCKED");
                                MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.blocked_phone), getActivity(), null);
                                break;

                            case DB_EXCEPTION:
                                Log.i("IQTaxi", "DB_EXCEPTION");
                                MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), null);
                                break;

                            case USED_PHONE:
                                Log.i("IQTaxi", "USED_PHONE");
                                MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.mobile_already_in_use), getActivity(), null);
                                break;

                            case PENDING_REGISTRATION:
                                Log.i("IQTaxi", "PENDING_REGISTRATION");
                                MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.account_under_validation), getActivity(), null);
                                break;

                            case WRONG_CREDENTIALS:
                                Log.i("IQTaxi", "WRONG_CREDENTIALS");
                                MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.invalid_login_msg), getActivity(), null);
                                break;

                            default:
                                Log.i("IQTaxi", "ERROR");
                                MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), null);
                                break;
                        }
                        // Runs after every branch of the switch, so the button and guard are reset
                        // whatever the result code was.
                        account_save_button.clearAnimation();
                        finished_saving = true;
                    }
                });
            } else {

                // Legacy path: a new Volley queue is created for this request, and the URL is
                // assembled from the server base and the query pairs.
                Log.i("IQTaxi", String.valueOf(obj.names()));
                String adm = JsonParamsToString.convertToString(obj);

                RequestQueue queue = Volley.newRequestQueue(getActivity());
                queue.start();

                String postfix = String.format(Locale.US, "%s%s", ServerSettingHandler.web_server_url(getActivity()), ServerSettingHandler.postfix_url(getActivity()));

                // The call type is written straight into the URL, so adm is appended as further
                // "&" pairs after it.
                String lc = postfix + "?calltype=updateV2" + adm;
                Log.i("IQTaxi", "Update User url: " + postfix);

                JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, lc,
                        null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.i("IQTaxi", "Response of update: " + response);
                        int resultCode;
                        try {
                            // A missing or non-integer "resultCode" becomes 9999, which matches no
                            // constant and so shows the service-unavailable message.
                            resultCode = response.getInt("resultCode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unknown code, handled as a generic error below
                            resultCode = 9999;
                        }

                        // Same mapping as the service path above, so both transports give the user
                        // identical outcomes for the same result code.
                        switch (resultCode) {
                            case SUCCESS:
                                Log.i("IQTaxi", "SUCCESS");
                                if (who_called == 1) {
                                    UserProfileHandler.save_user_open_pass(getActivity(), typed_password);
                                    UserProfileHandler.printer(getActivity());
                                    dismiss();
                                } else if (who_called == 0) {
                                    UserProfileHandler.save_fname(getActivity(), typed_firstname);
                                    UserProfileHandler.save_sname(getActivity(), typed_lastname);
                                    UserProfileHandler.save_email(getActivity(), typed_mail);
                                    UserProfileHandler.printer(getActivity());
                                    dismiss();
                                } else if (who_called == 2) {
                                    UserProfileHandler.save_mobile(getActivity(), typed_mobile);
                                    UserProfileHandler.save_cnty(getActivity(), country_iso);
                                    UserProfileHandler.save_cntyCode(getActivity(), account_country_prefix.getText().toString().replace("+", ""));
                                    UserProfileHandler.printer(getActivity());
                                    UserProfileHandler.save_autologin(getActivity(), false);
                                    getActivity().finish();

                                }
                                break;

                            case BLOCKED:
                                Log.i("IQTaxi", "BLOCKED");
                                MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.blocked_phone), getActivity(), null);
                                break;

                            case DB_EXCEPTION:
                                Log.i("IQTaxi", "DB_EXCEPTION");
                                MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), null);
                                break;

                            case USED_PHONE:
                                Log.i("IQTaxi", "USED_PHONE");
                                MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.mobile_already_in_use), getActivity(), null);
                                break;

                            case PENDING_REGISTRATION:
                                Log.i("IQTaxi", "PENDING_REGISTRATION");
                                MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.account_under_validation), getActivity(), null);
                                break;

                            case WRONG_CREDENTIALS:
                                Log.i("IQTaxi", "WRONG_CREDENTIALS");
                                MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.invalid_login_msg), getActivity(), null);
                                break;

                            default:
                                Log.i("IQTaxi", "ERROR");
                                MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), null);
                                break;
                        }
                        // As in the service path, the button and guard are reset after any result
                        // code, including the default branch.
                        account_save_button.clearAnimation();
                        finished_saving = true;
                    }
                }, new Response.ErrorListener() {
                    // Network or HTTP errors never reach the switch: only the animation and guard
                    // are reset, and the unavailable message is shown.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("IQTaxi", "Error Response: " + error);
                        account_save_button.clearAnimation();
                        finished_saving = true;

                        MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable), getActivity(), null);
                    }
                });
                queue.add(jsObjRequest);

            }

        } else {
            // Reached only while an earlier update is still waiting for its callback.
            Toast.makeText(getActivity(), getResources().getText(R.string.wait_while_loading2), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the dialog produced by DialogFragment, changing only its window animation to the
     * up/down style.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_up_down_animation;

        return dialog;
    }

    /**
     * Adds only a log line after the default dismiss handling.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.i("IQTaxi", "Dismissed");
    }

    /**
     * Loads the highlight animation anew on each call and starts it on the save button, replacing
     * any run still in progress; the save handler clears it when the e-mail check fails, and every
     * update callback clears it too.
     */
    public void animate_button() {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.highlight);
        account_save_button.startAnimation(anim);
    }

}
