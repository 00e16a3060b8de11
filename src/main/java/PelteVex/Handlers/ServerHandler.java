/*
 * Fetches server-level information, service areas and center data through a Retrofit service and
 * hands each parsed result to a listener. Each method gets the service from the base handler and
 * enqueues one asynchronous call. In the callback it requires a 2xx status, a non-null body and
 * the body's own success flag before it dismisses progress and delivers the inner response with
 * both codes. Any other outcome is routed to handleError with a title resource chosen per method.
 * The handler is a lazily created static instance reached through sharedInstance.
 */
package PelteVex.Handlers;

import PelteVex.Models.Server.AreasInfo;
import PelteVex.Models.Server.CentersJsonResult;
import PelteVex.Models.Server.ServerInfo;
import PelteVex.Service;
import PelteVex.Services.ServerService;

import android.content.Context;

import gr.iqs.leadertaxi_client.R;

import misc.BaseServiceHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServerHandler extends BaseAPIHandler<ServerService>
{
    // Singleton instance
    private static ServerHandler mInstance;

    public ServerHandler(Context context)
    {
        super(context);
    }

    public static void Init(Context context)
    {
        mInstance = new ServerHandler(context);
    }

    /**
     * Once an instance exists, later calls return it and do not use the context passed in.
     */
    public static ServerHandler sharedInstance(Context context)
    {
        if (mInstance == null)
        {
            Init(context);
        }

        return mInstance;
    }

    @Override
    protected Class<ServerService> serviceClass()
    {
        return ServerService.class;
    }

    /**
     * Asks the server for its info. This is the only call in this file that sends Service.API_KEY
     * rather than the access token.
     */
    public void info(final BaseServiceHandler.OnResultReadyListener<ServerInfo.ServerInfoResponse> onReadyListener)
    {
        ServerService serverService = (ServerService) getService();
        Call<ServerInfo> call = serverService.info(Service.API_KEY);
        call.enqueue(new Callback<ServerInfo>()
        {
            @Override
            public void onResponse(Call<ServerInfo> call, Response<ServerInfo> response)
            {
                // Example trace: a 401 leaves isSuccessful false, so the generic message and code
                // 401 go to handleError; a 200 whose body flag is false sends the body's error
                // with code 200.
                String error = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful())
                {
                    ServerInfo result = response.body();
                    if (result != null)
                    {
                        // On success, progress is dismissed first, then the listener gets the
                        // inner response plus the HTTP and server codes, and the return skips
                        // handleError.
                        if (result.isSuccessful())
                        {
                            dismissProgress();
                            onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                            return;
                        }
                        else
                        {
                            error = result.getError();
                        }
                    }
                    else
                    {
                        error = response.message();
                    }
                }

                handleError(R.string.register, error, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<ServerInfo> call, Throwable t)
            {
                // onFailure has no HTTP response, so -1 is sent as the code along with the
                // throwable's localized message.
                handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }

    /**
     * Loads area information using the access token; its checks and error routing match info,
     * including the register title resource.
     */
    public void areas(final BaseServiceHandler.OnResultReadyListener<AreasInfo.AreasInfo_Response> onReadyListener)
    {
        ServerService serverService = (ServerService) getService();
        Call<AreasInfo> call = serverService.areas(Service.Access_Token);
        call.enqueue(new Callback<AreasInfo>()
        {
            @Override
            public void onResponse(Call<AreasInfo> call, Response<AreasInfo> response)
            {
                String error = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful())
                {
                    AreasInfo result = response.body();
                    if (result != null)
                    {
                        if (result.isSuccessful())
                        {
                            dismissProgress();
                            onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                            return;
                        }
                        else
                        {
                            error = result.getError();
                        }
                    }
                    else
                    {
                        error = response.message();
                    }
                }

                handleError(R.string.register, error, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<AreasInfo> call, Throwable t)
            {
                handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }

    /**
     * Retrieves the centers18300 data; failures here are titled with info_text rather than
     * register.
     */
    public void centers18300(final BaseServiceHandler.OnResultReadyListener<CentersJsonResult.CentersJson_Response> onReadyListener)
    {
        ServerService serverService = (ServerService) getService();
        Call<CentersJsonResult> call = serverService.centers18300(Service.Access_Token);
        call.enqueue(new Callback<CentersJsonResult>()
        {
            @Override
            public void onResponse(Call<CentersJsonResult> call, Response<CentersJsonResult> response)
            {
                String error = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful())
                {
                    CentersJsonResult result = response.body();
                    if (result != null)
                    {
                        if (result.isSuccessful())
                        {
                            dismissProgress();
                            onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                            return;
                        }
                        else
                        {
                            error = result.getError();
                        }
                    }
                    else
                    {
                        // A successful status with no parsed body reports the HTTP status message
                        // instead of the generic text.
                        error = response.message();
                    }
                }

                handleError(R.string.info_text, error, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<CentersJsonResult> call, Throwable t)
            {
                handleError(R.string.info_text, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }
}
