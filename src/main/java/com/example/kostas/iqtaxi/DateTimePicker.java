/*
 * Dialog fragment with a date picker and a 24-hour time picker whose OK button acts on the
 * "who_called" argument. The default path broadcasts the chosen epoch locally to a receiver
 * registered by showForEditText; case 1 stores a taxi-call time; cases 2 and 3 set the "from" and
 * "to" bounds on AppointmentsFragment; case 4 edits an appointment. The default, 1 and 4 paths
 * reject a time less than 15 minutes ahead with an alert and keep the picker open, while 2 and 3
 * accept any time. Results are written into static fields of AppointmentsFragment and
 * CallTaxiDialogFragment, so the static views they touch must exist when OK is pressed.
 */
package com.example.kostas.iqtaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import definitions.ServerSettingHandler;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateTimePicker extends DialogFragment
{

    TimePicker timePicker;
    DatePicker datePicker;
    private static final String FRAGMENT_TAG = "datetimePicker";
    /**
     * Zero-padded text parts of the last accepted pick, rebuilt on every OK press by cases 1 to 4.
     */
    String month_str, year_str, day_str, hour_str, minutes_str;

    /**
     * Action string shared by the sendBroadcast in the default path and the IntentFilter in
     * registerReceiver; the two must match for a pick to reach the receiver.
     */
    private static final String DATE_PICKED_ACTION = "DateTimePicker.DATE_PICKED_ACTION";
    /**
     * Intent extra key carrying the chosen time as epoch milliseconds.
     */
    private static final String DATE_TIME_EXTRA = "DateTimePicker.EXTRA.DATE_TIME_EXTRA";

    /**
     * Set only through registerReceiver and cleared in onDismiss after being unregistered.
     */
    private BroadcastReceiver receiver;
    /**
     * App-wide default preferences; case 1 stores the chosen epoch here under "appointment_epoch".
     */
    SharedPreferences shared_preferences;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final int who_called;
        // getArguments must not be null here; showForEditText passes an empty Bundle, so
        // who_called falls back to 0 and the OK button takes the default branch.
        who_called = getArguments().getInt("who_called", 0);

        rootView = inflater.inflate(R.layout.dialog_fragment_date_time_picker, container, false);
        datePicker = rootView.findViewById(R.id.datePicker);
        // Hides the calendar part that spinner-style DatePickers can show beside the spinners.
        datePicker.setCalendarViewShown(false);
        timePicker = rootView.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        Button ok_button = rootView.findViewById(R.id.date_time_picker_ok_button);
        ok_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Lowercased so that the "dd", "mm" and "yyyy" placeholders used by the replace
                // calls match, e.g. a server format "DD/MM/YYYY" becomes "dd/mm/yyyy".
                String date_format = ServerSettingHandler.dateFormat(getActivity()).toLowerCase();

                int year = datePicker.getYear();
                // getMonth is zero-based (January is 0), which is what Calendar.set expects; the
                // branches that build text add 1 afterwards.
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();
                Calendar currentDate;
                currentDate = Calendar.getInstance();
                // The five-argument set leaves seconds and milliseconds from getInstance's current
                // time, so chosen_epoch carries the current seconds rather than zero.
                currentDate.set(year, month, day, hour, minute);
                long chosen_epoch = currentDate.getTimeInMillis();
                long current_epoch = System.currentTimeMillis();
                // Values other than 1 to 4, including the 0 default, go to the default branch.
                switch (who_called)
                {
                    default:
                    {
                        // 15 * 60 * 1000 is 900,000 ms. Example: at 10:00, picking 10:10 leaves
                        // 600,000 ms and shows the alert; picking 10:20 leaves 1,200,000 ms and is
                        // accepted.
                        if ((chosen_epoch - current_epoch) < 15 * 60 * 1000)
                        {
                            //Σφάλμα Επιλογής ώρας
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getResources().getString(R.string.invalid_date))
                                    .setMessage(getResources().getString(R.string.invalid_date_info))
                                    .setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener()
                                    {
                                        // Empty handler: the OK button only closes the alert, and
                                        // the picker stays open for another choice.
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {

                                        }
                                    })
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        } else
                        {
                            // The picker is not dismissed here; the receiver registered by
                            // showForEditText dismisses it after reading the extra, so with no
                            // receiver registered the dialog stays open.
                            Intent intent = new Intent();
                            intent.setAction(DATE_PICKED_ACTION);
                            intent.putExtra(DATE_TIME_EXTRA, chosen_epoch);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }
                        break;
                    }
                    case 1:
                    {
                        if ((chosen_epoch - current_epoch) < 15 * 60 * 1000)
                        {
                            //Σφάλμα Επιλογής ώρας
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getResources().getString(R.string.invalid_date))
                                    .setMessage(getResources().getString(R.string.invalid_date_info))
                                    .setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {

                                        }
                                    })
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        } else
                        {
                            // Shifts the zero-based month to calendar numbering for text, e.g.
                            // March comes back from getMonth as 2 and is written "03".
                            month+=1;
                            // apply writes the preference asynchronously; the raw epoch keeps the
                            // seconds carried over from getInstance.
                            shared_preferences.edit().putLong("appointment_epoch",chosen_epoch).apply();
                            Log.i("DateTime Picker", year + " " + month + " " + day + " " + hour + " " + minute);
                            Log.i("DateTime Picker", String.format(Locale.US, "epoch: %d", chosen_epoch));
                            year_str = String.format(Locale.US, "%d", year);
                            // Pads single digits to two characters, e.g. 7 becomes "07" while 12
                            // stays "12"; day, hour and minute follow the same rule.
                            if (month < 10)
                            {
                                month_str = String.format(Locale.US, "0%d", month);
                            } else
                            {
                                month_str = String.format(Locale.US, "%d", month);
                            }
                            if (day < 10)
                            {
                                day_str = String.format(Locale.US, "0%d", day);
                            } else
                            {
                                day_str = String.format(Locale.US, "%d", day);
                            }
                            if (hour < 10)
                            {
                                hour_str = String.format(Locale.US, "0%d", hour);
                            } else
                            {
                                hour_str = String.format(Locale.US, "%d", hour);
                            }
                            if (minute < 10)
                            {
                                minutes_str = String.format(Locale.US, "0%d", minute);
                            } else
                            {
                                minutes_str = String.format(Locale.US, "%d", minute);
                            }

                            // Placeholders are replaced in day, month, year order; the inserted
                            // values are digits only, so a later replace cannot hit text an
                            // earlier one wrote. With "dd-mm-yyyy", day "05" and month "03" yield
                            // "05-03-" followed by the four-digit year.
                            String date_str = date_format.replace("dd", day_str).replace("mm", month_str).replace("yyyy", year_str);
                            String date_time_str = String.format(Locale.US, "%s %s:%s", date_str, hour_str, minutes_str);
                            // Fixed year/month/day hour:minute:second layout, independent of the
                            // server display format, with seconds always written as "00".
                            String call_taxi_at_time = String.format(Locale.US, "%s/%s/%s %s:%s:%s", year_str, month_str,
                                    day_str, hour_str, minutes_str, "00");

                            // Handed over through a static field of CallTaxiDialogFragment rather
                            // than a result callback.
                            CallTaxiDialogFragment.call_taxi_date_variable = call_taxi_at_time;

                            // Reached only after the 15-minute check passes; a rejected pick
                            // leaves the picker on screen.
                            dismiss();
                        }


                        break;
                    }
                    // No 15-minute check on this path, so a past time is accepted as the "from"
                    // bound.
                    case 2:
                    {
                        month+=1;
                        Log.i("DateTime Picker", year + " " + month + " " + day + " " + hour + " " + minute);
                        Log.i("DateTime Picker", String.format(Locale.US, "epoch: %d", chosen_epoch));
                        year_str = String.format(Locale.US, "%d", year);
                        if (month < 10)
                        {
                            month_str = String.format(Locale.US, "0%d", month);
                        } else
                        {
                            month_str = String.format(Locale.US, "%d", month);
                        }
                        if (day < 10)
                        {
                            day_str = String.format(Locale.US, "0%d", day);
                        } else
                        {
                            day_str = String.format(Locale.US, "%d", day);
                        }
                        if (hour < 10)
                        {
                            hour_str = String.format(Locale.US, "0%d", hour);
                        } else
                        {
                            hour_str = String.format(Locale.US, "%d", hour);
                        }
                        if (minute < 10)
                        {
                            minutes_str = String.format(Locale.US, "0%d", minute);
                        } else
                        {
                            minutes_str = String.format(Locale.US, "%d", minute);
                        }

                        String date_str = date_format.replace("dd", day_str).replace("mm", month_str).replace("yyyy", year_str);
                        String date_time_str = String.format(Locale.US, "%s %s:%s", date_str, hour_str, minutes_str);
                        // Shows the pick in the server's display format on the static "from" field
                        // of AppointmentsFragment.
                        AppointmentsFragment.appointment_date_from.setText(date_time_str);

                        // The same moment in the fixed year/month/day layout with zero seconds,
                        // kept beside the displayed text.
                        AppointmentsFragment.appointment_date_from_variable = String.format(Locale.US, "%s/%s/%s %s:%s:%s", year_str, month_str,
                                day_str, hour_str, minutes_str, "00");
                        //Meta Allagis Refreshare thn flag ama to a neo allaksei
                        AppointmentsFragment.visible_or_not.setChecked(!AppointmentsFragment.visible_or_not.isChecked());

                        // Closes the picker straight away, since this path has nothing to reject.
                        dismiss();
                        break;
                    }
                    // Mirror of case 2 for the "to" bound, writing appointment_date_to and its
                    // variable.
                    case 3:
                    {
                        month+=1;
                        Log.i("DateTime Picker", year + " " + month + " " + day + " " + hour + " " + minute);
                        Log.i("DateTime Picker", String.format(Locale.US, "epoch: %d", chosen_epoch));
                        year_str = String.format(Locale.US, "%d", year);
                        if (month < 10)
                        {
                            month_str = String.format(Locale.US, "0%d", month);
                        } else
                        {
                            month_str = String.format(Locale.US, "%d", month);
                        }
                        if (day < 10)
                        {
                            day_str = String.format(Locale.US, "0%d", day);
                        } else
                        {
                            day_str = String.format(Locale.US, "%d", day);
                        }
                        if (hour < 10)
                        {
                            hour_str = String.format(Locale.US, "0%d", hour);
                        } else
                        {
                            hour_str = String.format(Locale.US, "%d", hour);
                        }
                        if (minute < 10)
                        {
                            minutes_str = String.format(Locale.US, "0%d", minute);
                        } else
                        {
                            minutes_str = String.format(Locale.US, "%d", minute);
                        }

                        String date_str = date_format.replace("dd", day_str).replace("mm", month_str).replace("yyyy", year_str);
                        String date_time_str = String.format(Locale.US, "%s %s:%s", date_str, hour_str, minutes_str);
                        AppointmentsFragment.appointment_date_to.setText(date_time_str);

                        AppointmentsFragment.appointment_date_to_variable = String.format(Locale.US, "%s/%s/%s %s:%s:%s", year_str, month_str,
                                day_str, hour_str, minutes_str, "00");
                        // Flipping the checked state instead of setting a fixed value guarantees a
                        // state change on every pick, whatever the current state is.
                        AppointmentsFragment.visible_or_not.setChecked(!AppointmentsFragment.visible_or_not.isChecked());

                        dismiss();
                        break;
                    }
                    // Keeps the 15-minute check, then passes a minute-precision string to
                    // AppointmentsFragment.edit_appointment.
                    case 4:
                    {
                        if ((chosen_epoch - current_epoch) < 15 * 60 * 1000)
                        {
                            //Σφάλμα Επιλογής ώρας
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getResources().getString(R.string.invalid_date))
                                    .setMessage(getResources().getString(R.string.invalid_date_info))
                                    .setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {

                                        }
                                    })
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        } else
                        {
                            month+=1;
                            Log.i("DateTime Picker", year + " " + month + " " + day + " " + hour + " " + minute);
                            Log.i("DateTime Picker", String.format(Locale.US, "epoch: %d", chosen_epoch));
                            year_str = String.format(Locale.US, "%d", year);
                            if (month < 10)
                            {
                                month_str = String.format(Locale.US, "0%d", month);
                            } else
                            {
                                month_str = String.format(Locale.US, "%d", month);
                            }
                            if (day < 10)
                            {
                                day_str = String.format(Locale.US, "0%d", day);
                            } else
                            {
                                day_str = String.format(Locale.US, "%d", day);
                            }
                            if (hour < 10)
                            {
                                hour_str = String.format(Locale.US, "0%d", hour);
                            } else
                            {
                                hour_str = String.format(Locale.US, "%d", hour);
                            }
                            if (minute < 10)
                            {
                                minutes_str = String.format(Locale.US, "0%d", minute);
                            } else
                            {
                                minutes_str = String.format(Locale.US, "%d", minute);
                            }

                            // Unlike cases 1 to 3, this string has no seconds field, e.g. "…/03/07
                            // 09:05".
                            String appointment_time = String.format(Locale.US, "%s/%s/%s %s:%s", year_str, month_str,
                                    day_str, hour_str, minutes_str);

                            // The picker is dismissed right after the call, without waiting for
                            // anything edit_appointment starts.
                            AppointmentsFragment.edit_appointment(getActivity(), appointment_time);
                            dismiss();
                        }
                        break;
                    }
                }
            }
        });

        Button cancel_button = rootView.findViewById(R.id.date_time_picker_cancel_button);

        cancel_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.i("DateTime Picker", "Cancel Clicked");
                // Closes without broadcasting or writing any field; onDismiss then unregisters any
                // pending receiver, so an EditText opened via showForEditText keeps its old text.
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Removes the title bar; this must happen before the dialog's content is set, which
        // DialogFragment does after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Applies the enter and exit animation style to the dialog window.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_up_down_animation;

        return dialog;
    }

    /**
     * Covers closing by Cancel, back press or outside touch: a receiver still held is unregistered
     * so LocalBroadcastManager no longer references it or its EditText.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (receiver != null)
        {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDismiss(dialog);
    }

    /**
     * Opens a picker whose accepted pick is written into editText. The receiver is registered
     * before show, so it is in place by the time OK can broadcast, and the empty arguments route
     * OK to the default branch.
     */
    public static void showForEditText(final Activity activity, final EditText editText)
    {
        final DateTimePicker newFragment = new DateTimePicker();
        newFragment.registerReceiver(activity, new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // The current time is the fallback when the extra is missing.
                long selectedEpoch = intent.getLongExtra(DATE_TIME_EXTRA, System.currentTimeMillis());
                GregorianCalendar currentDate = new GregorianCalendar();

                currentDate.setTimeInMillis(selectedEpoch);
                // The receiver removes itself so that later broadcasts from other pickers do not
                // reach this EditText.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                // Builds year/month/day hour:minute with fixed widths; Calendar.MONTH is
                // zero-based, so month index 2 prints as "03", and 9:05 prints as "09:05".
                String result = String.format(Locale.US, "%04d/%02d/%02d %02d:%02d", currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH) + 1, currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE));
                editText.setText(result);
                // Dismissing here runs onDismiss, which clears the stored receiver field.
                newFragment.dismiss();
            }
        });
        Bundle bundle = new Bundle();
        newFragment.setArguments(bundle);

        newFragment.show(activity.getFragmentManager(), FRAGMENT_TAG);
    }

    /**
     * Keeps the receiver so onDismiss can unregister it, then listens only for DATE_PICKED_ACTION;
     * it must be called before the dialog is shown.
     */
    private void registerReceiver(Activity activity, BroadcastReceiver receiver)
    {
        this.receiver = receiver;
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(DATE_PICKED_ACTION));
    }

}
