/*
 * Requests an OAuth token with Service.API_KEY and hands the whole response object to the
 * listener. No envelope success flag is tested: any 2xx reply with a non-null body counts as
 * success, and -1 is passed in place of a server result code.
 */
package PelteVex.Handlers;

import PelteVex.Models.Oauth.oauthLogin;
import PelteVex.Models.Oauth.oauthLoginResponse;
import PelteVex.Service;
import PelteVex.Services.OauthService;

import android.content.Context;

import gr.iqs.leadertaxi_client.R;

import misc.BaseServiceHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OauthHandler extends BaseAPIHandler<OauthService> {
    private static OauthHandler mInstance = null;
    public OauthHandler(Context c) { super(c); }
    public static void Init(Context c) { mInstance = new OauthHandler(c); }
    public static OauthHandler sharedInstance(Context c) {
        // Lazily creates the shared instance from the first Context given.
        if (mInstance == null) { Init(c); }
        return mInstance;
    }

    @Override
    protected Class<OauthService> serviceClass() {
        return OauthService.class;
    }

    public void token(final oauthLogin login, final BaseServiceHandler.OnResultReadyListener<oauthLoginResponse> onReadyListener)  {
        getService().token(Service.API_KEY, login).enqueue(new Callback<oauthLoginResponse>() {
            @Override
            public void onResponse(Call<oauthLoginResponse> call, Response<oauthLoginResponse> response) {
                // Kept as the message when the HTTP status is outside 200 to 299.
                String error = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful()) {
                    oauthLoginResponse result = response.body();
                    if (result != null) {
                        dismissProgress();
                        // The whole body is delivered, with -1 as the server-code argument.
                        onReadyListener.onResultReady(result, response.code(), -1);
                        return;
                    }
                    else {
                        // A 2xx reply with an empty body falls back to the HTTP reason phrase.
                        error = response.message();
                    }
                }
                // Reports under R.string.register with the HTTP status.
                handleError(R.string.register, error, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<oauthLoginResponse> call, Throwable t) {
                // Network failure, with -1 since there is no HTTP status.
                handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }
}
