/*
 * Outcome of fetching a Braintree ID: the JSON reply, or an error message.
 */
package interfaces;

import org.json.JSONObject;

/**
 * Callbacks of GetBraintreeIDTask.
 */
public interface GetBraintreeIDIF {
    void GetBraintreeIDTaskCompleted(JSONObject result);

    void GetBraintreeIDTaskFailedWithError(String error);
}
