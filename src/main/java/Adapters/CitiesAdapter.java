/*
 * Lists cities in city_row views, each showing the city name and two contact areas, one for phone
 * and one for email. Tapping an area opens a confirmation dialog whose OK hands off to make_call
 * or send_email, which start a dial or mail app through a chooser. The email area is dimmed and
 * disabled when the city has no email. Both areas are hidden unless the server_id string resource
 * is "45" or "57".
 */
package Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import gr.iqs.leadertaxi_client.R;

import java.util.ArrayList;

import objects.City;

public class CitiesAdapter extends ArrayAdapter<City>
{
    /**
     * The same list given to the superclass, read by position in getView.
     */
    private ArrayList<City> cities;

    public CitiesAdapter(Context context, int resource, ArrayList<City> objects)
    {
        super(context, resource, objects);
        cities = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates city_row only when no recycled view is supplied; every field and listener below
        // is set again for the current city.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.city_row, parent, false);
        }

         // Final so the dialog listeners can read this row's city when they run later.
         final City city = cities.get(position);
        if(city != null)
        {
            TextView textView = convertView.findViewById(R.id.city_name);
            LinearLayout emailLayout = convertView.findViewById(R.id.city_email_linear);
            LinearLayout phoneLayout = convertView.findViewById(R.id.city_phone_linear);


            if (textView != null) {
                textView.setText(city.getName());
            }
			
			// A new listener is set on each getView call, so a recycled row always dials its
			// current city.
			phoneLayout.setOnClickListener(new View.OnClickListener()
			{
                @Override
                public void onClick(View v) 
				{
                    new AlertDialog.Builder(getContext())
                            .setTitle(getContext().getString(R.string.contact_via_phone))
                            .setMessage(getContext().getString(R.string.make_call))
                            .setPositiveButton(getContext().getText(R.string.ok), new DialogInterface.OnClickListener() 
							{
                                public void onClick(DialogInterface dialog, int which) 
								{
                                    // An empty phone falls back to the fixed number "5550100"
                                    // instead of skipping the call.
                                    if(city.getPhone().length() > 0)
                                    {
                                        make_call(city.getPhone());
                                    }
                                    else
									{
                                        make_call("5550100");
                                    }
                                }
                            })
                            .setNegativeButton(getContext().getString(R.string.Cancel), new DialogInterface.OnClickListener() 
							{
                                public void onClick(DialogInterface dialog, int which) {}
                            })
                            .setCancelable(false)
                            .create().show();
                }
            });
			
			emailLayout.setOnClickListener(new View.OnClickListener()
			{
                @Override
                public void onClick(View v)
				{
                    new AlertDialog.Builder(getContext())
                            .setTitle(getContext().getString(R.string.contact_via_email))
                            .setMessage(getContext().getString(R.string.send_email))
                            .setPositiveButton(getContext().getText(R.string.ok), new DialogInterface.OnClickListener()
							{
                                public void onClick(DialogInterface dialog, int which)
								{
                                    // Called even when the email is empty only if the area was
                                    // clickable; the enabled check below stops that for cities
                                    // without an email.
                                    send_email(city.getEmail());
                                }
                            })
                            .setNegativeButton(getContext().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setCancelable(false)
                            .create().show();
                }
            });
			
			// Disabling the area stops taps from reaching the click listener set above, and alpha
			// 0.5 dims it. Both branches set the state because rows are recycled.
			if(city.getEmail().length() > 0)
            {
                emailLayout.setAlpha(1f);
                emailLayout.setEnabled(true);
            }
			else
            {
                emailLayout.setAlpha(0.5f);
                emailLayout.setEnabled(false);
            }

            // The check reads a string resource, so it gives the same result for every row.
            // INVISIBLE keeps both areas' space in the layout.
            if(!getContext().getResources().getString(R.string.server_id).equals("45") && !getContext().getResources().getString(R.string.server_id).equals("57"))
            {
                emailLayout.setVisibility(View.INVISIBLE);
                phoneLayout.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * ACTION_DIAL with a tel: URI opens a dialer with the number filled in but does not place the
     * call. The chooser starts only when some activity resolves the plain intent; otherwise
     * nothing happens.
     */
    public void make_call(String phone_number)
    {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.DIAL");
        intent.setData(Uri.parse("tel:"+phone_number));
        Intent chooser = Intent.createChooser(intent, getContext().getString(R.string.choose_dialer));
        if (intent.resolveActivity(getContext().getPackageManager()) != null)
        {
            getContext().startActivity(chooser);
        }
    }

    /**
     * ACTION_SENDTO with a mailto: URI offers only apps that handle that scheme. As in make_call,
     * nothing starts when no app resolves the intent.
     */
    public void send_email(String email)
    {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"+email));
        Intent chooser = Intent.createChooser(intent, getContext().getString(R.string.choose_mail_client));
        if (intent.resolveActivity(getContext().getPackageManager()) != null)
        {
            getContext().startActivity(chooser);
        }
    }
}
