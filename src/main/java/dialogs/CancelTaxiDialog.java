/*
 * Asks the user to confirm cancelling a taxi call for a given car number and requires a non-empty
 * comment before confirming. Arguments carry the car number and an optional resume flag that hides
 * the exit button. On confirmation the registered listener is called while the view still exists,
 * so it can read the text through getComments. A shared distance flag on MapContainerFragment is
 * then set and the dialog dismissed.
 */
package dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.kostas.iqtaxi.MapContainerFragment;

import gr.iqs.leadertaxi_client.R;

public class CancelTaxiDialog extends DialogFragment {

    String resume_call;
    public static final String RESUME = "resume_call";

    public static final String CAR_NO = "carNO";
    /**
     * Invoked by hand only on the confirm path, so cancelling or exiting never reaches it; when
     * unset, confirming still dismisses.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View View = inflater.inflate(R.layout.dialog_fragment_cancel_taxi, null);
        getDialog().setTitle(R.string.cancel_taxi);

        TextView cancelCallTaxiMessageTextView = (TextView) View.findViewById(R.id.cancelCallTaxiMessageTextView);

        String carNo = getArguments().getString(CAR_NO);
        resume_call = getArguments().getString(RESUME);

        cancelCallTaxiMessageTextView.setText(getString(R.string.cancel_taxi_confirmation, carNo));

        final Button cancelTaxiNegativeButton = (Button) View.findViewById(R.id.cancelTaxiNegativeButton);
        Button cancelTaxiPositiveButton = (Button) View.findViewById(R.id.cancelTaxiPositiveButton);
        final EditText comments = (EditText) View.findViewById(R.id.cancelTaxiCommentsTextView);
        cancelTaxiNegativeButton.setText(R.string.exit);
        cancelTaxiPositiveButton.setText(R.string.ok);

        // With RESUME equal to "resume_call" in any case, the exit button is hidden so the user
        // must confirm; with no RESUME argument the exit button cancels the dialog.
        if (resume_call != null) {
            if (resume_call.equalsIgnoreCase(RESUME)) {
                cancelTaxiNegativeButton.setVisibility(View.GONE);
            }
        } else {
            cancelTaxiNegativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().cancel();
                }

            });
        }

        cancelTaxiPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty comment blocks confirmation: focus moves to the field, the keyboard is
                // requested, an error shows and the dialog stays open.
                if (comments.getText().toString().length()==0){
                    comments.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(comments, InputMethodManager.SHOW_IMPLICIT);
                    comments.setError("Fill this field");
                } else {

                    // Runs before dismiss so getComments can still reach the field through
                    // getView().
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss(getDialog());
                    }
                    MapContainerFragment.distanceFlag = true;
                    getDialog().dismiss();
                }
            }

        });

        return View;
    }


    /**
     * Reads the comment from the fragment's current view, so call it while the view exists, as
     * from the dismiss listener.
     */
    public String getComments() {
        final EditText comments = (EditText) getView().findViewById(R.id.cancelTaxiCommentsTextView);
        return comments.getText().toString();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog returnDialog = super.onCreateDialog(savedInstanceState);
        returnDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_fade_in_out_animation;
        return returnDialog;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
