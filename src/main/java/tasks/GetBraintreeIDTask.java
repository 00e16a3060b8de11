/*
 * Asks the server's payments.aspx page, with tp=braintree_getid, for the payment id and reports
 * the result through the GetBraintreeIDIF given to the constructor. A JSON reply whose ErrorCode
 * equals SUCCESS goes whole to the completion callback; any other code, an unreadable reply or a
 * network error gives the failure callback with the service_unavailable text. When the newer API
 * is available, the method returns at once and no callback runs. All instances send their requests
 * through one shared queue, which is created on first use.
 */
package tasks;

import PelteVex.Service;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import definitions.ServerSettingHandler;

import gr.iqs.leadertaxi_client.R;

import interfaces.GetBraintreeIDIF;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBraintreeIDTask {

    public static final int SUCCESS = 0;

    private GetBraintreeIDIF IF;

    /**
     * Shared by every instance of this task, so repeated calls reuse one queue and its worker
     * threads.
     */
    private static RequestQueue sQueue;

    /**
     * Synchronized so that two threads calling at once cannot each create a queue. It is built
     * from the application context, so the queue holds no reference to the caller's Activity.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sQueue;
    }

    public GetBraintreeIDTask(GetBraintreeIDIF _IF) {
        this.IF = _IF;
    }

    public void executeWithToken(final Context context, String token) {

        //ALREADY UPDATED TO NEW API ONLY WITH VOLLEY
        if (Service.isNewAPIAvailable(context)) {
            return;
        }

        // Instantiate the RequestQueue.
        RequestQueue queue = getQueue(context);
        // The base URL from ServerSettingHandler is joined directly to payments.aspx, so that base
        // must already end with the path separator.
        String url = String.format("%s?tp=braintree_getid", String.format("%s%s", ServerSettingHandler.web_server_url(context), "payments.aspx"));
        Log.i("IQTaxi", "GetBraintreeIDTask braintree_getid url: " + url);

        // Request a string response from the provided URL.
        JsonObjectRequest request = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("IQTaxi", "Response of GetBraintreeIDTask: " + response);
                        try {
                            Integer result = SUCCESS;
                            // A reply without a numeric ErrorCode throws JSONException here and
                            // ends in the failure callback of the catch below.
                            if (Integer.valueOf(response.getInt("ErrorCode")) != SUCCESS) {
                                IF.GetBraintreeIDTaskFailedWithError(context.getString(R.string.service_unavailable));
                                return;
                            }
                            IF.GetBraintreeIDTaskCompleted(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("IQTaxi", "Json parsing error: " + e.toString());
                            IF.GetBraintreeIDTaskFailedWithError(context.getString(R.string.service_unavailable));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("IQTaxi", "Error Response: " + error);
                        // Network and HTTP failures give the same generic message as a failing
                        // ErrorCode; only the log tells them apart.
                        IF.GetBraintreeIDTaskFailedWithError(context.getString(R.string.service_unavailable));
                    }
                });

        // Add the request to the RequestQueue.
        queue.add(request);
    }
}
