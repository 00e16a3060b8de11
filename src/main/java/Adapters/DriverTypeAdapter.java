/*
 * Lists driver types as check boxes and writes each box's state straight back into its DriverType,
 * so the adapter's own list holds the user's choices.
 */
package Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import gr.iqs.leadertaxi_client.R;

import java.util.ArrayList;

import objects.DriverType;

public class DriverTypeAdapter extends ArrayAdapter {

    private ArrayList<DriverType> drvTypes;

    private Activity custom_context;

    public DriverTypeAdapter(Activity context, int textViewResourceId,
                             ArrayList<DriverType> driverTypes) {
        super(context, textViewResourceId, driverTypes);
        drvTypes = driverTypes;
        custom_context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Final so the listener below can capture it, and each row's listener edits only its own
        // DriverType.
        final DriverType driverType = (DriverType) drvTypes.get(position);

        Boolean flagger = true;
        // always inflate a fresh row
        LayoutInflater inflater = LayoutInflater.from(getContext());
        convertView = inflater.inflate(R.layout.check_name_row, parent, false);

        CheckBox check = convertView.findViewById(R.id.check);
        check.setText(driverType.getName());
        // The box is set before the listener is attached, so restoring the stored state triggers
        // no write-back.
        check.setChecked(driverType.isChecked());
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                driverType.setChecked((isChecked));
            }
        });

        return convertView;
    }

}
