/*
 * Sends login and token-refresh requests and passes each successful result to Service.TokenUpdated
 * before the listener is called. Login is sent with Service.API_KEY, and refresh with
 * Service.Access_Token. The two methods unwrap replies differently. Login passes any non-null 2xx
 * body to onResultReady whatever its success flag, and reports an empty body or a non-2xx status
 * through onFailure with empty strings. Refresh sends only successful envelopes to onResultReady
 * and reports every other outcome through onFailure with an error text, never through handleError.
 */
package PelteVex.Handlers;

import PelteVex.Models.Login.LoginRequest;
import PelteVex.Models.Login.LoginResult;
import PelteVex.Models.Login.RefreshRequest;
import PelteVex.Models.Login.RefreshResult;
import PelteVex.Service;
import PelteVex.Services.LoginService;

import android.content.Context;

import gr.iqs.leadertaxi_client.R;

import misc.BaseServiceHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginHandler extends BaseAPIHandler<LoginService> {
    private static LoginHandler mInstance = null;
    public LoginHandler(Context c) { super(c); }
    /**
     * Replaces any existing shared instance with one built from the given Context.
     */
    public static void Init(Context c) { mInstance = new LoginHandler(c); }
    public static LoginHandler sharedInstance(Context c) {
        // Creates the instance only when none exists; otherwise the passed Context is ignored.
        if (mInstance == null) { Init(c); }
        return mInstance;
    }

    @Override
    protected Class<LoginService> serviceClass() {
        return LoginService.class;
    }

    /**
     * Enqueues at once without showProgress.
     */
    public void login(LoginRequest request, final BaseServiceHandler.OnResultReadyListener<LoginResult.LoginResponse> onReadyListener)  {
        getService().login(Service.API_KEY, request).enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                // Runs before any branch, so every HTTP response, successful or not, dismisses
                // progress.
                dismissProgress();
                if (response.isSuccessful()) {
                    LoginResult result = response.body();
                    if (result != null) {
                        if (result.isSuccessful()) {
                            // Service.TokenUpdated gets the result only when the envelope reports
                            // success, yet onResultReady below runs either way, so a refused login
                            // reaches the listener with the server's code.
                            Service.TokenUpdated(result);
                        }
                        onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                        return;
                    }
                    // 2xx with an empty body: reported through onFailure with empty texts and the
                    // HTTP status.
                    onReadyListener.onFailure("", "", response.code());
                } else {
                    // Non-2xx status: same empty-text failure, carrying the status code.
                    onReadyListener.onFailure("", "", response.code());
                    return;
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                // Transport failure goes through handleError with the login string and -1.
                handleError(R.string.login, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });

    }

    public void refresh(RefreshRequest request, final BaseServiceHandler.OnResultReadyListener<RefreshResult.RefreshResponse> onReadyListener)  {
        getService().refresh(Service.Access_Token, request).enqueue(new Callback<RefreshResult>() {
            @Override
            public void onResponse(Call<RefreshResult> call, Response<RefreshResult> response) {
                // Generic message kept when the status is not 2xx.
                String error = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful()) {
                    RefreshResult result = response.body();
                    if (result != null) {
                        if (result.isSuccessful()) {
                            // The result reaches Service.TokenUpdated before dismissProgress and
                            // the listener run.
                            Service.TokenUpdated(result);
                            dismissProgress();
                            onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                            return;
                        }
                        else {
                            error = result.getError();
                        }
                    } else {
                        error = response.message();
                    }
                }
                // All non-success cases end here with an empty first argument and the chosen error
                // text.
                onReadyListener.onFailure("", error, response.code());
            }

            @Override
            public void onFailure(Call<RefreshResult> call, Throwable t) {
                // Transport failure reports empty texts and -1; the exception message is not
                // passed on.
                onReadyListener.onFailure("", "", -1);
            }
        });

    }
}
