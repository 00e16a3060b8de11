/*
 * Shows the GDPR terms page in a web view inside a dialog and records the user's acceptance on the
 * server. onCreateView wires everything together: it loads the URL passed in the arguments, and
 * the OK button checks the checkbox before sending the acceptance. The acceptance goes either
 * through the account API or through a Volley GET, chosen by Service.isNewAPIAvailable. Both
 * success paths open MapActivity and dismiss this dialog a second later, and both failure paths
 * show a service-unavailable alert. The close button asks for confirmation before dismissing
 * without accepting.
 */
package com.example.kostas.iqtaxi;

import PelteVex.Handlers.AccountHandler;
import PelteVex.Models.UpdateResult;
import PelteVex.Service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.util.Locale;

import misc.BaseServiceHandler;
import misc.MiscUtils;

import org.json.JSONObject;

public class GdprDialogFragment extends DialogFragment {
    ProgressDialog loader;
    String url;
    GDPRWebView web;
    View rootView;
    boolean read = false;
    Button ok, close, notAccept;
    CheckBox accept;

    @Override
    public void onStart() {
        super.onStart();
        getDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Centers the window each time the fragment resumes, so the dialog sits in the middle
        // again after coming back to the foreground.
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.gdpr_layout, container, false);
        // Removing the title bar works here because a DialogFragment attaches its content view to
        // the window only after onCreateView returns, and requestFeature fails once content has
        // been set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.white);

        web = (GDPRWebView) rootView.findViewById(R.id.gdpr_terms);
        ok = (Button) rootView.findViewById(R.id.ag);
        close = (Button) rootView.findViewById(R.id.close_btn);
        accept = (CheckBox) rootView.findViewById(R.id.accept_checkbox);
        // JavaScript is enabled before loadUrl below, so scripts on the terms page run from the
        // first load.
        web.getSettings().setJavaScriptEnabled(true);

        Bundle bundle = this.getArguments();
        // Expects arguments to be set. Only a non-empty bundle triggers a load, and then the
        // "gdpr_url" value is loaded as given.
        int size = bundle.size();
        if(size!=0)
        {
            url= bundle.getString("gdpr_url");
            web.loadUrl(url);

        }


        if(ok!=null){
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox gates the request: when it is unchecked, the not_check alert is
                    // shown and nothing is sent.
                    if(accept.isChecked()){
                        // The account API and the URL call are alternatives, and exactly one of
                        // them runs per click.
                        if(Service.isNewAPIAvailable(getActivity())){
                            AccountHandler.sharedInstance(getActivity()).GdprAccept(new BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse>() {
                                @Override
                                public void onResultReady(UpdateResult.UpdateResponse result, int queryID, int reference) {
                                    // the dialog was closed before the answer came
                                    if (!isAdded())
                                        return;
                                    // On success the map screen is started while this dialog is
                                    // still showing.
                                    Intent intent = new Intent(getActivity(), MapActivity.class);
                                    startActivity(intent);

                                    // Dismissal is posted with a 1000 ms delay, so the dialog
                                    // stays visible for a second while MapActivity comes up.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            dismiss();
                                        }
                                    }, 1000);
                                }

                                @Override
                                public boolean onFailure(String title, String message, int queryID) {
                                    // getResources and getActivity need the fragment to be
                                    // attached, hence the isAdded check before the alert is shown.
                                    if (isAdded())
                                        MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable),
                                            getActivity(), null);
                                    // The return value is left to the base listener's own failure
                                    // handling.
                                    return super.onFailure(title, message, queryID);
                                }
                            });
                        }
                        else {
                            // A new request queue is created on every OK click that takes this
                            // path.
                            RequestQueue queue = Volley.newRequestQueue(getActivity());
                            queue.start();
                            // The base address is the web server URL followed directly by the
                            // postfix, with no separator; Locale.US keeps the formatting
                            // independent of the device locale.
                            String basicServerAddress = String.format(Locale.US, "%s%s",
                                    ServerSettingHandler.web_server_url(getActivity()),
                                    ServerSettingHandler.postfix_url(getActivity()));

                            // The token is percent-encoded with Uri.encode, so characters such as
                            // & or = in it cannot break the query string; the other two parameters
                            // are fixed.
                            String stringURL = basicServerAddress + "?calltype=gdpr" + "&accepted=1" + "&token=" + Uri.encode(UserProfileHandler.token(getActivity()));
                            JsonObjectRequest jsObjectRequest = new JsonObjectRequest
                                    (Request.Method.GET, stringURL, null, new Response.Listener<JSONObject>() {

                                        @Override
                                        public void onResponse(JSONObject response) {

                                            // The response body is only logged: any successful
                                            // JSON reply is treated as acceptance.
                                            Log.i("IQTaxi", "Response of GDPR: " + response);
                                            // Volley can deliver the reply after the dialog is
                                            // gone, so isAdded stops startActivity and dismiss on
                                            // a detached fragment.
                                            if (!isAdded())
                                                return;
                                            Intent intent = new Intent(getActivity(), MapActivity.class);
                                            startActivity(intent);

                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                public void run() {
                                                    dismiss();
                                                }
                                            }, 1000);

                                        }
                                    }, new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            if (isAdded())
                                                MiscUtils.AlertDialogBasedOnResult(getResources().getString(R.string.service_unavailable),
                                                    getActivity(), null);
                                        }
                                    });

                            // Adding the request sends it, and the response and error listeners
                            // above receive the outcome.
                            queue.add(jsObjectRequest);
                        }
                    }
                    else{
                        // Because the alert is not cancelable, the user must press OK to leave it.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getResources().getString(R.string.alert))
                                .setMessage(getResources().getString(R.string.not_check))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })

                                .setCancelable(false)
                                .create()
                                .show();
                    }
                }
            });
        }

        // The layout must provide close_btn, because this listener is attached without a null
        // check.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Yes" dismisses this GDPR dialog without sending any acceptance, while "no"
                // closes only the confirmation and keeps the terms open.
                new AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(R.string.alert))
                        .setMessage(getResources().getString(R.string.gdpr_close))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }

                        })

                        .setNegativeButton(getResources().getString(R.string.no_gdpr), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        })

                        .setCancelable(false)
                        .create()
                        .show();
            }
        });

        return rootView;
    }

    public void close_all_activities_and_call_first(){
        // CLEAR_TOP removes the activities above an existing splash instance in the task and
        // brings that instance forward; the EXIT extra set to true travels with the intent.
        Intent i = new Intent(getActivity(), SplachActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("EXIT", true);
        startActivity(i);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceStare) {
        Dialog dialog = super.onCreateDialog(savedInstanceStare);

        // Applies the fade animation style to the window attributes before the dialog is shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_fade_in_out_animation;

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dialog.dismiss();

    }

}
