/*
 * Fetches the status details of one call, choosing one of two paths: when the newer API is
 * available it sends a typed request through CallsHandler, and otherwise it makes a GET request
 * for JSON to the legacy URL. Success on the newer path calls GetCallDetailsTaskCompletedNewApi
 * with the typed response, and success on the legacy path calls GetCallDetailsTaskCompleted with
 * the raw JSON. Every failure on either path calls GetCallDetailsTaskFailedWithError with the
 * service_unavailable text. Here SUCCESS is 1, unlike the payment tasks, where success is 0.
 */
package tasks;

import PelteVex.Handlers.CallsHandler;
import PelteVex.Models.Calls.CallStatusInfoRequest;
import PelteVex.Models.Calls.CallStatusInfoResult;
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

import interfaces.GetCallDetailsIF;

import misc.BaseServiceHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCallDetailsTask {

    /**
     * Values of the legacy reply's response field: 1 means success, and any other value, 0
     * included, is treated as failure.
     */
    public static final int FAILED = 0;
    public static final int SUCCESS = 1;

    private GetCallDetailsIF IF;

    public GetCallDetailsTask(GetCallDetailsIF _IF) {
        this.IF = _IF;
    }

    public void executeWithToken(final Context context, final String token, String callID, String appID) {


        if (Service.isNewAPIAvailable(context)) {

            // The request carries arrays of ids, so this single call and app are each sent as an
            // array of one element.
            int[] callIdsArray = new int[1];
            int[] appIdsArray = new int[1];

            // Integer.parseInt throws NumberFormatException for null or non-numeric text; the
            // error is only logged and the element stays 0. For example, callID "abc" sends
            // callIds {0} rather than cancelling the request.
            try {
                int callIdInt = Integer.parseInt(callID);
                callIdsArray[0] = callIdInt;
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }

            try {
                int appIdInt = Integer.parseInt(appID);
                appIdsArray[0] = appIdInt;
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }

            CallStatusInfoRequest request = new CallStatusInfoRequest();
            request.callIds = callIdsArray;
            request.appIds = appIdsArray;

            CallsHandler.sharedInstance(context).getInfo(request, new BaseServiceHandler.OnResultReadyListener<CallStatusInfoResult.CallStatusInfo_Response>() {
                // Only status 200 counts as success; any other code reported here, including other
                // 2xx codes, gives the generic failure.
                @Override
                public void onResultReady(final CallStatusInfoResult.CallStatusInfo_Response response, final int statusCode, int expiryTime) {
                    //call back
                    if(statusCode == 200)
                    {
                        IF.GetCallDetailsTaskCompletedNewApi(response);
                    }
                    else
                    {
                        IF.GetCallDetailsTaskFailedWithError(context.getString(R.string.service_unavailable));
                    }
                }

                // The caller is told of the failure first, and then the base class's handling runs
                // and its result is returned.
                @Override
                public boolean onFailure(String title, String details, final int statusCode) {
                    //call back
                    IF.GetCallDetailsTaskFailedWithError(context.getString(R.string.service_unavailable));
                    return super.onFailure(title, details, statusCode);
                }
            });

        }
        else
        {

            // Instantiate the RequestQueue.
            final RequestQueue queue = Volley.newRequestQueue(context);
            // asArray is fixed at 1, and the token, callID and appID are inserted unchanged as
            // strings, without the integer parsing used on the newer path. For callID "15" and
            // appID "3", the query ends with cids=15&appids=3.
            String url = String.format("%s?calltype=call&tp=ci_json&asArray=%d&token=%s&cids=%s&appids=%s", String.format("%s%s", ServerSettingHandler.web_server_url(context), context.getString(R.string.postfix_url)), 1, token, callID, appID);
            // the token is masked in the log
            Log.i("IQTaxi", "GetCallDetailsTask ci_json url: " + (token == null || token.isEmpty() ? url : url.replace(token, "***")));

            // Request a string response from the provided URL.
            JsonObjectRequest request = new JsonObjectRequest
                    (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("IQTaxi", "Response of GetCallDetailsTask: " + response);
                            // The queue is created for this single request, so stopping it once
                            // the reply arrives ends its dispatcher threads.
                            queue.stop();
                            try {
                                // getInt throws JSONException when the response field is missing
                                // or not a number, which leads to the catch and its failure
                                // callback.
                                int result = response.getInt("response");
                                if(result != SUCCESS)
                                {
                                    IF.GetCallDetailsTaskFailedWithError(context.getString(R.string.service_unavailable));
                                    return;
                                }
                                IF.GetCallDetailsTaskCompleted(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i("IQTaxi", "Json parsing error: " + e.toString());
                                IF.GetCallDetailsTaskFailedWithError(context.getString(R.string.service_unavailable));
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.i("IQTaxi", "Error Response: " + error);
                            // The queue is stopped here too, so the error path does not leave its
                            // threads running.
                            queue.stop();
                            IF.GetCallDetailsTaskFailedWithError(context.getString(R.string.service_unavailable));
                        }
                    });

            // Add the request to the RequestQueue.
            queue.add(request);
        }

    }
}
