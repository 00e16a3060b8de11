/*
 * Outcome of a Braintree payment: completed with the JSON reply, or failed with a message.
 */
package interfaces;

import org.json.JSONObject;

/**
 * Callbacks of BraintreePerformPaymentTask.
 */
public interface BraintreePerformPaymentIF {
    void BraintreePerformPaymentTaskCompleted(JSONObject result);

    void BraintreePerformPaymentTaskFailedWithError(String error);
}
