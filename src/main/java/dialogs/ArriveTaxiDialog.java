/*
 * Shows a dialog announcing an arriving taxi, with its arrival time and, when an estimate is
 * given, a cost line. Both strings travel through fragment arguments and are rendered by
 * formatConfirmation as bold colored text inside localized labels. The cost becomes a min–max
 * range from the minimum cost and percentage fields held statically on CallTaxiDialogFragment,
 * read when the dialog is built.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.kostas.iqtaxi.CallTaxiDialogFragment;
import com.github.clans.fab.FloatingActionButton;

import definitions.ServerSettingHandler;

import gr.iqs.leadertaxi_client.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

import miscutils.TextUtils;

public class ArriveTaxiDialog extends DialogFragment {
    /**
     * Arguments survive the framework recreating the fragment; onCreateDialog reads them back by
     * the same keys.
     */
    public static ArriveTaxiDialog newInstance(String time, String estCost) {
        ArriveTaxiDialog myFragment = new ArriveTaxiDialog();

        Bundle args = new Bundle();
        args.putString("time", time);
        args.putString("estCost", estCost);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        final LayoutInflater inflater = getActivity().getLayoutInflater();

        View viewInflated  = inflater.inflate(R.layout.dialog_fragment_arrive_taxi, null);
        viewInflated.setMinimumWidth(20);
        builder.setView(viewInflated);

        final TextView promptMessage = (TextView) viewInflated.findViewById(R.id.taxi_coming_text);
        final TextView taxiComingTime = (TextView) viewInflated.findViewById(R.id.taxi_coming_time);
        final TextView TaxiComingCost = (TextView) viewInflated.findViewById(R.id.taxi_coming_cost);
        FloatingActionButton confirmComing =(FloatingActionButton) viewInflated.findViewById(R.id.taxi_coming_btn);

        // RoundingMode.UP rounds away from zero, so 11.25 becomes 11.3; output uses the default
        // locale's separator, hence the later replace(',', '.') before parsing.
        DecimalFormat DecFormat = new DecimalFormat("0.0");
        DecFormat.setRoundingMode(RoundingMode.UP);

        // Retrieve the arrival time and estimated cost from the arguments
        String taxiArriveTime = getArguments().getString("time");
        String taxiCost = getArguments().getString("estCost");


        promptMessage.setText(getString(R.string.arrive_taxi_label));
        taxiComingTime.setText(formatConfirmation(getString(R.string.arrive_taxi_time), String.format(" %s", taxiArriveTime), R.color.black));

        // An empty estimate leaves the cost view untouched. Commas become dots so "12,5" parses;
        // an unparsable value falls into the empty catch and the cost line stays unset.
        if (!taxiCost.equals("")) {
            taxiCost = taxiCost.replace(',', '.');
            try {
                // A negative percentage skips the cost line; both percentages zero shows the raw
                // estimate without a range.
                if (!(CallTaxiDialogFragment.minPercentCost < 0 || CallTaxiDialogFragment.maxPercentCost < 0)) {
                    if (CallTaxiDialogFragment.minPercentCost != 0 || CallTaxiDialogFragment.maxPercentCost != 0) {
                        double min = 0;
                        // Example: cost 12.5 with minPercentCost 10 gives 11.25, rounded up to
                        // 11.3; with minCost 15 the cost does not exceed it, so the lower bound is
                        // 15.
                        if (Double.parseDouble(taxiCost) > CallTaxiDialogFragment.minCost) {
                            min = Double.parseDouble(taxiCost) - (Double.parseDouble(taxiCost) * (CallTaxiDialogFragment.minPercentCost * 0.01));
                            min = Double.parseDouble(DecFormat.format(min).replace(',', '.'));
                        } else {
                            min = CallTaxiDialogFragment.minCost;
                        }

                        if (min < CallTaxiDialogFragment.minCost) {
                            min = CallTaxiDialogFragment.minCost;
                        }

                        // Example: cost 20, maxPercentCost 15 gives 23.0. The upper bound never
                        // falls below the lower bound.
                        double max = Double.parseDouble(taxiCost) + (Double.parseDouble(taxiCost) * (CallTaxiDialogFragment.maxPercentCost * 0.01));
                        max = Double.parseDouble(DecFormat.format(max).replace(',', '.'));
                        // Continuing the example with maxPercentCost 10: 13.75 rounds to 13.8,
                        // below 15, so max becomes 15 and the line reads "15.00 - 15.00".
                        if (max < min) {
                            max = min;
                        }
                        // Default locale here, so the range may show a comma even though parsing
                        // above needed dots.
                        taxiCost = String.format(Locale.getDefault(), "%.2f - %.2f", min, max);
                    }

                    String finalTaxiCost = String.format(Locale.US, "%s %s", taxiCost, ServerSettingHandler.currency(getActivity()));
                    TaxiComingCost.setText(formatConfirmation(getString(R.string.arrive_taxi_cost), finalTaxiCost, R.color.black));
                }
            } catch (Exception ex) {
            }
        }

        confirmComing.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });


        return builder.create();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.corner_dialog_bg);
        // Back press and outside touches cannot close it, leaving the confirm button as the user's
        // way out.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * @param font text in which each %s tag is replaced by the colored, bold extra text
     * @param extra text inserted in place of the %s tag
     * @param colorCode color we want to paint the extra String
     * @return String the formatedd with color and bold style
     */
    private Spanned formatConfirmation(String font, String extra, int colorCode) {
        // Each %s becomes a bold font tag with two slots; String.format fills them with the hex
        // color and the extra text, and Html.fromHtml styles the markup.
        String commonText = font.replace("%s", "<b><font color=\"%s\">%s</font></b>");
        return Html.fromHtml(String.format(Locale.US, commonText, TextUtils.colorToHEXString(getActivity().getResources().getColor(colorCode)), extra));
    }
}
