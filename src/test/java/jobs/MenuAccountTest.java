/*
 * Robolectric tests that drive the app's side menu account entries through the Phone host helpers
 * and check the result on screen, in the fake Server's account records, in the profile stored on
 * the phone and in the outside intents the app raises. Each test logs a fresh account in with
 * openMenu, which goes through Steps.loginToMap and clears the map's first notices before opening
 * the menu. The intents helper returns only what arrived since the last look, so tests call it
 * once before the action under test to discard older news. The static counter next keeps the
 * mobiles made in editProfile distinct across the tests of this class.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import definitions.UserProfileHandler;
import gr.iqs.leadertaxi_client.R;
import host.Phone;
import host.Steps;
import misc.ConvertToMd5;
import server.Server;

/** J2 phone the base, J9 edit profile, J10 delete account, J11 log out, J36 contact us, J37 cities, J38 call via SMS. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuAccountTest {
    /**
     * Feeds String.format("6977%06d", next++), so the value 1 gives "6977000001"; each call takes
     * a new number, and the counter is never reset between tests.
     */
    static int next = 1;

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Formats a resource string with args, so make_telephone_call with "Athens" yields the same
     * prompt the app shows for that centre.
     */
    static String text(int id, Object... args) {
        return app().getString(id, args);
    }

    static String top() {
        Activity a = Phone.top();
        // Gives "" when no activity is on top, so equals checks in until loops stay false instead
        // of throwing.
        return a == null ? "" : a.getClass().getSimpleName();
    }

    static void until(String what, BooleanSupplier done) {
        // The 20 s deadline is wall-clock time, while each loop pass advances the phone by 200 ms;
        // on timeout the error carries "never" plus the label and a screen dump.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("never " + what + ":\n" + Phone.screen());
            Phone.run(200);
        }
    }

    /** The outside intents the app raised since the last look, one line each: "[intent] action data extras". */
    static List<String> intents() {
        List<String> news = Phone.news();
        // Drops every news line that is not an outside intent, such as toasts or logs.
        news.removeIf(n -> !n.startsWith("[intent] "));
        return news;
    }

    /** A new account logs in on this stack, the map's first notices are closed, and the side menu opens. */
    static String openMenu(String api) {
        String mobile = Steps.loginToMap(api);
        // The help notice is closed with its negative button, and only when it is shown.
        if (Phone.find(text(R.string.help_notification)) != null) Phone.tap("button2");
        if (Phone.find("campaign_title") != null) Phone.back();
        Phone.tap("bottom_bar_show");
        return mobile;
    }

    // ---- J2 ----

    /** With both server addresses down, the splash offers a call to the first centre of the settings saved before. */
    @Test
    public void phoneTheBaseFromTheNoConnectionPanel() {
        // A first boot against live hosts lets the app save the centre settings that the offline
        // splash later reads.
        Phone.boot();
        Phone.waitFor("log_in_button", 30);
        Server.stopHost(Server.EU);
        Server.stopHost(Server.COM);
        // The finally block restarts both hosts even when an assertion fails, so later tests find
        // the servers up.
        try {
            Phone.boot();
            Phone.waitFor(text(R.string.no_connection), 30);
            assertTrue(Phone.find("linear_phone_call").isEnabled());
            Phone.tap("linear_phone_call");
            Phone.waitFor(text(R.string.make_telephone_call, "Athens"), 5);
            // Discards intents raised before the OK tap.
            intents();
            Phone.tap(text(R.string.ok));
            // The DIAL intent carries no extras, hence the trailing space after the data.
            assertEquals(List.of("[intent] android.intent.action.DIAL tel:+302101234567 "), intents());
        } finally {
            Server.startHost(Server.EU);
            Server.startHost(Server.COM);
        }
    }

    // ---- J9 ----

    /** Names and e-mail, password and mobile change on the server; each invalid entry is refused first. */
    void editProfile(String api, String usedMobileAlert) {
        String mobile = openMenu(api);
        Phone.tap("side_bar_account");
        Phone.type("account_first_name", "Maria");
        Phone.type("account_last_name", "Pappa");
        // "maria@" has no domain, so saving stops at the invalid e-mail alert and button1 closes
        // it.
        Phone.type("account_email", "maria@");
        Phone.tap("settings_save_button");
        Phone.waitFor(text(R.string.invalid_email_msg), 5);
        Phone.tap("button1");
        Phone.type("account_email", "maria@example.com");
        Phone.tap("settings_save_button");
        // Saving is asynchronous, so the server record is polled until the new first name appears.
        until("names saved", () -> "Maria".equals(Server.account(mobile).get("firstname")));
        assertEquals("Pappa", Server.account(mobile).get("surname"));
        assertEquals("maria@example.com", Server.account(mobile).get("email"));
        until("account closed", () -> Phone.find("account_first_name") == null);
        assertEquals("Maria", UserProfileHandler.fname(app()));

        Phone.tap("side_bar_account");
        // Two different passwords are refused, and after 1500 ms the new-password prompt shows
        // again.
        Phone.tap("password_preview_container");
        Phone.type("password", "secret1");
        Phone.type("password_ver", "secret2");
        Phone.tap("button1");
        Phone.run(1500);
        Phone.waitFor(text(R.string.type_your_new_password), 5);
        Phone.type("password", "secret1");
        Phone.type("password_ver", "secret1");
        Phone.tap("button1");
        // The server stores the MD5 hex of the password, compared case-insensitively against the
        // hash of "secret1".
        until("password saved", () -> ConvertToMd5.md5("secret1").equalsIgnoreCase((String) Server.account(mobile).get("pass")));
        until("account closed", () -> Phone.find("account_first_name") == null);
        assertEquals("secret1", UserProfileHandler.user_open_pass(app()));

        // Two fresh numbers: "used" is given to another account first, "mine" stays free.
        String used = String.format("6977%06d", next++), mine = String.format("6977%06d", next++);
        Server.addAccount("30", used);
        Phone.tap("side_bar_account");
        Phone.tap("phone_preview_container");
        // "69" is too short, so the phone prompt is shown again instead of the process warning.
        Phone.type("account_mobile", "69");
        Phone.tap("button1");
        Phone.run(1500);
        Phone.waitFor(text(R.string.type_your_new_telephone), 5);
        Phone.type("account_mobile", used);
        Phone.tap("button1");
        Phone.waitFor(text(R.string.change_mobile_phone_process), 5);
        Phone.tap(text(R.string.continue_word));
        // The alert for a mobile already in use differs by stack and is passed in by the caller.
        Phone.waitFor(usedMobileAlert, 10);
        // The refused change leaves the original account on the server.
        assertNotNull(Server.account(mobile));
        // Closes up to three stacked alerts, stopping as soon as no message view is left.
        for (int i = 0; i < 3 && Phone.find("message") != null; i++) Phone.tap("button1");
        Phone.tap("phone_preview_container");
        Phone.type("account_mobile", mine);
        Phone.tap("button1");
        Phone.tap(text(R.string.continue_word));
        // A successful mobile change ends the session: the old account is gone, the profile holds
        // the new mobile and autologin is off.
        until("back at login", () -> top().equals("LogInActivity"));
        assertEquals(mine, Server.account(mine).get("mobile"));
        assertNull(Server.account(mobile));
        assertEquals(mine, UserProfileHandler.mobile(app()));
        assertFalse(UserProfileHandler.autologin(app()));
    }

    @Test
    public void editProfileRest() {
        // On the rest stack a mobile in use surfaces as the generic service_unavailable text;
        // legacy reports mobile_already_in_use.
        editProfile("rest", text(R.string.service_unavailable));
    }

    @Test
    public void editProfileLegacy() {
        editProfile("legacy", text(R.string.mobile_already_in_use));
    }

    // ---- J10, J11 ----

    @Test
    public void deleteAccountLogsOut() {
        String mobile = openMenu("rest");
        Phone.tap("side_bar_account");
        Phone.tap("delete_account");
        Phone.waitFor(text(R.string.delete_account_details), 5);
        // The positive button confirms the deletion; the app shows a toast and returns to the
        // login screen.
        Phone.tap("cancelTaxiPositiveButton");
        until("back at login", () -> top().equals("LogInActivity"));
        assertEquals(text(R.string.delete_account_confirm), ShadowToast.getTextOfLatestToast());
        assertNull(Server.account(mobile));
        assertFalse(UserProfileHandler.autologin(app()));
    }

    /** "No" keeps the map; "Yes" opens the login screen, and the next start no longer logs in by itself. */
    @Test
    public void logOutFromTheMenu() {
        openMenu("legacy");
        Phone.tap("side_bar_logout_button");
        // The negative button keeps the map and leaves autologin on.
        Phone.tap("cancelTaxiNegativeButton");
        assertEquals("MapActivity", top());
        assertTrue(UserProfileHandler.autologin(app()));
        Phone.tap("side_bar_logout_button");
        Phone.waitFor(text(R.string.confirm_logout), 5);
        Phone.tap("cancelTaxiPositiveButton");
        until("back at login", () -> top().equals("LogInActivity"));
        assertFalse(UserProfileHandler.autologin(app()));
        // After a fresh boot the phone runs 3 s so any automatic login would have time to leave
        // the login screen.
        Phone.boot();
        Phone.waitFor("log_in_button", 30);
        Phone.run(3000);
        assertEquals("LogInActivity", top());
    }

    // ---- J36, J37, J38 ----

    @Test
    public void contactUsDialsBrowsesAndMails() {
        openMenu("rest");
        Phone.tap("side_bar_contact_us");
        Phone.waitFor("contact_us_phone_list", 5);
        // The shared information header shows the contact-us title.
        assertEquals(text(R.string.side_bar_contact_us), ((TextView) Phone.find("side_bar_information_text")).getText().toString());
        intents();
        // Entries are tapped by their shown text; the intents below must come in tap order: dial,
        // browse, mail.
        Phone.tap("+302101234567");
        Phone.tap("http://127.0.0.1:8642/");
        Phone.tap("info@taxi.example");
        assertEquals(List.of("[intent] android.intent.action.DIAL tel:+302101234567 ", "[intent] android.intent.action.VIEW http://127.0.0.1:8642/ ",
                "[intent] android.intent.action.SENDTO mailto:info@taxi.example "), intents());
    }

    void citiesOpenTheCentrePage(String api) {
        openMenu(api);
        Phone.tap("side_bar_cities");
        // Waiting for Patras ensures the centre list has loaded before Athens is checked.
        Phone.waitFor("Patras", 10);
        assertNotNull(Phone.find("Athens"));
        Phone.tap("Thessaloniki");
        Phone.waitFor("city_title", 5);
        assertEquals("Thessaloniki", ((TextView) Phone.find("city_title")).getText().toString());
        // Thessaloniki's page loads the centre contact page numbered 2 on the local server.
        assertEquals("http://127.0.0.1:8642/contact/2.html", shadowOf((WebView) Phone.find("city_webview")).getLastLoadedUrl());
    }

    @Test
    public void citiesRest() {
        citiesOpenTheCentrePage("rest");
    }

    @Test
    public void citiesLegacy() {
        citiesOpenTheCentrePage("legacy");
    }

    /** The SMS entry stands where the phone call entry does not; the area comes from the centres the map stored. */
    @Test
    public void callViaSms() {
        openMenu("legacy");
        // On this stack the phone call entry is absent and the SMS entry is shown instead.
        assertNull(Phone.find("side_bar_phone_call"));
        Phone.tap("side_bar_msg_call");
        Phone.tap("msg_call_nomos");
        Phone.waitFor("Patras", 5);
        Phone.tap("Patras");
        assertEquals("Patras", ((TextView) Phone.find("msg_call_nomos")).getText().toString());
        Phone.type("msg_call_address", "5 Maizonos");
        intents();
        Phone.tap("msg_call_send");
        // The SMS goes to the centre number with a body of "area, address", here "Patras, 5
        // Maizonos".
        assertEquals(List.of("[intent] android.intent.action.SENDTO smsto:+302101234567 Bundle[{sms_body=Patras, 5 Maizonos}]"), intents());
        // The send button is gone because the SMS screen closes after sending.
        assertNull(Phone.find("msg_call_send"));
    }
}
