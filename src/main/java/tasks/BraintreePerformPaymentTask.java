/*
 * Sends one payment request to the server's payments.aspx page as a GET with the nonce, the ids,
 * the taxi number and the amount in the query string, and reports the outcome through the
 * BraintreePerformPaymentIF passed to the constructor. A JSON reply whose ErrorCode equals SUCCESS
 * is passed on whole to the completion callback; a different code, an unreadable reply or a
 * network error all produce the same failure callback with the service_unavailable text. When the
 * newer API is available, the method returns before building anything, so neither callback runs.
 * Each call builds its own request queue.
 */
package tasks;

import PelteVex.Service;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import definitions.ServerSettingHandler;

import gr.iqs.leadertaxi_client.R;

import interfaces.BraintreePerformPaymentIF;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class BraintreePerformPaymentTask {

    /**
     * The ErrorCode value that counts as success in the reply; any other value is treated as
     * failure.
     */
    public static final int SUCCESS = 0;

    private BraintreePerformPaymentIF IF;

    public BraintreePerformPaymentTask(BraintreePerformPaymentIF _IF) {
        this.IF = _IF;
    }

    /**
     * Volley runs the listeners below on the main thread once the reply arrives, so both callbacks
     * are made there.
     */
    public void executeWithToken(final Context context, String nonce, String drvID, String custID, String callID, String taxiNo, float amount) {

        //ALREADY UPDATED TO NEW API ONLY WITH VOLLEY
        if (Service.isNewAPIAvailable(context)) {
            return;
        }

        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(context);
        // The amount is formatted with %f in Locale.US, so 12.5 becomes "12.500000" with a dot
        // whatever the device's locale. The other values are URL-encoded.
        String url = String.format(Locale.US, "%s?tp=braintree_pay&nonce=%s&drvID=%s&custID=%s&callID=%s&taxiNo=%s&amount=%f", String.format("%s%s", ServerSettingHandler.web_server_url(context), "payments.aspx"), Uri.encode(nonce), Uri.encode(drvID), Uri.encode(custID), Uri.encode(callID), Uri.encode(taxiNo), amount);
        // the payment nonce is masked in the log
        Log.i("IQTaxi", "BraintreePerformPaymentTask braintree_getid url: " + (nonce == null || nonce.isEmpty() ? url : url.replace(Uri.encode(nonce), "***")));

        // Request a string response from the provided URL.
        JsonObjectRequest request = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    // getInt throws JSONException when ErrorCode is missing or not a number, which
                    // ends in the catch below and its failure callback.
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("IQTaxi", "Response of BraintreePerformPaymentTask: " + response);
                        try {
                            Integer result = SUCCESS;
                            if (Integer.valueOf(response.getInt("ErrorCode")) != SUCCESS) {
                                // Every failure path shows the same generic message; the details
                                // are written only to the log.
                                IF.BraintreePerformPaymentTaskFailedWithError(context.getString(R.string.service_unavailable));
                                return;
                            }
                            IF.BraintreePerformPaymentTaskCompleted(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("IQTaxi", "Json parsing error: " + e.toString());
                            IF.BraintreePerformPaymentTaskFailedWithError(context.getString(R.string.service_unavailable));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("IQTaxi", "Error Response: " + error);
                        // Reached for transport failures such as timeouts, lost connections or
                        // HTTP error statuses, as opposed to a reply carrying a failing ErrorCode.
                        IF.BraintreePerformPaymentTaskFailedWithError(context.getString(R.string.service_unavailable));
                    }
                });

        // Add the request to the RequestQueue.
        queue.add(request);
    }
}
