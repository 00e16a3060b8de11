/*
 * Fetches driver messages from the server and marks them read, through Retrofit calls on
 * BaseServiceHandler's shared service. Every fetch merges the received messages by id into one
 * cache list owned by the handler. The whole cache is handed to the caller's listener. When a call
 * is "visible", the request waits until a progress dialog is on screen. The dialog is dismissed on
 * success, and errors go through handleError. Init must run before sharedInstance() returns
 * anything.
 */
package messages;

import android.content.Context;
import android.content.DialogInterface;

import definitions.UserProfileHandler;

import gr.iqs.leadertaxi_client.R;

import java.util.ArrayList;

import misc.BaseServiceHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagesHandler extends BaseServiceHandler<MessagesService> {
    /**
     * Set only by Init; sharedInstance() returns null before that.
     */
    private static MessagesHandler messagesHandler;
    private static final String DRIVER_MSG_GET = "driver_msg_get";
    private static final String DRIVER_MSG_MARK_READ = "driver_msg_mark_read";

    /**
     * Accumulates messages across every getMessages call and is never cleared; access in
     * getMessages is guarded by synchronizing on this list.
     */
    private final ArrayList<Message> messages = new ArrayList<>();

    public MessagesHandler(Context context) {
        super(context);
    }
    public static void Init(Context context) {
        messagesHandler = new MessagesHandler(context);
    }
    @Override
    protected Class<MessagesService> serviceClass() {
        return MessagesService.class;
    }

    public static MessagesHandler sharedInstance() {
        return messagesHandler;
    }
    private String url() {
        return getContext().getString(R.string.postfix_url);
    }

    public void getMessages(final boolean visible, final OnResultsReadyListener<Message> resultsReadyListener) {
        // The request is started from onShow so that, in visible mode, the dialog is showing
        // before the network call begins.
        DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getService().getMessages(url(), DRIVER_MSG_GET, UserProfileHandler.token(getContext())).enqueue(new Callback<GetMessagesResponse>() {
                    @Override
                    public void onResponse(Call<GetMessagesResponse> call, Response<GetMessagesResponse> response) {
                        // Default text, replaced by the body's error or the HTTP message when one
                        // is available.
                        String message = getContext().getString(R.string.generic_error_message);
                        if (response.isSuccessful()) {
                            GetMessagesResponse body = response.body();
                            if (body != null) {
                                if (body.isSuccessful()) {
                                    if (visible) {
                                        dismissProgress();
                                    }
                                    synchronized (messages) {
                                        // Deduplicates by id. Example: the cache holds ids 1 and 2
                                        // and the response has 2 and 3; only 3 is added, and the
                                        // listener gets [1, 2, 3].
                                        for (Message message1 : body.getMessages()) {
                                            boolean found = false;
                                            for (Message message2 : messages) {
                                                if (message1.getId() == message2.getId()) {
                                                    found = true;
                                                    break;
                                                }
                                            }
                                            if (!found) {
                                                messages.add(message1);
                                            }
                                        }
                                        // The listener receives the whole cache, not just the
                                        // messages new in this response.
                                        resultsReadyListener.onResultsReady(messages.toArray(new Message[messages.size()]));
                                    }
                                    return;
                                } else {
                                    message = body.getError();
                                }
                            } else {
                                message = response.message();
                            }
                        }
                        // Server-side errors are reported whether or not the call was visible,
                        // unlike network failures below.
                        handleError(R.string.fetching_messages,  message, resultsReadyListener);

                    }

                    @Override
                    public void onFailure(Call<GetMessagesResponse> call, Throwable t) {
                        // Transport failures in hidden mode are dropped without notifying the
                        // listener.
                        if (visible)
                            handleError(R.string.fetching_messages, t.getMessage(), resultsReadyListener);
                    }
                });
            }
        };
        // Hidden mode skips the dialog and fires the listener directly with a null dialog,
        // starting the request at once.
        if (visible)
            showProgress(R.string.fetching_messages, onShowListener);
        else
            onShowListener.onShow(null);
    }
    /**
     * messageIds is sent unchanged as the msgids query value. On success the cached list is
     * returned as it is; no message in it is changed or removed.
     */
    public void setMessageRead(final String messageIds, final boolean visible, final OnResultsReadyListener<Message> resultsReadyListener) {
        DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getService().setMessagesRead(url(), DRIVER_MSG_MARK_READ, UserProfileHandler.token(getContext()), messageIds).enqueue(new Callback<SetMessagesReadResponse>() {
                    @Override
                    public void onResponse(Call<SetMessagesReadResponse> call, Response<SetMessagesReadResponse> response) {
                        String message = getContext().getString(R.string.generic_error_message);
                        if (response.isSuccessful()) {
                            SetMessagesReadResponse body = response.body();
                            if (body != null) {
                                if (body.isSuccessful()) {
                                    if (visible) {
                                        dismissProgress();
                                    }
                                    resultsReadyListener.onResultsReady(messages.toArray(new Message[messages.size()]));
                                    return;
                                } else {
                                    message = body.getError();
                                }
                            } else {
                                message = response.message();
                            }
                        }
                        handleError(R.string.updating_messages,  message, resultsReadyListener);

                    }

                    @Override
                    public void onFailure(Call<SetMessagesReadResponse> call, Throwable t) {
                        if (visible)
                            handleError(R.string.updating_messages, t.getMessage(), resultsReadyListener);
                    }
                });
            }
        };
        if (visible)
            showProgress(R.string.updating_messages, onShowListener);
        else
            onShowListener.onShow(null);
    }
}
