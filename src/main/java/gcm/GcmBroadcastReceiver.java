/*
 * Intercepts incoming push broadcasts, optionally builds a local notification from the payload,
 * and then forwards the same intent to GcmIntentService while holding a wake lock. When the
 * "notify_check" preference is on and the extras lack "gcm.notification.title", createNotification
 * maps the "flow" extra to one of four cases and builds a NotificationModel. It then records the
 * "callId" through CallUnexpectedKilled and hands the model to showNotification. Any exception on
 * that path is logged and swallowed, so the forwarding to the service still happens.
 */
package gcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.example.kostas.iqtaxi.MapContainerFragment;
import com.example.kostas.iqtaxi.SplachActivity;
import com.wang.avi.R;

import definitions.CallUnexpectedKilled;

import misc.RandomNumber;

import objects.NotificationModel;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {


    /**
     * Runs for each push broadcast. The local notification is attempted first. The service start
     * sits outside the try, so a failure there (for example an intent with no extras) does not
     * stop the hand-off.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Explicitly specify that GcmIntentService will handle the intent.
        ComponentName comp = null;
        try
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Local notifications are only built when the "notify_check" preference is on (as it
            // is until the user turns it off); off means only the service path runs.
            if (prefs.getBoolean("notify_check", true))
            {
                Bundle extras = intent.getExtras();
                if (!extras.containsKey("gcm.notification.title")) {
                    createNotification(context, extras);
                }
            }
        }
        catch(Exception e)
        {
            Log.i("\u0399Qtaxi", "GcmBroadcastReceiver Exception: " + e.getMessage() );
        }

        // setComponent changes the received intent itself and returns it, so the service gets the
        // original extras addressed explicitly to GcmIntentService.
        comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Reports success back to the broadcast sender once the service start has been requested.
        setResultCode(Activity.RESULT_OK);
    }

    /**
     * Posts the model only on API 26 and above; on older versions the method returns without
     * showing anything. The channel id and its visible name are both the app_name string. The body
     * is parsed as HTML, so tags such as the <b> added in createNotification render.
     */
    private void showNotification(Context context,NotificationModel model){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String contentTitle = context.getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(context.getString(R.string.app_name), contentTitle, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.app_name))
                    .setSmallIcon(gr.iqs.leadertaxi_client.R.drawable.push)
                    .setContentTitle(model.getTitle())
                    .setContentText(Html.fromHtml(model.getBody()))
                    .setLargeIcon(model.getLargeIcon())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            // Tapping opens SplachActivity as a launcher entry, with type "push_notification" set
            // on the intent.
            Intent intent = new Intent(context, SplachActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction( Intent.ACTION_MAIN );
            intent.addCategory( Intent.CATEGORY_LAUNCHER );
            intent.setType("push_notification");


            PendingIntent pendingIntent;

            // From API 31 a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE there.
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification from this method
            // shares one PendingIntent, whose extras are refreshed by the latest post.
            if (Build.VERSION.SDK_INT >= 31) {
               pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.setContentIntent(pendingIntent);

            builder.setSound(model.getSound());

            NotificationManagerCompat notificationManager1 = NotificationManagerCompat.from(context);

            // A separate id per post keeps earlier notifications visible; two posts that draw the
            // same id replace each other.
            notificationManager1.notify(RandomNumber.RandomInt(1,1000), builder.build());


        }

    }

    /**
     * A null "flow" makes the switch on action throw. The catch below logs it, and the call id is
     * then not saved.
     */
    private void createNotification(Context context, Bundle extras){

        try {
            Resources res = context.getResources();

            String action = "";
            String title = "";
            String body = "";
            String calId = "";

            NotificationModel model = null;
            action = extras.getString("flow");

            // 0 = driver arrived, 1 = text message, 2 = driver started route, 3 = payment registered
            int aflwType = -1;
            switch (action) {

                case "DRIVER_ARRIVED":
                    aflwType = 0;
                    break;
                case "TEXT_MESSAGE":
                    aflwType = 1;
                    break;
                case "DRIVER_STARTED_ROUTE":
                    aflwType = 2;
                    break;
                case "PAYMENT_REGISTERED":
                    aflwType = 3;
                    break;
                default:
                    break;
            }
            NotificationModel notificationModel = null;
            switch (aflwType) {

                case 0:

                    // The taxi number is wrapped in bold tags before formatting, e.g. taxiNo "12"
                    // becomes "<b>12</b>" inside the arrive_taxi_notify text.
                    notificationModel = new NotificationModel(context.getString(gr.iqs.leadertaxi_client.R.string.taxi_has_arrived),
                            String.format(context.getString(gr.iqs.leadertaxi_client.R.string.arrive_taxi_notify), String.format("<b>%s</b>", extras.getString("taxiNo"))),
                            BitmapFactory.decodeResource(res, gr.iqs.leadertaxi_client.R.drawable.bottom_bar_taxi));
                    model = notificationModel;
                    break;
                case 1:
                    notificationModel = new NotificationModel(context.getString(R.string.app_name),
                            extras.getString("text"),
                            BitmapFactory.decodeResource(res, gr.iqs.leadertaxi_client.R.drawable.push));
                    model = notificationModel;

                    break;
                case 2:

                    // Unlike the arrival case, the taxi number goes into the text without bold
                    // markup.
                    title = context.getString(gr.iqs.leadertaxi_client.R.string.arrive_taxi_label);
                    body = String.format(context.getString(gr.iqs.leadertaxi_client.R.string.arrive_taxi_coming), extras.getString("taxiNo"));
                    notificationModel = new NotificationModel(title,
                            body,
                            BitmapFactory.decodeResource(res, gr.iqs.leadertaxi_client.R.drawable.push));
                    model = notificationModel;

                    break;

                case 3:
                    // A registered payment only sets the static flag on MapContainerFragment; no
                    // notification is built for it.
                    MapContainerFragment.completeCallFlag = true;
                    // falls through to the default log
                default:

                    Log.i("\u0399Qtaxi", "\u0399Qtaxi Default " + extras.getString("flow") );

                    model = null;
                    break;
            }



            // Reached for every flow, known or not, so the call id is recorded even when no
            // notification is shown.
            calId = extras.getString("callId");

            saveCall(context,calId);

            if(model != null) {
                showNotification(context, model);
            }

        }
        catch(Exception e)
        {
            Log.i("\u0399Qtaxi", "Notification Error: " + e.getMessage());
        }
    }

    /**
     * Stores the call id and the current time only when the id differs from the one already
     * stored. Repeated pushes for the same call therefore keep the time of the first one.
     */
    private void saveCall(Context context,String callId){
        long time = System.currentTimeMillis();
        if (!CallUnexpectedKilled.killed_call_id(context).equals(callId)) {

            CallUnexpectedKilled.save_killed_call_id(context, callId);
            CallUnexpectedKilled.save_killed_time(context, time);
        }
    }
}
