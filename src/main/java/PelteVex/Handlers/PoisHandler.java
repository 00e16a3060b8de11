/*
 * Wraps the point-of-interest endpoints of a Retrofit service so callers receive parsed results
 * through a listener instead of handling HTTP themselves. Each public method gets the service from
 * the base handler, builds one call carrying the shared access token, and enqueues it. The
 * callback then checks the HTTP status, then whether a body was parsed, then the body's own
 * success flag. Only when all three pass is progress dismissed and the listener given the inner
 * response with both the HTTP code and the body's code. Every other outcome goes to handleError
 * with a title resource, a message and a code.
 */
package PelteVex.Handlers;

import PelteVex.Models.POIs.POI;
import PelteVex.Models.POIs.POIResults;
import PelteVex.Models.UpdateResult;
import PelteVex.Service;
import PelteVex.Services.POIsService;

import android.content.Context;

import gr.iqs.leadertaxi_client.R;

import misc.BaseServiceHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PoisHandler extends BaseAPIHandler<POIsService>
{
    // Singleton instance
    private static PoisHandler mInstance;

    public PoisHandler(Context context)
    {
        super(context);
    }

    /**
     * Always builds a new handler and discards any earlier one, so later sharedInstance calls
     * return the handler built from this context.
     */
    public static void Init(Context context)
    {
        mInstance = new PoisHandler(context);
    }

    /**
     * Creates the handler only on the first call; after that the context argument is ignored and
     * the stored instance is returned.
     */
    public static PoisHandler sharedInstance(Context context)
    {
        if (mInstance == null)
        {
            Init(context);
        }

        return mInstance;
    }

    /**
     * Names the service interface for the generic base class, matching the cast applied to
     * getService() in every request method.
     */
    @Override
    protected Class<POIsService> serviceClass()
    {
        return POIsService.class;
    }

    /**
     * Requests the full list of points of interest, delivered as POIResults.POI_Response.
     */
    public void get(final BaseServiceHandler.OnResultReadyListener<POIResults.POI_Response> onReadyListener)
    {
        POIsService poiService = (POIsService) getService();
        // The token is read from Service when the call is built, so a later change to it does not
        // affect this call.
        Call<POIResults> call = poiService.getPOIs(Service.Access_Token);
        // enqueue returns at once; the outcome arrives later through exactly one of onResponse or
        // onFailure.
        call.enqueue(new Callback<POIResults>()
        {
            @Override
            public void onResponse(Call<POIResults> call, Response<POIResults> response)
            {
                // Default text, kept only when the HTTP status itself is not successful; the
                // branches below replace it with a more specific message.
                String error = getContext().getString(R.string.generic_error_message);
                // isSuccessful covers HTTP 200 to 299. Example: a 500 skips this block, error
                // keeps the generic text, and handleError receives code 500.
                if (response.isSuccessful())
                {
                    POIResults result = response.body();
                    // A 2xx reply can still have no parsed body, for instance an empty 204, which
                    // falls to the else branch and uses the HTTP status message.
                    if (result != null)
                    {
                        // The body carries its own success flag. If a 2xx body reports false, the
                        // server's error text is passed on with the HTTP code, for example 200.
                        if (result.isSuccessful())
                        {
                            // Progress is dismissed before the listener runs, and only on this
                            // path; the return keeps the shared handleError call below from also
                            // firing.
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

                // Reached for every non-success outcome, with the HTTP code, so the caller can
                // tell a bad status from a server-reported refusal.
                handleError(R.string.fetching_pois, error, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<POIResults> call, Throwable t)
            {
                // No HTTP response exists here, because of a network failure or an exception while
                // building or parsing, so -1 is passed as the code, a value no real HTTP status
                // takes.
                handleError(R.string.fetching_pois, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }

    /**
     * Sends one POI to the server and reports an UpdateResult.UpdateResponse; its checks and error
     * routing mirror get, including the fetching_pois title.
     */
    public void set(POI poi, final BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse> onReadyListener)
    {
        POIsService poiService = (POIsService) getService();
        Call<UpdateResult> call = poiService.setPOI(Service.Access_Token, poi);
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

                handleError(R.string.fetching_pois, error, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<UpdateResult> call, Throwable t)
            {
                handleError(R.string.fetching_pois, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }

    /**
     * Fetches a single POI by id; the checks and callbacks match the list version, and only the
     * service call differs.
     */
    public void get(int poiId, final BaseServiceHandler.OnResultReadyListener<POIResults.POI_Response> onReadyListener)
    {
        POIsService poiService = (POIsService) getService();
        Call<POIResults> call = poiService.getPOI(Service.Access_Token, poiId);
        call.enqueue(new Callback<POIResults>()
        {
            @Override
            public void onResponse(Call<POIResults> call, Response<POIResults> response)
            {
                String error = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful())
                {
                    POIResults result = response.body();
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

                handleError(R.string.fetching_pois, error, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<POIResults> call, Throwable t)
            {
                handleError(R.string.fetching_pois, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }

    /**
     * Asks the server for the POIs in categoryId; the result type and the order of checks match
     * the other get methods.
     */
    public void getByCategory(int categoryId, final BaseServiceHandler.OnResultReadyListener<POIResults.POI_Response> onReadyListener)
    {
        POIsService poiService = (POIsService) getService();
        Call<POIResults> call = poiService.getByCategory(Service.Access_Token, categoryId);
        call.enqueue(new Callback<POIResults>()
        {
            @Override
            public void onResponse(Call<POIResults> call, Response<POIResults> response)
            {
                String error = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful())
                {
                    POIResults result = response.body();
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

                handleError(R.string.fetching_pois, error, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<POIResults> call, Throwable t)
            {
                handleError(R.string.fetching_pois, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }

    /**
     * Deletes the POI with poiId; unlike the other methods here, both failure paths use the
     * deleting_favorite title resource.
     */
    public void delete(int poiId, final BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse> onReadyListener)
    {
        POIsService poiService = (POIsService) getService();
        Call<UpdateResult> call = poiService.delete(Service.Access_Token, poiId);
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

                handleError(R.string.deleting_favorite, error, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<UpdateResult> call, Throwable t)
            {
                handleError(R.string.deleting_favorite, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }
}
