/*
 * Builds a dialog titled with the taxi number from its "taxi_no" argument. Send passes the trimmed
 * typed text to SendMessage.send_message, shows a toast and closes; Cancel only closes.
 */
package com.example.kostas.iqtaxi;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import misc.SendMessage;

/**
 * Lets the user type a message to the driver of taxi "taxi_no" (arguments set by
 * MapContainerFragment.send_message_to_driver) and sends it.
 */
public class MessageToDriverDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_message_to_driver, container, false);
        // The arguments bundle must be set before the dialog is shown, or getArguments() is null
        // and this line throws; a bundle without the key gives null, which the title shows as
        // "null".
        final String taxi_no = getArguments().getString("taxi_no");
        final EditText message_text = (EditText) rootView.findViewById(R.id.message_to_driver_text);
        TextView title = (TextView) rootView.findViewById(R.id.message_to_driver_title);
        // Locale.US keeps the pattern fixed whatever the app language, e.g. taxi_word "Taxi" and
        // taxi_no "17" give "Taxi 17".
        title.setText(String.format(Locale.US, "%s %s", getString(R.string.taxi_word), taxi_no));

        Button send = (Button) rootView.findViewById(R.id.message_to_driver_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first makes a message of only spaces count as empty, so such a click
                // does nothing and the dialog stays open.
                String message = message_text.getText().toString().trim();
                if (message.length() > 0) {
                    SendMessage.send_message(getActivity(), taxi_no, message);
                    // The toast follows the call directly and does not wait on any result from
                    // SendMessage.
                    Toast.makeText(getActivity(), getString(R.string.message_sent), Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        });

        Button cancel = (Button) rootView.findViewById(R.id.message_to_driver_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }
}
