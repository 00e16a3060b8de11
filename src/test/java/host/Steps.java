package host;

import android.app.Activity;
import android.widget.TextView;

import server.Server;

/** Steps that many job tests share, taken through the app's own screens. */
public class Steps {
    /**
     * Static and never reset, so every login in the same run gets a new account.
     */
    static int next = 1;

    /** Chooses the server's API stack, boots the phone, logs a new account in and waits for the map. */
    public static String loginToMap(String api) {
        Server.setApi(api);
        // For example, next 1 gives "6900000001": ten digits, within the app's 6 to 15 digit rule.
        String mobile = String.format("69%08d", next++);
        String pass = Server.addAccount("30", mobile);
        Phone.boot();
        Phone.waitFor("log_in_button", 20);
        Phone.type("login_mobile", mobile);
        Phone.type("log_in_pass", pass);
        Phone.tap("log_in_button");
        long end = System.currentTimeMillis() + 30000;
        // Checks every 200 ms until MapActivity is on top; after 30 s the test fails and shows the
        // screen's contents.
        for (Activity a; !((a = Phone.top()) != null && a.getClass().getSimpleName().equals("MapActivity")); Phone.run(200)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no map:\n" + Phone.screen());
        }
        // Three more seconds let the map's startup work run before the caller acts.
        Phone.run(3000);
        return mobile;
    }

    /** What the text view with this id name or text shows. */
    public static String text(String key) {
        return ((TextView) Phone.find(key)).getText().toString();
    }
}
