/*
 * Builds one list row per CallResult for the taxis sent to the user's call, showing the taxi
 * number, plate, type, a distance and, when present, the driver's phone. getView reads the row's
 * CallResult, stores its taxi number through CallDataHandler, reuses or inflates the row layout,
 * picks a tick or a coming-taxi image from the taxi status, and wires the message icon. With a
 * phone number, that icon opens a dialog offering to dial or to send a message; without one, it
 * calls MapContainerFragment.send_message_to_driver directly. All rows read the same RouteInfo, so
 * every row shows the same distance.
 */
package Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.kostas.iqtaxi.MapContainerFragment;

import definitions.CallDataHandler;

import gr.iqs.leadertaxi_client.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import objects.CallResult;
import objects.RouteInfo;

@SuppressWarnings("unchecked")
public class ComingTaxisAdapter extends ArrayAdapter {
    private static final String TAG = "ComingTaxisAdapter";
    /**
     * Held through a WeakReference, so the adapter does not keep the Activity reachable after it
     * is gone.
     */
    private final WeakReference<Activity> activity;
    /**
     * One route shared by every row; its distance text is printed under each taxi.
     */
    private RouteInfo routeTaxiArrive;
    private ArrayList<CallResult> car_details;
    /**
     * The same list goes to ArrayAdapter and to car_details, so the item count and getView read
     * one list; routs must not be null, because getView calls getDistance on it.
     */
    public ComingTaxisAdapter(Activity context, int textViewResourceId,ArrayList<CallResult> car_detailss,RouteInfo routs) {
        super(context, textViewResourceId,car_detailss);
        this.car_details = car_detailss;
        activity = new WeakReference<>(context);
        routeTaxiArrive = routs;

    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent) {

        // Final copies let the anonymous click listeners below capture the position and the row's
        // values.
        final int position_tmp = position;
        final String car_no = car_details.get(position).getTaxi_no();
        String car_plate = car_details.get(position).getPlate_no();
        String car_type = car_details.get(position).getTaxi_type();
        car_details.get(position).getDriver_id();
        // Must not be null, since length() is called on it both while the row is built and when
        // the message icon is clicked.
        final String PhoneNumber = car_details.get(position).getDriver_phone();
        final String taxi_call_id = car_details.get(position).getTaxi_call_id();
        debug("getDriver_phone: " + PhoneNumber);
        // Kept as an Integer and unboxed in the status comparisons below, so a null status would
        // throw there.
        final Integer taxi_status =car_details.get(position).getTaxi_status();

        //For adjust the "text" field
        String plate_no_tmp = car_plate;
        String car_type_tmp = car_type;

        // Values containing "Unknown" become empty so they are left out of the text; e.g. taxi
        // "12", plate "Unknown" and type "Sedan" give "12  Sedan" in bold.
        if (plate_no_tmp.contains("Unknown")) {
            plate_no_tmp = "";
        }
        if (car_type.contains("Unknown")) {
            car_type_tmp = "";
        }

        // This local String shadows the list field of the same name, so from here to the end of
        // getView car_details is the formatted HTML line.
        String car_details = String.format(Locale.US, "%s: <b>%s %s %s</b>", getContext().getResources().getString(R.string.taxi_word), car_no, plate_no_tmp, car_type_tmp);

        //Save to mem the new call taxi num
        CallDataHandler.save_call_taxi_num(getContext(), car_no);

        // A recycled row keeps everything it was last given, so every view below is set again for
        // the new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.call_results_row, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.call_res_row_details);
        final TextView taxi_no = (TextView) convertView.findViewById(R.id.taxi_no);
        ImageView image = (ImageView) convertView.findViewById(R.id.call_res_row_image);
        // The tags include the position, so each row's image and number carry distinct tags.
        image.setTag("coming_car_image" + position);
        taxi_no.setText(car_no);
        taxi_no.setTag("coming_car_number" + position);
        LinearLayout send_buttons = (LinearLayout) convertView.findViewById(R.id.call_res_row_buttons);
        ImageView msg_icon = (ImageView) convertView.findViewById(R.id.call_res_row_msg);
        TextView send_buttons_text = (TextView)convertView.findViewById(R.id.call_res_row_msg_title);

        LinearLayout phoneLayout = (LinearLayout)convertView.findViewById(R.id.phoneLayout);
        ImageView call_icon = (ImageView) convertView.findViewById(R.id.call_res_row_phone);
        TextView call_buttons_text = (TextView)convertView.findViewById(R.id.call_res_row_phone_title);

        // Both branches hide phoneLayout, which holds call_icon; with a phone number the message
        // icon shows the phone_message image and the contact label, otherwise the contact_call
        // image and the message label.
        if (PhoneNumber.length() > 0) {
            phoneLayout.setVisibility(View.INVISIBLE);
            msg_icon.setImageResource(R.drawable.phone_message);
            send_buttons_text.setText(R.string.contact_word);
        } else {
            phoneLayout.setVisibility(View.INVISIBLE);
            msg_icon.setImageResource(R.drawable.contact_call);
            send_buttons_text.setText(R.string.message_word);
        }

        // Finished-like statuses show a tick instead of the coming taxi icon
        if ((taxi_status == 3) || (taxi_status == 254) || (taxi_status == 8) || (taxi_status == 9))  {
            image.setImageResource(R.drawable.tick_circle);
            int height_value = (int)this.getContext().getResources().getDimension(R.dimen.call_row_tick_height);
            image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height_value));
             taxi_no.setVisibility(View.INVISIBLE);
        } else {
            image.setImageResource(R.drawable.coming_taxi2x);
            image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        }
        // Opens the dialer with the driver's number filled in; ACTION_DIAL lets the user confirm
        // before a call is placed.
        call_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent phoneIntent = new Intent();
                phoneIntent.setAction(Intent.ACTION_DIAL);
                phoneIntent.setData(Uri.parse("tel:" + PhoneNumber));
                ComingTaxisAdapter.this.getContext().startActivity(phoneIntent);
            }
        });
        msg_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog item 0 dials the driver and item 1 sends a message, in the order the two
                // strings are added to arrayAdapter.
                if (PhoneNumber.length() > 0) {
                    ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1);
                    arrayAdapter.add(getContext().getString(R.string.call_driver));
                    arrayAdapter.add(getContext().getString(R.string.send_message));
                    new AlertDialog.Builder(getContext())
                            .setTitle("")
                            .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            Intent phoneIntent = new Intent();
                                            phoneIntent.setAction(Intent.ACTION_DIAL);
                                            phoneIntent.setData(Uri.parse("tel:" + PhoneNumber));
                                            Intent chooser = Intent.createChooser(phoneIntent, getContext().getString(R.string.choose_dialer));
                                            // Try to invoke the intent.
                                            if (phoneIntent.resolveActivity(getContext().getPackageManager()) != null) {
                                                getContext().startActivity(chooser);
                                            }

                                            break;
                                        case 1:
                                            MapContainerFragment.send_message_to_driver(car_no, taxi_call_id, "0");
                                            break;
                                    }
                                }
                            })
                            .setNegativeButton(getContext().getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    debug("Clicked Cancel");
                                }
                            }).setCancelable(false).
                            create().show();

                } else {
                    debug("Msg to " + position_tmp);
                    MapContainerFragment.send_message_to_driver(car_no, taxi_call_id, "0");
                }
            }
        });

        //Get the route taxi-user
        String taxi_route = "";

        // A null distance leaves the value empty, so the label still shows with nothing after it.
        if (routeTaxiArrive.getDistance() != null) {
            taxi_route = routeTaxiArrive.getDistance();
        }

        String distance_string = String.format(Locale.US, "%s: <b>%s</b>",getContext().getResources().getString(R.string.distance_word),taxi_route);
        // The lines are joined with <br> and rendered by Html.fromHtml, e.g. "Taxi: <b>12 ABC123
        // Sedan</b><br>Distance: <b>2 km</b>", plus a phone line when a number exists.
        String details = String.format(Locale.US,"%s<br>%s",car_details,distance_string);
        if (PhoneNumber.length() > 0) {
            String details_phone = String.format(Locale.US, "%s: %s", getContext().getResources().getString(R.string.contact_us_phone), PhoneNumber);
            details = String.format(Locale.US, "%s<br>%s", details, details_phone);
        }
        text.setText(Html.fromHtml(details));


        return convertView;
    }

    /**
     * The body is empty, so the debug calls in getView produce no output.
     */
    private void debug(String text) {
    }

}
