/*
 * Queries nearby vehicles with a NearByRequest and submits ratings through a Retrofit service,
 * turning each asynchronous reply into a listener callback. Both methods send the shared access
 * token with a request object. A reply is accepted only if the HTTP status is 2xx, a body was
 * parsed and the body's own flag reports success. Every other case reaches handleError with the
 * register title resource and the HTTP code, or -1 when no response arrived. The handler is kept
 * as a lazily created static instance.
 */
package PelteVex.Handlers;

import PelteVex.Models.RatingInfo;
import PelteVex.Models.UpdateResult;
import PelteVex.Models.Vehicles.NearByRequest;
import PelteVex.Models.Vehicles.NearByResult;
import PelteVex.Service;
import PelteVex.Services.VehiclesService;

import android.content.Context;

import gr.iqs.leadertaxi_client.R;

import misc.BaseServiceHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehiclesHandler extends BaseAPIHandler<VehiclesService>
{
    // Singleton instance
    private static VehiclesHandler mInstance;

    public VehiclesHandler(Context context)
    {
        super(context);
    }

    public static void Init(Context context)
    {
        mInstance = new VehiclesHandler(context);
    }

    /**
     * Returns the stored handler once it exists; the context argument is used only while no
     * instance has been created.
     */
    public static VehiclesHandler sharedInstance(Context context)
    {
        if (mInstance == null)
        {
            Init(context);
        }

        return mInstance;
    }

    @Override
    protected Class<VehiclesService> serviceClass()
    {
        return VehiclesService.class;
    }

    /**
     * Delivers a NearByResult.NearBy_Response. Unlike rate, the success path calls the listener
     * without calling dismissProgress.
     */
    public void nearBy(NearByRequest request, final BaseServiceHandler.OnResultReadyListener<NearByResult.NearBy_Response> onReadyListener)
    {
        VehiclesService vehiclesService = (VehiclesService) getService();
        Call<NearByResult> call = vehiclesService.nearBy(Service.Access_Token, request);
        call.enqueue(new Callback<NearByResult>()
        {
            @Override
            public void onResponse(Call<NearByResult> call, Response<NearByResult> response)
            {
                String error = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful())
                {
                    NearByResult result = response.body();
                    if (result != null)
                    {
                        if (result.isSuccessful())
                        {
                            // The return keeps handleError below from running after a successful
                            // delivery.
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

                // Example: a 2xx reply whose body flag is false arrives here with the server's
                // error text and the 2xx code, not -1.
                handleError(R.string.register, error, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<NearByResult> call, Throwable t)
            {
                handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }

    /**
     * Sends a RatingInfo and reports an UpdateResult.UpdateResponse, dismissing progress before
     * the listener is called on success.
     */
    public void rate(RatingInfo ratingInfo, final BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse> onReadyListener)
    {
        VehiclesService vehiclesService = (VehiclesService) getService();
        Call<UpdateResult> call = vehiclesService.rate(Service.Access_Token, ratingInfo);
        call.enqueue(new Callback<UpdateResult>()
        {
            @Override
            public void onResponse(Call<UpdateResult> call, Response<UpdateResult> response)
            {
                String error = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful())
                {
                    UpdateResult result = response.body();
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
            public void onFailure(Call<UpdateResult> call, Throwable t)
            {
                // -1 shows that no HTTP response was received, which sets a transport failure
                // apart from any real status code.
                handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }
}
