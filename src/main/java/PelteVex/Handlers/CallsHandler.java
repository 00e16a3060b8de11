/*
 * Wraps each call-related endpoint of the CallsService interface in an asynchronous request whose
 * outcome goes to a listener supplied by the caller. Every method builds a Retrofit call with the
 * shared Service.Access_Token and enqueues it. The callback then takes one of two paths: a success
 * path that dismisses progress and hands the unwrapped payload, HTTP status and result code to the
 * listener, or an error path routed through handleError. lastCall and selectDrivers first open a
 * progress dialog and start their request only once that dialog is shown. A single static instance
 * is shared through sharedInstance.
 */
package PelteVex.Handlers;

import PelteVex.Models.BaseResult;
import PelteVex.Models.Calls.CallStatusInfoRequest;
import PelteVex.Models.Calls.CallStatusInfoResult;
import PelteVex.Models.Calls.CancelRequest;
import PelteVex.Models.Calls.CancelResult;
import PelteVex.Models.Calls.CostRequest;
import PelteVex.Models.Calls.CostResult;
import PelteVex.Models.Calls.DriverSelectAction;
import PelteVex.Models.Calls.DriverSelectResult;
import PelteVex.Models.Calls.ListCallsRequest;
import PelteVex.Models.Calls.ListCallsResult;
import PelteVex.Models.Calls.RegisterCallInfo;
import PelteVex.Models.Calls.RegisterCallResult;
import PelteVex.Models.UpdateResult;
import PelteVex.Service;
import PelteVex.Services.CallsService;

import android.content.Context;
import android.content.DialogInterface;

import gr.iqs.leadertaxi_client.R;

import misc.BaseServiceHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallsHandler extends BaseAPIHandler<CallsService> {
    /**
     * Process-wide instance, created lazily by sharedInstance or replaced by Init; it keeps the
     * Context it was built with.
     */
    private static CallsHandler mInstance;

    public CallsHandler(Context context){
        super(context);
    }

    /**
     * Always builds a new handler and overwrites any earlier instance. Callbacks already enqueued
     * by the old instance still complete against that old instance and its context.
     */
    public static void Init(Context context) {
        mInstance = new CallsHandler(context);
    }

    /**
     * Returns the existing instance when there is one, so the context argument is used only on the
     * first call or after an Init. Later callers get a handler bound to whichever context created
     * it.
     */
    public static CallsHandler sharedInstance(Context context){
        if (mInstance == null){
            Init(context);
        }
        return mInstance;
    }

    /**
     * Tells the base class which Retrofit interface getService() should produce for this handler.
     */
    @Override
    protected Class<CallsService> serviceClass() {
        return CallsService.class;
    }

    /**
     * Sends a new call registration. The outcome rules here hold for every request method in this
     * class. An HTTP 2xx response whose body is non-null and reports isSuccessful() gives the
     * listener result.getResponse(), the HTTP status and result.getCode(). Any other outcome goes
     * to handleError, here with R.string.register.
     */
    public void register(RegisterCallInfo info, final BaseServiceHandler.OnResultReadyListener<RegisterCallResult.RegisterCall_Response> onReadyListener){
        // The access token is read when the call is built, so a token changed afterwards does not
        // affect this request.
        Call<RegisterCallResult> call = getService().register(Service.Access_Token, info);
        call.enqueue(new Callback<RegisterCallResult>() {
            @Override
            public void onResponse(Call<RegisterCallResult> call, Response<RegisterCallResult> response) {
                // Default text, kept whenever the HTTP status is not 2xx; for example, HTTP 500
                // reaches handleError with this generic message and code 500.
                String errorMessage = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful()) {
                    RegisterCallResult result = response.body();
                    if (result != null){
                        if (result.isSuccessful()){
                            // Runs before the listener, so the progress dialog is already
                            // dismissed by the time listener code executes.
                            dismissProgress();
                            onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                            return;
                        }else{
                            // The server answered 2xx but flagged failure inside the body, so its
                            // own error text replaces the generic one.
                            errorMessage = result.getError();
                        }
                    }else{
                        // A 2xx response with no parsed body falls back to the HTTP reason phrase;
                        // for example, a 200 with an empty body reports the status-line text with
                        // code 200.
                        errorMessage = response.message();
                    }
                }

                // Reached by every non-success case; the return in the success branch keeps a
                // successful result from also arriving here.
                handleError(R.string.register, errorMessage, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<RegisterCallResult> call, Throwable t) {
                // A transport failure has no HTTP response, so -1 is passed as the code to set it
                // apart from any real status, with the exception's localized message as the text.
                handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }

    /**
     * Cancels a call, using the same success and error routing as register, with R.string.Cancel
     * as the resource handed to handleError.
     */
    public void cancel(CancelRequest request, final BaseServiceHandler.OnResultReadyListener<CancelResult.Cancel_Response> onReadyListener){
        Call<CancelResult> call = getService().cancel(Service.Access_Token, request);
        call.enqueue(new Callback<CancelResult>() {
            @Override
            public void onResponse(Call<CancelResult> call, Response<CancelResult> response) {
                String errorMessage = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful()) {
                    CancelResult result = response.body();
                    if (result != null){
                        if (result.isSuccessful()){
                            dismissProgress();
                            onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                            return;
                        }else{
                            errorMessage = result.getError();
                        }
                    }else{
                        errorMessage = response.message();
                    }
                }

                handleError(R.string.Cancel, errorMessage, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<CancelResult> call, Throwable t) {
                handleError(R.string.Cancel, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }

    /**
     * Requests the cost described by the request object; failures are reported with R.string.cost.
     */
    public void cost(CostRequest request, final BaseServiceHandler.OnResultReadyListener<CostResult.Cost_Response> onReadyListener){
        Call<CostResult> call = getService().cost(Service.Access_Token, request);
        call.enqueue(new Callback<CostResult>() {
            @Override
            public void onResponse(Call<CostResult> call, Response<CostResult> response) {
                String errorMessage = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful()) {
                    CostResult result = response.body();
                    if (result != null){
                        if (result.isSuccessful()){
                            dismissProgress();
                            onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                            return;
                        }else{
                            errorMessage = result.getError();
                        }
                    }else{
                        errorMessage = response.message();
                    }
                }

                handleError(R.string.cost, errorMessage, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<CostResult> call, Throwable t) {
                handleError(R.string.cost, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }

    /**
     * Fetches status information for the call identified by the request; failures are reported
     * with R.string.info_text.
     */
    public void getInfo(CallStatusInfoRequest request, final BaseServiceHandler.OnResultReadyListener<CallStatusInfoResult.CallStatusInfo_Response> onReadyListener){
        Call<CallStatusInfoResult> call = getService().getInfo(Service.Access_Token, request);
        call.enqueue(new Callback<CallStatusInfoResult>() {
            @Override
            public void onResponse(Call<CallStatusInfoResult> call, Response<CallStatusInfoResult> response) {
                String errorMessage = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful()) {
                    CallStatusInfoResult result = response.body();
                    if (result != null){
                        if (result.isSuccessful()){
                            dismissProgress();
                            onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                            return;
                        }else{
                            errorMessage = result.getError();
                        }
                    }else{
                        errorMessage = response.message();
                    }
                }

                handleError(R.string.info_text, errorMessage, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<CallStatusInfoResult> call, Throwable t) {
                handleError(R.string.info_text, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }

    /**
     * Lists calls matching the request; failures are reported with R.string.empty_drivers_list.
     */
    public void list(ListCallsRequest request, final BaseServiceHandler.OnResultReadyListener<ListCallsResult.ListCalls_Response> onReadyListener){
        Call<ListCallsResult> call = getService().list(Service.Access_Token, request);
        call.enqueue(new Callback<ListCallsResult>() {
            @Override
            public void onResponse(Call<ListCallsResult> call, Response<ListCallsResult> response) {
                String errorMessage = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful()) {
                    ListCallsResult result = response.body();
                    if (result != null){
                        if (result.isSuccessful()){
                            dismissProgress();
                            onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                            return;
                        }else{
                            errorMessage = result.getError();
                        }
                    }else{
                        errorMessage = response.message();
                    }
                }

                handleError(R.string.empty_drivers_list, errorMessage, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<ListCallsResult> call, Throwable t) {
                handleError(R.string.empty_drivers_list, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }

    /**
     * Fetches the latest call and, unlike the methods above, shows a progress dialog first. The
     * dismissProgress in the success branch closes it, while error cases go straight to
     * handleError without dismissing here.
     */
    public void lastCall(final BaseServiceHandler.OnResultReadyListener<ListCallsResult.ListCalls_Response> onReadyListener){
        // The request is created inside onShow, so it starts only after the dialog is on screen;
        // if the dialog is never shown, nothing is sent.
        showProgress(R.string.register, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // No request body is sent; only the access token accompanies this call.
                Call<ListCallsResult> call = getService().lastCall(Service.Access_Token);
                call.enqueue(new Callback<ListCallsResult>() {
                    @Override
                    public void onResponse(Call<ListCallsResult> call, Response<ListCallsResult> response) {
                        String errorMessage = getContext().getString(R.string.generic_error_message);
                        if (response.isSuccessful()) {
                            ListCallsResult result = response.body();
                            if (result != null){
                                if (result.isSuccessful()){
                                    dismissProgress();
                                    onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                                    return;
                                }else{
                                    errorMessage = result.getError();
                                }
                            }else{
                                errorMessage = response.message();
                            }
                        }

                        handleError(R.string.register, errorMessage, onReadyListener, response.code());
                    }

                    @Override
                    public void onFailure(Call<ListCallsResult> call, Throwable t) {
                        handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
                    }
                });
            }
        });
    }

    /**
     * Sends a driver selection, also only after the progress dialog appears. BaseResult has no
     * nested payload, so on success the whole result object is passed to the listener.
     */
    public void selectDrivers(DriverSelectAction request, final BaseServiceHandler.OnResultReadyListener<BaseResult> onReadyListener) {
        showProgress(R.string.register, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // request is read inside the anonymous listener after selectDrivers has returned,
                // so it must stay effectively final for this to compile.
                Call<BaseResult> call = getService().selectDrivers(Service.Access_Token, request);
                call.enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        String errorMessage = getContext().getString(R.string.generic_error_message);
                        if (response.isSuccessful()) {
                            BaseResult result = response.body();
                            if (result != null){
                                if (result.isSuccessful()){
                                    dismissProgress();
                                    onReadyListener.onResultReady(result, response.code(), result.getCode());
                                    return;
                                }else{
                                    errorMessage = result.getError();
                                }
                            }else{
                                errorMessage = response.message();
                            }
                        }

                        handleError(R.string.register, errorMessage, onReadyListener, response.code());
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
                    }
                });
            }
        });
    }

    /**
     * Removes a call from history using the same request type as getInfo. Success delivers an
     * UpdateResult.UpdateResponse, and failures use R.string.register.
     */
    public void removeCallFromHistory(CallStatusInfoRequest request, final BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse> onReadyListener) {
        Call<UpdateResult> call = getService().removeCallFromHistory(Service.Access_Token, request);
        call.enqueue(new Callback<UpdateResult>() {
            @Override
            public void onResponse(Call<UpdateResult> call, Response<UpdateResult> response) {
                String errorMessage = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful()) {
                    UpdateResult result = response.body();
                    if (result != null){
                        if (result.isSuccessful()){
                            dismissProgress();
                            onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                            return;
                        }else{
                            errorMessage = result.getError();
                        }
                    }else{
                        errorMessage = response.message();
                    }
                }

                handleError(R.string.register, errorMessage, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<UpdateResult> call, Throwable t) {
                handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }

    /**
     * Fetches the outcome of a driver selection for the call in the request; failures are reported
     * with R.string.select_a_driver.
     */
    public void resultForSelectDriver(CallStatusInfoRequest request, final BaseServiceHandler.OnResultReadyListener<DriverSelectResult.DriverSelect_Response> onReadyListener){
        Call<DriverSelectResult> call = getService().resultsForSelectDriver(Service.Access_Token, request);
        call.enqueue(new Callback<DriverSelectResult>() {
            @Override
            public void onResponse(Call<DriverSelectResult> call, Response<DriverSelectResult> response) {
                String errorMessage = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful()) {
                    DriverSelectResult result = response.body();
                    if (result != null){
                        if (result.isSuccessful()){
                            dismissProgress();
                            onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                            return;
                        }else{
                            errorMessage = result.getError();
                        }
                    }else{
                        errorMessage = response.message();
                    }
                }

                handleError(R.string.select_a_driver, errorMessage, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<DriverSelectResult> call, Throwable t) {
                handleError(R.string.select_a_driver, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }
}
