/*
 * Wraps the driver endpoints of a Retrofit service in callback-style methods. Each method sends
 * Service.Access_Token with its arguments and reports back through an OnResultReadyListener. Every
 * reply is unwrapped the same way: a 2xx status with a non-null body whose own success flag is set
 * hands the inner payload to onResultReady, and anything else ends in handleError with the best
 * message available. Some methods call showProgress first and send the request only from the
 * resulting show callback, while others enqueue at once. One shared instance lives in a static
 * field and is created lazily from the first Context passed in.
 */
package PelteVex.Handlers;

import PelteVex.Models.BaseResult;
import PelteVex.Models.Drivers.DriverInCallRequest;
import PelteVex.Models.Drivers.DriverInCallResult;
import PelteVex.Models.Drivers.DriverInfoResult;
import PelteVex.Models.Drivers.DriversFromCallResult;
import PelteVex.Models.Drivers.MarkDriverRequest;
import PelteVex.Models.Drivers.MarkedDriversResult;
import PelteVex.Models.RatingInfo;
import PelteVex.Models.UpdateResult;
import PelteVex.Service;
import PelteVex.Services.DriversService;

import android.content.Context;
import android.content.DialogInterface;

import gr.iqs.leadertaxi_client.R;

import misc.BaseServiceHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DriversHandler extends BaseAPIHandler<DriversService> {
    /**
     * Shared instance; it stays null until Init or the first sharedInstance call, and Init
     * replaces it without checking.
     */
    private static DriversHandler mInstance = null;
    /**
     * Public, so callers may also build separate handlers that never become the shared instance.
     */
    public DriversHandler(Context c) { super(c); }
    /**
     * Builds a fresh handler on every call, discarding any earlier instance together with the
     * Context it held.
     */
    public static void Init(Context c) { mInstance = new DriversHandler(c); }
    /**
     * Returns the existing instance when there is one, so the Context argument is used only for
     * the first creation; later callers get a handler built from that first Context.
     */
    public static DriversHandler sharedInstance(Context c) {
        if (mInstance == null) { Init(c); }
        return mInstance;
    }

    @Override
    protected Class<DriversService> serviceClass() {
        return DriversService.class;
    }

    /**
     * Fetches driver info for a call id behind the progress indicator; R.string.register is used
     * both for the progress and for any error report.
     */
    public void info(final int callId, final BaseServiceHandler.OnResultReadyListener<DriverInfoResult.DriverInfo_Response> onReadyListener) {
        showProgress(R.string.register, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Enqueued only inside onShow, so the request is not sent until the show callback
                // runs; Retrofit's enqueue runs it asynchronously and delivers onResponse or
                // onFailure later.
                getService().info(Service.Access_Token, callId).enqueue(new Callback<DriverInfoResult>() {
                    @Override
                    public void onResponse(Call<DriverInfoResult> call, Response<DriverInfoResult> response) {
                        // Starts with the generic localized message so that a non-2xx status,
                        // which skips the block below, still reports readable text.
                        String error = getContext().getString(R.string.generic_error_message);
                        // This checks only that the HTTP status is in the 200 to 299 range; the
                        // body's isSuccessful below is the server's separate success flag inside
                        // the envelope.
                        if (response.isSuccessful()) {
                            DriverInfoResult result = response.body();
                            if (result != null) {
                                if (result.isSuccessful()) {
                                    dismissProgress();
                                    // The listener gets the unwrapped payload, the HTTP status and
                                    // the server's own result code; return keeps the error path
                                    // from also running.
                                    onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                                    return;
                                } else {
                                    // A 2xx reply whose envelope reports failure: the server's
                                    // error text replaces the generic message.
                                    error = result.getError();
                                }
                            } else {
                                // A 2xx reply with no body: the HTTP reason phrase replaces the
                                // generic message.
                                error = response.message();
                            }
                        }
                        // Example: a 404 keeps the generic message and passes 404 as the code,
                        // while a 200 with a failed envelope passes 200 with the server's error
                        // text.
                        handleError(R.string.register, error, onReadyListener, response.code());
                    }

                    @Override
                    public void onFailure(Call<DriverInfoResult> call, Throwable t) {
                        // Reached on a network or conversion failure, where no HTTP status exists,
                        // so -1 is passed as the code and the exception's localized message
                        // becomes the error.
                        handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
                    }
                });
            }
        });
    }


    /**
     * Same unwrapping as info, but the request is enqueued at once without showProgress, and both
     * error paths report under R.string.contact_not_available.
     */
    public void getDriversFromCall(final int callId, final BaseServiceHandler.OnResultReadyListener<DriversFromCallResult.DriverFromCall_Response> onReadyListener) {
                getService().getDriversFromCall(Service.Access_Token, callId).enqueue(new Callback<DriversFromCallResult>() {
                    @Override
                    public void onResponse(Call<DriversFromCallResult> call, Response<DriversFromCallResult> response) {
                        // Generic message kept for non-2xx statuses, as in info.
                        String error = getContext().getString(R.string.generic_error_message);
                        if (response.isSuccessful()) {
                            DriversFromCallResult result = response.body();
                            if (result != null) {
                                if (result.isSuccessful()) {
                                    dismissProgress();
                                    // Success path; the inner driver-from-call payload goes to the
                                    // listener along with both codes.
                                    onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                                    return;
                                } else {
                                    error = result.getError();
                                }
                            } else {
                                error = response.message();
                            }
                        }
                        // Non-2xx, empty body or failed envelope all end here, with the HTTP
                        // status as the code.
                        handleError(R.string.contact_not_available, error, onReadyListener, response.code());
                    }

                    @Override
                    public void onFailure(Call<DriversFromCallResult> call, Throwable t) {
                        // Transport failure; -1 marks the missing HTTP status.
                        handleError(R.string.contact_not_available, t.getLocalizedMessage(), onReadyListener, -1);
                    }
                });
    }

    /**
     * Submits a RatingInfo body behind the progress indicator and hands the UpdateResult's inner
     * response to the listener.
     */
    public void rate(final RatingInfo request, final BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse> onReadyListener) {
        showProgress(R.string.register, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Sent from onShow, as in info, so the request waits for the show callback.
                getService().rate(Service.Access_Token, request).enqueue(new Callback<UpdateResult>() {
                    @Override
                    public void onResponse(Call<UpdateResult> call, Response<UpdateResult> response) {
                        String error = getContext().getString(R.string.generic_error_message);
                        if (response.isSuccessful()) {
                            UpdateResult result = response.body();
                            if (result != null) {
                                if (result.isSuccessful()) {
                                    dismissProgress();
                                    // Only a 2xx reply with a non-null body and a successful
                                    // envelope reaches this line.
                                    onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                                    return;
                                } else {
                                    error = result.getError();
                                }
                            } else {
                                error = response.message();
                            }
                        }
                        // Error text here is the server's, the reason phrase or the generic
                        // message, in that order of preference.
                        handleError(R.string.register, error, onReadyListener, response.code());
                    }

                    @Override
                    public void onFailure(Call<UpdateResult> call, Throwable t) {
                        handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
                    }
                });
            }
        });
    }

    /**
     * Posts a DriverInCallRequest and enqueues at once without showProgress; both failure paths
     * report under R.string.driver_choose.
     */
    public void getDriverInCallInfo(final DriverInCallRequest request, final BaseServiceHandler.OnResultReadyListener<DriverInCallResult.DriverInCall_Response> onReadyListener) {
                getService().getDriverInCallInfo(Service.Access_Token, request).enqueue(new Callback<DriverInCallResult>() {
                    @Override
                    public void onResponse(Call<DriverInCallResult> call, Response<DriverInCallResult> response) {
                        String error = getContext().getString(R.string.generic_error_message);
                        if (response.isSuccessful()) {
                            DriverInCallResult result = response.body();
                            if (result != null) {
                                if (result.isSuccessful()) {
                                    dismissProgress();
                                    // The inner in-call payload is delivered with the HTTP status
                                    // and the server's code.
                                    onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                                    return;
                                } else {
                                    error = result.getError();
                                }
                            } else {
                                error = response.message();
                            }
                        }
                        // Any status outside 200 to 299 arrives here still carrying the generic
                        // message.
                        handleError(R.string.driver_choose, error, onReadyListener, response.code());
                    }

                    @Override
                    public void onFailure(Call<DriverInCallResult> call, Throwable t) {
                        handleError(R.string.driver_choose, t.getLocalizedMessage(), onReadyListener, -1);
                    }
                });
    }

    /**
     * Sends a MarkDriverRequest behind the progress indicator, with the same unwrapping and
     * register string as rate.
     */
    public void markDriver(final MarkDriverRequest request, final BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse> onReadyListener) {
        showProgress(R.string.register, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Enqueued from the show callback, like the other progress-backed methods.
                getService().markDriver(Service.Access_Token, request).enqueue(new Callback<UpdateResult>() {
                    @Override
                    public void onResponse(Call<UpdateResult> call, Response<UpdateResult> response) {
                        String error = getContext().getString(R.string.generic_error_message);
                        if (response.isSuccessful()) {
                            UpdateResult result = response.body();
                            if (result != null) {
                                if (result.isSuccessful()) {
                                    dismissProgress();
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
                        // status code.
                        handleError(R.string.register, error, onReadyListener, response.code());
                    }

                    @Override
                    public void onFailure(Call<UpdateResult> call, Throwable t) {
                        handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
                    }
                });
            }
        });
    }

    /**
     * Fetches the marked drivers using only the token, enqueued at once without showProgress.
     */
    public void getMarkedDrivers(final BaseServiceHandler.OnResultReadyListener<MarkedDriversResult.MarkedDrivers_Response> onReadyListener) {
                getService().getMarkedDrivers(Service.Access_Token).enqueue(new Callback<MarkedDriversResult>() {
                    @Override
                    public void onResponse(Call<MarkedDriversResult> call, Response<MarkedDriversResult> response) {
                        // Declared before the try so the fallback assigned in the catch block is
                        // still in scope below.
                        String error = null;
                        try {
                            // If this lookup throws NullPointerException, the catch prints the
                            // stack trace and the literal "UnknownError" becomes the starting
                            // message instead.
                            error = getContext().getString(R.string.generic_error_message);
                        }
                        catch (NullPointerException ex) {
                            ex.printStackTrace();
                            error = "UnknownError";
                        }
                        if (response.isSuccessful()) {
                            MarkedDriversResult result = response.body();
                            if (result != null) {
                                if (result.isSuccessful()) {
                                    dismissProgress();
                                    // Delivers the inner marked-drivers payload on success.
                                    onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                                    return;
                                } else {
                                    error = result.getError();
                                }
                            } else {
                                error = response.message();
                            }
                        }
                        // Reports under R.string.register, using whichever message was chosen
                        // above.
                        handleError(R.string.register, error, onReadyListener, response.code());
                    }

                    @Override
                    public void onFailure(Call<MarkedDriversResult> call, Throwable t) {
                        handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
                    }
                });
    }

    /**
     * Asks the service to dial a driver by id behind the progress indicator; the listener's type
     * is BaseResult itself.
     */
    public void dialDriver(final int driverId, final BaseServiceHandler.OnResultReadyListener<BaseResult> onReadyListener) {
        showProgress(R.string.register, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Enqueued from onShow, so dialing waits for the show callback.
                getService().dialDriver(Service.Access_Token, driverId).enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        String error = getContext().getString(R.string.generic_error_message);
                        if (response.isSuccessful()) {
                            BaseResult result = response.body();
                            if (result != null) {
                                if (result.isSuccessful()) {
                                    dismissProgress();
                                    // Unlike the other methods, this passes the whole BaseResult
                                    // rather than an inner payload, since BaseResult is the
                                    // declared result type.
                                    onReadyListener.onResultReady(result, response.code(), result.getCode());
                                    return;
                                } else {
                                    error = result.getError();
                                }
                            } else {
                                error = response.message();
                            }
                        }
                        // Same error ordering as the other methods: the server's text, then the
                        // reason phrase, then the generic message.
                        handleError(R.string.register, error, onReadyListener, response.code());
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        // Network failure, with -1 as the code.
                        handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
                    }
                });
            }
        });
    }
}
