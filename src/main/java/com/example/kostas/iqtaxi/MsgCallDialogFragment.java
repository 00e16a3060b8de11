/*
 * Prepares an SMS booking. Tapping the area field opens CitiesListDialogFragment with list_type 2.
 * Send takes the first phone center's number from the server settings and opens an SMS app with
 * the area and address as the body; Cancel closes. nomos_text is kept as a package-visible field,
 * so the area view can be reached after onCreateView.
 */
package com.example.kostas.iqtaxi;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import definitions.ServerSettingHandler;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Call via SMS: the user picks the area (nomos_text, filled by CitiesListDialogFragment list_type 2)
 * and types the pickup address; the SMS app opens with both, addressed to the base's number.
 */
public class MsgCallDialogFragment extends DialogFragment {

    TextView nomos_text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_msg_call, container, false);
        final EditText address_text = (EditText) rootView.findViewById(R.id.msg_call_address);
        nomos_text = (TextView) rootView.findViewById(R.id.msg_call_nomos);
        nomos_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // 2 is the list_type value CitiesListDialogFragment reads from these arguments; it
                // is shown full screen over this dialog.
                bundle.putInt("list_type", 2);
                CitiesListDialogFragment dialogFragment = new CitiesListDialogFragment();
                dialogFragment.setArguments(bundle);
                dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                dialogFragment.show(getFragmentManager(), "cities_dialog_fragment");
            }
        });

        Button send = (Button) rootView.findViewById(R.id.msg_call_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first phone center is the base, as for the phone call.
                String number = "";
                // With no settings array, an empty one or a JSON error, number stays empty and the
                // URI is just "smsto:", so the draft has no recipient.
                JSONArray centersList = ServerSettingHandler.phoneCentersArray(getActivity());
                if (centersList != null && centersList.length() > 0) {
                    try {
                        number = centersList.getJSONObject(0).getString("centerNumber");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
                // The area is sent as the field shows it, even if never picked, e.g. area "Attica"
                // and address "Main St 5" give the body "Attica, Main St 5".
                intent.putExtra("sms_body", String.format(Locale.US, "%s, %s", nomos_text.getText(), address_text.getText()));
                // resolveActivity returns null when no app handles SENDTO, so the start is skipped
                // instead of throwing ActivityNotFoundException; the dialog closes either way.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
                dismiss();
            }
        });

        Button cancel = (Button) rootView.findViewById(R.id.msg_call_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }
}
