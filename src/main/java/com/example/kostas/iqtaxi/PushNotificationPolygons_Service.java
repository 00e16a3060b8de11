/*
 * Runs a background service that downloads a list of timed polygon notifications from the server,
 * watches the device location, and posts a system notification when the device enters an enabled
 * polygon, with rules that limit repeats. onCreate schedules get_polygons. Its Volley response
 * fills polygonsToCheck, updates the timing settings and calls request_position to register the
 * GPS and network listeners. Each location fix runs the inner LocationListener, which reloads two
 * JSON maps from the "Prefs" preferences, tests every polygon and hands newly entered ones to
 * notify_checks. notify_checks decides per polygon whether to show it, saves what was sent, and
 * calls send_notify to build and post the notifications.
 */
package com.example.kostas.iqtaxi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;

import definitions.ServerSettingHandler;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationPolygons_Service extends Service {
    /**
     * Set to true the first time notify_checks chooses to show any polygon, and no code here sets
     * it back to false; once set, it removes the priority "2" exemption from the already-sent
     * check.
     */
    public boolean notifyShowFlag = false;
    /**
     * Mirrors the "notify_check" entry of the default shared preferences and is read on each fix;
     * when it is false, fixes are ignored entirely.
     */
    Boolean notify_checked = true;

    /**
     * Marker value stored in current_polygons and, as the string "1", in the saved "polygons_sent"
     * map.
     */
    static Integer POLYGON_IN = 1;
    /**
     * Polygon ids the device is currently inside, kept only in memory; an id is added on entry and
     * removed on the first fix outside, so only the entering fix can queue a polygon.
     */
    HashMap<Integer,Integer> current_polygons;
    /**
     * Polygon ids sent in the latest batch, reloaded from "polygons_sent" on each fix; an id
     * present here suppresses a repeat unless the priority "2" rule applies.
     */
    HashMap<Integer,Integer> polygons_sent_already;
    /**
     * Maps a polygon id string to the yyyy/MM/dd date it was last shown; it is loaded from
     * "notify_key" and saved back there.
     */
    HashMap<String, String> id_notify;
    /**
     * String-keyed copy of polygons_sent_already that notify_checks writes to "polygons_sent".
     */
    HashMap<String, String> already_in;


    private LocationManager mLocationManager = null;
    /**
     * Milliseconds between location requests and the minimum distance in metres for an update; the
     * server's "features" values replace both, and the new values apply only to later
     * registrations.
     */
    private static int LOCATION_INTERVAL = 25000;
    private static float LOCATION_DISTANCE = (float) 50;
    /**
     * Refresh period for the polygon file, 12 hours by default (43200000 ms);
     * "notifications_interval" from the server overwrites it.
     */
    private static int NOTIFICATIONS_FILE_INTERVAL = 43200000;

    int num = 0;
    /**
     * Set by onDestroy; each repeating runnable checks it and stops rescheduling itself.
     */
    private boolean destroyed = false;
    /**
     * Polygon built by the last constructPolygon call; contains tests against it, so for each
     * polygon constructPolygon must run before contains.
     */
    private Polygon p;
    private List<LatLng> polyline_latlng;
    SharedPreferences keyValues;

    NotificationChannel channel;
    String url_polygon;
    public static RequestQueue queue_request;
    static PolygonInfo polygon_info;
    /**
     * Polygons parsed from the latest server response; a new empty list replaces it at the start
     * of each fetch.
     */
    private static ArrayList<PolygonInfo> polygonsToCheck;
    /**
     * Enabled polygons entered on the current fix; index i of notifiesToSend holds the show or
     * skip decision for index i here.
     */
    private static ArrayList<PolygonInfo> polygonsToSend;
    private static ArrayList<Boolean> notifiesToSend;

    static SharedPreferences shared_preferences;

    @Override
    public void onCreate() {
        queue_request= Volley.newRequestQueue(this);
        polygonsToCheck=new ArrayList<>();
        current_polygons=new HashMap<>();
        polygons_sent_already=new HashMap<>();
        already_in=new HashMap<>();

        final Handler handler = new Handler();
        final int delay = 0; //milliseconds
        // Runs the first fetch at once, then reposts itself. The interval is read when reposting,
        // right after get_polygons starts its asynchronous request, so a server-supplied interval
        // takes effect from the delay after the second fetch.
        handler.postDelayed(new Runnable(){
            public void run(){
                if (destroyed) return;
                get_polygons();
                handler.postDelayed(this, NOTIFICATIONS_FILE_INTERVAL);
            }
        }, delay);


    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // Starts another repeating fetch cycle alongside the one from onCreate, then asks the
        // system to start this service again with an explicit intent for the same class and
        // package.
        final Handler handler = new Handler();
        final int delay = 0; //milliseconds
        handler.postDelayed(new Runnable(){
            public void run(){
                if (destroyed) return;
                get_polygons();

                handler.postDelayed(this, NOTIFICATIONS_FILE_INTERVAL);
            }
        }, delay);

        Intent restartServiceIntent = new Intent(getApplicationContext(),
                this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        startService(restartServiceIntent);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY lets the system recreate the service after killing it; the incoming intent
        // is not used.
        return START_STICKY;


    }

    /**
     * One instance exists per provider, and each fix is processed the same way whichever provider
     * sent it.
     */
    private class LocationListener implements android.location.LocationListener
    {
        Location mLastLocation;
        public LocationListener(String provider)
        {
            mLastLocation = new Location(provider);

        }
        @Override
        public void onLocationChanged(final Location location)
        {
            // The switch is read on every fix, so a change takes effect at the next location
            // update without a restart.
            shared_preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            notify_checked = shared_preferences.getBoolean("notify_check", true);


            if (notify_checked) {


                mLastLocation.set(location);

                getNotifies();
                // Both maps are reloaded from storage first, so the state saved on the previous
                // fix drives this fix's decisions.
                get_polygons_already();
                polygonsToSend = new ArrayList<>();
                notifiesToSend = new ArrayList<>();

                if (polygonsToCheck != null) {
                    for (int i = 0; i < polygonsToCheck.size(); i++) {

                        // Overwrites the server's enabled flag with the date-window result; if the
                        // dates fail to parse, the previous value stays.
                        check_notification_expired(polygonsToCheck.get(i));
                        constructPolygon(polygonsToCheck.get(i).getPolyline());
                        // The polygon is rebuilt for each entry because contains only tests the
                        // one built most recently.
                        LatLng latLng_to_use = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());

                        if (contains(latLng_to_use)) {

                            // Example: the device moves into polygon 7. The first fix inside adds
                            // 7 with POLYGON_IN and queues it if enabled. Later fixes inside see
                            // the key and do nothing, and the first fix outside removes it, so a
                            // later re-entry queues it again.
                            if (current_polygons.containsKey(polygonsToCheck.get(i).getId())) {
                                // already inside this polygon, nothing to do
                            } else {
                                current_polygons.put(polygonsToCheck.get(i).getId(), POLYGON_IN);
                                // A disabled polygon is still marked as entered, so if it becomes
                                // enabled while the device stays inside, it is not queued until
                                // the device leaves and re-enters.
                                if ((polygonsToCheck.get(i).getEnabled())) {
                                    polygonsToSend.add(polygonsToCheck.get(i));
                                }
                            }


                        } else {
                            if (current_polygons.containsKey(polygonsToCheck.get(i).getId()) && (current_polygons.get(polygonsToCheck.get(i).getId()) == POLYGON_IN)) {
                                current_polygons.remove(polygonsToCheck.get(i).getId());
                            }
                        }
                    }
                    // Called after every fix while notifications are on, even when nothing was
                    // entered; that path clears the saved sent list.
                    notify_checks();
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            System.out.println("Disabled provider " + provider);
        }
        @Override
        public void onProviderEnabled(String provider)
        {
            System.out.println("Enabled provider " + provider);
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {

        }


    }


    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    public void get_polygons(){

        // Cleared before the request goes out; the error listener does nothing, so after a failed
        // request no polygons are checked until a later fetch succeeds.
        polygonsToCheck=new ArrayList<>();


        // The thread only builds the URL and queues the request; Volley delivers onResponse on the
        // main thread, where the list is filled and request_position is called.
        Thread thread = new Thread() {
            @Override
            public void run() {

                url_polygon = ServerSettingHandler.web_server_url(getApplicationContext());
                url_polygon =  url_polygon +"notifications_18300.json";

                String web_server_url = String.format(Locale.US, "%s%s",
                        ServerSettingHandler.web_server_url(getApplicationContext()),
                        ServerSettingHandler.postfix_url(getApplicationContext()));

                System.out.println("WEB 2 SERVER URL IS" + web_server_url);

                JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url_polygon, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {



                                    System.out.println("POLS ARE" + response.toString());

                                    // A missing key or wrong type throws JSONException, which
                                    // stops parsing. Polygons already added stay in the list, and
                                    // request_position is not called for this response.
                                    JSONArray notifications = (JSONArray) response
                                            .getJSONArray("notifications");

                                    JSONObject features = response
                                            .getJSONObject("features");

                                    // These values apply to the next location registration and the
                                    // next fetch scheduling, not to runnables already posted.
                                    LOCATION_INTERVAL = features.getInt("location_interval");
                                    LOCATION_DISTANCE = (float)features.getDouble("location_distance");
                                    NOTIFICATIONS_FILE_INTERVAL = features.getInt("notifications_interval");



                                    num = notifications.length();

                                    for (int i = 0; i < (notifications.length()); i++) {

                                        JSONObject jsonObject = notifications.getJSONObject(i);

                                        // A new PolygonInfo is created per entry; the static field
                                        // keeps only the last one.
                                        polygon_info = new PolygonInfo();

                                        polygon_info.setIntent(jsonObject.getString("intent"));
                                        polygon_info.setPolyline(jsonObject.getString("poly"));
                                        polygon_info.setId(jsonObject.getInt("id"));
                                        polygon_info.setTitle(jsonObject.getString("title"));
                                        polygon_info.setBody(jsonObject.getString("body"));
                                        polygon_info.setLink(jsonObject.getString("link"));
                                        polygon_info.setStartDate(jsonObject.getString("startDate"));
                                        polygon_info.setExpireDate(jsonObject.getString("expireDate"));
                                        polygon_info.setEnabled(jsonObject.getBoolean("enabled"));
                                        polygon_info.setPriority(jsonObject.getString("priority"));


                                        polygonsToCheck.add(polygon_info);
                                    }
                                    // Each successful response calls request_position, which posts
                                    // its own repeating registration runnable, so every fetch adds
                                    // another such chain.
                                    request_position();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
                queue_request.add(getRequest);

            }
        };
        thread.start();


    }

    /**
     * Index 0 listens to GPS and index 1 to the network provider; request_position and onDestroy
     * rely on this order.
     */
    LocationListener[] mLocationListeners = new LocationListener[] {
            new LocationListener(LocationManager.GPS_PROVIDER),
            new LocationListener(LocationManager.NETWORK_PROVIDER)
    };

    private void initializeLocationManager() {
        Log.i("1", "initializeLocationManager");
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * Makes sure the LocationManager exists, then after LOCATION_INTERVAL ms registers both
     * listeners and repeats every LOCATION_INTERVAL ms until destroyed. A missing permission or a
     * missing provider is logged and skipped for that provider alone, so one failure does not
     * block the other.
     */
    public void request_position(){
        initializeLocationManager();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            public void run(){
                if (destroyed) return;
                try {
                    mLocationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                            mLocationListeners[1]);
                } catch (java.lang.SecurityException ex) {
                    Log.i("1", "fail to request location update, ignore", ex);
                } catch (IllegalArgumentException ex) {
                    Log.d("1", "network provider does not exist, " + ex.getMessage());
                }

                try {
                    mLocationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                            mLocationListeners[0]);
                } catch (java.lang.SecurityException ex) {
                    Log.i("1", "fail to request location update, ignore", ex);
                } catch (IllegalArgumentException ex) {
                    Log.d("1", "gps provider does not exist " + ex.getMessage());
                }
                // The delay is read on each repost, so a new server interval takes effect from the
                // next cycle.
                handler.postDelayed(this, LOCATION_INTERVAL);
            }
        }, LOCATION_INTERVAL);
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        Log.e("1", "onDestroy");
        // Set before the listeners are removed so pending handler runnables stop at their next
        // run; each listener is removed separately so one failure does not skip the other.
        destroyed = true;
        super.onDestroy();
        if (mLocationManager != null) {
            for (int i = 0; i < mLocationListeners.length; i++) {
                try {
                    mLocationManager.removeUpdates(mLocationListeners[i]);
                } catch (Exception ex) {
                    Log.i("1", "fail to remove location listners, ignore", ex);
                }
            }
        }
    }

    /**
     * Posts one notification per polygon whose matching notifiesToSend entry is true, so the two
     * lists must match in length and order. The notification id, the request codes and the channel
     * id are all the list index i, so each batch reuses ids 0, 1 and so on, and a new notification
     * with an existing id replaces the one shown before.
     */
    public void send_notify(ArrayList<PolygonInfo> polygonsToSend, ArrayList<Boolean> notifiesToSend){


        for(int i=0;i<polygonsToSend.size();i++){
            if (notifiesToSend.get(i)) {

                Bitmap notification_image = BitmapFactory.decodeResource(getResources(), R.drawable.push);
                Intent open_url = new Intent(Intent.ACTION_VIEW, Uri.parse(polygonsToSend.get(i).getLink()));
                // Request code i keeps each row's link intent apart from the others in the same
                // batch; FLAG_UPDATE_CURRENT refreshes an existing intent with the same code.
                PendingIntent browse_url = PendingIntent.getActivity(this, i, open_url, PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // On Android 8 and later a channel with id i is required; it is registered
                    // further down, before notify.
                    channel = new NotificationChannel(String.valueOf(i),
                            "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);

                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    AudioAttributes audioAttrs = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();

                    channel.setSound(soundUri, audioAttrs);
                }

                // setChannelId must match the channel created above; on older versions the channel
                // id is ignored and the builder's own sound is used.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.push)
                        .setContentTitle(polygonsToSend.get(i).getTitle())
                        .setContentText(convertFromUTF8(polygonsToSend.get(i).getBody()))
                        .setLargeIcon(notification_image)
                        .setColor((getResources().getColor(R.color.black)))
                        .setChannelId(String.valueOf(i))
                        .setAutoCancel(true);

                notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                Intent intent = new Intent(this, MapActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Tapping the body opens MapActivity, and SINGLE_TOP reuses it when it is already
                // on top.
                PendingIntent pIntentlogin = PendingIntent.getActivity(this, i, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                notificationBuilder.setContentIntent(pIntentlogin);

                // The "MORE INFO" button is added only when the link is non-empty.
                if (polygonsToSend.get(i).getLink().length()>0) {
                    notificationBuilder.addAction(R.mipmap.ic_launcher, "MORE INFO", browse_url);
                }

                NotificationManager notificationManager =

                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    notificationManager.createNotificationChannel(channel);
                }


                System.out.println("NOTIFY ID IS" + i);

                notificationBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
                notificationManager.notify(i, notificationBuilder.build());
                // Also runs the service in the foreground with the same notification; each call
                // moves the foreground state to the notification just built.
                startForeground(i, notificationBuilder.build());


            }
        }

    }

    // Re-decodes text whose UTF-8 bytes were read as ISO-8859-1
    public static String convertFromUTF8(String s) {
        // Example: "é" stored as the UTF-8 bytes C3 A9 but read as ISO-8859-1 appears as "Ã©";
        // encoding back to ISO-8859-1 gives C3 A9, which decodes as "é". Characters outside
        // ISO-8859-1 become "?" in the first step.
        return new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /**
     * Points use x = longitude and y = latitude, the same order constructPolygon stores, so the
     * test uses float-rounded coordinates in that plane.
     */
    public boolean contains(LatLng location) {
            return p.contains2(new PointF((float)location.longitude, (float)location.latitude));
        }

    /**
     * Decodes the encoded polygon string with PolygonHelper and replaces p with a new Polygon
     * holding its vertices in order.
     */
    public void constructPolygon( String polygon) {

        polyline_latlng =PolygonHelper.decodePolygon(polygon);

        p = new Polygon();
        for (LatLng arg : polyline_latlng) {
            p.add(new PointF((float) arg.longitude, (float) arg.latitude));
        }
    }

    /**
     * Rebuilds id_notify from the "notify_key" JSON, defaulting to "{}" when nothing is stored.
     * Values are cast to String, which matches how notify_checks and handle_insert_same_polygon
     * write them; if the stored text is not valid JSON, the map stays empty.
     */
    public void getNotifies(){

        keyValues=getSharedPreferences("Prefs", MODE_PRIVATE);

        String get_notifies = keyValues.getString("notify_key",new JSONObject().toString());

        id_notify =new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(get_notifies);
            Iterator<?> keys = jsonObject.keys();

            while( keys.hasNext() ) {
                String key = (String)keys.next();
                String value = (String)jsonObject.get(key);
                id_notify.put(key,value);
            }
        }
        catch(JSONException E){
            E.printStackTrace();
        }
        System.out.println("NOTIFY IS" + id_notify);
    }

    /**
     * Rebuilds polygons_sent_already from the "polygons_sent" JSON and turns each key and value
     * string back into an integer; keys are polygon ids, and values are "1" as written by
     * notify_checks.
     */
    public void get_polygons_already(){

        keyValues=getSharedPreferences("Prefs", MODE_PRIVATE);

        String get_polygons = keyValues.getString("polygons_sent",new JSONObject().toString());

        polygons_sent_already =new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(get_polygons);
            Iterator<?> keys = jsonObject.keys();

            while( keys.hasNext() ) {
                String key = (String)keys.next();
                String value = (String)jsonObject.get(key);
                polygons_sent_already.put(Integer.valueOf(key),Integer.valueOf(value));
            }
        }
        catch(JSONException E){
            E.printStackTrace();
        }
        System.out.println("POLYGONS ALREADY"+polygons_sent_already);
    }


    /**
     * Sets enabled to true only when the current time is strictly after startDate and strictly
     * before expireDate. Both dates are parsed as yyyy/MM/dd HH:mm:ss in the device's default time
     * zone, and a parse failure leaves enabled unchanged.
     */
    public void check_notification_expired(PolygonInfo p_to_check){

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            String date_s = p_to_check.getStartDate();
            String date_e = p_to_check.getExpireDate();

            Date start_da = format.parse(date_s);
            Date end_da = format.parse(date_e);
            Date today = Calendar.getInstance().getTime();

            // A time equal to either bound counts as outside, so a polygon is disabled at exactly
            // its start second and at its expiry second.
            if((today.compareTo(start_da)) > 0 && (today.compareTo(end_da)<0)) {
                p_to_check.setEnabled(true);
            }else{
                p_to_check.setEnabled(false);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }



    // Notification checks for spam

    public void notify_checks(){
        // Decides for each polygon in polygonsToSend whether to show it, and records one Boolean
        // per polygon in notifiesToSend in the same order.
        if(polygonsToSend!=null) {



                    if (polygonsToSend.size() > 0) {

                        Boolean set_notify = false;
                        for (int i = 0; i < polygonsToSend.size(); i++) {
                            // The polygon is skipped when its id was in the last saved sent batch,
                            // unless its priority is "2" and nothing has been shown yet in this
                            // service's lifetime. Example: id 7 with priority "1" already in the
                            // map is skipped; with priority "2" and notifyShowFlag false, it is
                            // shown.
                            if (polygons_sent_already.containsKey(polygonsToSend.get(i).getId())
                                    && (!polygonsToSend.get(i).getPriority().equals("2") || notifyShowFlag)) {
                                set_notify = false;
                                notifiesToSend.add(false);
                            } else {
                                // set_notify ends up holding the outcome for the last polygon in
                                // the list, so whether send_notify runs depends on that last
                                // entry.
                                set_notify = true;
                                notifyShowFlag=true;

                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                                Date d = Calendar.getInstance().getTime();
                                String today = sdf.format(d);

                                // A polygon shown before goes through the seven-day rule; a new id
                                // is shown, and today's date is saved at once.
                                if (id_notify.containsKey(String.valueOf(polygonsToSend.get(i).getId()))) {
                                    handle_insert_same_polygon(sdf, d, today, i,true);
                                } else {
                                    id_notify.put(String.valueOf(polygonsToSend.get(i).getId()), today);
                                    String notify_hash = new JSONObject(id_notify).toString();
                                    keyValues = getSharedPreferences("Prefs", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = keyValues.edit();
                                    editor.putString("notify_key", notify_hash);
                                    editor.apply();
                                    notifiesToSend.add(true);
                                }

                                // Both maps are emptied whenever a polygon is chosen, so the
                                // rebuild after send_notify contains only this batch's ids.
                                polygons_sent_already=new HashMap<>();
                                already_in=new HashMap<>();
                            }

                        }

                        if (set_notify == true) {

                            send_notify(polygonsToSend, notifiesToSend);

                            // Every polygon in the batch is recorded with value 2, including
                            // skipped ones; the value is saved below as "1".
                            for (int i = 0; i < polygonsToSend.size(); i++) {

                                if (!polygons_sent_already.containsKey(polygonsToSend.get(i).getId())) {

                                    polygons_sent_already.put(polygonsToSend.get(i).getId(), 2);

                                }
                            }
                        }
                    }else{
                        // A fix with no newly entered enabled polygon empties both maps, so
                        // "polygons_sent" is saved as "{}" and the already-sent suppression lasts
                        // only until such a fix.
                        polygons_sent_already=new HashMap<>();
                        already_in=new HashMap<>();

                    }

            // Rebuilds the string map that is written to storage; when polygons_sent_already is
            // empty, already_in keeps whatever it held before.
            if (polygons_sent_already.size()>0) {
                already_in = new HashMap<>();
                for (Integer sent_id : polygons_sent_already.keySet()) {
                    already_in.put(String.valueOf(sent_id), String.valueOf(POLYGON_IN));
                }

            }
                    String already_push = new JSONObject(already_in).toString();
                    keyValues=getSharedPreferences("Prefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = keyValues.edit();
                    editor.putString("polygons_sent",already_push);
                    editor.apply();
                }
            }

    /**
     * Applies the repeat rule to a polygon already listed in id_notify and appends exactly one
     * decision to notifiesToSend, or none if the stored date cannot be parsed. Assigning value
     * changes only the local parameter.
     */
    public void handle_insert_same_polygon(SimpleDateFormat sdf,Date d,String today,Integer index,Boolean value){
        try {
            Date notify_date = sdf.parse(id_notify.get(String.valueOf(polygonsToSend.get(index).getId())));

            long diff = d.getTime() - notify_date.getTime();

            // Counts whole days since midnight of the stored date, rounded down; a polygon shown
            // the day before gives 1 at any time today, and one shown eight calendar days earlier
            // gives 8.
            long days = TimeUnit.MILLISECONDS.toDays(diff);

            // Only priority "0" is held back, and only within 7 days. Example: last shown 5 days
            // ago, priority "0" is skipped and priority "1" is shown again; at 8 days, priority
            // "0" is shown too.
            if ((days <= 7) && (polygonsToSend.get(index).getPriority().equalsIgnoreCase("0"))) {

                notifiesToSend.add(false);

                 System.out.println("DONT SHOW AGAIN!");
            } else {
                // Showing the polygon again sets the stored date to today and saves "notify_key",
                // so the next 7-day window starts from this showing.
                id_notify.remove(String.valueOf(polygonsToSend.get(index).getId()));
                notifiesToSend.add(true);
                value=true;
                id_notify.put(String.valueOf(polygonsToSend.get(index).getId()), today);
                String notify_hash = new JSONObject(id_notify).toString();
                keyValues = getSharedPreferences("Prefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = keyValues.edit();
                editor.putString("notify_key", notify_hash);
                editor.apply();

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-index form of the notify_checks branch that shows a polygon. It applies the same date
     * rule, saves "notify_key", appends the decision, empties polygons_sent_already and
     * already_in, and returns true in every case.
     */
    public boolean sendNotify(int index){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date d = Calendar.getInstance().getTime();
        String today = sdf.format(d);

        Boolean set_alarm;

            set_alarm = true;

            if (id_notify.containsKey(String.valueOf(polygonsToSend.get(index).getId()))){
                handle_insert_same_polygon(sdf,d,today,index,set_alarm);
            }else{
                id_notify.put(String.valueOf(polygonsToSend.get(index).getId()),today);
                String notify_hash = new JSONObject(id_notify).toString();
                keyValues=getSharedPreferences("Prefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = keyValues.edit();
                editor.putString("notify_key",notify_hash);
                editor.apply();
                notifiesToSend.add(set_alarm);
        }

        polygons_sent_already =new HashMap<>();
        already_in=new HashMap<>();
        return true;

    }



}
