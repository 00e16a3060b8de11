/*
 * Immutable bundle of a notification's title, body and large icon, with the sound fixed to the
 * system default notification sound at construction.
 */
package objects;

import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;

public class NotificationModel {
    private String title, body;
    private Bitmap largeIcon;
    private Uri sound;

    public NotificationModel(String title, String body, Bitmap largeIcon) {
        this.title = title;
        this.body = body;
        this.largeIcon = largeIcon;
        // Looked up once here; a later change of the default sound is not picked up by an existing
        // instance.
        sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public Uri getSound() {
        return sound;
    }

}
