/*
 * Shows cities for picking by reusing the city_row layout but keeping only the name: both contact
 * areas are set to GONE on every non-null row, so no phone or email actions appear.
 */
package Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import gr.iqs.leadertaxi_client.R;

import java.util.ArrayList;

import objects.City;

public class CityPickerAdapter extends ArrayAdapter<City>
{
    /**
     * The same list passed to the superclass, read by position in getView.
     */
    private ArrayList<City> cities;

    public CityPickerAdapter(Context context, int resource, ArrayList<City> objects)
    {
        super(context, resource, objects);
        cities = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.city_row, parent, false);

        final City city = cities.get(position);
        // A null city skips the block, leaving a recycled row's earlier name and layout state in
        // place.
        if(city != null)
        {
            TextView textView = (TextView)convertView.findViewById(R.id.city_name);
            LinearLayout emailLayout = (LinearLayout)convertView.findViewById(R.id.city_email_linear);
            LinearLayout phoneLayout = (LinearLayout)convertView.findViewById(R.id.city_phone_linear);

            if (textView != null)
                textView.setText(city.getName());

            emailLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
        }

        return convertView;
    }
}
