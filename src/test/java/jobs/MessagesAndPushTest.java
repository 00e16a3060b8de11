/*
 * Robolectric tests that drive the app through the Phone helper against the local Server and check
 * driver messages, push handling and area notifications. map logs in and clears the first-run
 * prompt, and ride books a taxi and moves the call on so the app starts polling for messages.
 * shown and waitForNotification read posted notifications from the shadow NotificationManager by
 * title, and the area tests feed positions through fix and enter after idling the main looper.
 * Server switches such as campaigns and step delay are set before the steps that depend on them,
 * so these helpers are called in order: map, then ride, then further Server.advance calls.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.example.kostas.iqtaxi.MapContainerFragment;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import definitions.CallUnexpectedKilled;
import definitions.UserProfileHandler;
import host.Phone;
import host.Steps;
import server.Server;

/** J44 incoming messages, J45 push, J46 area notifications. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesAndPushTest {
    /**
     * Each array is a {latitude, longitude} pair; HOME is the phone's default position, used to
     * leave an area between two entries.
     */
    static final double[] CENTRE = {37.975, 23.735}, AIRPORT = {37.935, 23.945}, HOME = {Phone.LAT, Phone.LNG};

    /** The map after login, with the first-run prompt about background notifications answered. */
    static String map(String api) {
        // Campaigns are turned off before login so no campaign screen opens over the map.
        Server.setCampaigns(false);
        String mobile = Steps.loginToMap(api);
        // Phone.find returns null when the prompt is absent, so Cancel is only tapped when the
        // prompt is shown.
        if (Phone.find("receive notifications") != null) Phone.tap("Cancel");
        return mobile;
    }

    /** A call from the map that a taxi has taken: the ride during which the app polls for messages. */
    static int ride(String mobile) {
        // A zero step delay lets each Server.advance take effect without waiting.
        Server.setStepMillis(0);
        // Walks up from the estimate title to the nearest ancestor that has a click listener, and
        // clicks that view to open the booking.
        View v = Phone.waitFor("est_time_title", 20);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Phone.waitFor("call_taxi_confirm", 20);
        Phone.tap("call_taxi_confirm");
        // Polls the server every 200 ms of app time until the call is recorded, failing once 20 s
        // of wall-clock time have passed.
        for (long end = System.currentTimeMillis() + 20000; Server.calls(mobile).isEmpty(); Phone.run(200))
            assertTrue("no call", System.currentTimeMillis() < end);
        // A call record is space-separated with the call id first; a record such as "102 x 106"
        // gives call 102 here, and taxi 106 at index 2 in incomingMessage.
        int call = Integer.parseInt(Server.calls(mobile).get(0).split(" ")[0]);
        // One advance marks the call as taken, which brings up the coming-driver panel that the
        // next line waits for.
        Server.advance(call);
        Phone.waitFor("bottom_coming_driver_details", 20);
        return call;
    }

    /**
     * Keeps the notifications whose EXTRA_TITLE equals the given title; a missing title becomes
     * the text "null" through String.valueOf.
     */
    static List<Notification> shown(String title) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> out = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications())
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) out.add(n);
        return out;
    }

    /**
     * Returns the first match; the seconds are widened to long before multiplying, and
     * Phone.news() goes into the failure message to show what the app did instead.
     */
    static Notification waitForNotification(String title, int seconds) {
        for (long end = System.currentTimeMillis() + seconds * 1000L; shown(title).isEmpty(); Phone.run(200))
            if (System.currentTimeMillis() > end) throw new AssertionError("no notification " + title + " " + Phone.news());
        return shown(title).get(0);
    }

    /** Turns the app's notifications on as the user does: Menu → Settings → Save (the box is ticked). */
    static void notificationsOn() {
        Phone.tap("bottom_bar_show");
        Phone.tap("side_bar_settings");
        Phone.tap("settings_save_button");
        // Two seconds of app time let the save take effect before the next push arrives.
        Phone.run(2000);
    }

    /**
     * Shared by the REST and legacy tests: the second advance brings the driver's message, which
     * is checked in the notification, in the translate view and through the reply that reaches the
     * server.
     */
    static void incomingMessage(String api) throws Exception {
        String mobile = map(api);
        int call = ride(mobile);
        String taxi = Server.calls(mobile).get(0).split(" ")[2];
        Server.advance(call); // the taxi arrives and its driver writes
        Notification n = waitForNotification("Message from taxi " + taxi, 30);
        assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("Taxi " + taxi + " is waiting for you"));
        Phone.waitFor("incoming_message_answer", 10);
        Phone.tap("translate_button");
        // The translate view loads a URL that carries the message text percent-encoded after its
        // fixed query.
        String url = shadowOf((WebView) Phone.waitFor("translate_webview", 10)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://translate.google.com/?sl=auto&tl=en&text=%54%61%78%69%20")); // "Taxi "
        Phone.tap("translate_closebutton");
        Phone.tap("incoming_message_answer");
        Phone.type("message_to_driver_text", "Coming down");
        Phone.tap("message_to_driver_send");
        Phone.run(2000);
        // The reply is stored under the taxi number taken from the call record, and sending it
        // leaves no unread message for this mobile.
        assertEquals(List.of("Coming down"), Server.messagesToDriver(Integer.parseInt(taxi)));
        assertEquals(List.of(), Server.unreadMessages(mobile));
    }

    @Test
    public void incomingMessageRest() throws Exception {
        incomingMessage("rest");
    }

    @Test
    public void incomingMessageLegacy() throws Exception {
        incomingMessage("legacy");
    }

    /** A message stays unread while its dialog is open: the polls that return it again raise nothing new. */
    @Test
    public void messageIsNotifiedOnceAndMarkedReadOnClose() {
        String mobile = map("rest");
        ride(mobile);
        Server.addMessage(mobile, "Please wait at the corner");
        waitForNotification("Message from the driver", 30);
        Phone.run(8000); // several more polls
        // Later polls return the same unread message, but only one notification is posted for it.
        assertEquals(1, shown("Message from the driver").size());
        // While the dialog is open the server still counts the message as unread.
        assertEquals(List.of("Please wait at the corner"), Server.unreadMessages(mobile));
        Phone.tap("incoming_message_cancel");
        Phone.run(2000);
        assertNull(Phone.find("incoming_message"));
        // Closing the dialog with Cancel marks the message read on the server.
        assertEquals(List.of(), Server.unreadMessages(mobile));
    }

    @Test
    public void pushOpensTheApp() throws Exception {
        String mobile = map("rest");
        Context ctx = RuntimeEnvironment.getApplication();
        // The registration id saved at login must be non-empty and equal to the id the server
        // received.
        assertTrue(UserProfileHandler.gcm_id(ctx).length() > 0);
        assertEquals(UserProfileHandler.gcm_id(ctx), Server.pushId(mobile));
        // Registering again with the app's id returns the id the server already has.
        assertEquals(GoogleCloudMessaging.getInstance(ctx).register(ctx.getString(gr.iqs.leadertaxi_client.R.string.gcm_app_id)), Server.pushId(mobile));

        // a message push: shown on the map at once, and again from its notification
        Phone.push("msgtype", "3", "message", "At the side entrance", "taxiid", "106", "callid", "102");
        Notification message = waitForNotification("Message from taxi 106", 20);
        Phone.waitFor("At the side entrance", 10);
        Phone.tap("incoming_message_cancel");
        assertNull(Phone.find("At the side entrance"));
        // The notification's intent opens the message again after its dialog was dismissed.
        message.contentIntent.send();
        Phone.waitFor("At the side entrance", 10);
        Phone.tap("incoming_message_cancel");
        Phone.push("msgtype", "3", "message", "At the front door", "taxiid", "107", "callid", "102");
        Notification second = waitForNotification("Message from taxi 107", 20);
        Phone.tap("incoming_message_cancel");
        second.contentIntent.send(); // the second notification opens its own message
        Phone.waitFor("At the front door", 10);
        Phone.tap("incoming_message_cancel");

        // a ride push (with the app's notifications on) opens the app from its start screen
        notificationsOn();
        Phone.push("flow", "DRIVER_ARRIVED", "taxiNo", "106");
        Notification n = waitForNotification("Your taxi has arrived", 10);
        assertEquals("Taxi 106 is waiting for you.", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Keeps the open map so the loop below can tell when a new MapActivity has replaced it.
        Object map = Phone.top();
        n.contentIntent.send();
        Phone.run(300);
        // 300 ms after the intent is sent, the start screen is on top.
        assertEquals("SplachActivity", Phone.top().getClass().getSimpleName());
        for (long end = System.currentTimeMillis() + 30000; Phone.top() == map || !Phone.top().getClass().getSimpleName().equals("MapActivity"); Phone.run(200))
            assertTrue("the map again " + Phone.screen(), System.currentTimeMillis() < end); // logged in already: on to the map
    }

    /** GcmBroadcastReceiver's flows (only with notify_check on) and GcmIntentService's message types 0-5. */
    @Test
    public void pushTypeBranches() throws Exception {
        String mobile = map("legacy");
        Context ctx = RuntimeEnvironment.getApplication();
        // On the legacy stack the server holds push_id rather than gcm_id.
        assertEquals(UserProfileHandler.push_id(ctx), Server.pushId(mobile));

        Phone.push("flow", "DRIVER_ARRIVED", "taxiNo", "106", "callId", "102");
        waitForNotification("Your taxi has arrived", 10); // notifications are on from the first login
        notificationsOn();
        Phone.push("flow", "DRIVER_STARTED_ROUTE", "taxiNo", "107", "callId", "103");
        assertEquals("Taxi 107 is on its way.", String.valueOf(waitForNotification("Your taxi is here", 10).extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The started-route push records its call id 103 as the killed call id.
        assertEquals("103", CallUnexpectedKilled.killed_call_id(ctx));
        String app = ctx.getString(gr.iqs.leadertaxi_client.R.string.app_name);
        Phone.push("flow", "TEXT_MESSAGE", "text", "Your receipt is ready", "callId", "103");
        // A TEXT_MESSAGE push is posted under the app's name as its title.
        assertEquals(1, shown(app).size());
        // The flag is cleared first so the assertion below shows that the PAYMENT_REGISTERED push
        // set it.
        MapContainerFragment.completeCallFlag = false;
        Phone.push("flow", "PAYMENT_REGISTERED", "callId", "103");
        Phone.push("flow", "DRIVER_ARRIVED", "taxiNo", "108", "gcm.notification.title", "Arrived");
        assertTrue(MapContainerFragment.completeCallFlag);
        // A total of three means the payment push and the second arrival push, which carries its
        // own title, add no notification under these three titles.
        assertEquals(3, shown(app).size() + shown("Your taxi is here").size() + shown("Your taxi has arrived").size());

        // Each row pairs a msgtype with the title its notification is expected to have; type 5
        // takes the title sent in the push.
        String[][] types = {{"0", ctx.getString(gr.iqs.leadertaxi_client.R.string.message_from_iqtaxi)}, {"1", "Message from a passenger"}, {"2", "Message from the taxi centre"},
                {"3", "Message from the driver"}, {"4", "Campaigns"}, {"5", "Weekend offer"}};
        for (String[] t : types) {
            Phone.push("msgtype", t[0], "message", "text " + t[0], "title", "Weekend offer");
            assertEquals("text " + t[0], String.valueOf(waitForNotification(t[1], 10).extras.getCharSequence(Notification.EXTRA_TEXT)));
            // A string comparison works because the types are single digits: "0" to "3" sort
            // before "4", and those types also open on the map.
            if (t[0].compareTo("4") < 0) { // shown on the map at once
                Phone.waitFor("text " + t[0], 10);
                Phone.tap("incoming_message_cancel");
            }
        }
        // The type 5 notification has no content intent.
        assertNull(shown("Weekend offer").get(0).contentIntent);
        Phone.push("msgtype", "9", "message", "ignored");
        Phone.run(1000);
        // An unknown type 9 leaves no trace of its text in the app's news log.
        assertTrue(Phone.news().stream().noneMatch(s -> s.contains("ignored")));

        shown("Campaigns").get(0).contentIntent.send(); // the campaigns push opens the campaigns list
        Phone.waitFor("campaigns_list", 20);
    }

    @Test
    public void areaNotification() throws Exception {
        map("rest");
        // Enter keeps sending positions in the centre for up to 60 s, giving the service time to
        // load its areas.
        Notification n = enter(CENTRE, "City centre", 60);
        assertEquals("Book ahead for the evening.", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Object map = Phone.top();
        n.contentIntent.send();
        Phone.run(1000);
        assertSame(map, Phone.top()); // the map, already open, stays
        n.actions[0].actionIntent.send(); // MORE INFO
        Phone.run(1000);
        // The notification's first action sends a VIEW intent for the area's page.
        assertTrue(Phone.news().contains("[intent] android.intent.action.VIEW http://127.0.0.1:8642/centre.html "));
    }

    /** The device's next fix, here, 26 s on: the area service takes one fix every 25 s at most. */
    static Notification fix(double[] where, String title) {
        // Idling the main looper moves app time 26 s, past the 25 s the area service waits between
        // two positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(26));
        Phone.locate(where[0], where[1]);
        Phone.run(500);
        List<Notification> s = shown(title);
        // Null when no notification with this title has been posted yet.
        return s.isEmpty() ? null : s.get(0);
    }

    /** Fixes here until the area's notification is up (the service first loads the areas from the server). */
    static Notification enter(double[] where, String title, int seconds) {
        // Each pass sends the same position after another 26 s of app time; the limit is measured
        // in wall-clock time.
        for (long end = System.currentTimeMillis() + seconds * 1000L; fix(where, title) == null; )
            if (System.currentTimeMillis() > end) throw new AssertionError("no notification " + title);
        return shown(title).get(0);
    }

    /**
     * An area notifies on entry only; priority "0" (the centre) once in 7 days, priority "1" (the
     * airport) on every entry.
     */
    @Test
    public void areaEntryRules() {
        map("rest");
        Notification first = enter(CENTRE, "City centre", 60);
        // Staying inside the centre posts nothing new, so the same notification object is
        // returned.
        assertSame(first, fix(CENTRE, "City centre"));
        fix(HOME, "City centre");
        // Re-entering the centre within 7 days still returns the first notification.
        assertSame(first, fix(CENTRE, "City centre"));

        Notification airport = fix(AIRPORT, "At the airport?");
        assertNotNull(airport);
        fix(HOME, "At the airport?");
        Notification again = fix(AIRPORT, "At the airport?");
        assertNotNull(again);
        // Each entry into the airport posts a new notification object.
        assertNotSame(airport, again);
    }
}
