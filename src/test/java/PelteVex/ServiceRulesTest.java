/*
 * Each test works on the Robolectric application context. It writes settings or a profile token,
 * or boots the app against the REST or legacy server stack, and then calls Service directly.
 * Accounts come from Server.addAccount, and their tokens are fetched with raw HTTP outside the
 * app's screens. Payment checks go through Outcome, which runs the main looper until the
 * asynchronous listener reports. Server.setApi must come before Phone.boot, because the app reads
 * the stack when it starts.
 */
package PelteVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.kostas.iqtaxi.MapActivity;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import PelteVex.Models.Drivers.DriverLocationInfo;
import PelteVex.Models.Login.LoginResult;
import PelteVex.Models.Login.RefreshResult;
import PelteVex.Models.Payments.ClientPaymentInfoResult;
import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;
import host.Phone;
import misc.BaseServiceHandler;
import misc.CheckIfValidText;
import objects.ISODate;
import objects.ReverseDate;
import server.Server;

/** Rules of the project's own classes that the jobs rest on: the API switch, tokens, payment info, validators, Gson. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {
    /**
     * Base for the saved web_server_url and for the payments URL the tests expect back, so all
     * three must agree.
     */
    static final String WEB = "http://127.0.0.1:8642/";

    /** A direct request to the stand-in, outside the app (to get an account's token). */
    static String http(String method, String url, String body) throws Exception {
        // No timeouts are set. getInputStream throws IOException on a 4xx or 5xx status, so a
        // rejected request fails the test instead of returning an error body.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // A null body means a bodyless request with no Content-Type, as the legacy GET login uses.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Gives lowercase hex, two digits per byte, 32 characters in all. Formatter treats a
        // negative byte as unsigned, so byte -1 gives "ff". Both login endpoints receive the
        // password as this digest.
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Records what checkPaymentInfo hands its listener. */
    static class Outcome extends BaseServiceHandler.OnResultReadyListener<ClientPaymentInfoResult.ClientPaymentInfo> {
        /**
         * Success objects and failure texts go into the same list, so await can check that exactly
         * one callback came.
         */
        final List<Object> got = new ArrayList<>();

        @Override
        public void onResultReady(ClientPaymentInfoResult.ClientPaymentInfo info, int code, int type) { got.add(info); }

        /**
         * The code is recorded as text, so tests can compare against strings such as "failed 3".
         */
        @Override
        public boolean onFailure(String action, String message, int code) { got.add("failed " + code); return true; }

        Object await() {
            // Runs the main looper 100 ms at a time until a result arrives or 15 s pass. A second
            // callback delivered in the same step makes the size check fail.
            for (long end = System.currentTimeMillis() + 15000; got.isEmpty() && System.currentTimeMillis() < end; ) Phone.run(100);
            assertEquals(1, got.size());
            return got.get(0);
        }
    }

    static Object paymentInfo(int callId, String method) {
        Outcome o = new Outcome();
        Service.checkPaymentInfo(RuntimeEnvironment.getApplication(), callId, 37983810, 23727539, method, o);
        return o.await();
    }

    @Test
    public void apiSwitchFollowsTheSettingsApiUrl() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Each pair holds raw JSON for api_url, quotes included, and the expected switch; null
        // leaves the key out. Only a real URL turns the new API on: an empty string and the text
        // "null" both count as absent.
        String[][] cases = {{"\"http://127.0.0.1:8642/api/\"", "true"}, {"\"\"", "false"}, {"\"null\"", "false"}, {null, "false"}};
        for (String[] c : cases) {
            // The settings object is stored as a string under "ServerInfo", which is the shape
            // save_server_settings is given here.
            JSONObject info = new JSONObject("{\"web_server_url\":\"" + WEB + "\"" + (c[0] == null ? "" : ",\"api_url\":" + c[0]) + "}");
            ServerSettingHandler.save_server_settings(ctx, new JSONObject().put("ServerInfo", info.toString()));
            assertEquals("api_url " + c[0], Boolean.parseBoolean(c[1]), Service.isNewAPIAvailable(ctx));
        }
    }

    @Test
    public void restPaymentInfoNeedsTheTokenOfTheLastLogin() throws Exception {
        Server.setApi("rest");
        Phone.boot();
        Phone.waitFor("log_in_button", 20);
        assertTrue(Service.isNewAPIAvailable(RuntimeEnvironment.getApplication()));
        String pass = Server.addAccount("30", "6912300001");
        Gson gson = MapActivity.generalGson();
        // Logs in over plain HTTP with the MD5 of the password. The parsed LoginResult then goes
        // through Service.TokenUpdated, which is expected to fill Service.Access_Token.
        Service.TokenUpdated(gson.fromJson(http("POST", WEB + "api/Login/Login",
                "{\"phone\":\"6912300001\",\"prefix\":\"30\",\"pass\":\"" + md5(pass) + "\"}"), LoginResult.class));
        assertNotNull(Service.Access_Token);

        Object ok = paymentInfo(-1, null);
        assertTrue(String.valueOf(ok), ok instanceof ClientPaymentInfoResult.ClientPaymentInfo);
        assertEquals(WEB + "payments", ((ClientPaymentInfoResult.ClientPaymentInfo) ok).getPaymentsURL());

        // a refresh replaces the token; the stand-in does not know this one, so the call fails
        Service.TokenUpdated(gson.fromJson("{\"result\":{\"resultCode\":0,\"result\":\"OK\"},\"response\":{\"token\":\"stale\"}}", RefreshResult.class));
        // TokenUpdated also accepts a RefreshResult and overwrites Access_Token with its token, so
        // the next REST call uses the new value.
        assertEquals("stale", Service.Access_Token);
        assertEquals("failed 200", paymentInfo(-1, null));
    }

    @Test
    public void legacyPaymentInfoSucceedsOnlyOnErrorCodeZero() throws Exception {
        Server.setApi("legacy");
        Phone.boot();
        Phone.waitFor("log_in_button", 20);
        Context ctx = RuntimeEnvironment.getApplication();
        assertFalse(Service.isNewAPIAvailable(ctx));
        String pass = Server.addAccount("30", "6912300002");
        // The legacy login is a GET to client.aspx. The returned token is saved into the user
        // profile, which the legacy payment request reads.
        JSONObject login = new JSONObject(http("GET", WEB + "client.aspx?calltype=loginV2&prefix=30&phone=6912300002&pass=" + md5(pass), null));
        UserProfileHandler.save_user_profile(ctx, new JSONObject().put("token", login.getString("token")));

        Object ok = paymentInfo(-1, "1");
        assertTrue(String.valueOf(ok), ok instanceof ClientPaymentInfoResult.ClientPaymentInfo);
        ClientPaymentInfoResult.ClientPaymentInfo info = (ClientPaymentInfoResult.ClientPaymentInfo) ok;
        assertEquals(WEB + "payments", info.getPaymentsURL());
        assertEquals(2, info.getPaytypes().length);
        assertTrue(info.isSupportsPairAndPay());

        // Replacing only the profile token is enough to turn the same request into a failure with
        // code 3.
        UserProfileHandler.save_user_profile(ctx, new JSONObject().put("token", "unknown"));
        assertEquals("failed 3", paymentInfo(-1, null));

        Server.stopHost(Server.EU);
        // The finally block restarts the host even if the assertion fails, so later tests still
        // reach the server.
        try {
            assertEquals("failed -1", paymentInfo(-1, null));
        } finally {
            Server.startHost(Server.EU);
        }
    }

    @Test
    public void validators() {
        // Boundary cases: 6 and 15 digits pass, 5 and 16 fail, and "+" or spaces fail, since only
        // digits are allowed. is_empty_field returns true for text with content, whatever its name
        // suggests.
        assertTrue(CheckIfValidText.isValidEmailAddress("maria@example.com"));
        assertFalse(CheckIfValidText.isValidEmailAddress("maria@"));
        assertFalse(CheckIfValidText.isValidEmailAddress(null));
        assertTrue(CheckIfValidText.isValidMobile("691234"));
        assertTrue(CheckIfValidText.isValidMobile("691234567890123"));
        assertFalse(CheckIfValidText.isValidMobile("69123"));
        assertFalse(CheckIfValidText.isValidMobile("6912345678901234"));
        assertFalse(CheckIfValidText.isValidMobile("+306912345678"));
        assertFalse(CheckIfValidText.isValidMobile("69 1234 5678"));
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(CheckIfValidText.is_empty_field(ctx, " a "));
        assertFalse(CheckIfValidText.is_empty_field(ctx, "   "));
        assertFalse(CheckIfValidText.is_empty_field(ctx, null));
    }

    @Test
    public void gsonReadsTheModelsOwnDateAndStatusTypes() throws Exception {
        Gson gson = MapActivity.generalGson();
        // The offset in the text is applied when it is parsed to epoch milliseconds, and a
        // write-then-read round trip keeps the same instant.
        ISODate iso = gson.fromJson("\"2020-03-05T14:30+0200\"", ISODate.class);
        assertEquals(1583411400000L, iso.getTime());
        assertEquals(iso.getTime(), gson.fromJson(gson.toJson(iso), ISODate.class).getTime());
        long before = System.currentTimeMillis();
        // Unparseable text yields the current time instead of an exception, so the check only
        // bounds it from below.
        assertTrue(gson.fromJson("\"yesterday\"", ISODate.class).getTime() >= before); // unreadable: now

        messages.Message m = gson.fromJson("{\"id\":7,\"msgText\":\"hi\",\"dateSent\":\"2020-03-05\",\"taxis\":\"101\",\"callID\":9}", messages.Message.class);
        assertEquals("2020-03-05", m.toBundle().getString("dateSent"));
        // ReverseDate writes only the yyyy-MM-dd part; the hours and minutes are dropped.
        assertEquals("\"2020-03-05\"", gson.toJson(new ReverseDate(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2020-03-05 23:59"))));

        // vehicleStatus is read from a plain number into VehicleStatus and written back as that
        // same number, not as a nested object.
        DriverLocationInfo d = gson.fromJson("{\"taxiNo\":101,\"vehicleStatus\":129}", DriverLocationInfo.class);
        assertEquals(129, d.getVehicleStatus().getId());
        assertTrue(gson.toJson(d).contains("\"vehicleStatus\":129"));
    }
}
