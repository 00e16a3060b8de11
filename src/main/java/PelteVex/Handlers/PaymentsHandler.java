/*
 * Fetches client payment info for a call id and unwraps it like the other handlers: a successful
 * envelope's inner payload goes to onResultReady, and every other case goes to handleError. The
 * method calls neither showProgress nor dismissProgress itself. A single static instance is
 * created lazily from the first Context.
 */
package PelteVex.Handlers;

import PelteVex.Models.Payments.ClientPaymentInfoResult;
import PelteVex.Service;
import PelteVex.Services.PaymentsService;

import android.content.Context;

import gr.iqs.leadertaxi_client.R;

import misc.BaseServiceHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentsHandler extends BaseAPIHandler<PaymentsService> {
    private static PaymentsHandler mInstance = null;
    public PaymentsHandler(Context c) { super(c); }
    public static void Init(Context c) { mInstance = new PaymentsHandler(c); }
    public static PaymentsHandler sharedInstance(Context c) {
        // Only the first call's Context is used; later ones get the existing instance.
        if (mInstance == null) { Init(c); }
        return mInstance;
    }

    @Override
    protected Class<PaymentsService> serviceClass() {
        return PaymentsService.class;
    }

    /**
     * Enqueues at once with Service.Access_Token and the call id.
     */
    public void PaymentInfo(final int callId, final BaseServiceHandler.OnResultReadyListener<ClientPaymentInfoResult.ClientPaymentInfo> onReadyListener) {
        getService().PaymentInfo(Service.Access_Token, callId).enqueue(new Callback<ClientPaymentInfoResult>() {
            @Override
            public void onResponse(Call<ClientPaymentInfoResult> call, Response<ClientPaymentInfoResult> response) {
                // Generic message kept for non-2xx statuses.
                String error = getContext().getString(R.string.generic_error_message);
                if (response.isSuccessful()) {
                    ClientPaymentInfoResult result = response.body();
                    if (result != null) {
                        if (result.isSuccessful()) {
                            // No dismissProgress before this listener call, unlike most other
                            // handlers' success paths.
                            onReadyListener.onResultReady(result.getResponse(), response.code(), result.getCode());
                            return;
                        } else {
                            // A 2xx reply whose envelope failed passes on the server's error text.
                            error = result.getError();
                        }
                    } else {
                        // A 2xx reply with an empty body uses the HTTP reason phrase.
                        error = response.message();
                    }
                }
                // Reported under R.string.register with the HTTP status code.
                handleError(R.string.register, error, onReadyListener, response.code());
            }

            @Override
            public void onFailure(Call<ClientPaymentInfoResult> call, Throwable t) {
                // Transport failure, reported with -1 as the code.
                handleError(R.string.register, t.getLocalizedMessage(), onReadyListener, -1);
            }
        });
    }
}
