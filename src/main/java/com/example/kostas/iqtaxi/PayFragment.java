/*
 * Builds a payment form: it fetches tip percentages from the server settings and turns each
 * non-empty one into a radio button beside a default "0%" button. Pay reads the checked button's
 * label back as a whole-number percentage and divides it by 100. It then parses the typed cost and
 * passes both values to PaypalNew.payForCall, or shows an alert when the cost is empty or zero.
 * Cancel removes the fragment. The tips list is shared between view setup and the pay handler, and
 * a tip's list index also serves as its button id.
 */
package com.example.kostas.iqtaxi;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import definitions.ServerSettingHandler;

import java.util.ArrayList;
import java.util.Locale;

import misc.PaypalNew;

import org.json.JSONArray;
import org.json.JSONException;

public class PayFragment extends Fragment {
    /**
     * Tip labels in server order; a label's index is also its radio button's id, so failed entries
     * are kept as empty strings rather than dropped.
     */
    ArrayList<String> tips;

    RadioGroup tip_radio_group;
    Button pay, cancel;
    EditText pay_amount;
    View rootView;

    public PayFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        JSONArray tips_array = ServerSettingHandler.tipsArray(getActivity());

        // Rebuilt on every view creation, so tips from an earlier view are not repeated.
        tips = new ArrayList<String>();

        // A null or empty array leaves tips empty: no buttons are added and the tip stays 0 when
        // paying.
        if(tips_array != null) {
            if(tips_array.length() > 0) {
                for (int i = 0; i < tips_array.length(); i++) {
                    try {
                        tips.add(tips_array.getString(i));
                    } catch (JSONException e) {
                        // Keeps later indices aligned with the server array; the button loop below
                        // skips empty entries.
                        tips.add("");
                        e.printStackTrace();
                    }
                }
            }
        }

        rootView = inflater.inflate(R.layout.fragment_pay, container, false);

        pay_amount = (EditText) rootView.findViewById(R.id.pay_amount);
        tip_radio_group = (RadioGroup) rootView.findViewById(R.id.pay_tip_radio_group);
        pay = (Button) rootView.findViewById(R.id.pay_pay);
        cancel = (Button) rootView.findViewById(R.id.pay_cancel);

        // Converting dp to pixel
        Resources r = getResources();
        // The value from getDimension is treated as a dp amount, scaled by screen density and
        // truncated to int, then used as the left margin of every tip button.
        int margin_px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                r.getDimension(R.dimen.activity_horizontal_margin),
                r.getDisplayMetrics()
        );

        // Added only when tips exist, and checked so the pay handler finds a checked button from
        // the start.
        if (tips.size() > 0) {
            RadioButton rb = new RadioButton(getActivity());
            // The zero-percent button takes the id one past the last tip index, so it cannot match a tip's id.
            rb.setId(tips.size());
            rb.setText("0%");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin_px, 0, 0, 0);
            rb.setLayoutParams(layoutParams);
            tip_radio_group.addView(rb);
            rb.setChecked(true);
        }

        // Each tip button's id is its list index; e.g. tips ["5%", "10%"] give ids 0 and 1, with
        // the "0%" button at id 2.
        for (int i =0; i < tips.size(); i++) {
            if(!tips.get(i).equals("")) {
                RadioButton rb = new RadioButton(getActivity());
                rb.setId(i);
                rb.setText(tips.get(i));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(margin_px, 0, 0, 0);
                rb.setLayoutParams(layoutParams);
                tip_radio_group.addView(rb);
            }
        }

        // Only logs the selection; the pay handler reads the checked button itself.
        tip_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                Log.i("IQTaxi", "Radio clicked:" + checkedId);
                // find which radio button is selected
                RadioButton radioButton = (RadioButton) tip_radio_group.findViewById(checkedId);
                Log.i("IQTaxi", (String) radioButton.getText());
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this fragment in a new transaction; no payment is started.
                getFragmentManager().beginTransaction().remove(PayFragment.this).commit();
            }
        });

        pay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Stays 0 when there are no tips, since no radio buttons exist then.
                float user_selected_tip = (float)0.0;
                if (tips.size() > 0) {
                    int selectedId = tip_radio_group.getCheckedRadioButtonId();
                    RadioButton radioButton = (RadioButton) tip_radio_group.findViewById(selectedId);
                    // The label is parsed as the percentage: "15%" becomes 15, then 0.15 below. A
                    // label that is not a whole number once % is removed throws
                    // NumberFormatException, which is not caught here.
                    Integer tip_percent = Integer.valueOf(((String) radioButton.getText()).replace("%", ""));
                    user_selected_tip = (float)tip_percent/100;
                    Log.i("IQTaxi", String.format(Locale.US, "%f", user_selected_tip));
                }
                // An empty field shows the enter_cost alert; otherwise the text is parsed.
                if(!pay_amount.getText().toString().isEmpty()) {
                    // Input that is not a number is treated as zero and rejected below.
                    float cost;
                    try {
                        cost = Float.parseFloat(pay_amount.getText().toString());
                    } catch (NumberFormatException e) {
                        cost = (float)0.0;
                    }
                    // Only a cost of exactly zero is rejected; any other parsed value, e.g. 12.5
                    // with a 0.15 tip, goes to PaypalNew.payForCall.
                    if(cost != 0.0)
                        PaypalNew.payForCall(getActivity(), getResources().getString(R.string.app_name), cost, user_selected_tip, "whatever");
                    else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getResources().getString(R.string.alert))
                                .setMessage(getResources().getString(R.string.enter_valid_cost))
                                .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    // Does nothing; with setCancelable(false), this button is the
                                    // only way to close the alert.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        ;
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                }
                else{
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.alert))
                            .setMessage(getResources().getString(R.string.enter_cost))
                            .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ;
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }
        });

        return rootView;
    }
}
