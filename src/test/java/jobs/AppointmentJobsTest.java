package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;

import com.example.kostas.iqtaxi.CallTaxiDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import host.Phone;
import host.Steps;
import server.Server;

/** J29: book a taxi for later from Menu "Bookings", then change and cancel the booking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppointmentJobsTest {
    static final long MINUTE = 60_000L;

    /**
     * Locale.US keeps the digits ASCII. The default time zone is used here and also when calendar
     * values are read back.
     */
    static String at(long when, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(when);
    }

    /** Sets the open DateTimePicker to this moment and presses OK. */
    static void pick(long when) {
        // The date is set before the time, and OK is pressed only after both.
        Phone.pick("datePicker", at(when, "yyyy-MM-dd"));
        Phone.pick("timePicker", at(when, "HH:mm"));
        Phone.tap("date_time_picker_ok_button");
    }

    /** The map after login, with the first-run prompt about background notifications answered. */
    static String map(String api) {
        // Campaigns are off, so no campaign screen covers the map.
        Server.setCampaigns(false);
        String mobile = Steps.loginToMap(api);
        // The notification prompt does not show every time, so it is answered only when found.
        if (Phone.find("receive notifications") != null) Phone.tap("Cancel");
        return mobile;
    }

    /** Bottom-bar menu (unless the side menu is open) → Bookings, freshly opened. */
    static void openBookings() {
        // The bottom bar is tapped only while the drawer is not open yet.
        if (Phone.find("navigation_drawer") == null) Phone.tap("bottom_bar_show");
        Phone.waitFor("navigation_drawer", 10);
        // From the information tab the appointments entry is not on screen; going home first
        // brings it back.
        if (Phone.find("side_bar_information_tab") != null) Phone.tap("side_bar_home");
        Phone.tap("side_bar_appointments");
        // Gives the list time to load.
        Phone.run(1500);
    }

    /** "Book for later" at this time, then the call from the map's estimate bubble. */
    static void book(long when) {
        openBookings();
        Phone.tap("appointments_book");
        pick(when);
        // The estimate title takes no taps itself; the loop below climbs to the first parent that
        // does.
        View v = Phone.waitFor("est_time_title", 20);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Phone.waitFor("call_taxi_confirm", 20);
        Phone.tap("call_taxi_confirm");
        Phone.waitFor("Taxi booked", 20);
        Phone.tap("OK");
    }

    static int rows() {
        return ((ListView) Phone.find("appointments_list")).getAdapter().getCount();
    }

    /** The calendar's events as "dtstart" values. */
    static String events() {
        StringBuilder sb = new StringBuilder();
        // Lists every event of the calendar provider in the order returned; try-with-resources
        // closes the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) sb.append(at(c.getLong(c.getColumnIndex(CalendarContract.Events.DTSTART)), "yyyy/MM/dd HH:mm")).append(';');
        }
        return sb.toString();
    }

    static void bookChangeAndCancel(String api) {
        String mobile = map(api);
        // Both times are past the 15-minute minimum: the first is one hour ahead, the second one
        // hour after it.
        long first = System.currentTimeMillis() + 60 * MINUTE, second = first + 60 * MINUTE;
        book(first);
        List<String> bookings = Server.bookings(mobile);
        assertEquals(1, bookings.size());
        // The server lists bookings as yyyy/MM/dd, while the app's rows show dd/MM/yyyy.
        assertTrue(bookings.get(0), bookings.get(0).endsWith(at(first, "yyyy/MM/dd HH:mm") + " waiting"));
        // There is exactly one calendar event, at the booked time.
        assertEquals(at(first, "yyyy/MM/dd HH:mm") + ";", events());

        openBookings();
        Phone.tap(at(first, "dd/MM/yyyy HH:mm"));
        Phone.tap("appointment_row_edit");
        Phone.tap("cancelTaxiPositiveButton");
        pick(second);
        Phone.waitFor(at(second, "dd/MM/yyyy HH:mm"), 20);
        assertTrue(Server.bookings(mobile).get(0).endsWith(at(second, "yyyy/MM/dd HH:mm") + " waiting"));
        // After the change the event is moved, not duplicated.
        assertEquals(at(second, "yyyy/MM/dd HH:mm") + ";", events());

        Phone.tap(at(second, "dd/MM/yyyy HH:mm"));
        Phone.tap("appointment_row_cancel");
        Phone.tap("cancelTaxiPositiveButton");
        Phone.waitFor("Booking cancelled", 20);
        Phone.tap("OK");
        Phone.run(1500);
        // The cancelled booking leaves the list, stays on the server as cancelled, and its event
        // is removed.
        assertEquals(0, rows());
        assertTrue(Server.bookings(mobile).get(0).endsWith(" cancelled"));
        assertEquals("", events());
    }

    @Test
    public void bookChangeAndCancelRest() {
        bookChangeAndCancel("rest");
    }

    @Test
    public void bookChangeAndCancelLegacy() {
        bookChangeAndCancel("legacy");
    }

    /** The picker's 15-minute rule (booking and change), the list's from/to filter, and a cancel that fails. */
    @Test
    public void bookingRules() {
        String mobile = map("rest");
        long now = System.currentTimeMillis();
        openBookings();
        Phone.tap("appointments_book");
        // Ten minutes ahead is under the minimum, so it is refused and no call date is kept.
        pick(now + 10 * MINUTE);
        Phone.waitFor("Invalid date", 10);
        Phone.tap("OK");
        assertNull(CallTaxiDialogFragment.call_taxi_date_variable);
        Phone.tap("date_time_picker_cancel_button");

        // 20 minutes passes the rule. 300 minutes lies after the one-hour filter point, so each
        // filter below keeps exactly one booking.
        long soon = now + 20 * MINUTE, late = now + 300 * MINUTE;
        book(soon);
        book(late);
        assertEquals(2, Server.bookings(mobile).size());

        openBookings();
        assertEquals(2, rows());
        // Filtering from one hour ahead keeps only the late booking; reopening the screen clears
        // the filter before the "to" check.
        Phone.tap("appointments_date_from");
        pick(now + 60 * MINUTE);
        Phone.run(1500);
        assertEquals(1, rows());
        assertTrue(Phone.find(at(late, "dd/MM/yyyy HH:mm")) != null);
        openBookings();
        Phone.tap("appointments_date_to");
        pick(now + 60 * MINUTE);
        Phone.run(1500);
        assertEquals(1, rows());
        assertTrue(Phone.find(at(soon, "dd/MM/yyyy HH:mm")) != null);

        // a change to less than 15 minutes ahead is refused and nothing is sent
        Phone.tap(at(soon, "dd/MM/yyyy HH:mm"));
        Phone.tap("appointment_row_edit");
        Phone.tap("cancelTaxiPositiveButton");
        pick(now + 5 * MINUTE);
        Phone.waitFor("Invalid date", 10);
        Phone.tap("OK");
        Phone.tap("date_time_picker_cancel_button");
        assertTrue(Server.bookings(mobile).get(0).endsWith(at(soon, "yyyy/MM/dd HH:mm") + " waiting"));

        // with the server out of reach the cancel fails: the booking and its calendar event stay
        Phone.tap("appointment_row_cancel");
        Server.stopHost(Server.EU); // once the confirmation shows: no looper runs before its tap, so no other call's failure alert covers it
        try {
            Phone.tap("cancelTaxiPositiveButton");
            Phone.waitFor("Something went wrong", 20);
        } finally {
            Server.startHost(Server.EU);
        }
        assertTrue(Server.bookings(mobile).get(0).endsWith(" waiting"));
        // Both events stay: "a;b;".split(";") gives two parts, because trailing empty strings are
        // dropped.
        assertEquals(2, events().split(";").length);
    }
}
