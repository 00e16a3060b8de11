package misc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import gr.iqs.leadertaxi_client.R;

/**
 * Dialog, thread and screen helpers shared by the screens.
 */
public class MiscUtils {

    /*
    * closes the loader, if one is given, and shows the message in an alert with an OK button
    */
    public static void AlertDialogBasedOnResult(String message, Context context, ProgressDialog loader) {
        // A null loader is allowed; then only the alert is shown.
        if (loader != null) {
            loader.dismiss();
        }
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.alert))
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(context.getString(R.string.ok), null)
                .create().show();
    }

    /*
    * a handler on the main thread, so what it runs may touch views
    */
    public static Handler createNewHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /*
    * the display height in pixels
    */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
