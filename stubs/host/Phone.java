// Stand-in for the phone (the host program): runs the app under Robolectric as a device would, with the
// stand-in server, Google Maps installed, a location, a geocoder and network. main() is the README's start
// command: it prints what each screen shows and takes typed commands; the tests drive the same methods.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.example.kostas.iqtaxi.SplachActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.Server;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    public static final double LAT = 37.9838, LNG = 23.7275;
    static final List<Activity> stack = new ArrayList<>();
    static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    static final List<String> seen = new ArrayList<>();
    static String lastToast;

    /** Starts the stand-in server and readies the device, then opens the app from its launcher. */
    public static Activity boot() {
        Server.start();
        System.setProperty("java.vm.name", "Dalvik"); // libraries such as Retrofit answer on the main thread, as on a phone
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(Server.PORT));
        Application app = RuntimeEnvironment.getApplication();
        try { // the user allows every permission the app asks for
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(app.getPackageManager()).installPackage(maps);
        // the outside apps the app hands on to: a dialer, a browser, a mail app and messages
        for (String[] a : new String[][]{{"com.android.dialer", Intent.ACTION_DIAL, "tel"}, {"com.android.browser", Intent.ACTION_VIEW, "http", "https"},
                {"com.android.email", Intent.ACTION_SENDTO, "mailto"}, {"com.android.messaging", Intent.ACTION_SENDTO, "smsto", "sms"}}) {
            ComponentName c = new ComponentName(a[0], a[0] + ".Main");
            IntentFilter f = new IntentFilter(a[1]);
            f.addCategory(Intent.CATEGORY_DEFAULT);
            for (int i = 2; i < a.length; i++) f.addDataScheme(a[i]);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
            if (shadowOf(app.getPackageManager()).getIntentFiltersForActivity(c).isEmpty()) shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
        }
        ComponentName share = new ComponentName("com.android.messaging", "com.android.messaging.Share"); // messages also takes shared text
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        if (shadowOf(app.getPackageManager()).getIntentFiltersForActivity(share).isEmpty()) {
            IntentFilter f = IntentFilter.create(Intent.ACTION_SEND, "text/plain");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, f);
        }
        Robolectric.setupContentProvider(HostCalendar.class, android.provider.CalendarContract.AUTHORITY); // a phone has a calendar
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo()); // and plays the app's sounds
        locate(LAT, LNG);
        geocode("1 Ermou Street", "Athens");
        try { // a new run of the app starts with no local receivers: an earlier boot's stay in the library's static manager
            java.lang.reflect.Field lbm = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            lbm.setAccessible(true);
            lbm.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        stack.clear();
        services.clear();
        seen.clear();
        lastToast = null;
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return top();
    }

    /** Moves the device: GPS and network report this position from now on. */
    public static void locate(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** What the device's geocoder answers from now on, for any position or name. */
    public static void geocode(String street, String city) {
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, street + ", " + city);
        a.setFeatureName(street);
        a.setThoroughfare(street);
        a.setLocality(city);
        a.setCountryCode("GR");
        a.setLatitude(LAT);
        a.setLongitude(LNG);
        HostGeocoder.address = a;
    }

    static void open(Intent intent) {
        try {
            Class<?> c = Class.forName(intent.getComponent().getClassName());
            Activity top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && top != null && top.getClass() == c) { // the activity on top takes the intent
                controllers.get(top).newIntent(intent);
                return;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) for (Activity a : stack) a.finish();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(c.asSubclass(Activity.class), intent).setup();
            controllers.put(controller.get(), controller);
            stack.add(controller.get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top, after starting what the app asked for and dropping what it finished. */
    public static Activity top() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) startService(s);
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            ComponentName c = next.getComponent();
            if (c != null && c.getPackageName().equals(app.getPackageName()) && c.getClassName().startsWith("com.example")) open(next);
            else {
                if (Intent.ACTION_CHOOSER.equals(next.getAction())) next = next.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class); // the offered intent
                say("[intent] " + next.getAction() + " " + (next.getData() != null ? next.getData() : "") + " " + (next.getExtras() != null ? next.getExtras() : ""));
            }
        }
        for (Activity a : new ArrayList<>(stack)) { // a finished activity is destroyed, as the system does, closing its dialogs
            if (a.isFinishing() && stack.remove(a)) controllers.remove(a).pause().stop().destroy();
        }
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    static final Map<String, Service> services = new HashMap<>();

    /** Runs a service of the app's own as the system would: created once, then handed each start command. */
    static void startService(Intent intent) {
        String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
        if (!name.startsWith("com.example") && !name.startsWith("gcm.")) { // another app's service (PayPal's) is only noted
            say("[service] " + name + " " + (intent.getExtras() != null ? intent.getExtras() : ""));
            return;
        }
        try {
            Service s = services.get(name);
            if (s == null) services.put(name, s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get());
            s.onStartCommand(intent, 0, services.size());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run for this long: its main looper follows the wall clock while the network answers. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            top();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until some visible text contains this, or fails after the given seconds. */
    public static View waitFor(String text, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            View v = find(text);
            if (v != null) return v;
            if (System.currentTimeMillis() > end) throw new AssertionError("no \"" + text + "\" on screen:\n" + screen());
            run(100);
        }
    }

    static List<View> roots() {
        List<View> roots = new ArrayList<>();
        Activity a = top();
        if (a != null) roots.add(a.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) roots.add(d.getWindow().getDecorView());
        return roots;
    }

    static void walk(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), out);
    }

    static String idName(View v) {
        try { return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null; } catch (Exception e) { return null; }
    }

    static String label(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        if (s.isEmpty() && v instanceof EditText && ((EditText) v).getHint() != null) s = "(" + ((EditText) v).getHint() + ")";
        if (s.isEmpty() && v.getContentDescription() != null) s = v.getContentDescription().toString();
        return s.trim();
    }

    /** A visible view whose id name is this, else whose text is this, else whose text contains it (newest window first). */
    public static View find(String key) {
        List<View> views = new ArrayList<>();
        List<View> roots = roots();
        Collections.reverse(roots);
        for (View r : roots) walk(r, views);
        for (View v : views) if (key.equals(idName(v))) return v;
        for (View v : views) if (key.equalsIgnoreCase(label(v))) return v;
        for (View v : views) if (label(v).toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT))) return v;
        return null;
    }

    /** What the screen shows: one line per visible view with an id or a text, windows from bottom to top. */
    public static String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName()).append('\n');
        for (View r : roots()) {
            List<View> views = new ArrayList<>();
            walk(r, views);
            for (View v : views) {
                String id = idName(v), text = label(v);
                if (id == null && text.isEmpty()) continue;
                sb.append("  ").append(v.getClass().getSimpleName());
                if (id != null) sb.append(" #").append(id);
                if (v instanceof CompoundButton) sb.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
                if (!text.isEmpty()) sb.append(" \"").append(text.replace('\n', ' ')).append('"');
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    /** Taps the view found by {@link #find} as a touch would: the innermost clickable view holding it, else its list row as the list's item. */
    public static void tap(String key) {
        View v = find(key);
        if (v == null) throw new AssertionError("nothing to tap: " + key + "\n" + screen());
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.isClickable() || c.hasOnClickListeners()) { v = c; break; } // the innermost clickable view takes the touch
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                run(300);
                return;
            }
        }
        v.performClick();
        run(300);
    }

    public static void type(String key, String text) {
        View v = find(key);
        if (!(v instanceof TextView)) throw new AssertionError("no field " + key + "\n" + screen());
        ((TextView) v).setText(text);
    }

    public static void back() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) { dialogs.get(i).onBackPressed(); run(300); return; }
        }
        if (top() != null) top().onBackPressed();
        run(300);
    }

    /** Delivers a push as the device's push service would: a broadcast to the app's receivers. */
    public static void push(String... keyValues) {
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int k = 0; k + 1 < keyValues.length; k += 2) i.putExtra(keyValues[k], keyValues[k + 1]);
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        run(300);
    }

    /** Notifications, toasts and intents the app raised since the last call. */
    public static List<String> news() {
        List<String> out = new ArrayList<>(seen);
        seen.clear();
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) out.add("[toast] " + (lastToast = toast));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            String line = "[notification] " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (!printed.contains(line)) { printed.add(line); out.add(line); }
        }
        return out;
    }

    static final List<String> printed = new ArrayList<>();

    static void say(String line) {
        seen.add(line);
    }

    public static void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static final String HELP = "commands: tap KEY | type KEY TEXT | back | wait SECONDS | push KEY=VALUE... | loc LAT LNG"
            + " | geo STREET, CITY | shot FILE.png | screen | quit   (KEY: a view's id name or its text)";

    /** The console: prints each screen as the app moves on and runs the commands typed on standard input. */
    @Test
    public void console() throws Exception {
        boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String last = "";
        System.out.println(HELP);
        while (true) {
            run(1500);
            for (String n : news()) System.out.println(n);
            String now = screen();
            if (!now.equals(last)) System.out.print(last = now);
            System.out.print("> ");
            System.out.flush();
            String line = in.readLine();
            if (line == null || line.trim().equals("quit")) break;
            String[] w = line.trim().split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            try {
                switch (w[0]) {
                    case "tap": tap(arg); break;
                    case "type": { String[] kv = arg.split("\\s+", 2); type(kv[0], kv.length > 1 ? kv[1] : ""); break; }
                    case "back": back(); break;
                    case "wait": run((long) (Double.parseDouble(arg) * 1000)); break;
                    case "push": push(arg.replace('=', ' ').split("\\s+")); break;
                    case "loc": { String[] ll = arg.split("\\s+"); locate(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])); break; }
                    case "geo": { String[] sc = arg.split(",\\s*", 2); geocode(sc[0], sc.length > 1 ? sc[1] : ""); break; }
                    case "shot": shot(arg); System.out.println("saved " + arg); break;
                    case "screen": last = ""; break;
                    case "": break;
                    default: System.out.println(HELP);
                }
            } catch (Throwable t) {
                System.out.println("! " + t);
            }
        }
        Server.stop();
    }

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Phone.class).wasSuccessful() ? 0 : 1);
    }
}
