/*
 * Base for server handlers. It builds one Retrofit service per instance from the configured base
 * URL, a Gson converter and an HTTP/1.1-only OkHttp client. Subclasses supply the interface
 * through serviceClass(). Dialog work is posted to a handler from MiscUtils, so showProgress and
 * dismissProgress run in the order they were called and share one progress dialog. handleError
 * dismisses that dialog and shows an alert unless the listener's onFailure reports the error as
 * handled.
 */
package misc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.WindowManager;

import com.example.kostas.iqtaxi.MapActivity;

import definitions.ServerSettingHandler;

import gr.iqs.leadertaxi_client.R;

import java.lang.ref.WeakReference;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseServiceHandler<T> {
    /**
     * Only read or replaced inside runnables posted to handler; a new showProgress replaces the
     * previous dialog.
     */
    private ProgressDialog progressDialog;
    private final T service;
    private final WeakReference<Context> context;
    private final Handler handler;

    /**
     * Called from the constructor, so an override runs before subclass fields are initialized.
     */
    public String getBaseUrl(Context context){
        return ServerSettingHandler.web_server_url(context);
    }

    public BaseServiceHandler(Context context) {
        this.context = new WeakReference<>(context);
        GsonConverterFactory factory = GsonConverterFactory.create(MapActivity.generalGson());
        handler = MiscUtils.createNewHandler();
        // Limits the client to HTTP/1.1, so HTTP/2 is never negotiated.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .build();
        // serviceClass() is also called during construction; implementations must not depend on
        // their own instance fields.
        this.service = new Retrofit.Builder()
                .baseUrl(getBaseUrl(context))
                .addConverterFactory(factory)
                .client(httpClient)
                .build().create(serviceClass());
    }

    protected abstract Class<T> serviceClass();

    protected Context getContext() {
        return context.get();
    }

    protected T getService() {
        return service;
    }

    /**
     * The listener fires once the dialog appears; subclasses start their request there. If show()
     * throws because the window is gone, onShow never fires, so that request is never sent.
     */
    protected void showProgress(final int actionTitleID, final DialogInterface.OnShowListener onShowListener) {
        handler.post(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                // Replaces any dialog still showing so only one is on screen.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setOnShowListener(onShowListener);
                // Not cancelable, so it stays up until dismissProgress or handleError closes it.
                progressDialog.setCancelable(false);
                progressDialog.setTitle(actionTitleID);
                try {
                    progressDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void dismissProgress() {
        handler.post(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    protected void runOnUI(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * With a null listener no alert is shown at all. Otherwise onFailure returning true suppresses
     * the default OK alert.
     */
    protected void handleError(final int actionTitleID, final String message,
                               final BaseServiceHandler.OnResultReadyListener listener,
                               int responseType
    ) {
        dismissProgress();
        if (listener != null &&
                !listener.onFailure(getContext().getString(actionTitleID), message, responseType)) {
            runOnUI(new Runnable() {
                @SuppressWarnings("deprecation")
                @Override
                public void run() {
                    new AlertDialog.Builder(getContext())
                            .setTitle(actionTitleID)
                            .setMessage(message)
                            .setPositiveButton(R.string.ok, null)
                            .create().show();
                }
            });
        }
    }

    /**
     * Unlike the overload above, the listener must not be null, since onFailure is called on it
     * directly.
     */
    protected void handleError(final int actionTitleID, final String message, final BaseServiceHandler.OnResultsReadyListener listener) {
        dismissProgress();
        if (!listener.onFailure(getContext().getString(actionTitleID), message)) {
            runOnUI(new Runnable() {
                @SuppressWarnings("deprecation")
                @Override
                public void run() {
                    new AlertDialog.Builder(getContext())
                            .setTitle(actionTitleID)
                            .setMessage(message)
                            .setPositiveButton(R.string.ok, null)
                            .create().show();
                }
            });
        }
    }

    /**
     * Default onFailure returns false, which makes handleError show its alert; overriding it to
     * return true means the caller handled the error.
     */
    public static abstract class OnResultsReadyListener<T> {
        public abstract void onResultsReady(T[] ts);

        public boolean onFailure(String action, String message) {
            return false;
        }
    }

    public static abstract class OnResultReadyListener<T> {
        public abstract void onResultReady(T t, int responseCode, int responseType);
        public boolean onFailure(String action, String message, int responseType) {
            return false;
        }
    }
}
