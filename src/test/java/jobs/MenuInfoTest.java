/*
 * Robolectric tests for the side menu's information entries: the tutorial page, terms, share and
 * invite, campaigns with point claims, and settings that reload the map. Each test logs a new
 * account in through toMap, and on the legacy stack first closes the campaign that opens at map
 * start. The fake Server is switched per test for stack, campaigns and points, and the @After
 * method puts campaigns and map types back so one test's changes do not reach the next. Checks
 * read view states, web view URLs through Robolectric shadows, and the phone's news lines for
 * raised intents.
 */
package jobs;

import static host.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import host.Phone;
import host.Steps;
import server.Server;

/** J39 how it works, J40 terms, J41 share and invite, J42 campaigns, J43 settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuInfoTest {

    @After
    public void centreAsUsual() {
        // Restores campaigns and both map types after each test, since
        // withoutCampaignsShareOpensThePhonesShareSheet turns campaigns off.
        Server.setCampaigns(true);
        Server.setMapTypes("MAPBOX,GOOGLE_MAPS");
    }

    /** Logs a new account in on this stack and closes the "run in the background" alert of the map start. */
    static String toMap(String api) {
        String mobile = Steps.loginToMap(api);
        // Taps button1 whenever any dialog shows one, not just the background alert.
        if (Phone.find("button1") != null) Phone.tap("button1");
        return mobile;
    }

    /** On the legacy stack the centre's first-screen campaign opens at map start; this closes it. */
    static void closeFirstScreenCampaign() {
        // Waits up to 20 s for the campaign by its title before leaving it with bar_back.
        Phone.waitFor("Night rides -10%", 20);
        Phone.tap("bar_back");
    }

    static void menu(String entry) {
        Phone.tap("bottom_bar_show");
        Phone.tap(entry);
        // Runs 1 s so the chosen screen has opened before the test reads it.
        Phone.run(1000);
    }

    static boolean checked(String key) {
        // The view found under key must implement Checkable, such as a radio button or check box.
        return ((Checkable) Phone.find(key)).isChecked();
    }

    static String url(String webView) {
        return shadowOf((WebView) Phone.find(webView)).getLastLoadedUrl();
    }

    static void news(String expected) {
        List<String> news = Phone.news();
        // Passes when any news line contains the expected text; the failure message lists all
        // lines.
        assertTrue(expected + " in " + news, news.stream().anyMatch(n -> n.contains(expected)));
    }

    @Test
    public void howItWorksShowsTheCentresTutorialPage() {
        toMap("rest");
        menu("side_bar_how_it_works");
        // The tutorial URL carries the app language as lang=en_US.
        assertEquals("http://127.0.0.1:8642/tutorial/index.aspx?lang=en_US", url("presentation_web_view"));
        Phone.tap("presentation_cancel_button");
        assertNull(Phone.find("presentation_web_view"));
    }

    @Test
    public void termsFromTheLoginScreenAndFromACampaign() {
        // The stack is set before booting so the login screen comes from the legacy server.
        Server.setApi("legacy");
        Phone.boot();
        Phone.waitFor("show_terms", 20);
        Phone.tap("show_terms");
        news("[intent] android.intent.action.VIEW http://www.taxi-service.example/customer/privacypolicy.htm");

        toMap("legacy");
        Phone.waitFor("Night rides -10%", 20);
        Phone.tap("menu_button");
        Phone.tap("Terms and conditions");
        // The terms opened from a campaign belong to that campaign, here page 3_terms.html.
        assertEquals("Night rides -10%", text("campaign_name_text"));
        assertEquals("http://127.0.0.1:8642/campaigns/3_terms.html", url("app_info_web_view"));
    }

    @Test
    public void shareAndInviteWithThePromoCode() {
        String mobile = toMap("rest");
        // Takes the non-space text after "promo=" in the server's account description; without a
        // "promo=" the whole description is kept and the code check fails.
        String promo = Server.describe(mobile).replaceAll(".*promo=(\\S+).*", "$1");
        menu("Share and invite");
        assertEquals("Your code: " + promo, text("invite_button_code"));
        Phone.tap("InviteRelativeButton");
        // Picks the messaging app from the app list the invite button opens.
        Phone.tap("com.android.messaging");
        // The SEND intent has no data, hence the double space before the extras.
        news("android.intent.action.SEND  Bundle[{android.intent.extra.TEXT=Join Leader Taxi with my invitation code " + promo + ": http://www.rides-main.example/invite}]");
        Phone.tap("Cancel"); // back from messages, the app list still shows
        Phone.tap("ShareRelativeButton");
        Phone.tap("com.android.messaging");
        news("android.intent.action.SEND  Bundle[{android.intent.extra.TEXT=Book your taxi with Leader Taxi: http://www.rides-main.example/app}]");
    }

    @Test
    public void withoutCampaignsShareOpensThePhonesShareSheet() {
        Server.setCampaigns(false);
        toMap("rest");
        Phone.tap("bottom_bar_show");
        assertNull(Phone.find("side_bar_campaigns"));
        assertEquals("Share", text("side_bar_share_text"));
        // With campaigns off, the share entry replaces the campaigns entry and opens the phone's
        // share sheet.
        Phone.tap("side_bar_share");
        // the centre's share link and title in its default language (el_GR)
        List<String> news = Phone.news();
        assertTrue(news.toString(), news.stream().anyMatch(n -> n.startsWith("[intent] android.intent.action.SEND ")
                && n.contains("android.intent.extra.TEXT=http://127.0.0.1:8642/share") && n.contains("android.intent.extra.TITLE=Ταξί με ένα άγγιγμα")));
    }

    @Test
    public void campaignsListClaimAndInvite() {
        String mobile = toMap("legacy");
        closeFirstScreenCampaign();
        Server.addPoints(mobile, 30);
        menu("side_bar_campaigns");
        Phone.waitFor("Available points: 30", 20);
        // 30 points rank the account as Bronze.
        assertEquals("Bronze", text("rank_title"));

        Phone.tap("Night rides -10%");
        Phone.tap("menu_button");
        // The first claim of a campaign asks to accept its terms before it is made.
        Phone.tap("Apply");
        Phone.waitFor("Please read and accept the terms of the campaign.", 5);
        Phone.tap("I agree");
        Phone.waitFor("You have taken part in the campaign.", 20);
        Phone.tap("OK");
        // The balance drops from 30 to 10, so this campaign costs 20 points.
        Phone.waitFor("Available points: 10", 20);

        Phone.tap("Night rides -10%");
        Phone.tap("menu_button");
        Phone.tap("Info");
        // The campaign's info page counts the claim just made.
        assertEquals("Participations: 1", text("participations"));
        Phone.back();
        Phone.tap("bar_back");

        String promo = Server.describe(mobile).replaceAll(".*promo=(\\S+).*", "$1");
        Phone.tap("Invite a friend");
        Phone.tap("menu_button");
        Phone.tap("Invite");
        Phone.tap("com.android.messaging");
        news("android.intent.extra.TEXT=Join Leader Taxi with my invitation code " + promo);
    }

    @Test
    public void claimRulesPointsTermsAndServerRefusal() {
        String mobile = toMap("legacy");
        closeFirstScreenCampaign();
        Server.addPoints(mobile, 40);
        menu("side_bar_campaigns");
        Phone.waitFor("Available points: 40", 20);

        // too few points for the 50-point ride: nothing is claimed, the terms are offered
        Phone.tap("Free ride up to 5 EUR");
        Phone.tap("menu_button");
        Phone.tap("Apply");
        Phone.waitFor("You do not meet the terms of this campaign.", 5);
        Phone.tap("Show");
        // The terms of campaign 1 open from the refusal dialog.
        assertEquals("http://127.0.0.1:8642/campaigns/1_terms.html", url("app_info_web_view"));
        Phone.tap("app_information_close");
        Phone.tap("bar_back");
        Phone.waitFor("Available points: 40", 20);

        // the first claim asks to accept the terms, a later one claims at once
        Phone.tap("Night rides -10%");
        Phone.tap("menu_button");
        Phone.tap("Apply");
        Phone.tap("I agree");
        Phone.waitFor("You have taken part in the campaign.", 20);
        Phone.tap("OK");
        // 40 minus the campaign's 20 points leaves 20; the second claim brings it to 0.
        Phone.waitFor("Available points: 20", 20);
        Phone.tap("Night rides -10%");
        Phone.tap("menu_button");
        Phone.tap("Apply");
        assertNull(Phone.find("Please read and accept the terms of the campaign."));
        Phone.waitFor("You have taken part in the campaign.", 20);
        Phone.tap("OK");
        Phone.waitFor("Available points: 0", 20);

        // the list says the points are there, the server no longer has them
        Server.addPoints(mobile, 20);
        // Opening and leaving a campaign reloads the list, which then shows the 20 points given
        // back.
        Phone.tap("Night rides -10%");
        Phone.tap("bar_back");
        Phone.waitFor("Available points: 20", 20);
        // The server takes the points away again while the list still shows 20, so the claim
        // reaches the server and is refused.
        Server.addPoints(mobile, -20);
        Phone.tap("Night rides -10%");
        Phone.tap("menu_button");
        Phone.tap("Apply");
        Phone.waitFor("The service is not available right now.", 20);
    }

    @Test
    public void settingsAreSavedAndTheMapFollows() {
        toMap("rest");
        // The unlock button shows while the map is not locked.
        assertNotNull(Phone.find("mapContainerSelectUnlockMapButton"));
        menu("side_bar_settings");
        assertTrue(checked("kilometers_radio"));
        assertEquals("15", ((Spinner) Phone.find("app_minutes_to_notify_spinner")).getSelectedItem());
        assertTrue(checked("notifications_check"));
        assertTrue(!checked("settings_lock_map_checkbox"));
        assertTrue(checked("Mapbox"));

        Phone.tap("miles_radio");
        Phone.pick("app_minutes_to_notify_spinner", "5");
        Phone.tap("settings_lock_map_checkbox");
        Phone.tap("notifications_check");
        Phone.tap("settings_save_button");
        // Saving closes the settings screen, and the unlock button disappears because the map is
        // now locked.
        assertNull(Phone.find("settings_save_button"));
        assertNull(Phone.find("mapContainerSelectUnlockMapButton"));

        Phone.tap("side_bar_settings");
        Phone.run(1000);
        // Reopening settings shows every saved value: miles, 5 minutes, lock on, notifications
        // off.
        assertTrue(checked("miles_radio"));
        assertEquals("5", ((Spinner) Phone.find("app_minutes_to_notify_spinner")).getSelectedItem());
        assertTrue(checked("settings_lock_map_checkbox"));
        assertTrue(!checked("notifications_check"));

        // Keeps the current map activity so the test can tell when it is recreated.
        Activity map = Phone.top();
        Phone.tap("Google Maps");
        Phone.tap("settings_save_button");
        Phone.waitFor("The map will be reloaded to apply the change.", 5);
        Phone.tap("OK");
        Phone.run(3000);
        // Switching to Google Maps recreates the map activity without the Mapbox view.
        assertNotSame(map, Phone.top());
        assertEquals("MapActivity", Phone.top().getClass().getSimpleName());
        assertNull(Phone.find("mapBoxMapView"));
    }

    @Test
    public void settingsOnLegacyMapTypeCancelAndLanguage() {
        toMap("legacy");
        closeFirstScreenCampaign();
        menu("side_bar_settings");
        // the legacy profile names the unit DistanceUnits
        assertTrue(checked("kilometers_radio"));

        // a map type change asks first; Cancel keeps the map and its type
        Activity map = Phone.top();
        Phone.tap("Google Maps");
        Phone.tap("settings_save_button");
        // Cancel keeps the map type; back closes the settings screen before reopening it.
        Phone.tap("Cancel");
        Phone.back();
        Phone.tap("side_bar_settings");
        Phone.run(1000);
        assertTrue(checked("Mapbox"));
        // The same map activity instance is still on top.
        assertEquals(map, Phone.top());

        Phone.tap("settings_country_flag");
        Phone.run(1000);
        // Picking Greek and saving recreates the activity with the "el" locale.
        Phone.tap("Greek");
        Phone.tap("settings_save_button");
        Phone.run(3000);
        assertNotSame(map, Phone.top());
        assertEquals("el", Phone.top().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
