package jobs;

import static host.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import host.Phone;
import host.Steps;
import server.Server;

/** J15–J21: calling a taxi, choosing the driver, following, cancelling, resuming, finishing and rating the trip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallJobsTest {

    /** J15 on REST: a pickup and a destination, the bubble, the call dialog's route, cost and payment types, the wait, the taxi. */
    @Test
    public void callTaxiNowRest() throws Exception {
        String mobile = toMap("rest");
        Phone.tap("mapContainerSelectUnlockMapButton");
        Phone.tap("Yes");
        Phone.geocode("5 Stadiou Street", "Athens");
        MapJobsTest.dragMap(-120, 60);
        MapJobsTest.waitField(MapJobsTest.PICKUP, "5 Stadiou Street, Athens");
        Phone.geocode("Syntagma Square", "Athens", 37.9755, 23.7348);
        AutoCompleteTextView dest = MapJobsTest.field(MapJobsTest.DEST);
        MapJobsTest.tapOnScreen(dest, dest.getWidth() / 2f, dest.getHeight() - 4);
        Phone.type(dest, "Syntagma");
        Phone.pick(dest, "Syntagma Square, Athens");
        MapJobsTest.waitField(MapJobsTest.DEST, "Syntagma Square, Athens");

        openCallDialog();
        Phone.waitFor("Estimated cost", 20);
        assertTrue(text("start").contains("5 Stadiou Street"));
        assertTrue(text("end").contains("Syntagma Square"));
        assertTrue(Phone.screen(), text("confirm_taxi_cost_text").trim().matches("Estimated cost: [0-9.]+ \\u20ac"));
        assertEquals("Cash", text("text1"));
        Phone.tap("call_taxi_confirm");
        Phone.waitFor("Please wait while we find you a taxi", 20);
        String call = last(mobile);
        assertTrue(call, call.matches("\\d+ PENDING - cost=[1-9][0-9.]* .*"));

        Server.advance(callId(mobile));
        Phone.waitFor("bottom_coming_car_details", 30);
        String taxi = last(mobile).split(" ")[2];
        waitUntil(() -> text("bottom_coming_car_details").startsWith("Taxi:" + taxi + "\n"));
        assertEquals(taxi, text("taxi_no"));
        assertTrue(Phone.find("call_results_cancel") != null);
    }

    /** J16 on REST: the dialog's menu asks for a driver choice; the stand-in's candidates count down; the chosen one comes. */
    @Test
    public void chooseDriverRest() throws Exception {
        String mobile = toMap("rest");
        openCallDialog();
        Phone.tap("menu2");
        Phone.tap("check_select");
        Phone.tap("ok");
        assertEquals("Next", text("call_taxi_confirm"));
        Phone.tap("call_taxi_confirm");
        Phone.waitFor("timerDynamic", 30);
        Phone.waitFor("driver_name", 30);
        assertTrue(text("timerDynamic").matches("[12]?[0-9]\""));
        TextView driver = (TextView) Phone.find("driver_name");
        String name = driver.getText().toString();
        click(driver);
        Phone.tap("confirm");
        Phone.waitFor("bottom_coming_driver_details", 30);
        assertTrue(text("bottom_coming_driver_details").startsWith(name.replace(' ', '\n')));
        String call = last(mobile);
        assertTrue(call, call.matches("\\d+ ASSIGNED \\d+ .*select=true.*"));
    }

    /** J16 on legacy: a driver type narrows the candidates; cancelling the choice, then letting a second one time out, sends each action. */
    @Test
    public void driverChoiceCancelAndTimeoutLegacy() throws Exception {
        String mobile = toMap("legacy");
        for (int round = 0; round < 2; round++) {
            openCallDialog();
            Phone.tap("menu2");
            Phone.tap("check_select");
            if (round == 0) Phone.find("Pets welcome").performClick();
            Phone.tap("ok");
            Phone.tap("call_taxi_confirm");
            Phone.waitFor("driver_name", 30);
            if (round == 0) {
                RecyclerView list = (RecyclerView) Phone.find("drivers_list");
                for (int i = 0; i < list.getChildCount(); i++) {
                    String name = ((TextView) list.getChildAt(i).findViewById(gr.iqs.leadertaxi_client.R.id.driver_name)).getText().toString();
                    assertTrue(name, List.of("Giorgos Nikolaou", "Eleni Dimitriou", "Dimitra Vasileiou", "Petros Alexiou").contains(name)); // the fleet's pet-friendly drivers
                }
                Phone.tap("cancel");
                Phone.waitFor("Cancel choosing a driver?", 10);
                Phone.tap("cancelTaxiPositiveButton");
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // the 30 s countdown runs out
                Phone.waitFor("Time is up. No driver was chosen.", 10);
                Phone.tap("cancelTaxiPositiveButton");
            }
            waitUntil(() -> last(mobile).contains(" CANCELLED "));
            Phone.waitFor("Tap to call now", 30);
        }
        assertEquals(2, Server.calls(mobile).size());
    }

    /** J15 and J16 on legacy: a call to favourite drivers only, with none marked, ends in "no cars found" and the map comes back. */
    @Test
    public void favouritesOnlyFindsNoCarsLegacy() throws Exception {
        String mobile = toMap("legacy");
        openCallDialog();
        Phone.tap("menu2");
        Phone.tap("check_favorite");
        Phone.tap("ok");
        Phone.tap("call_taxi_confirm");
        Phone.waitFor("Please wait while we find you a taxi", 20);
        Server.advance(callId(mobile));
        Phone.waitFor("No car accepted your call", 30);
        assertTrue(last(mobile), last(mobile).contains(" NO_CARS "));
        Phone.tap("cancelTaxiPositiveButton");
        Phone.waitFor("Tap to call now", 30);
    }

    /** J17 on REST: the taxi's marker follows the stand-in's position; the row dials the driver and sends a message that reaches the stand-in. */
    @Test
    public void trackAndContactDriverRest() throws Exception {
        String mobile = toMap("rest");
        callAndAssign(mobile);
        String taxi = last(mobile).split(" ")[2];
        assertTrue(text("bottom_coming_driver_details").endsWith("+306900001" + taxi));
        waitUntil(() -> text("call_res_row_details").matches("(?s).*\nDistance: [0-9.]+ km\n.*")); // the road distance to the pickup
        double before = distanceToPickup();
        Server.advance(callId(mobile)); // the taxi comes to the kerb
        waitUntil(() -> distanceToPickup() < 30 && Math.abs(distanceToPickup() - before) > 1);

        Phone.waitFor("incoming_message_cancel", 20); // the driver's "waiting for you", which the next poll brings
        Phone.tap("incoming_message_cancel");
        Phone.tap("call_res_row_msg");
        Phone.tap("Call the driver");
        assertTrue(Phone.news().contains("[intent] android.intent.action.DIAL tel:+306900001" + taxi + " "));
        Phone.tap("call_res_row_msg");
        Phone.tap("Send a message");
        Phone.type("message_to_driver_text", "I am at the kiosk");
        Phone.tap("message_to_driver_send");
        waitUntil(() -> Server.messagesToDriver(Integer.parseInt(taxi)).contains("I am at the kiosk"));
    }

    /** J18 on REST: a call cancelled from the wait, then one cancelled from its taxi's view, where an empty comment is refused. */
    @Test
    public void cancelCallRest() throws Exception {
        String mobile = toMap("rest");
        openCallDialog();
        Phone.tap("call_taxi_confirm");
        Phone.waitFor("Please wait while we find you a taxi", 20);
        Phone.tap("button3"); // the wait's Cancel
        Phone.waitFor("alertTitle", 20);
        assertEquals("Call cancelled", text("alertTitle"));
        assertTrue(last(mobile), last(mobile).contains(" CANCELLED "));
        Phone.tap("OK");
        Phone.waitFor("Tap to call now", 30);
        assertTrue(Phone.screen(), Phone.find("No car accepted your call") == null); // the wait ended with the call
        callAndAssign(mobile);
        Phone.tap("call_results_cancel");
        Phone.tap("cancelTaxiPositiveButton");
        assertEquals("Fill this field", ((TextView) Phone.find("cancelTaxiCommentsTextView")).getError().toString());
        assertTrue(last(mobile).contains(" ASSIGNED "));
        Phone.type("cancelTaxiCommentsTextView", "Plans changed");
        Phone.tap("cancelTaxiPositiveButton");
        Phone.waitFor("alertTitle", 20);
        assertEquals("Call cancelled", text("alertTitle"));
        assertTrue(last(mobile), last(mobile).matches(".* CANCELLED .*comments=Plans_changed"));
        Phone.tap("OK");
        Phone.waitFor("Tap to call now", 30);
    }

    /** J19 on legacy: the app closes mid-wait; its next start offers the stored call, and "No" resumes it. */
    @Test
    public void resumeKilledCallLegacy() throws Exception {
        String mobile = toMap("legacy");
        Server.setCampaigns(false); // the first-screen campaign would open beside the offer at the next start
        killDuringWait();
        restart();
        Phone.tap("cancelTaxiNegativeButton"); // No: resume
        Phone.waitFor("Sending request", 20); // the resumed call's loader
        Server.advance(callId(mobile));
        Phone.waitFor("bottom_coming_driver_details", 30);
        assertEquals(1, Server.calls(mobile).size());
        assertTrue(last(mobile).contains(" ASSIGNED "));
        Server.advance(callId(mobile)); // the taxi comes to the kerb: its marker follows, beside the pickup flag
        waitUntil(() -> distanceToPickup() < 30);
        Server.setCampaigns(true);
    }

    /** J19 on REST: the stored call offered at the next start is cancelled with "Yes" and a comment. */
    @Test
    public void cancelKilledCallRest() throws Exception {
        String mobile = toMap("rest");
        killDuringWait();
        restart();
        Phone.tap("cancelTaxiPositiveButton"); // Yes: cancel
        Phone.type("cancelTaxiCommentsTextView", "Not needed");
        Phone.tap("cancelTaxiPositiveButton");
        waitUntil(() -> last(mobile).contains(" CANCELLED "));
        assertTrue(Phone.find("Resume request") == null);
        Phone.waitFor("bottomSlidersCarTypeSlider", 30);
    }

    /** J20 on legacy: the trip's end shows the amount, the pay and campaigns buttons and the points won; paying the driver goes on to the rating. */
    @Test
    public void finishTripLegacy() throws Exception {
        String mobile = toMap("legacy");
        toTripEnd(mobile);
        Phone.waitFor("You won", 30);
        assertEquals("You won 15 points!", text("message"));
        assertTrue(Phone.news().contains("[notification] Congratulations!: You won 15 points!"));
        closeTopFirst("Thanks", "incoming_message_cancel"); // the points and the driver's "waiting for you", in the order they came
        assertEquals("Payment 5.00\u20ac", text("total_amount_txt"));
        assertEquals("Cash", text("complete_call_pay_driver"));
        Phone.tap("complete_call_campaigns");
        Phone.waitFor("Night rides", 20); // the centre's campaigns
        Phone.back();
        Phone.tap("complete_call_pay_driver");
        Phone.waitFor("Pay the driver directly?", 10);
        Phone.tap("Yes");
        Phone.waitFor("rate_rate", 20);
        Phone.waitFor("bottomSlidersCarTypeSlider", 30); // the map is back behind the rating
        Phone.waitFor("Tap to call now", 30); // with its bubble to call again
    }

    /** J21 on REST: from the trip's end the driver is rated, "thank you" follows and the stand-in keeps the rating. */
    @Test
    public void rateDriverRest() throws Exception {
        String mobile = toMap("rest");
        toTripEnd(mobile);
        Phone.tap("complete_call_pay_driver");
        Phone.tap("Yes");
        Phone.waitFor("rate_rate", 20);
        Phone.tap("driver_star_3");
        Phone.type("rate_notes", "Kind");
        Phone.tap("rate_rate");
        Phone.waitFor("Thank you!", 20);
        assertTrue(last(mobile), last(mobile).matches(".* rated=3.0 comments=Kind"));
        Phone.tap("OK");
        assertTrue(Phone.find("rate_rate") == null);
    }

    /** J15's rules on REST: a pickup 3 km from the phone is asked about first; over 10 km it is refused; at the airport a destination is required. */
    @Test
    public void callRulesRest() throws Exception {
        toMap("rest");
        Phone.locate(Phone.LAT + 0.03, Phone.LNG); // the phone walks away; the map stays on the pickup
        click(Phone.waitFor("est_time_title", 20));
        Phone.waitFor("km away from your location. Call a taxi there?", 10);
        assertTrue(text("msg").startsWith("The pickup point 1 Ermou Street, Athens is 3.3"));
        Phone.tap("cancelTaxiPositiveButton");
        Phone.waitFor("call_taxi_confirm", 20);
        waitUntil(() -> Phone.find("call_taxi_cancel").isEnabled());
        Phone.tap("call_taxi_cancel");
        assertTrue(Phone.find("call_taxi_confirm") == null);

        Phone.locate(Phone.LAT + 0.1, Phone.LNG);
        click(Phone.waitFor("est_time_title", 20));
        Phone.waitFor("Calls can be placed only up to 10 km from your location.", 10);
        Phone.tap("cancelTaxiPositiveButton");

        Phone.geocode("Airport", "Spata");
        Phone.locate(37.936, 23.944);
        Phone.tap("mapContainerSelectUnlockMapButton");
        Phone.tap("Yes");
        Phone.tap("mapContainerSelectUnlockMapButton"); // locking again takes the map to the phone
        MapJobsTest.waitField(MapJobsTest.PICKUP, "Airport, Spata");
        click(Phone.waitFor("est_time_title", 20));
        Phone.waitFor("Move the map to choose your destination.", 10);
        assertTrue(Phone.find("call_taxi_confirm") == null);
    }

    // ---- steps ----

    /** Logs a new account in on this stack (Mapbox maps, calls moved only by Server.advance) and answers the map's first questions. */
    static String toMap(String api) {
        Server.setStepMillis(0);
        Server.setMapTypes("MAPBOX");
        String mobile = Steps.loginToMap(api);
        Phone.waitFor("Allow the app to run in the background", 20);
        Phone.tap("Cancel");
        if (api.equals("legacy")) { // the first-screen campaign
            Phone.waitFor("campaign_title", 20);
            Phone.tap("bar_back");
        }
        Phone.waitFor("Tap to call now", 20);
        return mobile;
    }

    /** Calls a taxi from the bubble and lets the stand-in give it one. */
    static void callAndAssign(String mobile) {
        openCallDialog();
        Phone.tap("call_taxi_confirm");
        Phone.waitFor("Please wait while we find you a taxi", 20);
        Server.advance(callId(mobile));
        Phone.waitFor("bottom_coming_driver_details", 30);
        waitUntil(() -> text("bottom_coming_driver_details").contains("\n+30")); // the driver's name and phone
    }

    /** Calls a taxi and follows the stand-in's call through arrival and the ride to its end. */
    static void toTripEnd(String mobile) {
        callAndAssign(mobile);
        for (int i = 0; i < 3; i++) Server.advance(callId(mobile));
        Phone.waitFor("Trip completed", 30);
        Phone.waitFor("incoming_message_cancel", 30); // the driver's "waiting for you", which a poll may bring after the trip's end
        closeTopFirst("incoming_message_cancel"); // unless the points came over it
    }

    /** The app loses the server while waiting for a taxi and closes on the user's OK; the call stays stored and live. */
    static void killDuringWait() {
        openCallDialog();
        Phone.tap("call_taxi_confirm");
        Phone.waitFor("Please wait while we find you a taxi", 20);
        Server.stopHost(Server.EU);
        Server.stopHost(Server.COM);
        Phone.waitFor("Could not reach the server", 30);
        for (int i = 0; i < 10 && Phone.find("Could not reach the server") != null; i++) Phone.tap("OK"); // the alerts over it first: REST's own, and each background call's that fails meanwhile
        assertTrue(Phone.top() == null || !Phone.top().getClass().getSimpleName().equals("MapActivity"));
        Server.startHost(Server.EU);
        Server.startHost(Server.COM);
    }

    /** Starts the app again and waits for the map's offer of the stored call. */
    static void restart() {
        Phone.restart();
        Phone.waitFor("Resume request", 60);
    }

    /** Taps each of these that shows, the topmost first, as a user closes dialogs that lie one over another. */
    static void closeTopFirst(String... keys) {
        for (int round = 0; round < keys.length; round++)
            for (String key : keys)
                try {
                    if (Phone.find(key) != null) Phone.tap(key);
                } catch (AssertionError covered) { // under another: the next round
                }
    }

    /** Metres between the map's two markers in the taxi's view: the coming taxi and the pickup flag. */
    static double distanceToPickup() {
        try {
            Field f = MapboxMap.class.getDeclaredField("annotations");
            f.setAccessible(true);
            List<LatLng> at = new ArrayList<>();
            for (Object a : (List<?>) f.get(MapJobsTest.map())) if (a instanceof Marker) at.add(((Marker) a).getPosition());
            assertEquals(2, at.size());
            return at.get(0).distanceTo(at.get(1));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the estimated-time bubble above the pickup and waits for the call dialog to be ready. */
    static void openCallDialog() {
        click(Phone.waitFor("est_time_title", 20));
        Phone.waitFor("call_taxi_confirm", 20);
        waitUntil(() -> Phone.find("call_taxi_confirm").isEnabled());
    }

    /** A tap on the view, taken by the nearest view that listens for taps. */
    static void click(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Phone.run(300);
    }

    static void waitUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out\n" + Phone.screen());
            Phone.run(200);
        }
    }

    /** The stand-in's account of the user's latest call. */
    static String last(String mobile) {
        List<String> calls = Server.calls(mobile);
        return calls.get(calls.size() - 1);
    }

    static int callId(String mobile) {
        return Integer.parseInt(last(mobile).split(" ")[0]);
    }
}
