/*
 * Message model filled by Gson from the server response, which can be flattened into a Bundle of
 * string values.
 */
package messages;

import android.annotation.SuppressLint;
import android.os.Bundle;

import java.text.SimpleDateFormat;

import objects.ReverseDate;

@SuppressWarnings("unused")
public class Message {
    private long id;
    private String taxis;
    private int callID;
    private String msgText;
    private int msgType;
    private int msgCateg;
    private ReverseDate dateSent;
    private String sender;

    public Bundle toBundle() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Bundle b = new Bundle();
        b.putString("message", msgText);
        // The type sent is always the fixed string "3"; the msgType field is not used.
        b.putString("msgtype", "3");
        b.putString("taxiid", taxis);
        b.putString("callid", String.valueOf(callID));
        b.putString("from", sender);
        // Only the date part is kept, e.g. 2-digit month and day; the time of day is dropped.
        b.putString("dateSent", sdf.format(dateSent));
        b.putString("messageID", String.valueOf(id));
        return b;
    }

    public long getId() {
        return id;
    }
}
