package jobs;

import static host.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.kostas.iqtaxi.MapContainerFragment;
import com.example.kostas.iqtaxi.R;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import host.Phone;
import host.Steps;
import server.Server;

/** J22-J27: call history and marked drivers, from the map's menu, on the REST and the legacy stack. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryJobsTest {
    /** A past trip: pickup at Monastiraki, drop-off at Syntagma, taken by taxi 103. */
    static final double PICK_LAT = 37.9760, PICK_LNG = 23.7255, DEST_LAT = 37.9755, DEST_LNG = 23.7348;

    /** Logs a new account in on this stack, the map drawn with Mapbox (the one CallTripInfo draws routes on), no campaigns. */
    static String login(String api) {
        // The server settings are made before logging in, so the first session already sees them.
        Server.setMapTypes("MAPBOX,GOOGLE_MAPS");
        Server.setCampaigns(false);
        Server.setStepMillis(0);
        String mobile = Steps.loginToMap(api);
        // The background-run question does not always appear after login; when find returns null
        // the tap is skipped instead of failing.
        if (Phone.find("Allow the app to run in the background") != null) Phone.tap("Cancel");
        return mobile;
    }

    /** Logs in, then the account has a finished trip with taxi 103 and its history is open. */
    static String start(String api) {
        String mobile = login(api);
        Server.addFinishedCall(mobile, 103, PICK_LAT, PICK_LNG, "Ermou 1", DEST_LAT, DEST_LNG, "Syntagma");
        menu("side_bar_calls");
        waitForRows();
        return mobile;
    }

    /** Opens an entry of the side menu from the map's bottom-bar menu icon. */
    static void menu(String entry) {
        // The menu icon is tapped only when the entry is not on screen yet, so a call made with
        // the menu already open goes straight to the entry.
        if (Phone.find(entry) == null) Phone.tap("bottom_bar_show");
        Phone.tap(entry);
    }

    /** Swipes the history row showing this text open and taps its swipe menu's item (0 remove, 1 route). */
    static void swipe(String rowText, int item) {
        Phone.swipe(rowText);
        Phone.tap(item == 0 ? "recyclebin" : "routewh");
        Phone.run(200);
    }

    /** Runs until the newest window shows the trip's route line (CallTripInfo draws it in #5B965B). */
    static void waitForRoute() {
        // Twenty seconds of wall-clock time; each round runs the app 200 ms so the route can load
        // and draw between checks.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The trip info is read from the newest dialog's window, not from the activity, so the
            // line must be drawn inside that dialog.
            View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // Drawing into a bitmap gives real pixels only because the class runs in native
            // graphics mode.
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            // Alpha is masked off, so a translucent line with the right colour still matches;
            // every pixel is visited, width times height per round.
            for (int x = 0; x < b.getWidth(); x++)
                for (int y = 0; y < b.getHeight(); y++) if ((b.getPixel(x, y) & 0xFFFFFF) == 0x5B965B) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("no route drawn:\n" + Phone.screen());
            Phone.run(200);
        }
    }

    /** J22: empty history, the trip's route from its track files, the route of a cancelled call, removal. */
    static void history(String api) {
        String mobile = login(api);
        menu("side_bar_calls");
        // An empty history answers with a dialog instead of rows; it is dismissed and the screen
        // left so the next visit loads again.
        Phone.waitFor("You have no previous calls.", 20);
        Phone.tap("OK");
        Phone.tap("back_txt");

        // The calls are added only after the first visit, so the reopened history must fetch them
        // again rather than keep the empty list.
        Server.addFinishedCall(mobile, 103, PICK_LAT, PICK_LNG, "Ermou 1", DEST_LAT, DEST_LNG, "Syntagma");
        Server.addCancelledCall(mobile, 37.9790, 23.7260, "Athinas 10", "Omonia");
        menu("side_bar_calls");
        waitForRows();
        // Compared as sets, so the order of the two rows is not checked here.
        assertEquals(java.util.Set.of("Ermou 1", "Athinas 10"), new java.util.HashSet<>(pickups()));
        // The taxi number can only come from the finished call; the cancelled one has no taxi.
        assertTrue(Phone.screen().contains("Taxis: 103"));

        swipe("Ermou 1", 1);
        Phone.waitFor("Trip info", 10);
        assertEquals("Syntagma", text("end"));
        waitForRoute(); // the taxi's tracks Tracks/y/m/d/<id>_p.txt and _d.txt
        Phone.tap("back_txt");

        swipe("Athinas 10", 1); // no taxi, no tracks: the route between pickup and destination instead
        Phone.waitFor("Trip info", 10);
        waitForRoute();
        Phone.tap("back_txt");

        swipe("Ermou 1", 0);
        Phone.tap("Yes");
        long end = System.currentTimeMillis() + 20000;
        // Exact list comparison: the cancelled call must remain, and a leftover or duplicated row
        // also keeps the loop waiting.
        while (!pickups().equals(List.of("Athinas 10"))) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not removed: " + pickups() + "\n" + Phone.screen());
            Phone.run(200);
        }
    }

    /** Runs until the (re)opened history lists its calls. */
    static void waitForRows() {
        long end = System.currentTimeMillis() + 20000;
        // The list may not exist while the screen loads; checking find first keeps pickups() from
        // reading a null list.
        while (Phone.find("calls_list") == null || pickups().isEmpty()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no history:\n" + Phone.screen());
            Phone.run(200);
        }
    }

    /** The pickups the history list shows, top to bottom. */
    static List<String> pickups() {
        // Only the children currently laid out are read, so a row scrolled out of view is not
        // listed. Every child must hold call_pick_address.
        ViewGroup list = (ViewGroup) Phone.find("calls_list");
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.call_pick_address)).getText().toString().trim());
        return out;
    }

    @Test
    public void j22HistoryRest() {
        history("rest");
    }

    @Test
    public void j22HistoryLegacy() {
        history("legacy");
    }

    /** J23: repeating the trip opens the map waiting for a taxi and registers a new call from the same pickup. */
    @Test
    public void j23RepeatCall() {
        String mobile = start("legacy");
        Phone.tap("Ermou 1");
        Phone.tap("call_row_repeat_call");
        Phone.waitFor("Pickup: Ermou 1", 5);
        Phone.tap("OK");
        Phone.waitFor("Please wait while we find you a taxi", 20);
        assertEquals("MapActivity", Phone.top().getClass().getSimpleName());
        List<String> calls = Server.calls(mobile);
        // The finished trip plus the repeated one; index 1 assumes the new call follows the old
        // one in the server's list.
        assertEquals(2, calls.size());
        String again = calls.get(1);
        assertTrue(again, again.contains(" PENDING "));
        // The call's id is the first word of its line; a first word that is not a number throws
        // NumberFormatException.
        Server.advance(Integer.parseInt(again.split(" ")[0]));
        Phone.waitFor("call_results_pickup_address", 30);
        assertEquals("Pickup: Ermou 1", text("call_results_pickup_address").trim());
    }

    /**
     * J24: a driver from a history row made favourite, then blocked (REST), or blocked, then made
     * favourite (legacy); the second dialog knows the first mark and its alias, and blocking needs a comment.
     */
    static void markFromHistory(String api, boolean favouriteFirst) {
        String mobile = start(api);
        Phone.tap("Ermou 1");
        Phone.tap(favouriteFirst ? "favorite" : "blocked");
        Phone.waitFor(favouriteFirst ? "will be added to your favorite drivers" : "will be blocked", 10);
        // The alias field opens with the taxi number and an underscore, so typing makes the stored
        // alias "103_best" or "103_slow".
        assertEquals("103_", text("com"));
        Phone.type("com", favouriteFirst ? "best" : "slow"); // after the taxi number the field keeps
        if (!favouriteFirst) {
            Phone.tap("Save"); // no comment: the dialog stays and nothing is sent
            assertTrue(Phone.screen().contains("will be blocked"));
            // Checked right after the refused Save: nothing may reach the server before a comment
            // is given.
            assertTrue(Server.markedDrivers(mobile).isEmpty());
            Phone.type("com3", "late twice");
        }
        Phone.tap("Save");
        Phone.waitFor("Your choice has been saved.", 10);
        Phone.tap("OK");
        waitForRows();
        // Each server line is mark code, taxi, alias: 11 after favouriting, 10 after blocking.
        assertEquals(List.of((favouriteFirst ? "11 103 103_best" : "10 103 103_slow")), Server.markedDrivers(mobile));

        Phone.tap("Ermou 1");
        Phone.tap(favouriteFirst ? "blocked" : "favorite");
        Phone.waitFor(favouriteFirst ? "The driver is a favorite. Block them instead?" : "The driver is blocked. Make them a favorite instead?", 10);
        // The second dialog must show the alias saved by the first mark.
        Phone.waitFor(favouriteFirst ? "103_best" : "103_slow", 10);
        // In the REST order blocking comes second, so the comment is first asked for here.
        if (favouriteFirst) Phone.type("com3", "late twice");
        Phone.tap("Save");
        Phone.waitFor("Your choice has been saved.", 10);
        Phone.tap("OK");
        waitForRows();
        // Still a single line: the second mark replaces the code of the first and keeps its alias.
        assertEquals(List.of((favouriteFirst ? "10 103 103_best" : "11 103 103_slow")), Server.markedDrivers(mobile));
    }

    @Test
    public void j24MarkDriverRest() {
        markFromHistory("rest", true);
    }

    @Test
    public void j24MarkDriverLegacy() {
        markFromHistory("legacy", false);
    }

    /** J25: the driver of the trip gets the message written on the map's message dialog. */
    static void messageDriver(String api) {
        start(api);
        Phone.tap("Ermou 1");
        Phone.tap("call_row_contact_driver");
        Phone.waitFor("Select the driver to contact", 10);
        Phone.tap("103");
        Phone.waitFor("Taxi 103", 10);
        assertEquals("MapActivity", Phone.top().getClass().getSimpleName());
        // The stack name is in the text, so a rest run and a legacy run cannot satisfy each
        // other's check on taxi 103's messages.
        Phone.type("message_to_driver_text", "Umbrella left in the car (" + api + ")");
        Phone.tap("message_to_driver_send");
        long end = System.currentTimeMillis() + 20000;
        while (!Server.messagesToDriver(103).contains("Umbrella left in the car (" + api + ")")) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not sent: " + Server.messagesToDriver(103) + "\n" + Phone.screen());
            Phone.run(200);
        }
    }

    @Test
    public void j25MessageDriverRest() {
        messageDriver("rest");
    }

    @Test
    public void j25MessageDriverLegacy() {
        messageDriver("legacy");
    }

    /** J21 from the history: the trip's driver is picked and rated; the stand-in keeps the rating. */
    static void rateFromHistory(String api) {
        String mobile = start(api);
        Phone.tap("Ermou 1");
        Phone.tap("call_row_rate_call");
        Phone.waitFor("Select the driver to rate", 10);
        Phone.tap("103");
        Phone.waitFor("rate_rate", 10);
        Phone.tap("driver_star_4");
        Phone.type("rate_notes", "Kind and on time");
        Phone.tap("rate_rate");
        Phone.waitFor("Thank you!", 20);
        List<String> calls = Server.calls(mobile);
        // The finished trip is the only call, so it sits at index 0.
        assertTrue(calls.toString(), calls.get(0).contains(" rated=4.0"));
        // The server line shows the typed comment with its spaces as underscores.
        assertTrue(calls.toString(), calls.get(0).endsWith(" comments=Kind_and_on_time"));
    }

    @Test
    public void j21RateFromHistoryRest() {
        rateFromHistory("rest");
    }

    @Test
    public void j21RateFromHistoryLegacy() {
        rateFromHistory("legacy");
    }

    /** J26: the trip's pickup opens on the map in favourite edit mode, the map centred on it. */
    @Test
    public void j26PickupAsFavourite() {
        start("rest");
        Phone.tap("Ermou 1");
        Phone.tap("call_row_favorite_call");
        Phone.waitFor("favoriteNameEditText", 10);
        Activity map = Phone.top();
        assertEquals("MapActivity", map.getClass().getSimpleName());
        assertTrue(Phone.find("favoriteButtonsPositiveButton") != null);
        // The position is a Google Maps LatLng here; 1e-5 degrees is about 1.1 m of latitude.
        LatLng at = ((MapContainerFragment) map.getFragmentManager().findFragmentByTag("map_container_fragment")).getMapPosition();
        assertEquals(PICK_LAT, at.latitude, 1e-5);
        assertEquals(PICK_LNG, at.longitude, 1e-5);
    }

    /** J27: both tabs list the marked drivers; an alias edit and unmarking change them on the server. */
    static void drivers(String api) {
        String mobile = login(api);
        // 11 marks a favourite and 10 a blocked driver, as in J24; the favourites tab must show
        // 103 and 108 but not the blocked 105.
        Server.markDriver(mobile, 103, 11, "103_best");
        Server.markDriver(mobile, 108, 11, "108_kind");
        Server.markDriver(mobile, 105, 10, "105_slow");
        menu("drivers");
        Phone.waitFor("108_kind", 20);
        assertTrue(Phone.screen().contains("103_best"));
        assertNull(Phone.find("105_slow"));

        tapInRow("108_kind", R.id.edit);
        Phone.type("com", "kindest");
        Phone.tap("Save");
        // Only "kindest" was typed, so the "108_" prefix is kept by the field.
        Phone.waitFor("108_kindest", 10);
        waitForMarks(mobile, List.of("11 103 103_best", "11 108 108_kindest", "10 105 105_slow"));

        tapInRow("103_best", R.id.unselect);
        Phone.tap("OK");
        waitForMarks(mobile, List.of("11 108 108_kindest", "10 105 105_slow"));
        // The server already dropped the mark; one more second lets the list refresh before the
        // row is checked gone.
        Phone.run(1000);
        assertNull(Phone.find("103_best"));

        Phone.tap("Blocked");
        Phone.waitFor("105_slow", 20);
        assertNull(Phone.find("108_kindest"));
        tapInRow("105_slow", R.id.unselect);
        Phone.tap("OK");
        waitForMarks(mobile, List.of("11 108 108_kindest"));
        Phone.run(1000);
        assertNull(Phone.find("105_slow"));
    }

    /** Taps a button (edit, unselect) of the drivers list row that shows this alias. */
    static void tapInRow(String alias, int buttonId) {
        View row = Phone.find(alias);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        row.findViewById(buttonId).performClick();
        Phone.run(300);
    }

    static void waitForMarks(String mobile, List<String> marks) {
        long end = System.currentTimeMillis() + 20000;
        // Compared as sets: order is ignored and duplicate lines collapse.
        while (!new java.util.HashSet<>(Server.markedDrivers(mobile)).equals(new java.util.HashSet<>(marks))) {
            if (System.currentTimeMillis() > end) throw new AssertionError("marks " + Server.markedDrivers(mobile) + " not " + marks);
            Phone.run(200);
        }
    }

    @Test
    public void j27DriversRest() {
        drivers("rest");
    }

    @Test
    public void j27DriversLegacy() {
        drivers("legacy");
    }
}
