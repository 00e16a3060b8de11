/*
 * Tests that boot the app with Phone and follow start, login, dial-prefix choice, registration,
 * GDPR acceptance, password reset and language change, checking the screens, toasts, saved
 * preferences and the records the Server keeps. Server.setApi selects the REST or legacy stack
 * before Phone.boot, and the shared helpers logIn, pickCountry, fillRegister and
 * acceptGdprAtFirstLogin are reused across these flows. The static next counter gives every
 * newMobile call a number not used before within this class. Tests that stop a host restart it in
 * a finally block so later tests find both hosts up.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.kostas.iqtaxi.LogInFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;
import gr.iqs.leadertaxi_client.R;
import host.Phone;
import host.Steps;
import objects.Country;
import server.Server;


/** From the app's start: J1 start, J3 log in and auto-login, J4 dial-prefix country, J5 register then J7 GDPR, J6 forgot password, J8 language. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAndAccountTest {
    /**
     * Static, so it keeps rising across the tests of this class and each account gets its own
     * mobile.
     */
    static int next = 1;

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static String text(int id) {
        return app().getString(id);
    }

    static String newMobile() {
        // Appends the counter zero-padded to six digits: with next at 1 the result is
        // "6971000001".
        return String.format("6971%06d", next++);
    }

    static String top() {
        // Gives an empty name when no activity is on top, so callers can compare names without a
        // null check.
        Activity a = Phone.top();
        return a == null ? "" : a.getClass().getSimpleName();
    }

    /**
     * Runs the app in 200 ms steps until the named activity is on top, printing the screen on
     * timeout.
     */
    static void waitForActivity(String name, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!top().equals(name)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no " + name + ":\n" + Phone.screen());
            Phone.run(200);
        }
    }

    static String settingsUrlUsed() {
        // The settings URL chosen at start is saved in the default preferences; an empty string
        // means none was saved.
        return PreferenceManager.getDefaultSharedPreferences(app()).getString("SERVER_SETTINGS_URL_USED", "");
    }

    static void logIn(String mobile, String pass) {
        Phone.type("login_mobile", mobile);
        Phone.type("log_in_pass", pass);
        Phone.tap("log_in_button");
    }

    // ---- J1 start ----

    @Test
    public void startOpensLoginWithSettingsAndPush() {
        Phone.boot();
        Phone.waitFor("log_in_button", 30);
        assertEquals("LogInActivity", top());
        // With both hosts up, the eu base URL is the one chosen.
        assertEquals(text(R.string.base_url_eu), settingsUrlUsed());
        assertEquals("http://127.0.0.1:8642/", ServerSettingHandler.web_server_url(app()));
        // Start also registers for push and saves a non-empty registration id.
        assertFalse("push registration id saved", UserProfileHandler.gcm_id(app()).isEmpty());
    }

    @Test
    public void startFallsBackToComWhenEuIsDown() {
        Steps.loginToMap("rest");
        // With the eu host stopped, the restart has to choose the com settings.
        Server.stopHost(Server.EU);
        try {
            Phone.restart();
            waitForActivity("MapActivity", 30); // the auto-login's REST calls go to com too
            assertEquals(text(R.string.base_url_com), settingsUrlUsed());
            assertEquals("http://127.0.0.2:8642/", ServerSettingHandler.web_server_url(app()));
        } finally {
            Server.startHost(Server.EU);
        }
    }

    @Test
    public void startWithoutServerShowsNoConnectionPanel() {
        Server.stopHost(Server.EU);
        Server.stopHost(Server.COM);
        try {
            Phone.boot();
            // With both hosts down, start shows the no-connection text.
            Phone.waitFor(text(R.string.no_connection), 30);
            assertNotNull(Phone.find("linear_phone_call"));
            String panel = Phone.screen();
            // The panel must show no unformatted placeholder and no retry text.
            assertFalse(panel, panel.contains("%s") || panel.contains("Retrying"));
            assertEquals(View.INVISIBLE, Phone.top().findViewById(R.id.splash_image).getVisibility());
            Phone.run(2000);
            // After two more seconds the app is still on its start screen.
            assertEquals("SplachActivity", top());
        } finally {
            Server.startHost(Server.EU);
            Server.startHost(Server.COM);
        }
    }

    // ---- J3 log in ----

    /** Each refusal the server answers shows its alert; then the login opens the map, and the next start logs in by itself. */
    void logInWithResultCodes(String api) {
        Server.setApi(api);
        Server.setCampaigns(false); // the legacy map's first-screen campaign, answered after the map below is closed, would open on a detached fragment
        String mobile = newMobile();
        // addAccount returns the account's password; "30" is the dial prefix it is registered
        // under.
        String pass = Server.addAccount("30", mobile);
        Phone.boot();
        Phone.waitFor("log_in_button", 30);

        // Logging in with an empty mobile or password shows the input toast and makes no request.
        logIn("", pass);
        assertEquals(text(R.string.log_in_set_input), ShadowToast.getTextOfLatestToast());
        // Clearing the toast record stops the second check from passing on the first toast.
        ShadowToast.reset();
        logIn(mobile, "");
        assertEquals(text(R.string.log_in_set_input), ShadowToast.getTextOfLatestToast());

        // Appending a digit makes the password wrong, so the server refuses it.
        logIn(mobile, pass + "9");
        Phone.waitFor(text(R.string.invalid_login_msg), 20);
        Phone.back();
        // Each pair holds a login state set on the server and the alert the app shows for it.
        String[][] states = {{"pending", text(R.string.account_under_validation)}, {"phone in use", text(R.string.mobile_already_in_use)},
                {"blocked", text(R.string.blocked_phone)}, {"unavailable", text(R.string.service_unavailable)}};
        for (String[] s : states) {
            Server.setLoginState(mobile, s[0]);
            logIn(mobile, pass);
            Phone.waitFor(s[1], 20);
            Phone.back();
        }
        // An empty state removes the refusal, so the next login succeeds.
        Server.setLoginState(mobile, "");
        logIn(mobile, pass);
        waitForActivity("MapActivity", 30);
        assertEquals(mobile, UserProfileHandler.mobile(app()));
        assertFalse(UserProfileHandler.token(app()).isEmpty());
        Phone.run(3000);

        // Finishes every activity until none is on top, so the next boot starts fresh and has to
        // log in by itself with the saved token.
        for (Activity a; (a = Phone.top()) != null; Phone.run(100)) a.finish();
        Phone.boot();
        waitForActivity("MapActivity", 40);
    }

    @Test
    public void logInRest() {
        logInWithResultCodes("rest");
    }

    @Test
    public void logInLegacy() {
        logInWithResultCodes("legacy");
    }

    /** Scrolls the country list of the shown picker to this country and taps its row. */
    static void pickCountry(String name) {
        // Selecting the row scrolls the list so that the row is laid out and Phone.tap can find it
        // by its text; when names repeat, the last matching row is selected.
        ListView list = (ListView) Phone.waitFor("account_country_list", 10);
        for (int i = 0; i < list.getCount(); i++)
            if (((Country) list.getItemAtPosition(i)).getName().equals(name)) list.setSelection(i);
        Phone.run(300);
        Phone.tap(name);
    }

    // ---- J4 dial-prefix country ----

    @Test
    public void dialPrefixCountryIsShownAndSentAtLogin() {
        Server.setApi("rest");
        String mobile = newMobile();
        // The account is registered under prefix 357, so a login with the default +30 prefix is
        // refused.
        String pass = Server.addAccount("357", mobile);
        Phone.boot();
        Phone.waitFor("log_in_button", 30);
        assertEquals("+30", ((TextView) Phone.find("telephone_prefix")).getText().toString());
        logIn(mobile, pass);
        Phone.waitFor(text(R.string.invalid_login_msg), 20);
        Phone.back();

        Drawable flag = ((ImageView) Phone.find("telephone_flag")).getDrawable();
        Phone.tap("telephone_flag");
        pickCountry("Cyprus");
        assertNull(Phone.find("account_country_list"));
        assertEquals("+357", ((TextView) Phone.find("telephone_prefix")).getText().toString());
        assertEquals("CY", LogInFragment.telephone_iso);
        // Waits up to 5 s, in 100 ms steps, for the flag image to change after the pick.
        for (int i = 0; i < 50 && ((ImageView) Phone.find("telephone_flag")).getDrawable() == flag; i++) Phone.run(100);
        assertNotSame(flag, ((ImageView) Phone.find("telephone_flag")).getDrawable());
        logIn(mobile, pass);
        waitForActivity("MapActivity", 30);
    }

    // ---- J5 register, then J7 GDPR at the first login ----

    /** Fills the open register form: names, e-mail, mobile, a referrer picked from the server's list, a promo code. */
    static void fillRegister(String mobile, String email, String referrer, String promo) {
        Phone.type("account_first_name", "Anna");
        Phone.type("account_last_name", "Test");
        Phone.type("account_email", email);
        Phone.type("register_mobile", mobile);
        Phone.tap("account_referred");
        Phone.waitFor(referrer, 20);
        Phone.tap(referrer);
        Phone.tap(text(R.string.ok));
        assertEquals(referrer, ((TextView) Phone.find("account_referred")).getText().toString());
        Phone.type("register_coupon", promo);
    }

    static String promoOf(String mobile) {
        // Keeps only the value after "promo=": a description such as "a promo=AB12 b" gives
        // "AB12"; without "promo=" the whole description comes back.
        return Server.describe(mobile).replaceAll(".*promo=(\\S+).*", "$1");
    }

    /** First login of a new account: the GDPR terms show, are accepted, and the map opens. */
    static void acceptGdprAtFirstLogin(String mobile, String pass) {
        logIn(mobile, pass);
        Phone.waitFor("gdpr_terms", 20);
        assertTrue(shadowOf((WebView) Phone.find("gdpr_terms")).getLastLoadedUrl().contains("/gdpr/"));
        // Tapping accept before ticking the box brings up the not_check alert.
        Phone.tap("ag");
        Phone.waitFor(text(R.string.not_check), 10);
        Phone.tap("OK");
        Phone.tap("accept_checkbox");
        Phone.tap("ag");
        waitForActivity("MapActivity", 30);
        assertTrue(Server.describe(mobile).contains("gdpr=true"));
    }

    @Test
    public void registerBySmsThenAcceptGdprRest() {
        Server.setApi("rest");
        String promoter = newMobile();
        Server.addAccount("30", promoter);
        String mobile = newMobile();
        Phone.boot();
        Phone.waitFor("log_in_button", 30);
        Phone.tap("register_button");
        Phone.waitFor("settings_save_button", 10);
        // A two-digit mobile and an empty e-mail: the first save without the accepted terms shows
        // the terms alert, and the next shows the set-mobile alert.
        fillRegister("69", "", "Internet search", promoOf(promoter));
        Phone.tap("settings_save_button");
        Phone.waitFor(text(R.string.termsAlert), 20);
        Phone.back();
        Phone.tap("register_accept_terms");
        Phone.tap("settings_save_button");
        Phone.waitFor(text(R.string.please_set_mobile), 20);
        Phone.back();
        Phone.type("register_mobile", promoter); // refused as already registered; the form can then be sent again
        Phone.tap("settings_save_button");
        Phone.waitFor("Phone already registered", 20);
        Phone.back();
        // Two backs close the refusal and leave the form open to be sent again.
        Phone.back();
        Phone.type("register_mobile", mobile);
        Phone.tap("settings_save_button");
        Phone.waitFor(text(R.string.password_via_sms_shortly), 20);
        Phone.back();
        assertNull(Phone.find("settings_save_button"));
        assertEquals(mobile, ((TextView) Phone.find("login_mobile")).getText().toString());
        // The referrer picked as "Internet search" is stored as 2, and the new account starts with
        // gdpr=false.
        assertTrue(Server.describe(mobile), Server.describe(mobile).matches("prefix=30 country=GR referrer=2 .* gdpr=false .*"));
        // Registering with the promoter's promo code gives the promoter 20 points.
        assertTrue(Server.describe(promoter).contains("points=20"));

        // The password is the digits of the SMS the server sent.
        acceptGdprAtFirstLogin(mobile, Server.lastSms(mobile).replaceAll("\\D", ""));
    }

    void registerWithPasswordShownThenAcceptGdpr(String api) {
        Server.setApi(api);
        String mobile = newMobile();
        Phone.boot();
        Phone.waitFor("log_in_button", 30);
        Phone.tap("register_button");
        Phone.waitFor("settings_save_button", 10);
        Phone.tap("country_flag");
        pickCountry("Albania");
        assertEquals("+355", ((TextView) Phone.find("register_country_prefix")).getText().toString());
        fillRegister(mobile, "", "A friend", "");
        Phone.tap("register_accept_terms");
        Phone.tap("settings_save_button");
        // The e-mail alert must show its text without HTML markup.
        String alert = ((TextView) Phone.waitFor(text(R.string.invalid_email_req), 20)).getText().toString();
        assertFalse(alert, alert.contains("<"));
        Phone.back();
        Phone.type("account_email", "anna@example.com");
        Phone.tap("settings_save_button");
        // Formatting the message with an empty password gives the fixed part to wait for; the
        // shown password's digits are taken from the full text.
        String shown = ((TextView) Phone.waitFor(String.format(text(R.string.your_password_is), ""), 20)).getText().toString();
        Phone.back();
        assertNull(Phone.screen(), Phone.find(text(R.string.sending_request)));
        assertEquals(mobile, ((TextView) Phone.find("login_mobile")).getText().toString());
        assertTrue(Server.describe(mobile), Server.describe(mobile).matches("prefix=355 country=AL referrer=1 .* gdpr=false .*"));

        // The login prefix has to be set to Albania as well, because the account was registered
        // under 355.
        Phone.tap("telephone_flag");
        pickCountry("Albania");
        acceptGdprAtFirstLogin(mobile, shown.replaceAll("\\D", ""));
    }

    @Test
    public void registerWithPasswordShownThenAcceptGdprRest() {
        registerWithPasswordShownThenAcceptGdpr("rest");
    }

    @Test
    public void registerWithPasswordShownThenAcceptGdprLegacy() {
        registerWithPasswordShownThenAcceptGdpr("legacy");
    }

    // ---- J6 forgot password ----

    void forgotPassword(String api) {
        Server.setApi(api);
        String mobile = newMobile();
        Server.addAccount("30", mobile);
        Phone.boot();
        Phone.waitFor("log_in_button", 30);

        Phone.type("login_mobile", "6999999999");
        Phone.tap("forgot_password_button");
        Phone.waitFor(text(R.string.not_found_mobile), 20); // the page's redirect, through the WebView's client
        Phone.back();
        // Going back closes the reset page.
        assertNull(Phone.find("forgot_webview"));

        Phone.type("login_mobile", mobile);
        Phone.tap("forgot_password_button");
        // For a known mobile the reset page offers sending the new password by SMS.
        assertTrue(Phone.page("forgot_webview").contains("By SMS to your mobile"));
        Phone.tap("By SMS to your mobile");
        Phone.waitFor(text(R.string.forgot_password_message), 20);
        assertTrue(Server.lastSms(mobile).startsWith("Your new password is"));
    }

    @Test
    public void forgotPasswordRest() {
        forgotPassword("rest");
    }

    @Test
    public void forgotPasswordLegacy() {
        forgotPassword("legacy");
    }

    // ---- J8 language ----

    @Test
    public void languageChosenFromLoginFlagIsSavedAppliedAndSent() {
        Server.setApi("rest");
        String mobile = newMobile();
        String pass = Server.addAccount("30", mobile);
        Phone.boot();
        Phone.waitFor("log_in_button", 30);
        Activity before = Phone.top();
        Phone.tap("language_flag_image");
        Phone.waitFor("account_country_list", 10);
        Phone.tap("Greek");
        // Choosing a language finishes the login activity and opens a new one with the chosen
        // locale.
        assertTrue(before.isFinishing());
        assertEquals("LogInActivity", top());
        assertTrue(Phone.top() != before);
        assertEquals(text(R.string.greek_lang_iso), UserProfileHandler.user_language(app()));
        // The new activity's resources use the Greek locale.
        assertEquals("el", Phone.top().getResources().getConfiguration().locale.getLanguage());
        Phone.waitFor("log_in_button", 10);
        logIn(mobile, pass);
        waitForActivity("MapActivity", 30);
        // The server records the chosen language for the account at login.
        assertTrue(Server.describe(mobile), Server.describe(mobile).endsWith("lang=el_GR"));
    }
}
