/*
 * Lists contact entries of a single kind, chosen by the type given to the constructor: phone
 * numbers, web addresses or email addresses, each shown with a matching icon. getView sets the row
 * text and image and attaches a click listener that opens a dialer, a browser or a mail client
 * through a chooser. For any other type, the row keeps whatever text and image it was inflated or
 * recycled with, and clicks do nothing.
 */
package Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gr.iqs.leadertaxi_client.R;

import java.util.ArrayList;

public class ContactUsAdapter extends ArrayAdapter {
    private ArrayList<String> text_array;
    /**
     * 1 means phone, 2 web site and 3 email; the value applies to every row.
     */
    private int type;
    public ContactUsAdapter(Context context, int textViewResourceId,ArrayList<String> contact_us_text,int contact_us_type) {
        super(context, textViewResourceId,contact_us_text);
        this.text_array = contact_us_text;
        this.type = contact_us_type;
    }

    @Override
    public View getView(final int position,View convertView,ViewGroup parent) {

        // Final so the click listener can read the raw entry later.
        final String text = text_array.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.contact_us_row, parent, false);
        }

        TextView contact_us_text = (TextView) convertView.findViewById(R.id.contact_us_row_text);
        ImageView contact_us_photo = (ImageView)convertView.findViewById(R.id.contact_us_row_photo);

        switch (type) {
            case 1: //phone
                String phonenumber = text;
                //Repare the phone
                if (phonenumber.indexOf("00") == 0) {
                    phonenumber = phonenumber.replaceFirst("00", "+");
                }
                contact_us_text.setText(phonenumber);
                contact_us_photo.setImageResource(R.drawable.contact_us_phone_icon_d);
                break;
            case 2: //site
                contact_us_text.setText(text);
                contact_us_photo.setImageResource(R.drawable.contact_us_website_icon_d);
                break;
            case 3: //email
                contact_us_text.setText(text);
                contact_us_photo.setImageResource(R.drawable.contact_us_email_icon_d);
                break;
            default:
                break;
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Perform action
                switch (type) {
                    case 1: //phone
                        Log.i("IQTaxi","Call: "+text);
                        //Make call
                        Intent phoneIntent = new Intent();
                        phoneIntent.setAction(Intent.ACTION_DIAL);
                        phoneIntent.setData(Uri.parse("tel:" + text));
                        // A chooser lets the user pick among dialers; the resolveActivity check
                        // skips startActivity when no app handles ACTION_DIAL.
                        Intent chooser = Intent.createChooser(phoneIntent, getContext().getString(R.string.choose_dialer));
                        // Try to invoke the intent.
                        if (phoneIntent.resolveActivity(getContext().getPackageManager()) != null) {
                            getContext().startActivity(chooser);
                        }
                        break;
                    case 2: //site
                        Log.i("IQTaxi","Website: "+text);
                        //Open site
                        Intent openTgePage = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(text));
                        Intent chooser1 = Intent.createChooser(openTgePage, getContext().getString(R.string.choose_browser));
                        // Try to invoke the intent.
                        if (openTgePage.resolveActivity(getContext().getPackageManager()) != null) {
                            getContext().startActivity(chooser1);
                        }
                        break;
                    case 3: //email
                        Log.i("IQTaxi","Email: "+text);
                        //Send Email
                        Intent email = new Intent(Intent.ACTION_SENDTO);
                        email.setData(Uri.parse("mailto:"+text));

                        Intent chooser2 = Intent.createChooser(email, getContext().getString(R.string.choose_mail_client));
                        // Try to invoke the intent.
                        if (email.resolveActivity(getContext().getPackageManager()) != null) {
                           getContext().startActivity(chooser2);
                        }
                         break;
                    default:
                        break;
                }


            }
        });

        // Logs each entry every time its row is drawn.
        Log.i("IQTaxi","phone: "+text);

        return convertView;
    }
}
