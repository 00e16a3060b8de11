/*
 * Keeps device calendar events in step with the app's appointments. The first calendar the
 * provider returns receives each event, which lasts two hours. A reminder is added using the
 * user's interval setting. The new event id is recorded against the appointment key through
 * AppointmentsMappingHandler. Edit and delete look the id up by that key. Edit falls back to
 * creating the event when no id is mapped, and delete also removes the mapping.
 */
package misc;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import definitions.AppointmentsMappingHandler;
import definitions.UserProfileHandler;

import java.util.TimeZone;

public class CalendarHandler {
    public static void save_event(Context ctx, long dateTime, String taxiMessage, String orderType, String captTime, String appoint_key) {
        long startMillis, endMillis;

        startMillis = dateTime;
        // 120 * 60 * 1000 = 7,200,000 ms, a fixed two-hour event; the product fits in int.
        endMillis = startMillis + (120  * 60 * 1000);


        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        String[] EVENT_PROJECTION = new String[] {
                CalendarContract.Calendars._ID,                           // 0
                CalendarContract.Calendars.ACCOUNT_NAME,                  // 1
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,         // 2
                CalendarContract.Calendars.NAME,                          // 3
                CalendarContract.Calendars.CALENDAR_COLOR
        };

        android.content.CursorLoader cursorLoader = new android.content.CursorLoader(ctx,
                uri,
                EVENT_PROJECTION,
                null,
                null,
                null);

        // Runs the query synchronously on the calling thread despite the method name.
        Cursor cur = cursorLoader.loadInBackground();

        String calendar_id = "";
        // No selection is given, so the first calendar row the provider returns is used; an empty
        // result leaves the id empty.
        if (cur.moveToFirst()) {
            calendar_id = cur.getString(cur.getColumnIndex(EVENT_PROJECTION[0]));
        }

        Log.i("IQTaxi", "calendar_id: " + calendar_id);
        // Without a calendar id nothing is written and no mapping is stored.
        if (!calendar_id.equals("")) {
            ContentResolver cr = ctx.getContentResolver();
            ContentValues values = new ContentValues();

            TimeZone timeZone = TimeZone.getDefault();
            values.put(CalendarContract.Events.DTSTART, startMillis);
            values.put(CalendarContract.Events.DTEND, endMillis);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
            values.put(CalendarContract.Events.TITLE, taxiMessage);
            values.put(CalendarContract.Events.DESCRIPTION, orderType);
            values.put(CalendarContract.Events.CALENDAR_ID, calendar_id);
            values.put(CalendarContract.Events.EVENT_LOCATION, captTime);

            Uri event = cr.insert(CalendarContract.Events.CONTENT_URI, values);

            // The returned URI ends with the new event's row id.
            String eventID = event.getLastPathSegment();
            Log.i("IQTaxi", "Successfully added to calendar");
            Log.i("IQTaxi", "eventID: "+eventID);

            ContentValues cred_values = new ContentValues();
            cred_values.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(event.getLastPathSegment()));
            cred_values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // The reminder lead time comes from the profile as a string and must parse as an
            // integer, e.g. "30" gives an alert 30 minutes before the start.
            cred_values.put(CalendarContract.Reminders.MINUTES, Integer.parseInt(UserProfileHandler.user_interval_time(ctx)));

            cr.insert(CalendarContract.Reminders.CONTENT_URI, cred_values);
            Log.i("IQTaxi", "appoinments_map returned: "+AppointmentsMappingHandler.get_map(ctx));
            // Storing the key-to-event mapping is what lets edit_event and delete_event find this
            // event later.
            AppointmentsMappingHandler.insert_new(ctx, appoint_key, eventID);
        }
        else {
            Log.i("IQTaxi", "Failed to add to calendar");
        }
    }

    public static void edit_event(Context ctx, long dateTime, String taxiMessage, String orderType, String captTime, String appoint_key) {
        String eventID = AppointmentsMappingHandler.get_calendar_id(ctx, appoint_key);

        // An empty lookup means no event is mapped for this key, so a new one is created instead.
        if (eventID.equals("")) {
            save_event(ctx, dateTime, taxiMessage, orderType, captTime, appoint_key);
        }
        else {
            long startMillis, endMillis;


            startMillis = dateTime;
            endMillis = startMillis + (120 * 60 * 1000);


            Uri uri = CalendarContract.Calendars.CONTENT_URI;
            String[] EVENT_PROJECTION = new String[]{
                    CalendarContract.Calendars._ID,                           // 0
                    CalendarContract.Calendars.ACCOUNT_NAME,                  // 1
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,         // 2
                    CalendarContract.Calendars.NAME,                          // 3
                    CalendarContract.Calendars.CALENDAR_COLOR
            };

            android.content.CursorLoader cursorLoader = new android.content.CursorLoader(ctx,
                    uri,
                    EVENT_PROJECTION,
                    null,
                    null,
                    null);

            Cursor cur = cursorLoader.loadInBackground();

            String calendar_id = "";
            if (cur.moveToFirst()) {
                calendar_id = cur.getString(cur.getColumnIndex(EVENT_PROJECTION[0]));
            }

            Log.i("IQTaxi", "calendar_id: " + calendar_id);
            if (!calendar_id.equals("")) {
                ContentResolver cr = ctx.getContentResolver();
                ContentValues values = new ContentValues();

                TimeZone timeZone = TimeZone.getDefault();
                values.put(CalendarContract.Events.DTSTART, startMillis);
                values.put(CalendarContract.Events.DTEND, endMillis);
                values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
                values.put(CalendarContract.Events.TITLE, taxiMessage);
                values.put(CalendarContract.Events.DESCRIPTION, orderType);
                // The update also moves the event to whichever calendar is currently listed first.
                values.put(CalendarContract.Events.CALENDAR_ID, calendar_id);
                values.put(CalendarContract.Events.EVENT_LOCATION, captTime);

                final Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(eventID));
                // Zero rows means no event with the stored id exists any more; the mapping is left
                // unchanged.
                int rows = cr.update(updateUri, values, null, null);
                Log.i("IQTaxi", "Rows updated: " + rows);
                Log.i("IQTaxi", "Updated calendar event");
            } else {
                Log.i("IQTaxi", "Failed to add to calendar");
            }
        }
    }

    public static void delete_event (Context ctx, String appoint_key) {
        String eventID = AppointmentsMappingHandler.get_calendar_id(ctx, appoint_key);

        // An empty lookup means there is no mapped event to delete, so only a log line is written.
        if (eventID.equals("")) {
            Log.i("IQTaxi", "Obviously user cleared app data");
        }
        else {
            ContentResolver cr = ctx.getContentResolver();
            ContentValues values = new ContentValues();

            Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(eventID));
            int rows = ctx.getContentResolver().delete(deleteUri, null, null);
            Log.i("IQTaxi", "Rows deleted: " + rows);

            // The mapping is removed whether or not a row was actually deleted.
            AppointmentsMappingHandler.delete_server_id(ctx, appoint_key);
        }
    }
}
