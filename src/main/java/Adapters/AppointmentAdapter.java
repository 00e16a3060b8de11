/*
 * Renders a list of Appointment objects into appointment_row views and handles each row's edit and
 * cancel actions. getView formats the appointment date with the server's date pattern and fills in
 * the address, destination, road number and taxi count. It shows the row's button strip only for
 * the row whose index matches AppointmentsFragment.position_selected. Edit saves the appointment's
 * fields through AppointmentDataHandler and then opens a DateTimePicker. Cancel calls
 * delete_appointment, which uses CallsHandler when Service reports the new API and a Volley GET
 * request otherwise; both paths dismiss the shared MapContainerFragment.loader and report the
 * outcome.
 */
package Adapters;

import PelteVex.Handlers.CallsHandler;
import PelteVex.Models.Calls.CancelRequest;
import PelteVex.Models.Calls.CancelResult;
import PelteVex.Service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.kostas.iqtaxi.AppointmentsFragment;
import com.example.kostas.iqtaxi.DateTimePicker;
import com.example.kostas.iqtaxi.MapContainerFragment;

import definitions.AppointmentDataHandler;
import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import gr.iqs.leadertaxi_client.R;

import java.util.ArrayList;
import java.util.Locale;

import misc.BaseServiceHandler;
import misc.CalendarHandler;
import misc.JsonParamsToString;

import objects.Appointment;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentAdapter extends ArrayAdapter
{
    /**
     * The edit flow needs this Activity's getFragmentManager to show the DateTimePicker, so it is
     * kept as an Activity rather than a plain Context.
     */
    private Activity custom_context;
    /**
     * The same list passed to the ArrayAdapter superclass, so getView reads positions from the
     * list the base adapter counts.
     */
    private ArrayList<Appointment> appointments;
    /**
     * Stays null until the first delete_appointment call that takes the Volley path; each such
     * call replaces it with a new queue.
     */
    private RequestQueue queue_request;

    /**
     * Status strings compared against Appointment.getApp_status(). In this class only PROCESSED
     * changes behaviour, by hiding the edit icon.
     */
    public static final String SCHEDULED = "0";
    public static final String PROCESSED = "1";
    public static final String WHATEVER = "-1";

    public AppointmentAdapter(Activity c_context,int resource, ArrayList<Appointment> appointments)
    {
        super(c_context,resource,appointments);

        this.appointments = appointments;
        this.custom_context = c_context;
    }

    @Override
    public View getView(final int position,View convert_view,ViewGroup parent)
    {
        // Lowercased so that a pattern such as "dd/MM/yyyy" becomes "dd/mm/yyyy", which matches
        // the lowercase "dd", "mm" and "yyyy" tokens replaced further down.
        String date_format = ServerSettingHandler.dateFormat(getContext()).toLowerCase();
        // Final so the anonymous click listeners below can capture it. Every getView call installs
        // new listeners, so a recycled row always acts on its current appointment.
        final Appointment appointment = appointments.get(position);
        View custom_view = convert_view;

        // Reuses the recycled row when one is supplied and inflates appointment_row only
        // otherwise. Every field below is set again on each call, so values from a previous
        // position do not carry over.
        if(custom_view == null)
            custom_view = LayoutInflater.from(getContext()).inflate(R.layout.appointment_row,parent,false);

        final TextView date = (TextView) custom_view.findViewById(R.id.appointment_date);
        final TextView pick_address = (TextView) custom_view.findViewById(R.id.appointment_pick_address);
        final TextView roadno = (TextView)custom_view.findViewById(R.id.appointment_custom_roadno);
        final TextView destination = (TextView) custom_view.findViewById(R.id.appointment_destination);
        final TextView taxis = (TextView) custom_view.findViewById(R.id.appointment_taxis);
        final ImageView edit_button = (ImageView) custom_view.findViewById(R.id.appointment_row_edit);
        final ImageView cancel_button = (ImageView) custom_view.findViewById(R.id.appointment_row_cancel);

        // Both branches set the visibility because rows are recycled. INVISIBLE keeps the edit
        // icon's space in the layout for processed appointments.
        if(appointment.getApp_status().equals(PROCESSED))
            edit_button.setVisibility(View.INVISIBLE);
        else
            edit_button.setVisibility(View.VISIBLE);
        edit_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.i("IQTaxi","Edit appointment clicked " + position);
                // The dialog inflates custom_alert_standard and wires that layout's own buttons,
                // so the builder gets no positive or negative buttons and each button dismisses
                // the dialog itself.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View child_view = LayoutInflater.from(getContext()).inflate(R.layout.custom_alert_standard,null);
                builder.setView(child_view);

                TextView title = (TextView)child_view.findViewById(R.id.title);
                title.setText(getContext().getString(R.string.edit_appointment));

                TextView msg = (TextView)child_view.findViewById(R.id.msg);
                msg.setText(getContext().getString(R.string.sure_to_edit_appointment));
                msg.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

                final Button cancel = (Button) child_view.findViewById(R.id.cancelTaxiNegativeButton);
                final Button ok = (Button) child_view.findViewById(R.id.cancelTaxiPositiveButton);

                ok.setText(getContext().getResources().getText(R.string.ok));
                cancel.setText(getContext().getResources().getString(R.string.Cancel));

                final AlertDialog alert = builder.create();

                ok.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Builds the record to save from the appointment's fields. pass_num and
                        // payment_method are written as the fixed values "1" and 0 rather than
                        // read from the appointment.
                        JSONObject app_data = new JSONObject();
                        try
                        {
                            app_data.put("appointment_id",appointment.getId());
                            app_data.put("pick_up_address",appointment.getPick_address());
                            app_data.put("pick_up_city",appointment.getAddress_num());
                            app_data.put("note",appointment.getNote());
                            app_data.put("pick_up_long",appointment.getLng());
                            app_data.put("pick_up_lat",appointment.getLat());
                            app_data.put("taxis_num",appointment.getTaxi_num());
                            app_data.put("pass_num","1");
                            app_data.put("destination",appointment.getDestination());
                            app_data.put("adjusted_address_num",appointment.getRoadNo().toString());
                            app_data.put("payment_method",0);
                        }
                        catch (JSONException e)
                        {
                            // If a put throws, the object keeps only the keys written before it,
                            // and the save below still runs as long as at least one key exists.
                            e.printStackTrace();
                        }

                        // Saving is skipped only when no key was written at all; the picker is
                        // shown either way.
                        if(app_data.length() != 0)
                            AppointmentDataHandler.save_appointment_data(getContext(),app_data);
                        // who_called is set to 4 for the DateTimePicker to read from its
                        // arguments. The picker is shown on the Activity's fragment manager under
                        // the tag "datetimePicker", and the confirmation dialog is closed
                        // afterwards.
                        Bundle data = new Bundle();
                        data.putInt("who_called",4);
                        DateTimePicker date_time = new DateTimePicker();
                        date_time.setArguments(data);
                        date_time.show(custom_context.getFragmentManager(),"datetimePicker");
                        alert.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        alert.dismiss();
                    }
                });

                alert.show();
            }
        });

        // Asks for confirmation in the same custom dialog layout; only its OK button reaches
        // delete_appointment.
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("IQTaxi", "Cancel appointment clicked " + position);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View child_view = LayoutInflater.from(getContext()).inflate(R.layout.custom_alert_standard, null);
                builder.setView(child_view);
                TextView title = (TextView) child_view.findViewById(R.id.title);
                title.setText(getContext().getString(R.string.delete_appointment));

                TextView msg = (TextView) child_view.findViewById(R.id.msg);
                msg.setText(getContext().getString(R.string.are_you_sure_delete_appointment));
                msg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                final Button cancel = (Button) child_view.findViewById(R.id.cancelTaxiNegativeButton);
                final Button ok = (Button) child_view.findViewById(R.id.cancelTaxiPositiveButton);

                ok.setText(getContext().getResources().getText(R.string.ok));
                cancel.setText(getContext().getResources().getString(R.string.Cancel));

                final AlertDialog alert = builder.create();

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // delete_appointment returns once the request has started, so this dialog
                        // closes before the cancellation result arrives.
                        delete_appointment(appointment);
                        alert.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });

                alert.show();
            }
        });

        // Turns a server timestamp of the form date, "T", time, ".", fraction into "<formatted
        // date> HH:MM". Replacing 'T' and '.' with spaces makes the split on spaces put the date
        // in parts[0] and the time in parts[1]. For example, a time part "09:30:00" gives hours
        // "09" and minutes "30", and the pattern "dd/mm/yyyy" is filled in the order day, month,
        // year.
        String date_time_str = appointment.getDate();
        Log.i("IQTaxi","appointment date: "+date_time_str);
        date_time_str = date_time_str.replace("T"," ");
        date_time_str = date_time_str.replace(".", " ");
        date_time_str = String.format(Locale.US, "%s", date_time_str);
        // An empty date, or one without a space-separated time, is shown as received, apart from
        // the T and '.' replacements.
        if (!date_time_str.equals(""))
        {
            String[] parts = date_time_str.split(" ");
            if (parts.length > 1)
            {
                String date_str = parts[0];
                String time_str = parts[1];
                String[] date_parts = date_str.split("-");
                String year = "",month = "",day = "";
                // Dates are split on '-' in year, month, day order. Without a '-', all three stay
                // empty and the pattern tokens are replaced by nothing.
                if (date_parts.length > 1)
                {
                    year = date_parts[0];
                    month = date_parts[1];
                    day = date_parts[2];
                }

                String[] time_parts = time_str.split(":");
                String hours = "", minutes = "";
                // Without a ':' in the time part, hours and minutes stay empty and the result ends
                // in a bare ":".
                if (time_parts.length > 1)
                {
                    hours = time_parts[0];
                    minutes = time_parts[1];
                }

                // date_format is a local copy, so each getView call starts again from the server
                // pattern read at the top.
                date_format = date_format.replace("dd", day).replace("mm", month).replace("yyyy", year);
                date_time_str = String.format(Locale.US, "%s %s:%s", date_format, hours, minutes);
            }
        }

        date.setText(date_time_str);
        pick_address.setText(appointment.getPick_address());
        // The destination and taxi count always use the "<b>label:</b> value" order, rendered by
        // Html.fromHtml. Only the road number goes through localized_string, which depends on
        // layout direction.
        destination.setText(Html.fromHtml(String.format("<b>%s:</b> %s",getContext().getString(R.string.app_destination),appointment.getDestination())));
        // The road number line appears only when getRoadNo() is neither "" nor equal to 0.
        // Otherwise the text is set to "-" and the view is set to GONE, so a recycled row never
        // shows a previous row's number.
        if(!appointment.getRoadNo().equals("") && !appointment.getRoadNo().equals(0))
        {
            roadno.setVisibility(View.VISIBLE);
            roadno.setText(Html.fromHtml(localized_string(getContext(),getContext().getString(R.string.calls_roadno),appointment.getRoadNo().toString())));
        }
        else
        {
            roadno.setText(Html.fromHtml(localized_string(getContext(),getContext().getString(R.string.calls_roadno),"-")));
            roadno.setVisibility(View.GONE);
        }

        taxis.setText(Html.fromHtml(String.format("<b>%s:</b> %s",getContext().getString(R.string.app_taxis),appointment.getTaxi_num())));

        // Identifies the row by its position; for example, the fourth item gets the tag
        // "appointment_row_3".
        custom_view.setTag("appointment_row_" + position);

        // Only the row whose index equals the static AppointmentsFragment.position_selected shows
        // its button strip; every other row sets it to GONE. Because that index is a single value,
        // at most one row shows buttons at a time.
        LinearLayout layout = (LinearLayout)custom_view.findViewById(R.id.appointment_row_buttons);
        if(position == AppointmentsFragment.position_selected)
        {
            layout.setVisibility(View.VISIBLE);
            Log.i("IQTaxi","VISIBLE");
        }
        else
        {
            layout.setVisibility(View.GONE);
            Log.i("IQTaxi","GONE");
        }

        return custom_view;
    }

    /**
     * Cancels one appointment on the server. On success it removes the appointment's calendar
     * event through CalendarHandler and shows a non-cancelable confirmation dialog.
     * Service.isNewAPIAvailable picks the path: one sends a CancelRequest through CallsHandler,
     * the other builds a GET URL for Volley. Neither path changes the appointments list itself;
     * instead, the OK button of the success dialog flips AppointmentsFragment.visible_or_not.
     */
    public void delete_appointment(final Appointment appointment)
    {
        if(Service.isNewAPIAvailable(getContext()))
        {
            CancelRequest cancel_req = new CancelRequest();

            // The id is stored as a String on Appointment but the request takes an int. A
            // non-numeric id throws NumberFormatException here, before any request is made.
            cancel_req.setAppId(Integer.parseInt(appointment.getId()));

            CallsHandler.sharedInstance(getContext()).cancel(cancel_req, new BaseServiceHandler.OnResultReadyListener<CancelResult.Cancel_Response>()
            {
                @Override
                public void onResultReady(CancelResult.Cancel_Response results, int flags, int identifier)
                {
                    // The calendar event keyed by the appointment id is removed before the
                    // confirmation dialog appears.
                    CalendarHandler.delete_event(getContext(),appointment.getId());

                    MapContainerFragment.loader.dismiss();
                    new AlertDialog.Builder(getContext())
                            .setTitle(getContext().getString(R.string.appointment_cancelled))
                            .setMessage(getContext().getString(R.string.thank_you))
                            .setNegativeButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Setting the negated current state means every
                                    // acknowledgement changes the toggle, whatever its value was.
                                    AppointmentsFragment.visible_or_not.setChecked(!AppointmentsFragment.visible_or_not.isChecked());
                                }
                            })
                            .setCancelable(false)
                            .create().show();
                }

                @Override
                public boolean onFailure(String message, String details, int error_code)
                {
                    // On failure the user sees a generic alert whose OK only closes it, and the
                    // base handler's onFailure result is returned.
                    MapContainerFragment.loader.dismiss();
                    new AlertDialog.Builder(getContext())
                            .setTitle(getContext().getString(R.string.alert))
                            .setMessage(getContext().getString(R.string.something_went_wrong))
                            .setNegativeButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) { }
                            })
                            .setCancelable(false)
                            .create().show();

                    return super.onFailure(message, details, error_code);
                }
            });
        }
        else
        {
            // A new RequestQueue is built and started for this one call; the GET request is added
            // to it at the end.
            queue_request = Volley.newRequestQueue(getContext());
            queue_request.start();

            JSONObject obj = new JSONObject();

            try
            {
                obj.put("calltype", "call");
                obj.put("tp", "ca");
                // The token goes into the query string, so it is URL-encoded with Uri.encode
                // before being stored in the JSON, next to calltype "call", tp "ca" and the
                // appointment id as "aid".
                obj.put("token",Uri.encode(UserProfileHandler.token(getContext())));
                obj.put("aid", appointment.getId());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            if(obj.toString() != null)
            {
                // replaceFirst changes only the first '&' of the converted parameter string to
                // '?'. If the string begins "&calltype=call&tp=ca", it becomes
                // "?calltype=call&tp=ca" and is appended to the base URL as a query.
                String parameters = JsonParamsToString.convertToString(obj).replaceFirst("&","?");
                // The base URL is the configured web server URL followed by the configured
                // postfix, both read from ServerSettingHandler.
                String base_url = ServerSettingHandler.web_server_url(getContext())+ServerSettingHandler.postfix_url(getContext());
                String url = base_url+parameters;

                // Parameters carry the user token, so only the base URL is logged
                Log.i("IQTaxi","Cancel appointment URL: " + base_url);
                // The shared loader dialog is shown before the request is queued, and every
                // response and error branch below dismisses it.
                MapContainerFragment.loader.setTitle(getContext().getString(R.string.loading));
                MapContainerFragment.loader.setMessage(getContext().getString(R.string.wait_while_loading2));
                MapContainerFragment.loader.show();

                StringRequest stringrequest = new StringRequest(Request.Method.GET, url,new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Log.i("IQTaxi","cancel appointment response: " + response);
                        // A response body containing "OK" anywhere counts as success. Any other
                        // body shows the generic alert, and the calendar event is left in place.
                        if(response.contains("OK"))
                        {
                            CalendarHandler.delete_event(getContext(),appointment.getId());

                            MapContainerFragment.loader.dismiss();
                            new AlertDialog.Builder(getContext())
                                    .setTitle(getContext().getString(R.string.appointment_cancelled))
                                    .setMessage(getContext().getString(R.string.thank_you))
                                    .setNegativeButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            AppointmentsFragment.visible_or_not.setChecked(!AppointmentsFragment.visible_or_not.isChecked());
                                        }
                                    })
                                    .setCancelable(false)
                                    .create().show();
                        }
                        else
                        {
                            MapContainerFragment.loader.dismiss();
                            new AlertDialog.Builder(getContext())
                                    .setTitle(getContext().getString(R.string.alert))
                                    .setMessage(getContext().getString(R.string.something_went_wrong))
                                    .setNegativeButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) { }
                                    })
                                    .setCancelable(false)
                                    .create().show();
                        }
                    }
                },new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Network or HTTP errors only log, dismiss the loader and show a short
                        // toast, without the modal alert used for a rejected response.
                        Log.i("IQTaxi", "post response error: " + error);
                        MapContainerFragment.loader.dismiss();
                        Toast.makeText(getContext(), getContext().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });

                // Add the request to the RequestQueue.
                queue_request.add(stringrequest);
            }
        }
    }

    /**
     * Builds a "label: value" HTML fragment with the label in bold and picks the order by layout
     * direction. Left-to-right gives "<b>one:</b> two", so the label "Road" with the value "12"
     * yields "<b>Road:</b> 12". Right-to-left gives "12 <b>:Road</b>" instead.
     */
    private String localized_string(Context context,String one,String two)
    {
        String ret_string = "";
        if(context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            ret_string = String.format(Locale.US,"%s <b>:%s</b>",two,one);
        else
            ret_string = String.format(Locale.US,"<b>%s:</b> %s",one,two);
        return ret_string;
    }
}
