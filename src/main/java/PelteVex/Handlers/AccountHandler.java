/*
 * Sends the account requests through the Retrofit service that the base class builds from
 * AccountService, and reports each reply to the caller's listener. Every method enqueues its call
 * and handles the reply the same way. A 2xx status with a body whose isSuccessful() is true
 * dismisses the progress dialog and passes the payload, the HTTP status and the body's own code to
 * onResultReady. Anything else goes to handleError with a title resource, an error text and a
 * code. One handler is kept in a static field and reached through sharedInstance.
 */
package PelteVex.Handlers;

import PelteVex.Models.Account.RegisterInfo;
import PelteVex.Models.Account.RegisterResult;
import PelteVex.Models.Account.UpdateInfoResult;
import PelteVex.Models.UpdateResult;
import PelteVex.Service;
import PelteVex.Services.AccountService;

import android.content.Context;

import gr.iqs.leadertaxi_client.R;

import misc.BaseServiceHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handler for the account endpoints. Register and forget come before any login, so they send the
 * static API key; update and GdprAccept send the access token.
 */
public class AccountHandler extends BaseAPIHandler<AccountService> {
    /**
     * Created lazily by sharedInstance or replaced by Init; it keeps the context it was built
     * with.
     */
    private static AccountHandler mInstance = null;
    public AccountHandler(Context c) { super(c); }
    public static void Init(Context c) { mInstance = new AccountHandler(c); }
    /**
     * The first caller's context builds the handler; later callers get that same handler, and
     * their context is not used.
     */
    public static AccountHandler sharedInstance(Context c) {
        if (mInstance == null) { Init(c); }
        return mInstance;
    }

    /**
     * Tells the base class which Retrofit interface getService() returns.
     */
    @Override
    protected Class<AccountService> serviceClass() {
        return AccountService.class;
    }

    /**
     * On success the listener gets only the payload of RegisterResult, not the wrapper.
     */
    public void register(RegisterInfo request, final BaseServiceHandler.OnResultReadyListener<RegisterResult.RegisterResponse> onReadyListener) {
        getService().register(Service.API_KEY, request).enqueue(new Callback<RegisterResult>() {
            @Override
            public void onResponse(Call<RegisterResult> call, Response<RegisterResult> response) {
                // This default text is kept when the HTTP status is not 2xx, e.g. a 500 reply
                // reaches handleError with this message and code 500.
                String error = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful()) {
                    RegisterResult result = response.body();
                    if (result != null) {
                        if (result.isSuccessful()) {
                            dismissProgress();
                            // The arguments are the payload, the HTTP status (e.g. 200) and the
                            // result code read from the body.
                            onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                            // Returning here keeps handleError from also running after a success.
                            return;
                        } else {
                            // A 2xx reply that the server marks unsuccessful reports the server's
                            // own error text, together with the HTTP status, e.g. 200.
                            error = result.getError();
                        }
                    } else {
                        // A 2xx reply with a null body, such as a 204, falls back to the HTTP
                        // reason phrase.
                        error = response.message();
                    }
                }
                handleError(R.string.register, error, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<RegisterResult> call, Throwable t) {
                // Retrofit calls onFailure when the request does not complete or its reply cannot
                // be converted; no HTTP status exists then, so the code passed is -1.
                handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }

    public void update(RegisterInfo request, final BaseServiceHandler.OnResultReadyListener<UpdateInfoResult.UpdateInfoResponse> onReadyListener) {
        // Access_Token is read when the call is built, so an update sent before
        // Service.TokenUpdated has run carries null.
        getService().update(Service.Access_Token, request).enqueue(new Callback<UpdateInfoResult>() {
            @Override
            public void onResponse(Call<UpdateInfoResult> call, Response<UpdateInfoResult> response) {
                String error = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful()) {
                    UpdateInfoResult result = response.body();
                    if (result != null) {
                        if (result.isSuccessful()) {
                            dismissProgress();
                            // Same outcome rules as register; the listener gets the
                            // UpdateInfoResponse payload.
                            onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                            return;
                        } else {
                            error = result.getError();
                        }
                    } else {
                        error = response.message();
                    }
                }
                handleError(R.string.register, error, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<UpdateInfoResult> call, Throwable t) {
                handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }

    /**
     * The listener gets the whole result, not only its payload.
     */
    public void forget(String phone, final BaseServiceHandler.OnResultReadyListener<RegisterResult> onReadyListener) {
        // The phone is the only data sent; there is no request body object as in register.
        getService().forget(Service.API_KEY, phone).enqueue(new Callback<RegisterResult>() {
            @Override
            public void onResponse(Call<RegisterResult> call, Response<RegisterResult> response) {
                String error = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful()) {
                    RegisterResult result = response.body();
                    if (result != null) {
                        if (result.isSuccessful()) {
                            dismissProgress();
                            // The whole RegisterResult is passed, so the listener can read any of
                            // its fields, not only the payload.
                            onReadyListener.onResultReady(result, response.code(), result.getCode());
                            return;
                        } else {
                            error = result.getError();
                        }
                    } else {
                        error = response.message();
                    }
                }
                // Failures here are titled with forgot_my_password rather than register.
                handleError(R.string.forgot_my_password, error, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<RegisterResult> call, Throwable t) {
                handleError(R.string.forgot_my_password, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }

    public void GdprAccept(final BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse> onReadyListener) {
        // Sends no body, only the access token, so a login or refresh must have set Access_Token
        // first.
        getService().GdprAccept(Service.Access_Token).enqueue(new Callback<UpdateResult>() {
            @Override
            public void onResponse(Call<UpdateResult> call, Response<UpdateResult> response) {
                String error = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful()) {
                    UpdateResult result = response.body();
                    if (result != null) {
                        if (result.isSuccessful()) {
                            dismissProgress();
                            // The listener gets the UpdateResponse payload, with the same HTTP and
                            // result codes as the other methods.
                            onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                            return;
                        } else {
                            error = result.getError();
                        }
                    } else {
                        error = response.message();
                    }
                }
                handleError(R.string.register, error, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<UpdateResult> call, Throwable t) {
                handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }
}
