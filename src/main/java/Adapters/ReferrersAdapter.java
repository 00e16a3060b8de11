/*
 * Shows each Referrer's name in a referrer_row, reusing a row the list hands back and inflating
 * one only when none is given.
 */
package Adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gr.iqs.leadertaxi_client.R;

import java.util.ArrayList;

import objects.Referrer;

public class ReferrersAdapter extends ArrayAdapter {

    private ArrayList<Referrer> referrers;

    private Activity custom_context;

    public ReferrersAdapter(Activity context, int textViewResourceId, ArrayList<Referrer> referrers) {

        super(context, textViewResourceId, referrers);
        this.referrers = referrers;
        custom_context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Referrer referrer = referrers.get(position);
        Boolean flagger = true;

        // Logs every position drawn under the IQTaxi tag.
        Log.i("IQTaxi",String.valueOf(position));

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.referrer_row, parent, false);

        }

        // Runs for new and reused rows alike, so a recycled row always gets the name for its
        // current position.
        TextView name = (TextView) convertView.findViewById(R.id.referrer_name);

        name.setText(referrer.getName());

        return convertView;
    }

}
