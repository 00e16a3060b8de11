/*
 * Wraps the message endpoints: sending a message, marking messages, fetching the message list and
 * a per-call check. Each method enqueues its Retrofit request at once with Service.Access_Token,
 * without calling showProgress first. Every reply is unwrapped the same way: a 2xx status with a
 * non-null body whose success flag is set goes to onResultReady as the inner payload, and
 * otherwise handleError receives the server's error, the HTTP reason phrase or a generic message.
 * The string resource passed to handleError differs by method, and one lazily created static
 * instance is shared.
 */
package PelteVex.Handlers;

import PelteVex.Models.Msgs.DriverMessagesResult;
import PelteVex.Models.Msgs.MarkMessage;
import PelteVex.Models.Msgs.MsgSendInfo;
import PelteVex.Models.UpdateResult;
import PelteVex.Service;
import PelteVex.Services.MessagesService;

import android.content.Context;

import gr.iqs.leadertaxi_client.R;

import misc.BaseServiceHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagesHandler extends BaseAPIHandler<MessagesService> {
    private static MessagesHandler mInstance = null;
    public MessagesHandler(Context c) { super(c); }
    /**
     * Overwrites the shared instance each time it is called.
     */
    public static void Init(Context c) { mInstance = new MessagesHandler(c); }
    public static MessagesHandler sharedInstance(Context c) {
        // Builds the instance on first use only; later Context arguments are ignored.
        if (mInstance == null) { Init(c); }
        return mInstance;
    }

    @Override
    protected Class<MessagesService> serviceClass() {
        return MessagesService.class;
    }

    /**
     * Posts a MsgSendInfo body and reports under R.string.register on failure.
     */
    public void sendMessage(final MsgSendInfo request, final BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse> onReadyListener) {
                getService().sendMessage(Service.Access_Token, request).enqueue(new Callback<UpdateResult>() {
                    @Override
                    public void onResponse(Call<UpdateResult> call, Response<UpdateResult> response) {
                        // Starting message for replies whose HTTP status is outside 200 to 299.
                        String error = getContext().getString(R.string.generic_error_message);
                        if (response.isSuccessful()) {
                            UpdateResult result = response.body();
                            if (result != null) {
                                if (result.isSuccessful()) {
                                    dismissProgress();
                                    // Success path: the UpdateResult's inner response, the HTTP
                                    // status and the server code go to the listener.
                                    onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                                    return;
                                } else {
                                    // A 2xx reply with a failed envelope carries the server's own
                                    // error text.
                                    error = result.getError();
                                }
                            } else {
                                // A 2xx reply with an empty body falls back to the HTTP reason
                                // phrase.
                                error = response.message();
                            }
                        }
                        // Example: a 500 passes the generic message with code 500.
                        handleError(R.string.register, error, onReadyListener, response.code());
                    }

                    @Override
                    public void onFailure(Call<UpdateResult> call, Throwable t) {
                        // Network or conversion failure, with -1 standing for no HTTP status.
                        handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
                    }
                });
    }

    /**
     * Posts a MarkMessage body, and errors are reported under R.string.message_sent.
     */
    public void markUserMsgs(final MarkMessage request, final BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse> onReadyListener) {
                getService().markUserMsgs(Service.Access_Token, request).enqueue(new Callback<UpdateResult>() {
                    @Override
                    public void onResponse(Call<UpdateResult> call, Response<UpdateResult> response) {
                        String error = getContext().getString(R.string.generic_error_message);
                        if (response.isSuccessful()) {
                            UpdateResult result = response.body();
                            if (result != null) {
                                if (result.isSuccessful()) {
                                    dismissProgress();
                                    // Only a successful envelope on a 2xx reply reaches the
                                    // listener here.
                                    onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                                    return;
                                } else {
                                    error = result.getError();
                                }
                            } else {
                                error = response.message();
                            }
                        }
                        // Failed envelope, empty body or non-2xx status, reported with the HTTP
                        // status.
                        handleError(R.string.message_sent, error, onReadyListener, response.code());
                    }

                    @Override
                    public void onFailure(Call<UpdateResult> call, Throwable t) {
                        // Transport failure, reported with -1.
                        handleError(R.string.message_sent, t.getLocalizedMessage(), onReadyListener, -1);
                    }
                });
    }

    /**
     * Fetches the message list with only the token; errors are reported under
     * R.string.message_from_driver.
     */
    public void getMsgsList(final BaseServiceHandler.OnResultReadyListener<DriverMessagesResult.DriverMessages_Response> onReadyListener) {
                getService().getMsgsList(Service.Access_Token).enqueue(new Callback<DriverMessagesResult>() {
                    @Override
                    public void onResponse(Call<DriverMessagesResult> call, Response<DriverMessagesResult> response) {
                        String error = getContext().getString(R.string.generic_error_message);
                        if (response.isSuccessful()) {
                            DriverMessagesResult result = response.body();
                            if (result != null) {
                                if (result.isSuccessful()) {
                                    dismissProgress();
                                    // Delivers the inner message-list payload on success.
                                    onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                                    return;
                                } else {
                                    error = result.getError();
                                }
                            } else {
                                error = response.message();
                            }
                        }
                        // The error text chosen above is passed with the HTTP status code.
                        handleError(R.string.message_from_driver, error, onReadyListener, response.code());
                    }

                    @Override
                    public void onFailure(Call<DriverMessagesResult> call, Throwable t) {
                        handleError(R.string.message_from_driver, t.getLocalizedMessage(), onReadyListener, -1);
                    }
                });
    }

    /**
     * Sends a check for the given call id and unwraps an UpdateResult the same way as sendMessage.
     */
    public void check(final int callId, final BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse> onReadyListener) {
                getService().check(Service.Access_Token, callId).enqueue(new Callback<UpdateResult>() {
                    @Override
                    public void onResponse(Call<UpdateResult> call, Response<UpdateResult> response) {
                        String error = getContext().getString(R.string.generic_error_message);
                        if (response.isSuccessful()) {
                            UpdateResult result = response.body();
                            if (result != null) {
                                if (result.isSuccessful()) {
                                    dismissProgress();
                                    // Success path, with both the HTTP status and the server code.
                                    onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                                    return;
                                } else {
                                    error = result.getError();
                                }
                            } else {
                                error = response.message();
                            }
                        }
                        // Reported under R.string.register with the HTTP status.
                        handleError(R.string.register, error, onReadyListener, response.code());
                    }

                    @Override
                    public void onFailure(Call<UpdateResult> call, Throwable t) {
                        // Transport failure, reported with -1.
                        handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
                    }
                });
    }
}
