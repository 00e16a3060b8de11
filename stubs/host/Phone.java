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
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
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
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Server;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    public static final double LAT = 37.9838, LNG = 23.7275;
    static final List<Activity> stack = new ArrayList<>();
    static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    static final Set<Activity> stopped = new HashSet<>();
    static final List<String> seen = new ArrayList<>();
    static final Set<android.widget.Toast> toasts = Collections.newSetFromMap(new java.util.WeakHashMap<>()); // those already printed

    /** Starts the stand-in server and readies the device, then opens the app from its launcher. */
    public static Activity boot() {
        Server.start();
        System.setProperty("java.vm.name", "Dalvik"); // libraries such as Retrofit answer on the main thread, as on a phone
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // a spinner reports a new selection once, as on a phone
        System.setProperty("http.proxyHost", Server.PROXY);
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
            // nor with the REST handlers (each a static of its own class, made on first use for the settings then in use)
            for (Path f : (Iterable<Path>) Files.list(Paths.get("src/main/java/PelteVex/Handlers"))::iterator)
                for (java.lang.reflect.Field field : Class.forName("PelteVex.Handlers." + f.getFileName().toString().replace(".java", "")).getDeclaredFields())
                    if (field.getType() == field.getDeclaringClass() && java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
        stack.clear();
        stopped.clear();
        pages.clear();
        services.clear();
        seen.clear();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return top();
    }

    /** Moves the device: GPS and network report this position from now on. */
    public static void locate(double lat, double lng) {
        gps(true);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** What the device's geocoder answers from now on, for any position or name (a name found at the phone's first position). */
    public static void geocode(String street, String city) {
        geocode(street, city, LAT, LNG);
    }

    /** What the device's geocoder answers from now on: this address at any position asked for, and at this position for a name. */
    public static void geocode(String street, String city, double lat, double lng) {
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, street + ", " + city);
        a.setFeatureName(street);
        a.setThoroughfare(street);
        a.setLocality(city);
        a.setCountryCode("GR");
        a.setLatitude(lat);
        a.setLongitude(lng);
        HostGeocoder.address = a;
    }

    /** The phone's location switch: GPS and network turned off or on. */
    public static void gps(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) shadowOf(lm).setProviderEnabled(provider, on);
    }

    static void open(Intent intent) {
        try {
            Class<?> c = Class.forName(intent.getComponent().getClassName());
            Activity top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            // Only the intent flag is read here. Android would also honour a singleTop launchMode
            // set in the manifest.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && top != null && top.getClass() == c) { // the activity on top takes the intent
                controllers.get(top).newIntent(intent);
                return;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) for (Activity a : stack) {
                if (a.getClass() != c || a.isFinishing()) continue;
                if (a == top) { controllers.get(a).newIntent(intent); return; }
                controllers.get(top).pause().stop(); // the activity of this class comes forward and takes the intent
                stopped.add(top);
                stack.remove(a);
                stack.add(a);
                controllers.get(a).newIntent(intent);
                stopped.remove(a);
                controllers.get(a).restart().resume();
                return;
            }
            // Other flags, such as FLAG_ACTIVITY_CLEAR_TOP, have no effect: a new instance is
            // stacked, where Android would finish the activities above an existing one.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) for (Activity a : stack) a.finish();
            if (top != null) controllers.get(top).pause(); // the new activity covers the top one, which pauses, then stops
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(c.asSubclass(Activity.class), intent).setup();
            if (top != null) {
                controllers.get(top).stop();
                stopped.add(top);
            }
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
            // Activities of other apps are not run, only printed. On a device the matching app
            // would open.
            if (c != null && c.getPackageName().equals(app.getPackageName()) && c.getClassName().startsWith("com.example")) open(next);
            else {
                if (Intent.ACTION_CHOOSER.equals(next.getAction())) next = next.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class); // the offered intent
                say("[intent] " + next.getAction() + " " + (next.getData() != null ? next.getData() : "") + " " + (next.getExtras() != null ? next.getExtras() : ""));
            }
        }
        for (Activity a : new ArrayList<>(stack)) { // a finished activity is destroyed, as the system does, closing its dialogs
            if (!a.isFinishing() || !stack.remove(a)) continue;
            ActivityController<? extends Activity> c = controllers.remove(a);
            if (!stopped.remove(a)) c.pause().stop();
            c.destroy();
        }
        Activity top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (stopped.remove(top)) controllers.get(top).restart().resume(); // shown again
        return top;
    }

    /** The app is closed, as when the system kills it, and opened again from the launcher with its data kept. */
    public static Activity restart() {
        for (Activity a : stack) a.finish();
        top();
        // The Application object and the app's other static fields carry over, where a killed
        // process would lose all of them. Only what boot resets starts again.
        return boot();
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
            // The startId is the number of the app's services created so far, not a count of this
            // service's starts as Android gives. Two starts of the only service both get 1.
            s.onStartCommand(intent, 0, services.size());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run for this long: its main looper follows the wall clock while the network answers. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // Unlike a device, the looper's clock does not track real time. Each pass idles it 50
            // ms but sleeps only 20 ms, so run(1000) can move it up to about 2.5 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (View v : views(roots())) if (v instanceof WebView) load((WebView) v);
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

    /** The windows of the top activity, bottom to top: its own and those of its shown dialogs. */
    static List<View> roots() {
        List<View> roots = new ArrayList<>();
        Activity a = top();
        if (a != null) roots.add(a.getWindow().getDecorView());
        for (Dialog d : dialogs()) roots.add(d.getWindow().getDecorView());
        return roots;
    }

    static List<Dialog> dialogs() {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && (!(c instanceof Activity) || c == top())) out.add(d);
        }
        return out;
    }

    /** The visible views of these windows, the newest window first. */
    static List<View> views(List<View> roots) {
        List<View> views = new ArrayList<>();
        for (int i = roots.size() - 1; i >= 0; i--) walk(roots.get(i), views);
        return views;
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
        if (s.isEmpty() && v instanceof com.github.clans.fab.FloatingActionButton && v.getId() == View.NO_ID && v.getParent() instanceof com.github.clans.fab.FloatingActionMenu) // a floating menu's own button, by its icon's resource name
            s = v.getResources().getResourceEntryName(shadowOf(((com.github.clans.fab.FloatingActionMenu) v.getParent()).getMenuIconView().getDrawable()).getCreatedFromResId());
        return s.trim();
    }

    /** A visible view whose id name is this, else whose text is this, else whose text contains it (newest window first). */
    public static View find(String key) {
        return find(key, views(roots()));
    }

    /** The view to touch: only the topmost window takes touches, as on a device. */
    static View reach(String key) {
        View v = find(key, topViews());
        if (v == null && find(key) != null) throw new AssertionError("covered: " + key);
        return v;
    }

    /** The visible views of the topmost window, the only one that takes touches. */
    static List<View> topViews() {
        List<View> roots = roots();
        return roots.isEmpty() ? new ArrayList<>() : views(roots.subList(roots.size() - 1, roots.size()));
    }

    static View find(String key, List<View> views) {
        for (View parent : views) if (key.startsWith(idName(parent) + "/")) { // ID/KEY: the view inside another, where an id stands more than once
            List<View> inside = new ArrayList<>();
            walk(parent, inside);
            return find(key.substring(key.indexOf('/') + 1), inside);
        }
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
                if (pages.containsKey(v)) for (String line : pageText(pages.get(v).html)) sb.append("    ").append(line).append('\n');
            }
        }
        return sb.toString();
    }

    /** Taps the view found by {@link #find} as a touch would: the innermost clickable view holding it, else its list row as the list's item. */
    public static void tap(String key) {
        View v = reach(key);
        if ((v == null || !key.equals(idName(v)) && !key.equalsIgnoreCase(label(v))) && follow(key)) return; // a page's link or button before a part of a text
        if (v == null && tapNotification(key)) return;
        if (v == null) throw new AssertionError("nothing to tap: " + key + "\n" + screen());
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            // A disabled view fails the tap with an error, while a device gives no such sign.
            if (!c.isEnabled()) throw new AssertionError("disabled: " + key);
            if (c.isClickable() || c.hasOnClickListeners()) { v = c; break; } // the innermost clickable view takes the touch
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                run(300);
                return;
            }
        }
        // No MotionEvent reaches the view or its touch listeners. Only the click is performed,
        // where a finger's touch passes through onTouchEvent first.
        v.performClick();
        run(300);
    }

    /** Types into a field key by key (or into a field of the page on screen). */
    public static void type(String key, String text) {
        if (fill(key, text)) return;
        View v = reach(key);
        if (!(v instanceof TextView)) throw new AssertionError("no field " + key + "\n" + screen());
        type((TextView) v, text);
    }

    public static void type(TextView field, String text) {
        field.setText("");
        // The text goes in through setText and append, so text watchers run, but no key events are
        // sent.
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
        if (!(field instanceof AutoCompleteTextView)) return;
        try { // a search field looks up what was typed once the wall clock shows a pause, which the looper runs ahead of
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        run(300);
    }

    public static void back() {
        List<Dialog> dialogs = dialogs();
        if (!dialogs.isEmpty()) dialogs.get(dialogs.size() - 1).onBackPressed();
        else if (top() != null) top().onBackPressed();
        run(300);
    }

    /**
     * Picks a value as a finger would: a spinner's item or a search field's suggestion by its text, a
     * slider's label (or its progress), a date (yyyy-mm-dd) or a time (hh:mm).
     */
    public static void pick(String key, String item) {
        View v = reach(key);
        if (v == null) throw new AssertionError("nothing to pick from: " + key + "\n" + screen());
        pick(v, item);
    }

    public static void pick(View v, String item) {
        String key = idName(v);
        if (v instanceof DatePicker) {
            String[] d = item.split("-");
            ((DatePicker) v).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
        } else if (v instanceof TimePicker) {
            String[] t = item.split(":");
            ((TimePicker) v).setHour(Integer.parseInt(t[0]));
            ((TimePicker) v).setMinute(Integer.parseInt(t[1]));
        } else if (v instanceof Spinner || v instanceof AutoCompleteTextView) {
            ListPopupWindow popup = popup(v);
            for (long end = System.currentTimeMillis() + 10000; v instanceof AutoCompleteTextView && !popup.isShowing() && System.currentTimeMillis() < end; ) run(200);
            AdapterView<?> list = v instanceof Spinner ? (Spinner) v : popup.getListView();
            if (list == null) throw new AssertionError("no suggestions under " + key);
            for (int i = 0; i < list.getCount(); i++) {
                List<View> row = new ArrayList<>();
                walk(list.getAdapter().getView(i, null, list), row);
                if (row.stream().noneMatch(c -> item.equalsIgnoreCase(label(c)))) continue;
                if (v instanceof Spinner) ((Spinner) v).setSelection(i); // as the spinner's drop-down does with a tapped row
                else list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                popup.dismiss();
                run(300);
                return;
            }
            throw new AssertionError("no item " + item + " under " + key);
        } else {
            List<View> inside = new ArrayList<>();
            walk(v, inside);
            SeekBar bar = null;
            View mark = null;
            for (View c : inside) if (c instanceof SeekBar) bar = (SeekBar) c; else if (item.equalsIgnoreCase(label(c))) mark = c;
            if (bar == null) throw new AssertionError("nothing to pick from: " + key);
            int[] at = new int[2], markAt = new int[2];
            bar.getLocationInWindow(at);
            float w = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight(), y = bar.getHeight() / 2f;
            float x = bar.getPaddingLeft() + w * bar.getProgress() / bar.getMax(), to;
            if (mark != null) mark.getLocationInWindow(markAt);
            to = mark != null ? markAt[0] - at[0] + mark.getWidth() / 2f : bar.getPaddingLeft() + w * Integer.parseInt(item) / bar.getMax();
            touch(bar, new float[][]{{x, y}, {to, y}});
        }
        run(300);
    }

    /** The drop-down list of a spinner or of a search field's suggestions. */
    static ListPopupWindow popup(View v) {
        try {
            java.lang.reflect.Field f = (v instanceof Spinner ? Spinner.class : AutoCompleteTextView.class).getDeclaredField("mPopup");
            f.setAccessible(true);
            return (ListPopupWindow) f.get(v);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drags the view by this many pixels from its middle, as a finger would (the map, to move the pickup). */
    public static void drag(String key, float dx, float dy) {
        View v = reach(key);
        if (v == null) throw new AssertionError("nothing to drag: " + key + "\n" + screen());
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        touch(v, new float[][]{{x, y}, {x + dx, y + dy}});
    }

    /** A finger put down at the first point, moved through the others in small steps, and lifted at the last. */
    static void touch(View v, float[][] points) {
        long t = SystemClock.uptimeMillis();
        List<float[]> path = new ArrayList<>();
        path.add(points[0]);
        for (int i = 1; i < points.length; i++)
            for (int k = 1; k <= 8; k++)
                path.add(new float[]{points[i - 1][0] + (points[i][0] - points[i - 1][0]) * k / 8, points[i - 1][1] + (points[i][1] - points[i - 1][1]) * k / 8});
        for (int i = 0; i < path.size(); i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.size() - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times advance 20 ms a step, but the events are sent at once, with no time
            // passing between them.
            MotionEvent e = MotionEvent.obtain(t, t + 20L * i, action, path.get(i)[0], path.get(i)[1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        run(300);
    }

    /** Opens the swipe menu of the list row showing this text, so that its items can be tapped. */
    public static void swipe(String key) {
        View row = reach(key);
        while (row != null && !(row.getParent() instanceof com.baoyz.swipemenulistview.SwipeMenuListView)) row = row.getParent() instanceof View ? (View) row.getParent() : null;
        if (row == null) throw new AssertionError("no swipe row: " + key + "\n" + screen());
        com.baoyz.swipemenulistview.SwipeMenuListView list = (com.baoyz.swipemenulistview.SwipeMenuListView) row.getParent();
        // The menu opens through the list's own call, not by a drag, so the list's swipe gesture
        // handling is not exercised.
        list.smoothOpenMenu(list.getPositionForView(row));
        run(300);
    }

    /** Taps a notification (or one of its actions) by its title, sending its intent as the shade does. */
    static boolean tapNotification(String title) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification s : nm.getActiveNotifications()) {
            Notification n = s.getNotification();
            PendingIntent p = title.equalsIgnoreCase(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))) ? n.contentIntent : null;
            if (n.actions != null) for (Notification.Action a : n.actions) if (title.equalsIgnoreCase(String.valueOf(a.title))) p = a.actionIntent;
            if (p == null) continue;
            try {
                p.send();
            } catch (PendingIntent.CanceledException e) {
                throw new AssertionError(e);
            }
            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(s.getTag(), s.getId());
            run(300);
            return true;
        }
        return false;
    }

    // ---- pages: Robolectric's WebView loads nothing, so the host fetches what it was told to load ----

    static final class Page {
        String asked, url, html;
        final Map<String, String> typed = new HashMap<>();
    }

    static final Map<WebView, Page> pages = new HashMap<>();
    static final Pattern LINK = Pattern.compile("(?s)<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>"), FORM = Pattern.compile("(?s)<form\\s([^>]*)>(.*?)</form>"),
            INPUT = Pattern.compile("<input\\s([^>]*)>"), ATTR = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** Opens the URL the app last told this view to load, once; a page handed over as text is shown as it is. */
    static void load(WebView web) {
        String asked = shadowOf(web).getLastLoadedUrl();
        Page page = pages.get(web);
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        // Once a view has a page, text handed over later is not shown, unlike a WebView. The links
        // and fields of a text page cannot be used either, since it has no url.
        if (data != null && page == null) {
            pages.put(web, page = new Page());
            page.html = data.data;
        }
        if (asked == null || !asked.startsWith("http") || page != null && asked.equals(page.asked)) return;
        pages.put(web, page = new Page());
        page.asked = asked;
        browse(web, asked, false);
    }

    /**
     * Opens a URL in the view as a WebView does: a URL the user opened and each redirect go through the
     * app's client first, which may keep it; a page that arrives is reported started and finished.
     */
    static void browse(WebView web, String url, boolean user) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        Page page = pages.get(web);
        boolean redirect = false;
        try {
            while (true) {
                if ((user || redirect) && client != null && client.shouldOverrideUrlLoading(web, request(url, redirect))) break;
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setInstanceFollowRedirects(false);
                if (c.getResponseCode() / 100 == 3) {
                    url = URI.create(url).resolve(c.getHeaderField("Location")).toString();
                    redirect = true;
                    continue;
                }
                // Only the page's own HTML is read. Its scripts, images and styles are never
                // fetched or run, unlike a real WebView.
                try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                    page.html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                page.url = url;
                page.typed.clear();
                if (client != null) {
                    client.onPageStarted(web, url, null);
                    client.onPageCommitVisible(web, url);
                    client.onPageFinished(web, url);
                }
                break;
            }
        } catch (IOException e) {
            // The client's onReceivedError is not called, while a WebView that fails to connect
            // calls it.
            page.html = "<p>Web page not available: " + url + "</p>";
        }
        run(300);
    }

    static WebResourceRequest request(String url, boolean redirect) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return redirect; }
            public boolean hasGesture() { return !redirect; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** The page's text, one line a block, with its links, fields and buttons marked. */
    static List<String> pageText(String html) {
        String t = html.replaceAll("(?s)<head>.*?</head>", "").replaceAll("(?s)<a\\s[^>]*>(.*?)</a>", "\n[link] $1\n")
                .replaceAll("<input[^>]*type=\"hidden\"[^>]*>", "").replaceAll("<input[^>]*type=\"submit\"[^>]*value=\"([^\"]*)\"[^>]*>", "\n[button] $1\n")
                .replaceAll("<input[^>]*name=\"([^\"]*)\"[^>]*>", " [field $1]").replaceAll("(?s)<button[^>]*>(.*?)</button>", "\n[button] $1\n")
                .replaceAll("</?(br|p|li|ul|ol|h\\d|div|form|tr)\\b[^>]*>", "\n").replaceAll("<[^>]*>", "");
        List<String> lines = new ArrayList<>();
        for (String line : unescape(t).split("\n")) if (!line.trim().isEmpty()) lines.add(line.trim());
        return lines;
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    /** Follows a link, or sends a form by its button, of a page on the top window; false when none has this text. */
    static boolean follow(String text) {
        for (View v : topViews()) {
            Page page = pages.get(v);
            if (page == null || page.url == null) continue;
            Matcher a = LINK.matcher(page.html);
            while (a.find()) if (text.equalsIgnoreCase(unescape(a.group(2).replaceAll("<[^>]*>", "")).trim())) {
                browse((WebView) v, URI.create(page.url).resolve(unescape(a.group(1))).toString(), true);
                return true;
            }
            Matcher f = FORM.matcher(page.html);
            while (f.find()) {
                Map<String, String> form = attributes(f.group(1));
                StringBuilder query = new StringBuilder();
                boolean pressed = f.group(2).matches("(?s).*<button[^>]*>\\s*" + Pattern.quote(text) + "\\s*</button>.*");
                for (Matcher in = INPUT.matcher(f.group(2)); in.find(); ) {
                    Map<String, String> input = attributes(in.group(1));
                    if ("submit".equals(input.get("type"))) pressed |= text.equalsIgnoreCase(input.get("value"));
                    else if (input.containsKey("name")) query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(input.get("name"), StandardCharsets.UTF_8)).append('=')
                            .append(URLEncoder.encode(page.typed.getOrDefault(input.get("name"), unescape(input.getOrDefault("value", ""))), StandardCharsets.UTF_8));
                }
                if (!pressed) continue;
                String action = URI.create(page.url).resolve(unescape(form.getOrDefault("action", page.url))).toString();
                // The form's method is not read: every form is sent as a GET with its fields in
                // the query, where a WebView posts a form whose method is post.
                browse((WebView) v, action.replaceAll("\\?.*", "") + "?" + query, true);
                return true;
            }
        }
        return false;
    }

    /** Types into a field of a page on the top window; false when none has this name. */
    static boolean fill(String name, String text) {
        for (View v : topViews()) {
            Page page = pages.get(v);
            if (page == null || page.url == null) continue;
            for (Matcher in = INPUT.matcher(page.html); in.find(); ) if (name.equals(attributes(in.group(1)).get("name"))) {
                page.typed.put(name, text);
                return true;
            }
        }
        return false;
    }

    static Map<String, String> attributes(String tag) {
        Map<String, String> out = new HashMap<>();
        for (Matcher m = ATTR.matcher(tag); m.find(); ) out.put(m.group(1), m.group(2));
        return out;
    }

    /** The page a WebView on screen shows, waiting until it has arrived. */
    public static String page(String key) {
        for (long end = System.currentTimeMillis() + 20000; ; run(200)) {
            View v = find(key);
            if (v != null && pages.containsKey(v) && pages.get(v).html != null) return pages.get(v).html;
            if (System.currentTimeMillis() > end) throw new AssertionError("no page in " + key + "\n" + screen());
        }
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
        for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) // each toast the app showed, once
            if (toasts.add(t)) out.add("[toast] " + org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(t), "text"));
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

    static final String HELP = "commands: tap KEY | type KEY TEXT | pick KEY ITEM | drag KEY DX DY | swipe KEY | back | wait SECONDS"
            + " | push KEY=VALUE... | loc LAT LNG | gps off|on | geo STREET, CITY [LAT LNG] | restart | server down eu|com|all | server up | shot FILE.png | screen | quit"
            + "   (KEY: a view's id name or its text, ID/KEY inside the view of that id, a page's link, button or field, a notification's title)";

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
                    case "pick": { String[] kv = arg.split("\\s+", 2); pick(kv[0], kv.length > 1 ? kv[1] : ""); break; }
                    case "drag": { String[] d = arg.split("\\s+"); drag(d[0], Float.parseFloat(d[1]), Float.parseFloat(d[2])); break; }
                    case "swipe": swipe(arg); break;
                    case "back": back(); break;
                    case "wait": run((long) (Double.parseDouble(arg) * 1000)); break;
                    case "push": { // KEY=VALUE pairs; a value runs up to the next KEY=
                        List<String> kv = new ArrayList<>();
                        for (String pair : arg.split("\\s+(?=[\\w.]+=)")) Collections.addAll(kv, pair.split("=", 2));
                        push(kv.toArray(new String[0]));
                        break;
                    }
                    case "restart": restart(); break;
                    case "server": { // the stand-in's addresses close and open, as when the back end is unreachable
                        String[] w2 = arg.split("\\s+");
                        for (String[] host : new String[][]{{"eu", Server.EU}, {"com", Server.COM}}) {
                            if (w2[0].equals("up")) Server.startHost(host[1]);
                            else if (w2.length > 1 && (w2[1].equals("all") || w2[1].equals(host[0]))) Server.stopHost(host[1]);
                        }
                        break;
                    }
                    case "loc": { String[] ll = arg.split("\\s+"); locate(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])); break; }
                    case "gps": gps(arg.equals("on")); break;
                    case "geo": { // STREET, CITY and the position a search for the name finds (the phone's first when left out)
                        Matcher g = Pattern.compile("([^,]*),?\\s*(.*?)(?:\\s+(-?[\\d.]+)\\s+(-?[\\d.]+))?").matcher(arg);
                        if (g.matches()) geocode(g.group(1), g.group(2), g.group(3) == null ? LAT : Double.parseDouble(g.group(3)), g.group(4) == null ? LNG : Double.parseDouble(g.group(4)));
                        break;
                    }
                    case "shot": shot(arg); System.out.println("saved " + arg); break;
                    case "screen": last = ""; break;
                    case "": break;
                    default: System.out.println(HELP);
                }
            } catch (Throwable t) {
                System.out.println("! " + (t instanceof AssertionError ? t.getMessage() : t));
            }
        }
        Server.stop();
    }

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Phone.class).wasSuccessful() ? 0 : 1);
    }
}
