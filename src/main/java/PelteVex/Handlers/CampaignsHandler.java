/*
 * Wraps the campaign endpoints of CampaignsService: listing campaigns, optionally by language,
 * claiming one, reading a code and requesting credit. Each method enqueues a Retrofit call
 * carrying Service.Access_Token and resolves it the same way. An HTTP 2xx response with a non-null
 * body that reports success dismisses progress and hands the listener the payload, HTTP status and
 * result code. Anything else goes to handleError with R.string.register. claim and credit show a
 * progress dialog first and send their request only once it is visible; a single static instance
 * is shared through sharedInstance.
 */
package PelteVex.Handlers;

import PelteVex.Models.Campaigns.CampaignCodeResult;
import PelteVex.Models.Campaigns.CampaignCreditRequest;
import PelteVex.Models.Campaigns.CampaignCreditResult;
import PelteVex.Models.Campaigns.CampaignsListResult;
import PelteVex.Service;
import PelteVex.Services.CampaignsService;

import android.content.Context;
import android.content.DialogInterface;

import gr.iqs.leadertaxi_client.R;

import misc.BaseServiceHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CampaignsHandler extends BaseAPIHandler<CampaignsService> {
    /**
     * Shared instance, created lazily, which holds the Context from its creation until Init
     * replaces it.
     */
    private static CampaignsHandler mInstance;

    public CampaignsHandler(Context context){
        super(context);
    }

    /**
     * Always replaces any existing instance with one bound to the given context.
     */
    public static void Init(Context context) {
        mInstance = new CampaignsHandler(context);
    }

    /**
     * The context argument matters only when no instance exists yet; otherwise the stored handler
     * is returned unchanged.
     */
    public static CampaignsHandler sharedInstance(Context context){
        if (mInstance == null){
            Init(context);
        }
        return mInstance;
    }

    /**
     * Selects CampaignsService as the interface that getService() supplies to this handler.
     */
    @Override
    protected Class<CampaignsService> serviceClass() {
        return CampaignsService.class;
    }

    /**
     * Loads the campaign list without a language argument; no progress dialog is opened by this
     * method.
     */
    public void get(final BaseServiceHandler.OnResultReadyListener<CampaignsListResult.CampaignsList_Response> onReadyListener){
        Call<CampaignsListResult> call = getService().get(Service.Access_Token);
        call.enqueue(new Callback<CampaignsListResult>() {
            @Override
            public void onResponse(Call<CampaignsListResult> call, Response<CampaignsListResult> response) {
                // The generic text survives whenever the status is not 2xx; for example, HTTP 404
                // reaches handleError with this text and code 404.
                String errorMessage = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful()) {
                    CampaignsListResult result = response.body();
                    if (result != null){
                        if (result.isSuccessful()){
                            dismissProgress();
                            onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                            return;
                        }else{
                            // The server answered 2xx but marked the result as failed, so the
                            // body's own error text is reported.
                            errorMessage = result.getError();
                        }
                    }else{
                        // A 2xx response with an empty body reports the HTTP reason phrase
                        // instead.
                        errorMessage = response.message();
                    }
                }

                handleError(R.string.register, errorMessage, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<CampaignsListResult> call, Throwable t) {
                // A transport failure has no HTTP status, so -1 is passed along with the
                // exception's localized message.
                handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }

    /**
     * Same flow as get, except lang is forwarded unchanged to the service's getByLang alongside
     * the token.
     */
    public void getByLang(String lang, final BaseServiceHandler.OnResultReadyListener<CampaignsListResult.CampaignsList_Response> onReadyListener){
        Call<CampaignsListResult> call = getService().getByLang(Service.Access_Token, lang);
        call.enqueue(new Callback<CampaignsListResult>() {
            @Override
            public void onResponse(Call<CampaignsListResult> call, Response<CampaignsListResult> response) {
                String errorMessage = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful()) {
                    CampaignsListResult result = response.body();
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
            public void onFailure(Call<CampaignsListResult> call, Throwable t) {
                handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }

    /**
     * campaignID is final because the nested listeners read it when the dialog shows, after claim
     * itself has returned.
     */
    public void claim(final int campaignID, final BaseServiceHandler.OnResultReadyListener<CampaignCodeResult.CampaignCode_Response> onReadyListener){
        showProgress(R.string.register, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Built inside onShow, so the token sent is the one current when the dialog
                // appears, not when claim was called.
                Call<CampaignCodeResult> call = getService().claim(Service.Access_Token, campaignID);
                call.enqueue(new Callback<CampaignCodeResult>() {
                    @Override
                    public void onResponse(Call<CampaignCodeResult> call, Response<CampaignCodeResult> response) {
                        String errorMessage = getContext().getString(R.string.generic_error_message);
                        if (response.isSuccessful()) {
                            CampaignCodeResult result = response.body();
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
                    public void onFailure(Call<CampaignCodeResult> call, Throwable t) {
                        handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
                    }
                });
            }
        });
    }

    /**
     * Reads the campaign code without a progress dialog; the result type is the same as claim's.
     */
    public void getCode(final BaseServiceHandler.OnResultReadyListener<CampaignCodeResult.CampaignCode_Response> onReadyListener){
        Call<CampaignCodeResult> call = getService().getCode(Service.Access_Token);
        call.enqueue(new Callback<CampaignCodeResult>() {
            @Override
            public void onResponse(Call<CampaignCodeResult> call, Response<CampaignCodeResult> response) {
                String errorMessage = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful()) {
                    CampaignCodeResult result = response.body();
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
            public void onFailure(Call<CampaignCodeResult> call, Throwable t) {
                handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }

    /**
     * Requests campaign credit described by request, behind a progress dialog like claim; request
     * is final so the nested listeners can use it later.
     */
    public void credit(final CampaignCreditRequest request, final BaseServiceHandler.OnResultReadyListener<CampaignCreditResult.CampaignCredit_Response> onReadyListener){
        showProgress(R.string.register, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Call<CampaignCreditResult> call = getService().credit(Service.Access_Token, request);
                call.enqueue(new Callback<CampaignCreditResult>() {
                    @Override
                    public void onResponse(Call<CampaignCreditResult> call, Response<CampaignCreditResult> response) {
                        String errorMessage = getContext().getString(R.string.generic_error_message);
                        if (response.isSuccessful()) {
                            CampaignCreditResult result = response.body();
                            if (result != null) {
                                if (result.isSuccessful()) {
                                    dismissProgress();
                                    onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                                    return;
                                } else {
                                    errorMessage = result.getError();
                                }
                            } else {
                                errorMessage = response.message();
                            }
                        }

                        // Every failure of the credit request, including a non-2xx status, ends
                        // here with the status code as received.
                        handleError(R.string.register, errorMessage, onReadyListener, response.code());
                    }

                    @Override
                    public void onFailure(Call<CampaignCreditResult> call, Throwable t) {
                        // -1 again separates a failed transport from any HTTP status code.
                        handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
                    }
                });
            }
        });
    }
}
