/*
 * Shows an incoming message in a transparent, untitled dialog, picks its title by sender type, and
 * plays a beep when the view is built. The arguments carry the text and the type code, plus taxi
 * and call ids for driver messages; those ids enable the answer button. Answering or closing marks
 * the message read through messageRead, which picks the newer or the older messages API. The
 * translate button opens a separate full-screen dialog on the same text.
 */
package com.example.kostas.iqtaxi;

import PelteVex.Handlers.MessagesHandler;
import PelteVex.Models.Msgs.MarkMessage;
import PelteVex.Models.UpdateResult;
import PelteVex.Service;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;
import java.util.StringTokenizer;

import messages.Message;

import misc.BaseServiceHandler;

public class IncomingMessageDialogFragment extends DialogFragment {

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
		getDialog().getWindow().setGravity(Gravity.CENTER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {
		// The transparent background lets the layout's own shape form the dialog, and a tap
		// outside the dialog cancels it.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		Log.i("I am there", "i am here");
		View rootView = inflater.inflate(R.layout.dialog_fragment_incoming_message, container, false);
		Button btAnswer = (Button)rootView.findViewById(R.id.incoming_message_answer);
		Button translateButton = (Button) rootView.findViewById(R.id.translate_button);

		// Arguments must be set and must include msgtype, which is compared with equals below and
		// so cannot be null. A null message is shown as empty text.
		final Bundle b2 = getArguments();
		String messageText = b2.getString("message");
		String messageType = b2.getString("msgtype");
		final String taxiid = b2.getString("taxiid");
		final String callid = b2.getString("callid");
		b2.getString("from");
		String messageTitleText = "";
		if(messageText == null)
			messageText = "";
		
		// The type code selects the title: "3" uses message_from_driver, "2" center, "1" client
		// and "0" message_from_iqtaxi. Any other code leaves the title empty. Only "3" can show
		// the answer button.
		if(messageType.equals("3")) {
			// taxiid fills the format placeholder; when it is null or empty, the unknown-driver
			// title replaces this one on the next check.
			messageTitleText = String.format(Locale.US, getString(R.string.message_from_driver), taxiid);
			btAnswer.setVisibility(View.VISIBLE);
			Log.i("I am there 2", "i am here 2");
			if ((taxiid == null) || taxiid.equals("")) {
				messageTitleText = getString(R.string.message_from_unknown_driver);
			}
			// Answering needs both a taxi id and a call id, because both are passed to
			// send_message_to_driver.
			if ((taxiid == null) || (callid == null) || taxiid.equals("") || callid.equals("")) {
				btAnswer.setVisibility(View.INVISIBLE);
			}
		}
		else if(messageType.equals("2")) {
			messageTitleText = getString(R.string.message_from_center);
			btAnswer.setVisibility(View.INVISIBLE);
		}
		else if(messageType.equals("1")) {
			messageTitleText = getString(R.string.message_from_client);
			btAnswer.setVisibility(View.INVISIBLE);
		}
		else if(messageType.equals("0")) {
			messageTitleText = getString(R.string.message_from_iqtaxi);
			btAnswer.setVisibility(View.INVISIBLE);
		}
		else {
			btAnswer.setVisibility(View.INVISIBLE);
		}
      
		TextView headerTextView = (TextView)rootView.findViewById(R.id.incoming_message_title);
		headerTextView.setText(messageTitleText);
		TextView tv = (TextView)rootView.findViewById(R.id.incoming_message);
		tv.setText(messageText);

		// The beep starts as soon as the view is created, and the close button stops it.
		final MediaPlayer mp = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.beep);
		mp.start();
		
		btAnswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("IQTaxi", "Msg to " + taxiid);
				// The reply is addressed by the sender's taxi id and call id; after it, the
				// message is marked read and the dialog is dismissed.
				MapContainerFragment.send_message_to_driver(taxiid, callid, "0");				
				messageRead();
				IncomingMessageDialogFragment.this.getDialog().dismiss();
			}
		});

		translateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TranslateDialogFragment translateDialogFragment = new TranslateDialogFragment();
				// Re-reads the raw argument, so the translation gets the text as it was sent
				// rather than the empty-string replacement made above.
				String messageText = b2.getString("message");
				final Bundle bundle = new Bundle();
				bundle.putString("message", messageText);
				translateDialogFragment.setArguments(bundle);
				// Not cancelable, so the translate dialog closes only through its own controls.
				translateDialogFragment.setCancelable(false);
				translateDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
				translateDialogFragment.show(getFragmentManager(), "translate_dialog");
			}
		});




		Button btClose = (Button)rootView.findViewById(R.id.incoming_message_cancel);
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageRead();
				IncomingMessageDialogFragment.this.getDialog().dismiss();
				mp.stop();
			}
		});
		return rootView;
	}

	private void messageRead()
	{
		Bundle extras = getArguments();
		// With no arguments or no messageID, nothing is marked.
		if (extras == null || !extras.containsKey("messageID")) {
			return;
		}

		String messageID = extras.getString("messageID");

		boolean useNewAPI = Service.isNewAPIAvailable(getActivity());

		if (useNewAPI) {
			String[] messagesToMark;
			// messageID may hold several ids joined by commas. split only sizes the array and the
			// tokenizer fills it, so "12,15" gives ["12","15"].
			if (messageID.contains(",")) {
				String[] messagesIDs = messageID.split(",");
				messagesToMark = new String[messagesIDs.length];

				String delimiter = ",";
				StringTokenizer st = new StringTokenizer(messageID, delimiter);
				int i = 0;
				while(st.hasMoreTokens()) {
					messagesToMark[i] = st.nextToken();
					i++;
				}
			}
			else {
				messagesToMark = new String[1];
				messagesToMark[0] = messageID;
			}

			MarkMessage msg = new MarkMessage();
			msg.setMessageIDs(messagesToMark);
			// The server reply is only logged, and failures fall to the base listener's default
			// handling.
			MessagesHandler.sharedInstance(getActivity()).markUserMsgs(msg, new BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse>() {
				@Override
				public void onResultReady(UpdateResult.UpdateResponse result, int queryID, int reference) {
					Log.d("New api", "succeed with new quest");
				}
			});
		}
		else {
			// The older handler receives the whole id string, commas included, with false as its
			// second argument; its results are ignored.
			messages.MessagesHandler.sharedInstance().setMessageRead(messageID, false, new BaseServiceHandler.OnResultsReadyListener<Message>() {
				@Override
				public void onResultsReady(Message[] results) {

				}
			});
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceStare)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceStare);

		// Applies the up/down slide animation style to the window before the dialog is shown.
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_up_down_animation;

		return dialog;
	}
}
