// Stand-in for the phone's calendar provider (android.provider.CalendarContract, authority
// com.android.calendar), which Robolectric does not have: one local calendar, and the events and
// reminders the app inserts, updates and deletes, kept in an in-memory SQLite database.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

public class HostCalendar extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, " + Calendars.ACCOUNT_NAME + " TEXT, "
                + Calendars.CALENDAR_DISPLAY_NAME + " TEXT, " + Calendars.NAME + " TEXT, " + Calendars.CALENDAR_COLOR + " INTEGER)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, " + Events.CALENDAR_ID + " INTEGER, " + Events.TITLE + " TEXT, "
                + Events.DESCRIPTION + " TEXT, " + Events.EVENT_LOCATION + " TEXT, " + Events.DTSTART + " INTEGER, "
                + Events.DTEND + " INTEGER, " + Events.EVENT_TIMEZONE + " TEXT)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, " + Reminders.EVENT_ID + " INTEGER, "
                + Reminders.METHOD + " INTEGER, " + Reminders.MINUTES + " INTEGER)");
        ContentValues phone = new ContentValues();
        phone.put(Calendars.ACCOUNT_NAME, "phone");
        phone.put(Calendars.CALENDAR_DISPLAY_NAME, "Phone");
        phone.put(Calendars.NAME, "Phone");
        phone.put(Calendars.CALENDAR_COLOR, 0xFF2196F3);
        db.insert("calendars", null, phone);
        return true;
    }

    /** content://com.android.calendar/events[/id]: the table, and the row when an id is given. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static String selection(Uri uri, String selection) {
        return uri.getPathSegments().size() > 1 ? "_id = ?" : selection;
    }

    private static String[] args(Uri uri, String[] args) {
        return uri.getPathSegments().size() > 1 ? new String[]{String.valueOf(ContentUris.parseId(uri))} : args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection(uri, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any values are stored as given; the platform's calendar provider rejects an event insert
        // that lacks required columns such as dtstart, eventTimezone or calendar_id, which this
        // stub does not check.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection(uri, selection), args(uri, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the platform's provider answers a MIME type for its event,
        // calendar and reminder URIs.
        return null;
    }
}
