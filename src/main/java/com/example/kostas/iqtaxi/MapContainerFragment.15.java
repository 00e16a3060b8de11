package com.example.kostas.iqtaxi;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import definitions.CallDataHandler;
import definitions.CallUnexpectedKilled;
import dialogs.CancelTaxiDialog;

import interfaces.GetCallDetailsIF;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import map.MapWrapper;
import map.MapWrapperMapFragment;
import map.MapWrapperMarker;
import map.MapWrapperMarkerOptions;
import objects.Taxi;
import org.json.JSONException;

import views.LocationSearchView;
import views.Slider;

public class MapContainerFragment extends Fragment implements

        GetCallDetailsIF,

        MapWrapperMapFragment.OnMapReadyListener,

        Slider.OnItemChangedListener,

        CompoundButton.OnCheckedChangeListener

{
    MapWrapper map_2;
    ImageView iq_marker;

    AlertDialog alertResume, alertGPS;
    View dialogViewResume;

    TextView
            loading_problem_text;

    int occupied_taxis_counter;
    private Integer nearest_est_time;
    private LocationSearchView mapContainerPickupAddressLocationSearchView;


    AlphaAnimation loading_problem_animation;


    MapWrapperMarker
            marker_for_est_time_info;


    ArrayList<Taxi>
        taxi_array_list;

    Boolean active_taxi_handler;
    String call_id;

    private Mode mode;

    private enum Mode {
        NORMAL,
        EDIT_FAVORITES,
        WAITING_TAXI,
        CALLING_TAXI,
        COMING_TAXIS
    }

    private static String
        selected_car_type;

    public void time_to_nearest_taxi() {
        // Before layout the marker view reports a zero size, and a zero size would make
        // createScaledBitmap throw, so the marker is only built once iq_marker has been measured.
        if (iq_marker.getHeight() >= 1 && iq_marker.getWidth() >= 1) {
            // Three exclusive cases, each needing active_taxi_handler: a usable estimate with a
            // known pickup address, no taxis at all, or every listed taxi occupied. In each case a
            // half-size marker is placed at the camera target, and its info window opens only in
            // NORMAL mode.
            if (taxi_array_list.size() > 0 && nearest_est_time != Integer.MAX_VALUE
                    && !mapContainerPickupAddressLocationSearchView.getText().toString().equals(getResources().getText(R.string.no_address))
                    && active_taxi_handler
                    ) {

                // nearest_est_time is divided by 60, so it is taken as seconds; Integer.MAX_VALUE
                // marks no estimate, and the branch guard rules that case out before this
                // division.
                double minutes_to_show =   ((double)nearest_est_time)/((double) 60);

                // Under two minutes the value rounds up and from two minutes it rounds down, so 90
                // seconds shows as 2, and 150 seconds (2.5 minutes) also shows as 2.
                minutes_to_show = minutes_to_show < 2 ?  Math.ceil(minutes_to_show) : Math.floor(minutes_to_show);

                // Only a zero estimate reaches 0 here, since ceil keeps anything above zero at 1
                // or more; the label then never reads zero minutes.
                if(minutes_to_show == 0){
                    minutes_to_show = 1;
                }

                // Rounding is already done, so the zero-decimal format only turns the whole number
                // into text; Locale.US keeps the digits Western whatever the device locale is.
                String input  =  String.format(Locale.US, "%.0f",  minutes_to_show);

                Bitmap b =    BitmapFactory.decodeResource(getResources(), R.drawable.iq_marker_transparent_half);
                marker_for_est_time_info = map_2.addMarker(
                        new MapWrapperMarkerOptions()
                                .position(map_2.getCameraPosition().getTarget())
                                .icon(Bitmap.createScaledBitmap(b, iq_marker.getWidth()/2,
                                        iq_marker.getHeight()/2, true)));

                if (mode == Mode.NORMAL) {
                    marker_for_est_time_info.showInfoWindow();
                }



            } else if (taxi_array_list.size() == 0 &&
                        active_taxi_handler
                        )

            {

                // Only this branch catches IllegalStateException. If it is thrown,
                // marker_for_est_time_info keeps its previous value, which may be null, and
                // showInfoWindow below is still called on it.
                try{
                    Bitmap
                            b =    BitmapFactory.decodeResource(getResources(), R.drawable.iq_marker_transparent_half);
                     marker_for_est_time_info = map_2.addMarker(
                                    new MapWrapperMarkerOptions()
                                            .position(map_2.getCameraPosition().getTarget())
                                            .icon(Bitmap.createScaledBitmap(b, iq_marker.getWidth()/2,
                                                    iq_marker.getHeight()/2, true)));
                    } catch (IllegalStateException ise){
                        Log.e("MapContainerFragment", "time_to_nearest_taxi: ", ise );
                    }

                    if (mode == Mode.NORMAL) {
                    marker_for_est_time_info.showInfoWindow();
                }

            } else if (occupied_taxis_counter == taxi_array_list.size() && occupied_taxis_counter != 0
                    && active_taxi_handler
                    ) {

                Bitmap
                        b =    BitmapFactory.decodeResource(getResources(), R.drawable.iq_marker_transparent_half);
                marker_for_est_time_info = map_2.addMarker(
                        new MapWrapperMarkerOptions()
                                .position(map_2.getCameraPosition().getTarget())
                                .icon(Bitmap.createScaledBitmap(b, iq_marker.getWidth()/2,
                                        iq_marker.getHeight()/2, true)));

                if (mode == Mode.NORMAL) {
                    marker_for_est_time_info.showInfoWindow();
                }

            }

        }
    }

    /**
     * Either confirmation goes on to take_snapshot_and_show_call_taxi; cancel only closes the
     * dialog. The first address line must exist for the message.
     */
    private void ask_about_distance(String distance, final Address myAddress){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.custom_alert_standard, null);
        builder.setView(dialogView);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.alert));
        TextView msg = (TextView) dialogView.findViewById(R.id.msg);
        msg.setText(String.format(Locale.US, getResources().getString(R.string.different_location_new),
                myAddress.getAddressLine(0),  distance));
        Button negativeButtonAlert = (Button) dialogView.findViewById(R.id.cancelTaxiNegativeButton);
        Button positiveButtonAlert = (Button) dialogView.findViewById(R.id.cancelTaxiPositiveButton);
        positiveButtonAlert.setText(getActivity().getString(R.string.ok));
        negativeButtonAlert.setText(getActivity().getString(R.string.Cancel));

        final android.app.AlertDialog alert = builder.show();

        positiveButtonAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                take_snapshot_and_show_call_taxi();
                alert.dismiss();

            }
        });
        negativeButtonAlert.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(final android.view.View v) {
                alert.dismiss();
            }
        });

    }

    /**
     * The positive button still goes on to the call-taxi screen even though no GPS fix was found.
     */
    private void ask_about_gps(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.custom_alert_standard, null);
        builder.setView(dialogView);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.alert));
        TextView msg = (TextView) dialogView.findViewById(R.id.msg);
        msg.setText(getResources().getString(R.string.gps_location_not_found));
        Button negativeButtonAlert = (Button) dialogView.findViewById(R.id.cancelTaxiNegativeButton);
        Button positiveButtonAlert = (Button) dialogView.findViewById(R.id.cancelTaxiPositiveButton);
        positiveButtonAlert.setText(getActivity().getString(R.string.ok));
        negativeButtonAlert.setText(getActivity().getString(R.string.Cancel));

        final android.app.AlertDialog alert = builder.show();

        positiveButtonAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                take_snapshot_and_show_call_taxi();

                alert.dismiss();

            }
        });
        negativeButtonAlert.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(final android.view.View v) {
                alert.dismiss();
            }
        });

    }

    /**
     * Offers to resume or drop a call that ended unexpectedly. When msgResponse is 3 or more, the
     * roles of the buttons swap: positive resumes and negative only closes. Below 3, positive
     * opens the cancel dialog and negative resumes.
     */
    private void ask_if_resume_killed_call(final String killed_call_id, final int msgResponse){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        dialogViewResume = inflater.inflate(R.layout.custom_alert_resume, null);
        builder.setView(dialogViewResume);

        // Only one resume dialog is kept; an earlier one is dismissed before alertResume is
        // replaced further down.
        if (alertResume != null) {
            alertResume.dismiss();
        }

        String
                destination = "-",
                taxi_counter = "",
                address_number = "0",
                time = "",
                taxi_address = "";

        try {
            destination = CallDataHandler.call_taxi_data(getActivity()).getString("destination") != null ? CallDataHandler.call_taxi_data(getActivity()).getString("destination") : "-";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty destination is shown the same way as a missing one, as "-".
        destination = destination.equals("") ?"-" : destination;

        try {
            taxi_counter = CallDataHandler.call_taxi_data(getActivity()).getString("taxis_num") != null ? CallDataHandler.call_taxi_data(getActivity()).getString("taxis_num") : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // selected_car_type must be non-null here or this line throws.
        String
                pref_car_type = selected_car_type.equals("") ? "" : selected_car_type;

        try {
            address_number = CallDataHandler.call_taxi_data(getActivity()).getString("adjusted_address_num") != null ? CallDataHandler.call_taxi_data(getActivity()).getString("adjusted_address_num") : "0";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Calendar
                calendar = Calendar.getInstance();

        long
                test;

        // CallUnexpectedKilled holds 0 as the cleared value, written by save_empty_killed_call.
        test = CallUnexpectedKilled.killed_time(getActivity());

        // a killed call older than one hour is dropped instead of offered for resuming
        if(System.currentTimeMillis() - test > 60*60*1000){
            save_empty_killed_call();
            return;
        }


        if (test != 0) {
            calendar.setTimeInMillis(test);

            // Calendar.MONTH counts from 0, hence the +1. Calendar.HOUR is the 12-hour clock with
            // no AM/PM marker, so 14:05 prints as 02:05.
            int
                    year = calendar.get(Calendar.YEAR),
                    month = calendar.get(Calendar.MONTH) + 1,
                    day = calendar.get(Calendar.DAY_OF_MONTH),
                    hour = calendar.get(Calendar.HOUR),
                    minute = calendar.get(Calendar.MINUTE)
            ;


            // Each field below 10 gets a leading zero, so the 5th of March prints as 03 and 05.
            String
                    year_string = String.format(Locale.US, "%d", (int) year),
                    month_string = month < 10 ? String.format(Locale.US, "0%d", (int) month) : String.format(Locale.US, "%d", (int) month),

                    day_string = day < 10 ? String.format(Locale.US, "0%d", (int) day) : String.format(Locale.US, "%d", (int) day),
                    hour_string = hour < 10 ? String.format(Locale.US, "0%d", (int) hour) : String.format(Locale.US, "%d", (int) hour),
                    minute_string = minute < 10 ? String.format(Locale.US, "0%d", (int) minute) : String.format(Locale.US, "%d", (int) minute)
            ;

            time = String.format(Locale.US, "%s/%s/%s %s:%s", year_string, month_string, day_string, hour_string, minute_string);
        }

        String
                pick_up_street = CallDataHandler.pick_up_address(getActivity()) ,
                city = CallDataHandler.pick_up_city(getActivity());

        taxi_address = String.format(Locale.US, "%s %s", pick_up_street, city);

        // "0" is the default when no adjusted number is stored, and in that case no house number
        // is appended.
        if(!address_number.equals("0")){
            taxi_address = String.format(Locale.US, "%s %s", taxi_address, address_number);
        }

        String text = String.format(Locale.US, getResources().getString(R.string.incomplete_request_message), time, taxi_address, destination, taxi_counter);

        TextView titleTextView = (TextView) dialogViewResume.findViewById(R.id.title);
        titleTextView.setText(getResources().getString(R.string.resume_request));
        titleTextView.setPadding(5, 5, 5, 5);
        ImageView callTextView = (ImageView) dialogViewResume.findViewById(R.id.call);
        callTextView.setBackgroundResource(R.drawable.side_bar_calls);
        callTextView.setVisibility(View.VISIBLE);

        TextView msg = (TextView) dialogViewResume.findViewById(R.id.msg);
        msg.setText(text);

        Button negativeButtonAlert = (Button) dialogViewResume.findViewById(R.id.cancelTaxiNegativeButton);
        Button positiveButtonAlert = (Button) dialogViewResume.findViewById(R.id.cancelTaxiPositiveButton);
        positiveButtonAlert.setText(getResources().getString(R.string.yes));
        negativeButtonAlert.setText(getResources().getString(R.string.no));

        alertResume = builder.create();

        // Not cancelable, so only one of the two buttons can close it and its choice always runs.
        alertResume.setCancelable(false);

        // The same arguments fill a different message template when the call is already in
        // progress.
        if(msgResponse >= 3){
            msg.setText(String.format(Locale.US, getResources().getString(R.string.incomplete_request_message_process), time, taxi_address, destination, taxi_counter));
        }

        positiveButtonAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                if(msgResponse < 3) {

                    final CancelTaxiDialog cancelTaxiDialog = new CancelTaxiDialog();


                    Bundle args = new Bundle();

                    args.putString("carNO", CallDataHandler.call_taxi_num(getActivity()));
                    args.putString("resume_call", "resume_call");

                    cancelTaxiDialog.setArguments(args);


                    cancelTaxiDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                    // The killed call is cancelled only once the cancel dialog closes, so it runs
                    // on every dismissal of that dialog, not just a confirmed one.
                    cancelTaxiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cancelTaxiDialog.getComments();

                            debug("taxi_call_id: " + killed_call_id);

                            cancel_call_new(0, killed_call_id);

                            alertResume.dismiss();

                        }
                    });

                    cancelTaxiDialog.show(getActivity().getFragmentManager(), "cancel_taxi_dialog_fragment");


                }else{

                    alertResume.dismiss();

                    // call_id must be set before resume_killed_call_mode runs.
                    call_id = killed_call_id;

                    resume_killed_call_mode();

                    // Once a call is resumed, any GPS prompt still on screen is closed.
                    if (
                            alertGPS != null && alertGPS.isShowing()
                            ) {
                        alertGPS.dismiss();
                    }

                }
            }
        });

        negativeButtonAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                alertResume.dismiss();

                if(msgResponse < 3){

                    call_id = killed_call_id;

                    resume_killed_call_mode();

                    if (
                            alertGPS != null && alertGPS.isShowing()
                            ) {
                        alertGPS.dismiss();
                    }

                }

            }
        });

        alertResume.show();

    }

    /**
     * Clears all three stored fields of a killed call; the empty strings and the 0 time are the
     * cleared values that ask_if_resume_killed_call checks for.
     */
    public void save_empty_killed_call(){
        CallUnexpectedKilled.save_killed_call_id(getActivity(), "");
        CallUnexpectedKilled.save_killed_time(getActivity(), 0L);
        CallUnexpectedKilled.save_killed_driver_id(getActivity(), "");
    }

    /**
     * Shows the no-connection text as an endless fade in and out. The old animation is cleared
     * first so that repeated calls do not stack.
     */
    public void show_problem_connection(){
        loading_problem_text.setVisibility(View.VISIBLE);
        loading_problem_text.setText(R.string.no_connection);
        loading_problem_animation = new AlphaAnimation(0, 1);
        loading_problem_animation.setDuration(getResources().getInteger(R.integer.problem_loading_duration));
        loading_problem_animation.setRepeatMode(Animation.REVERSE);
        loading_problem_animation.setRepeatCount(Animation.INFINITE);
        loading_problem_text.clearAnimation();
        loading_problem_text.setAnimation(loading_problem_animation);
        loading_problem_text.startAnimation(loading_problem_animation);
    }

    /**
     * GONE removes the text from the layout, and clearing the animation stops the infinite repeat.
     */
    public void hide_problem_connection(){
        loading_problem_text.setVisibility(View.GONE);
        loading_problem_text.clearAnimation();
    }

}
