/*
 * Shows a dialog fragment with two actions, invite and share. Each action asks the package manager
 * for activities that accept an ACTION_SEND text intent, lists them through ShareAdapter in a
 * newly built alert, and opens the tapped app directly with a plain-text message. The fields
 * invite_or_share, msg_to_post and share_apps are the state that invite() and share() write and
 * the list click listeners read, so a tap always uses whichever action was chosen last.
 * ShareListView, ShareView and ShareAlert are static, so each new assignment replaces the one left
 * by an earlier call or instance.
 */
package com.example.kostas.iqtaxi;

import Adapters.ShareAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import definitions.UserProfileHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The back arrow and its label both dismiss the fragment; the invite and share buttons each open a
 * separate alert on top of it.
 */
public class ShareInviteDialogFragment extends DialogFragment {

    RelativeLayout InviteRelativeButton, ShareRelativeButton;
    TextView invite_first, invite_sec, invite_third, invite_button_text, invite_button_code, share_first, share_sec,
            share_button_text, back_text;
    Button close_button;
    ImageView imageView3, imageView6;
    ImageView InviteButton, ShareButton, back;

    /**
     * Positions from list taps index into this list, so it is the same instance that is handed to
     * the adapter; invite() and share() replace it on every call.
     */
    ArrayList<ResolveInfo> share_apps;
    /**
     * Reassigned by onCreateView and by each invite() or share() call, so it points at the list in
     * the most recently inflated share_alert layout.
     */
    public static ListView ShareListView;

    /**
     * msg_to_post becomes the EXTRA_TEXT of the launched intent; invite() formats it with the
     * promo code and share() uses the resource text as is.
     */
    String link_to_post, msg_to_post;

    /**
     * Mode read by the list click listeners: 0 before any action, 1 after invite(), 2 after
     * share(); with 0, neither branch in the listeners launches anything.
     */
    int invite_or_share;

    public static AlertDialog ShareAlert;

    ShareAdapter share_adapter;
    public static View ShareView;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * one must stay.
     */
    public ShareInviteDialogFragment(){}

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Resetting to 0 on each view creation means that a tap in a list does nothing until
        // invite() or share() has chosen a mode.
        invite_or_share = 0;
        getActivity().getString(R.string.link_for_share);
        getActivity().getString(R.string.msg_for_share);
        getActivity().getString(R.string.link_for_invite);
        getActivity().getString(R.string.msg_for_invite);


        Log.i("IQTaxi", "ShareInvite Appeared");

        share_apps = new ArrayList<>();

        View v = inflater.inflate(R.layout.dialog_fragment_share_invite, container, false);

        InviteRelativeButton = v.findViewById(R.id.InviteRelativeButton);
        ShareRelativeButton = v.findViewById(R.id.ShareRelativeButton);

        invite_first = v.findViewById(R.id.invite_first);
        invite_sec = v.findViewById(R.id.invite_sec);
        invite_third = v.findViewById(R.id.invite_third);
        invite_button_text = v.findViewById(R.id.invite_button_text);
        invite_button_code = v.findViewById(R.id.invite_button_code);
        share_first = v.findViewById(R.id.share_first);
        share_sec = v.findViewById(R.id.share_sec);
        share_button_text = v.findViewById(R.id.share_button_text);
        back = v.findViewById(R.id.backBut);
        back_text = v.findViewById(R.id.back_txt);

        // The invite_button_code resource is a format pattern that is filled with the user's promo
        // code; Locale.US keeps the formatting independent of the device locale.
        invite_button_code.setText(String.format(Locale.US, getString(R.string.invite_button_code), UserProfileHandler.promoCode(getActivity())));



        // Inflated with a null parent because it becomes the content of an AlertDialog, not part
        // of this fragment's layout.
        ShareView = inflater.inflate(R.layout.share_alert, null);
        ShareListView = ShareView.findViewById(R.id.ShareListView);
        ShareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // share_apps is empty at this point and no adapter is set here, so this listener
                // only sees positions once the static list has been given items elsewhere.
                ResolveInfo launchable = share_apps.get(position);
                if (invite_or_share == 1) {
                    String packageName = launchable.activityInfo.packageName;
                    Intent shareIntent = new Intent();
                    ComponentName cn = new ComponentName(packageName, launchable.activityInfo.name);
                    shareIntent.setComponent(cn);
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, msg_to_post);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);

                } else if (invite_or_share == 2) {
                    String packageName = launchable.activityInfo.packageName;
                    Intent shareIntent = new Intent();
                    ComponentName cn = new ComponentName(packageName, launchable.activityInfo.name);
                    shareIntent.setComponent(cn);
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, msg_to_post);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                }
            }
        });

        // setCancelable(false) stops back presses and outside touches from closing this alert; the
        // Cancel button still closes it, because AlertDialog buttons dismiss on click even with an
        // empty listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(ShareView)
                .setTitle(getResources().getString(R.string.share_first))
                .setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setCancelable(false);

        // Created once per view creation and kept statically, replacing any alert from an earlier
        // instance.
        ShareAlert = builder.create();


        // The invite and share handlers build their own alerts rather than reusing ShareAlert.
        InviteRelativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invite();
            }
        });


        ShareRelativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        // The arrow and its text label both dismiss the whole fragment, which then logs through
        // onDismiss.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dismiss();
            }
        });

        back_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return v;
    }


    /**
     * Sets mode 2 and the plain share message, then builds the same app-list alert as invite()
     * with a different title.
     */
    public void share() {
        invite_or_share = 2;
        link_to_post = getActivity().getString(R.string.link_for_share);
        msg_to_post = getActivity().getString(R.string.msg_for_share);

        ArrayList<ResolveInfo> apps_to_add = new ArrayList<>();
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.setType("text/*");
        // Flags 0 returns every activity that declares ACTION_SEND for a text type; if none match,
        // the list is empty and only Cancel does anything.
        List<ResolveInfo> manager_list = getActivity().getPackageManager().queryIntentActivities(share_intent, 0);
        // Copying into a new ArrayList gives the adapter and the click listener one shared list,
        // so a tapped position maps to the row that was drawn.
        share_apps = new ArrayList<>(manager_list);
        share_adapter = new ShareAdapter(getActivity(), R.layout.share_row, share_apps);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A fresh share_alert view is inflated on each call, so its list and cancel button need
        // their listeners attached again here.
        View share_and_cancel = getActivity().getLayoutInflater().inflate(R.layout.share_alert, null);
        builder.setView(share_and_cancel);

        TextView title = share_and_cancel.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.share_title));

        // Cancel is a button inside the custom layout, not a builder button, so it has to dismiss
        // the alert itself through the listener below.
        Button cancel_alert = share_and_cancel.findViewById(R.id.cancelTaxiNegativeButton);
        cancel_alert.setText(getActivity().getString(R.string.Cancel));
        ShareListView = share_and_cancel.findViewById(R.id.ShareListView);

        ShareListView.setAdapter(share_adapter);
        ShareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                ResolveInfo launchable = share_apps.get(position);
                if (invite_or_share == 1) {
                    String packageName = launchable.activityInfo.packageName;
                    Intent shareIntent = new Intent();
                    ComponentName cn = new ComponentName(packageName, launchable.activityInfo.name);
                    shareIntent.setComponent(cn);
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, msg_to_post);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);

                } else if (invite_or_share == 2) {
                    String packageName = launchable.activityInfo.packageName;
                    Intent shareIntent = new Intent();
                    ComponentName cn = new ComponentName(packageName, launchable.activityInfo.name);
                    shareIntent.setComponent(cn);
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, msg_to_post);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                }
            }
        });

        // The alert is created before the cancel listener is set so that the listener can capture
        // it and dismiss it.
        AlertDialog alert = builder.create();

        cancel_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });


        alert.show();
    }


    /**
     * Sets mode 1 and builds the invite message with the user's promo code, then shows the list of
     * apps that can send text.
     */
    public void invite() {
        invite_or_share = 1;
        link_to_post = getActivity().getString(R.string.link_for_invite);
        msg_to_post = getActivity().getString(R.string.msg_for_invite);

        // The invite message resource is a format pattern; its placeholder is filled with
        // UserProfileHandler.promoCode, using Locale.US so that the result does not change with
        // the device locale.
        msg_to_post = String.format(Locale.US, msg_to_post, UserProfileHandler.promoCode(getActivity()));

        ArrayList<ResolveInfo> apps_to_add = new ArrayList<>();
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.setType("text/*");
        List<ResolveInfo> manager_list = getActivity().getPackageManager().queryIntentActivities(share_intent, 0);
        share_apps = new ArrayList<>(manager_list);
        share_adapter = new ShareAdapter(getActivity(), R.layout.share_row, share_apps);


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View share_and_cancel = getActivity().getLayoutInflater().inflate(R.layout.share_alert, null);
        builder.setView(share_and_cancel);

        TextView title = share_and_cancel.findViewById(R.id.title);
        title.setText(getString(R.string.invite_title));

        Button cancel_alert = share_and_cancel.findViewById(R.id.cancelTaxiNegativeButton);
        cancel_alert.setText(getActivity().getString(R.string.Cancel));
        ShareListView = share_and_cancel.findViewById(R.id.ShareListView);

        ShareListView.setAdapter(share_adapter);
        ShareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // The tap is resolved against share_apps as just rebuilt above, and with mode 1
                // the formatted invite message is sent.
                ResolveInfo launchable = share_apps.get(position);
                if (invite_or_share == 1) {
                    String packageName = launchable.activityInfo.packageName;
                    Intent shareIntent = new Intent();
                    ComponentName cn = new ComponentName(packageName, launchable.activityInfo.name);
                    shareIntent.setComponent(cn);
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, msg_to_post);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);

                } else if (invite_or_share == 2) {
                    String packageName = launchable.activityInfo.packageName;
                    Intent shareIntent = new Intent();
                    ComponentName cn = new ComponentName(packageName, launchable.activityInfo.name);
                    shareIntent.setComponent(cn);
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, msg_to_post);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                }
            }
        });

        // Built before the cancel listener, which captures it; the variable must stay effectively
        // final for that capture.
        AlertDialog alert = builder.create();

        cancel_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        alert.show();
    }


    /**
     * Lets the framework create the default dialog and only changes its window animation style.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The animation style is written into the window attributes before the dialog is shown, so
        // it applies to both entry and exit.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_up_down_animation;

        return dialog;
    }

    /**
     * Runs for both the back arrow and its label, after the base class has handled the dismissal.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.i("IQTaxi", "Dismissed");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; the intents launched here use startActivity, not
        // startActivityForResult.
        super.onActivityResult(requestCode, resultCode, data);
    }



}
