/*
 * Handles pushes forwarded by GcmBroadcastReceiver on the IntentService worker thread and turns
 * regular messages into notifications. onHandleIntent classifies the intent with
 * GoogleCloudMessaging.getMessageType. Send-error and deleted types are only logged, plain
 * messages go to sendNotification, and the wake lock taken by the receiver is released at the end
 * either way. sendNotification picks a title from the "msgtype" extra and posts a notification
 * whose tap opens MapActivity with the extras under "push_extras", except for msgtype "5". When
 * MapActivity.active is set, text messages are also shown in the running activity.
 */
package gcm;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.example.kostas.iqtaxi.MapActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import gr.iqs.leadertaxi_client.R;

import java.util.Locale;

import misc.RandomNumber;

public class GcmIntentService extends IntentService {

    public static final int NOTIFICATION_ID = 1;

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCM";

    public static final String MESSAGE_KEY = "message";
    public static final String MESSAGE_ID_KEY = "messageID";

    /**
     * Channel used for every notification from sendNotification; creating it again on each message
     * with the same id leaves the existing channel in place.
     */
    private static final String CHANNEL_ID = "gcm_messages";

    public GcmIntentService() {
        super("GcmIntentService");
    }


    /**
     * An intent whose extras bundle is empty skips straight to the wake-lock release. Message
     * types other than the three tested are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; any other message types are ignored.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.i(TAG, "Received error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.i(TAG, "Received deleted: " + extras.toString());

                // If it's a regular GCM message, show it.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());

                // sendNotification is static and takes a Context, so the application context is
                // passed in.
                sendNotification(getApplicationContext(),extras);
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    public static void sendNotification(Context context , Bundle extras) {
            Bitmap icon;
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Resources res = context.getResources();

            // Each extra may be absent. message, msgtype and title are normalised to empty strings
            // below, while taxiid is checked where it is used.
            String msg = null , msgtype = null , taxiid = null , callid = null , from = null;
            String title = "";
            msg = extras.getString("message");
            msgtype = extras.getString("msgtype");
            taxiid = extras.getString("taxiid");
            callid = extras.getString("callid");
            from = extras.getString("from");
            // The payload title survives only for msgtype "5"; every other accepted type
            // overwrites it with a fixed string resource.
            if (extras.containsKey("title")){
                title = extras.getString("title");
            }

            // getString can still return null when the key is present with a null value, which is
            // why title is checked after the containsKey test.
            if (title == null)
            {
                debug("empty push_title");
                title = "";
            }
            else {
                debug("push_title " + title);
            }
            if (msg == null)
            {
                debug("empty message");
                msg = "";
            }
            else {
                debug("message " + msg);
            }
            if (msgtype == null)
            {
                debug("empty msgtype");
                msgtype = "";
            }
            else
            {
                debug("msgtype " + msgtype);
            }

            boolean can_send_notif = false;

            // Example: msgtype "3" with taxiid "27" formats message_from_driver with "27". With
            // taxiid null or empty, the formatted text is discarded for
            // message_from_unknown_driver. Locale.US fixes the formatting locale regardless of the
            // device setting.
            if (msgtype.equals("3"))
            {
                title = String.format(Locale.US, context.getString(R.string.message_from_driver), taxiid);

                if ((taxiid == null) || taxiid.equals(""))
                    title = context.getString(R.string.message_from_unknown_driver);

                can_send_notif = true;

            }
            else if (msgtype.equals("2"))
            {
                title = context.getString(R.string.message_from_center);
                can_send_notif = true;

            }
            else if (msgtype.equals("1"))
            {
                title = context.getString(R.string.message_from_client);
                can_send_notif = true;
            }
            else if (msgtype.equals("0"))
            {
                title = context.getString(R.string.message_from_iqtaxi);
                can_send_notif = true;
            }
            else if (msgtype.equals("4")) {
                title = context.getString(R.string.side_bar_campaigns);
                can_send_notif = true;
            }
            else if (msgtype.equals("5")) {
                can_send_notif = true;
            }

            // Any other msgtype, including the empty string left by a missing extra, posts
            // nothing.
            if (can_send_notif)
            {
                // id is drawn once here and reused below for notify and, in the branches that set
                // a tap target, for the PendingIntent; a repeated id replaces the earlier
                // notification.
                int id = RandomNumber.RandomInt(1,1000);
                icon = BitmapFactory.decodeResource(res, R.drawable.push);

                // On API 26 and above the notification posts to this channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Messages",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(channel);
                }
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context, CHANNEL_ID)
                                .setSmallIcon(R.drawable.iq_white)

                                .setContentTitle(title)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                                .setContentText(msg)
                                .setLargeIcon(icon);

                // Set the sound
                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                // Campaign pushes swap the large icon for the campaigns artwork and open
                // MapActivity with type "campaigns_list". The two branches differ only in flags,
                // adding FLAG_ACTIVITY_REORDER_TO_FRONT when MapActivity.active is false.
                if (msgtype.equals("4"))
                {
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(res,
                            R.drawable.side_bar_campaigns));

                    // Open the campaigns list in MapActivity, passing the push extras along
                    if (MapActivity.active)
                    {
                        Intent intent = new Intent(context, MapActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setAction( Intent.ACTION_MAIN );
                        intent.addCategory( Intent.CATEGORY_LAUNCHER );
                        intent.putExtra("push_extras",extras);
                        intent.setType("campaigns_list");

                        // Each PendingIntent's request code is its notification's id, so it keeps
                        // its own extras.
                        mBuilder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE));
                        mNotificationManager.notify(id, mBuilder.build());
                    }
                    else {
                        Intent intent = new Intent(context, MapActivity.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setAction( Intent.ACTION_MAIN );
                        intent.addCategory( Intent.CATEGORY_LAUNCHER );
                        intent.putExtra("push_extras",extras);
                        intent.setType("campaigns_list");

                        mBuilder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE));
                        mNotificationManager.notify(id, mBuilder.build());
                    }
                }
                else if (msgtype.equals("5"))
                {
                    // msgtype "5" keeps the payload title and sets no content intent, so tapping
                    // it opens nothing. It draws a fresh random id instead of id.
                    mNotificationManager.notify(RandomNumber.RandomInt(1, 1000), mBuilder.build());
                }
                else
                {
                    // With MapActivity running, the message is also handed at once to
                    // show_incoming_message on MapActivity.activity, besides the notification.
                    if (MapActivity.active){
                        Log.i(TAG, msg);
                        MapActivity.show_incoming_message(MapActivity.activity, extras);
                        Intent intent = new Intent(context, MapActivity.class );
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setAction( Intent.ACTION_MAIN );
                        intent.addCategory( Intent.CATEGORY_LAUNCHER );
                        intent.putExtra("push_extras",extras);
                        intent.setType("push_notification");


                        mBuilder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE));
                        mNotificationManager.notify(id, mBuilder.build());

                    }
                    else {
                        // Open MapActivity, passing the push extras along
                        Intent intent = new Intent(context, MapActivity.class);
                        // REORDER_TO_FRONT brings an existing MapActivity forward from the back
                        // stack instead of stacking a new copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setAction( Intent.ACTION_MAIN );
                        intent.addCategory( Intent.CATEGORY_LAUNCHER );
                        intent.putExtra("push_extras",extras);
                        intent.setType("push_notification");


                        mBuilder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE));
                        mNotificationManager.notify(id, mBuilder.build());
                    }
                }
            }
    }

    /**
     * Receives the trace text built in sendNotification; its body is empty, so nothing is written.
     */
    private static void debug (String formatText, Object... args) {

    }
}
