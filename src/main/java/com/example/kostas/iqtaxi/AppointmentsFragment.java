/*
 * Lists the user's bookings in a ListView and lets the user change the time of one.
 * get_appointments fetches calls from the REST API when the settings name one, or from the legacy
 * page otherwise. It keeps only bookings whose dates fall in the from/to range and refreshes the
 * adapter. edit_appointment re-sends a stored booking with a new time over the same two routes,
 * moves its calendar event on success, and reloads the list by flipping the visible_or_not
 * checkbox, whose listener calls get_appointments. The range, the checkbox and the selected row
 * live in static fields, so static code can reach them without a fragment instance.
 */
package com.example.kostas.iqtaxi;

import Adapters.AppointmentAdapter;
import PelteVex.Handlers.CallsHandler;
import PelteVex.Models.Calls.CallStatusInfo;
import PelteVex.Models.Calls.ListCallsRequest;
import PelteVex.Models.Calls.ListCallsResult;
import PelteVex.Models.Calls.RegisterCallInfo;
import PelteVex.Models.Calls.RegisterCallResult;
import PelteVex.Service;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import definitions.AppointmentDataHandler;
import definitions.AppointmentsMappingHandler;
import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import misc.BaseServiceHandler;
import misc.CalendarHandler;
import misc.JsonParamsToString;
import misc.LangTools;

import objects.Appointment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's bookings (reservations), optionally limited to a from/to range picked with
 * DateTimePicker (who_called 2 and 3). Toggling visible_or_not reloads the list.
 */
public class AppointmentsFragment extends Fragment {

    /**
     * Set in onCreateView; because they are static, they point at the views of the last created
     * fragment.
     */
    public static TextView appointment_date_from, appointment_date_to;
    /**
     * "yyyy/MM/dd HH:mm:ss", or "" for an open end of the range.
     */
    public static String appointment_date_from_variable = "", appointment_date_to_variable = "";
    /**
     * Static so that the static appointment_edited can flip it to trigger a reload.
     */
    public static CheckBox visible_or_not;
    /**
     * The row whose edit and cancel buttons show; -1 for none.
     */
    public static int position_selected = -1;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * keeps the same list object.
     */
    ArrayList<Appointment> appointments = new ArrayList<>();
    AppointmentAdapter appointment_adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_appointments, container, false);
        // The range fields are static and outlive the view, so they are cleared here; otherwise a
        // range from an earlier visit would filter the new list.
        appointment_date_from_variable = "";
        appointment_date_to_variable = "";

        appointment_date_from = (TextView) rootView.findViewById(R.id.appointments_date_from);
        appointment_date_from.setOnClickListener(show_date_time_picker(2));
        appointment_date_to = (TextView) rootView.findViewById(R.id.appointments_date_to);
        appointment_date_to.setOnClickListener(show_date_time_picker(3));
        // Booking for later: the picked time is kept for the next call placed on the map.
        rootView.findViewById(R.id.appointments_book).setOnClickListener(show_date_time_picker(1));

        visible_or_not = (CheckBox) rootView.findViewById(R.id.appointments_visible_or_not);
        // Any change of the box, checked or not, reloads the list; the checked state itself is not
        // read here.
        visible_or_not.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                get_appointments();
            }
        });

        ListView appointments_list = (ListView) rootView.findViewById(R.id.appointments_list);
        appointment_adapter = new AppointmentAdapter(getActivity(), R.layout.appointment_row, appointments);
        appointments_list.setAdapter(appointment_adapter);
        appointments_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter reads position_selected while redrawing, so notifying it moves the
                // buttons to the tapped row.
                position_selected = position;
                appointment_adapter.notifyDataSetChanged();
            }
        });

        // The first load uses the empty range set above, so every booking returned is shown.
        get_appointments();
        return rootView;
    }

    private View.OnClickListener show_date_time_picker(final int who_called) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("who_called", who_called);
                DateTimePicker date_time = new DateTimePicker();
                date_time.setArguments(bundle);
                date_time.show(getFragmentManager(), "datetimePicker");
                // Only the booking picker also toggles the navigation drawer's sidebar; the range
                // pickers leave it as it is.
                if (who_called == 1) {
                    NavigationDrawerFragment.change_visibility_side_bar();
                }
            }
        };
    }

    /**
     * REST lists the calls with their reservations; the legacy list (calltype=call&tp=lc) marks
     * bookings with IsRantevou.
     */
    public void get_appointments() {
        // Cleared before loading because the old index would point at a different booking in the
        // new list.
        position_selected = -1;
        if (Service.isNewAPIAvailable(getActivity())) {
            ListCallsRequest request = new ListCallsRequest();
            request.setReturnReservations(true);
            CallsHandler.sharedInstance(getActivity()).list(request, new BaseServiceHandler.OnResultReadyListener<ListCallsResult.ListCalls_Response>() {
                @Override
                public void onResultReady(ListCallsResult.ListCalls_Response result, int what, int arg1) {
                    // Cleared inside the callback, so the old rows stay on screen until a reply
                    // arrives.
                    appointments.clear();
                    for (CallStatusInfo call : result.getCalls()) {
                        // A positive ReservationID marks a booking; a positive CallID shows it as
                        // PROCESSED, otherwise it is SCHEDULED.
                        if (call.getReservationID() > 0) {
                            // Degrees become micro-degrees as integer text, e.g. 37.98381 × 1E6 =
                            // 37983810 gives "37983810"; this route has no municipality or road
                            // number, so "" and 0 are passed.
                            add_in_range(new Appointment(String.valueOf(call.getReservationID()), call.getReservationDate(),
                                    call.getPickupAddress(), "", 0, call.getDestination(), call.getComments(),
                                    String.valueOf((int) (call.getPickupLat() * 1E6)), String.valueOf((int) (call.getPickupLng() * 1E6)),
                                    "1", call.getCallID() > 0 ? AppointmentAdapter.PROCESSED : AppointmentAdapter.SCHEDULED));
                        }
                    }
                    // The adapter is notified once, after the whole list is rebuilt.
                    appointment_adapter.notifyDataSetChanged();
                }
            });
        } else {
            JSONObject json_obj = new JSONObject();
            try {
                json_obj.put("calltype", "call");
                json_obj.put("tp", "lc");
                json_obj.put("callid", -1);
                // The token is URL-encoded because it goes into the query string.
                json_obj.put("token", Uri.encode(UserProfileHandler.token(getActivity())));
                json_obj.put("top", 10);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // replaceFirst turns the first "&" of the converted parameters into the "?" that opens
            // the query, e.g. "&calltype=call&tp=lc" becomes "?calltype=call&tp=lc".
            String url = ServerSettingHandler.web_server_url(getActivity()) + ServerSettingHandler.postfix_url(getActivity())
                    + JsonParamsToString.convertToString(json_obj).replaceFirst("&", "?");
            Volley.newRequestQueue(getActivity()).add(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    appointments.clear();
                    try {
                        // A missing Calls array or field throws JSONException and ends the loop;
                        // rows added before it stay and are still shown.
                        JSONArray calls = response.getJSONArray("Calls");
                        for (int i = 0; i < calls.length(); i++) {
                            JSONObject call = calls.getJSONObject(i);
                            // Only entries flagged IsRantevou are bookings; an empty Result marks
                            // one still SCHEDULED, and any other text marks it PROCESSED.
                            if (call.getBoolean("IsRantevou")) {
                                // GeoY is the latitude and GeoX the longitude, both converted to
                                // micro-degrees; the legacy reply has no comments, so "" is
                                // passed.
                                add_in_range(new Appointment(call.getString("CallID"), call.getString("date"),
                                        call.getString("RoadName"), call.getString("Municipality"), call.optInt("RoadNo", 0),
                                        call.getString("Destination"), "", micro_degrees(call.getString("GeoY")), micro_degrees(call.getString("GeoX")),
                                        "1", call.getString("Result").equals("") ? AppointmentAdapter.SCHEDULED : AppointmentAdapter.PROCESSED));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    appointment_adapter.notifyDataSetChanged();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a failed request the list is neither cleared nor refreshed, so the
                    // previous rows remain.
                    Log.i("IQTaxi", "Error Response: " + error);
                }
            }));
        }
    }

    /**
     * Server dates such as "2024-03-05T14:30:00" are compared with the range as "2024/03/05 14:30:00".
     */
    private void add_in_range(Appointment appointment) {
        String date = appointment.getDate().replace('T', ' ').replace('-', '/');
        // Both sides use zero-padded fields from year down to second, so string order matches time
        // order, and an empty bound lets that side pass; e.g. a from of "2024/03/01 00:00:00" with
        // no end keeps "2024/03/05 14:30:00".
        if ((appointment_date_from_variable.equals("") || date.compareTo(appointment_date_from_variable) >= 0)
                && (appointment_date_to_variable.equals("") || date.compareTo(appointment_date_to_variable) <= 0)) {
            appointments.add(appointment);
        }
    }

    /**
     * "23,727539" or "23.727539" degrees to "23727539".
     */
    private static String micro_degrees(String degrees) {
        // The cast truncates, e.g. "23,7275399" becomes 23.7275399 × 1E6 = 23727539.9, which gives
        // 23727539.
        return String.valueOf((int) (Double.parseDouble(degrees.replace(",", ".")) * 1E6));
    }

    /**
     * Sends the booking stored by AppointmentAdapter (AppointmentDataHandler) again with the new
     * time "yyyy/MM/dd HH:mm", then moves its calendar event and reloads the list.
     */
    public static void edit_appointment(final Activity activity, final String appointment_time) {
        // The new time is stored before anything is sent and stays stored whatever the server
        // answers.
        AppointmentDataHandler.save_appointment_new_date(activity, appointment_time);
        JSONObject data = AppointmentDataHandler.appointment_data(activity);
        try {
            final String appointment_id = data.getString("appointment_id");
            final String pick_up_address = data.getString("pick_up_address");
            // Parsed in the device's default time zone, e.g. "2024/03/05 14:30" gives that local
            // moment in epoch milliseconds; text not in this pattern throws ParseException, and
            // nothing is sent.
            final long epoch = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).parse(appointment_time).getTime();
            if (Service.isNewAPIAvailable(activity)) {
                RegisterCallInfo info = new RegisterCallInfo();
                info.setAppID(Integer.parseInt(appointment_id));
                info.setCallDate(appointment_time);
                info.setCallTimeStamp(epoch);
                info.setRoadName(pick_up_address);
                info.setMunicipality(data.getString("pick_up_city"));
                info.setRoadNo(data.getInt("adjusted_address_num"));
                info.setComments(data.getString("note"));
                // Stored positions are in micro-degrees and REST takes degrees, e.g. 37983810 /
                // 1E6 = 37.98381; the legacy body below sends them unchanged as gy and gx.
                info.setLatitude(data.getInt("pick_up_lat") / 1E6);
                info.setLongitude(data.getInt("pick_up_long") / 1E6);
                info.setTaxisNo(data.getInt("taxis_num"));
                info.setDestination(data.getString("destination"));
                info.setDev("Android");
                info.setLang(LangTools.getLangToSend(activity));
                CallsHandler.sharedInstance(activity).register(info, new BaseServiceHandler.OnResultReadyListener<RegisterCallResult.RegisterCall_Response>() {
                    @Override
                    public void onResultReady(RegisterCallResult.RegisterCall_Response result, int what, int arg1) {
                        // The calendar event is moved and the list reloaded only from
                        // onResultReady.
                        appointment_edited(activity, epoch, pick_up_address, appointment_time, appointment_id);
                    }
                });
            } else {
                JSONObject params = new JSONObject();
                params.put("tp", "sc");
                params.put("calltype", "call_v2");
                // Not URL-encoded here, unlike the GET queries, because it travels in the JSON
                // body.
                params.put("token", UserProfileHandler.token(activity));
                params.put("dev", "Android");
                params.put("cp", UserProfileHandler.mobile(activity));
                params.put("ir", true);
                params.put("aid", appointment_id);
                params.put("date", appointment_time);
                params.put("rnm", pick_up_address);
                params.put("mn", data.getString("pick_up_city"));
                params.put("rn", data.getString("adjusted_address_num"));
                params.put("cm", data.getString("note"));
                // gx carries the longitude and gy the latitude, both in micro-degrees.
                params.put("gx", data.getInt("pick_up_long"));
                params.put("gy", data.getInt("pick_up_lat"));
                params.put("tn", data.getInt("taxis_num"));
                params.put("pass_no", data.getInt("pass_num"));
                params.put("dn", data.getString("destination"));
                // Only calltype goes in the query; every other value is in the POST body.
                String url = ServerSettingHandler.web_server_url(activity) + ServerSettingHandler.postfix_url(activity) + "?calltype=call_v2";
                Volley.newRequestQueue(activity).add(new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply without error_code counts as -1 and shows the error toast.
                        if (response.optInt("error_code", -1) == 0) {
                            appointment_edited(activity, epoch, pick_up_address, appointment_time, appointment_id);
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }));
            }
        } catch (JSONException | ParseException e) {
            // A missing stored key or an unparsable time lands here; nothing is sent and no
            // message is shown.
            e.printStackTrace();
        }
    }

    /**
     * Only a booking that already has a calendar event (CalendarHandler.save_event) gets it moved.
     */
    private static void appointment_edited(Activity activity, long epoch, String pick_up_address, String appointment_time, String appointment_id) {
        // An empty calendar id from the mapping means no event was saved for this booking, so only
        // the reload runs.
        if (!AppointmentsMappingHandler.get_calendar_id(activity, appointment_id).equals("")) {
            CalendarHandler.edit_event(activity, epoch, activity.getString(R.string.app_name), pick_up_address, appointment_time, appointment_id);
        }
        // Flipping the box fires its listener, which calls get_appointments; this is how the
        // static method reloads the list.
        visible_or_not.setChecked(!visible_or_not.isChecked());
    }
}
