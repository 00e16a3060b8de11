package jobs;

import static host.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.location.Address;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.constants.Style;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import host.Phone;
import host.Steps;
import objects.Favorite;
import server.Server;
import views.LocationSearchView;
import views.Slider;

/** J12 nearby taxis, J13 pickup and destination, J14 map controls, J28 favourite places. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    @Test
    public void nearbyTaxisRest() throws Exception {
        nearbyTaxis("rest");
    }

    @Test
    public void nearbyTaxisLegacy() throws Exception {
        nearbyTaxis("legacy");
    }

    /** J12: the poll's taxis become markers, the bubble shows minutes; the car type filters the poll. */
    static void nearbyTaxis(String api) throws Exception {
        toMap(api);
        waitText("est_min_text", "min");
        assertTrue(text("est_min_num").matches("\\d+-\\d+|20\\+"));
        assertFalse(taxiMarkers().isEmpty());
        assertTrue(Phone.find("Van") != null && Phone.find("Accessible") != null);

        Phone.pick("bottomSlidersCarTypeSlider", "Accessible");
        Phone.waitFor("Car type: Accessible", 5);
        Phone.waitFor("No taxis found", 25);
        assertEquals(new ArrayList<String>(), taxiMarkers());
    }

    /** J12's car type thumb: an image taller than wide fits inside the slider's circle too. */
    @Test
    public void carTypeThumbFitsItsCircle() {
        Slider slider = new Slider(RuntimeEnvironment.getApplication());
        Bitmap thumb = slider.new ThumbDrawable().createdScaledAspectRatioBitmap(new RectF(0, 0, 50, 50), Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        assertEquals(25, thumb.getWidth());
        assertEquals(50, thumb.getHeight());
    }

    @Test
    public void pickupAndDestinationRest() throws Exception {
        pickupAndDestination("rest");
    }

    @Test
    public void pickupAndDestinationLegacy() throws Exception {
        pickupAndDestination("legacy");
    }

    /** J13: dragging the map looks the pickup up; typing searches the destination; clear empties it. */
    static void pickupAndDestination(String api) throws Exception {
        toMap(api);
        waitField(PICKUP, "1 Ermou Street, Athens");
        Phone.tap("mapContainerSelectUnlockMapButton");
        Phone.tap("Yes");
        Phone.geocode("5 Stadiou Street", "Athens");
        dragMap(-120, 60);
        waitField(PICKUP, "5 Stadiou Street, Athens");

        Phone.geocode("Syntagma Square", "Athens", 37.9755, 23.7348);
        AutoCompleteTextView dest = field(DEST);
        tapOnScreen(dest, dest.getWidth() / 2f, dest.getHeight() - 4); // the strip it shows below the pickup
        Phone.type(dest, "Syntagma");
        Phone.pick(dest, "Syntagma Square, Athens");
        waitField(DEST, "Syntagma Square, Athens");
        assertEquals(37.9755, ((LocationSearchView) Phone.top().findViewById(DEST)).getAddress().getLatitude(), 1e-6); // the searched place stands at its own position

        option(DEST, "Favorites"); // none yet; the favourites added below must show here after all
        Phone.waitFor("You have no favorites yet.", 10);
        Phone.back();
        // the pickup goes to the favourites under a name, and the destination takes it from the favourites spinner
        option(PICKUP, "Add to favorites");
        Phone.type("favoriteNameEditText", "Office");
        Phone.tap("favoriteButtonsPositiveButton");
        waitUntil(() -> Phone.news().contains("[toast] Favorites updated."));
        Phone.tap("side_bar_home");
        option(DEST, "Clear");
        assertEquals("", field(DEST).getText().toString());
        option(DEST, "Favorites");
        Spinner favourites = Phone.top().findViewById(DEST).findViewById(gr.iqs.leadertaxi_client.R.id.locationSearchViewFavoriteSpinner);
        waitUntil(() -> favourites.getCount() > 1);
        Favorite office = (Favorite) favourites.getItemAtPosition(1);
        assertEquals("Office", office.getDescription());
        Phone.geocode("9 Panepistimiou Street", "Athens");
        Phone.pick(favourites, "Office");
        waitField(DEST, "9 Panepistimiou Street, Athens");
        Address there = ((LocationSearchView) Phone.top().findViewById(DEST)).getAddress();
        assertEquals(office.getLatitude(), there.getLatitude(), 1e-6);
        assertEquals(office.getLongitude(), there.getLongitude(), 1e-6);
    }

    /** J14: lock / unlock, my location, map type, and the alert when GPS is off. */
    @Test
    public void mapControls() throws Exception {
        toMap("rest");
        LatLng me = new LatLng(Phone.LAT, Phone.LNG);
        dragMap(-120, 60); // locked: the map stays on the user
        assertEquals(me, map().getCameraPosition().target);

        Phone.tap("mapContainerSelectUnlockMapButton");
        Phone.tap("Yes");
        dragMap(-120, 60);
        LatLng moved = map().getCameraPosition().target;
        assertTrue(moved.distanceTo(me) > 50);
        Phone.tap("mapContainerSelectUnlockMapButton"); // locking takes the map back to the user
        waitUntil(() -> map().getCameraPosition().target.distanceTo(me) < 1);
        Phone.tap("mapContainerSelectUnlockMapButton");
        Phone.tap("Yes");
        Phone.locate(Phone.LAT + 0.01, Phone.LNG); // the phone moves while the map is unlocked: locking follows it
        Phone.tap("mapContainerSelectUnlockMapButton");
        waitUntil(() -> map().getCameraPosition().target.distanceTo(new LatLng(Phone.LAT + 0.01, Phone.LNG)) < 1);
        Phone.locate(Phone.LAT, Phone.LNG);

        Phone.tap("mapContainerSelectUnlockMapButton");
        Phone.tap("Yes");
        dragMap(120, -60);
        menu("mapContainerReturnToLocationItem");
        waitUntil(() -> map().getCameraPosition().target.distanceTo(me) < 1);

        String style = map().getStyleUrl();
        menu("mapContainerChangeMapTypeItem");
        assertEquals(Style.SATELLITE_STREETS, map().getStyleUrl());
        menu("mapContainerChangeMapTypeItem");
        assertEquals(style, map().getStyleUrl());

        Phone.gps(false);
        menu("mapContainerReturnToLocationItem");
        Phone.waitFor("Location (GPS) is turned off", 5);
        Phone.tap("Yes");
        assertTrue(Phone.news().toString().contains("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    @Test
    public void favouritePlacesRest() throws Exception {
        favouritePlaces("rest");
    }

    @Test
    public void favouritePlacesLegacy() throws Exception {
        favouritePlaces("legacy");
    }

    /** J28: Menu → Favorites lists Home / Work / Add; a place is set on the map, edited, deleted. */
    static void favouritePlaces(String api) throws Exception {
        toMap(api);
        Phone.tap("bottom_bar_show");
        Phone.tap("side_bar_favorites");
        ListView list = (ListView) Phone.waitFor("settingsFavoritesList", 10);
        waitUntil(() -> rows(list).equals(List.of("Home", "Work", "Add favorite")));

        Phone.tap("Home"); // set Home where the map is
        assertEquals("Home", text("favoriteNameEditText"));
        Phone.tap("favoriteButtonsPositiveButton");
        waitUntil(() -> rows(list).equals(List.of("Work", "Home", "Add favorite")));
        assertEquals(Color.BLACK, ((TextView) Phone.find("Home")).getCurrentTextColor());

        Phone.tap("Add favorite");
        Phone.type("favoriteNameEditText", "Gym");
        Phone.tap("favoriteButtonsPositiveButton");
        waitUntil(() -> rows(list).equals(List.of("Work", "Home", "Gym", "Add favorite")));

        rowButton(list, "Gym", "favoritesCellEditIcon"); // edit: a new name and a new place
        Phone.tap("mapContainerSelectUnlockMapButton");
        Phone.tap("Yes");
        Phone.geocode("Alexandras 100", "Athens");
        dragMap(-120, 60);
        LatLng moved = map().getCameraPosition().target;
        Phone.type("favoriteNameEditText", "Pool");
        Phone.tap("favoriteButtonsPositiveButton");
        waitUntil(() -> rows(list).equals(List.of("Work", "Home", "Pool", "Add favorite")));
        waitField(PICKUP, "Alexandras 100, Athens"); // the pickup follows the map the editor left there
        Favorite pool = (Favorite) list.getItemAtPosition(2);
        assertEquals(moved.getLatitude(), pool.getLatitude(), 1e-5);
        assertEquals(moved.getLongitude(), pool.getLongitude(), 1e-5);

        option(PICKUP, "Favorites"); // Select's favourites, read before the delete, no longer offer the deleted place after it
        Spinner offered = Phone.top().findViewById(PICKUP).findViewById(gr.iqs.leadertaxi_client.R.id.locationSearchViewFavoriteSpinner);
        waitUntil(() -> offered.getCount() == 3); // the title, Home and Pool
        rowButton(list, "Pool", "favoritesCellDeleteIcon");
        Phone.tap("Delete");
        waitUntil(() -> rows(list).equals(List.of("Work", "Home", "Add favorite")));
        option(PICKUP, "Favorites");
        waitUntil(() -> offered.getCount() == 2);
    }

    /** Rules J12 and J28 rest on: a failed poll shows the connection problem until the server answers; a favourite needs a name not yet taken. */
    @Test
    public void pollFailureAndFavouriteNames() throws Exception {
        toMap("rest");
        Server.stopHost(Server.EU);
        Phone.waitFor("No connection to the server", 25);
        Server.startHost(Server.EU);
        waitUntil(() -> Phone.find("No connection to the server") == null);
        while (Phone.find("Failed to connect to /127.0.0.1:8642") != null) Phone.tap("OK"); // each failed REST call's alert

        Phone.tap("bottom_bar_show");
        Phone.tap("side_bar_favorites");
        ListView list = (ListView) Phone.waitFor("settingsFavoritesList", 10);
        waitUntil(() -> rows(list).equals(List.of("Home", "Work", "Add favorite")));
        Phone.tap("Home");
        Phone.tap("favoriteButtonsPositiveButton");
        waitUntil(() -> rows(list).equals(List.of("Work", "Home", "Add favorite")));
        Phone.tap("Add favorite");
        EditText name = (EditText) Phone.find("favoriteNameEditText");
        name.setText("");
        Phone.tap("favoriteButtonsPositiveButton");
        assertEquals("Please enter a name.", String.valueOf(name.getError()));
        name.setText("HOME");
        Phone.tap("favoriteButtonsPositiveButton");
        waitUntil(() -> "A favorite with this name already exists.".equals(String.valueOf(name.getError())));
        Phone.tap("favoriteButtonsCancelButton");
        Phone.run(1000);
        assertEquals(List.of("Work", "Home", "Add favorite"), rows(list));
    }

    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) out.add(((Favorite) list.getAdapter().getItem(i)).getDescription());
        return out;
    }

    /** Taps a button in the list row that shows this name. */
    static void rowButton(ListView list, String name, String button) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(gr.iqs.leadertaxi_client.R.id.favoritesCellTextView)).getText().toString().equals(name)) {
                row.findViewById(row.getResources().getIdentifier(button, "id", row.getContext().getPackageName())).performClick();
                Phone.run(500);
                return;
            }
        }
        throw new AssertionError("no row " + name + "\n" + Phone.screen());
    }

    // ---- helpers: what a finger and an eye do on the map ----

    /** Logs a new account in and answers the first poll's background-notifications question. */
    static void toMap(String api) {
        Server.setCampaigns(false);
        Steps.loginToMap(api);
        Phone.waitFor("Allow the app to run in the background", 20);
        Phone.tap("Cancel");
    }

    static final int PICKUP = gr.iqs.leadertaxi_client.R.id.mapContainerPickupAddressLocationSearchView;
    static final int DEST = gr.iqs.leadertaxi_client.R.id.mapContainerDestinationLocationSearchView;

    static AutoCompleteTextView field(int searchView) {
        return Phone.top().findViewById(searchView).findViewById(gr.iqs.leadertaxi_client.R.id.locationSearchSearchEditText);
    }

    static void waitField(int searchView, String expected) {
        long end = System.currentTimeMillis() + 30000;
        while (!field(searchView).getText().toString().equals(expected)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("field shows \"" + field(searchView).getText() + "\", not " + expected + "\n" + Phone.screen());
            Phone.run(200);
        }
    }

    /** Opens a search field's "Select" menu and picks the row with this text. */
    static void option(int searchView, String item) {
        View view = Phone.top().findViewById(searchView);
        view.findViewById(gr.iqs.leadertaxi_client.R.id.locationSearchViewMoreOptionsButton).performClick();
        Phone.pick(view.findViewById(gr.iqs.leadertaxi_client.R.id.locationSearchViewMoreOptionsSpinner), item);
        Phone.run(200);
    }

    /** A finger tap at a point of this view, given through the window as the screen would. */
    static void tapOnScreen(View v, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + x, at[1] + y, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        Phone.run(500);
    }

    static void waitUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out\n" + Phone.screen());
            Phone.run(200);
        }
    }

    /** Opens the map's floating menu and taps one of its items. */
    static void menu(String item) {
        Phone.tap("fab_add");
        Phone.tap(item);
        Phone.run(500);
    }

    static void waitText(String id, String expected) {
        long end = System.currentTimeMillis() + 30000;
        while (Phone.find(id) == null || !text(id).equals(expected)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no " + id + " = " + expected + "\n" + Phone.screen());
            Phone.run(200);
        }
    }

    static MapboxMap map() {
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) Phone.find("mapBoxMapView")).getMapAsync(m -> map[0] = m);
        Phone.run(100);
        return map[0];
    }

    /** The taxi numbers of the taxi markers on the map (each taxi marker carries its number as snippet). */
    static List<String> taxiMarkers() throws Exception {
        Field f = MapboxMap.class.getDeclaredField("annotations");
        f.setAccessible(true);
        List<String> out = new ArrayList<>();
        for (Object a : (List<?>) f.get(map())) if (a instanceof Marker && ((Marker) a).getSnippet() != null) out.add(((Marker) a).getSnippet());
        return out;
    }

    /** Drags the map by this many pixels, as a finger would. */
    static void dragMap(float dx, float dy) {
        Phone.drag("mapBoxMapView", dx, dy);
    }
}
