package PelteVex;

import PelteVex.Handlers.PaymentsHandler;
import PelteVex.Models.Login.LoginResult;
import PelteVex.Models.Login.RefreshResult;
import PelteVex.Models.Payments.ClientPaymentInfoResult;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.kostas.iqtaxi.BuildConfig;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import gr.iqs.leadertaxi_client.R;

import misc.BaseServiceHandler;
import misc.JsonParamsToString;
import misc.MiscUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every API call shares: the choice between the REST API and the legacy pages, and the
 * Authorization values the REST calls send.
 */
public class Service {
    /**
     * Sent by the calls made before a login (Login, Oauth/Token, Server/Info): the application id.
     */
    public static final String API_KEY = BuildConfig.APPLICATION_ID;

    /**
     * The token of the last successful login or refresh, sent as is; null (no header) until then.
     */
    public static String Access_Token = null;

    /**
     * Expects a successful result: its response is read without a null check.
     */
    public static void TokenUpdated(LoginResult result) {
        Access_Token = result.getResponse().getToken();
    }

    public static void TokenUpdated(RefreshResult result) {
        Access_Token = result.getResponse().getToken();
    }

    /**
     * The REST API is used when the server settings name an api_url; an empty one, or the text
     * "null", leaves the app on the legacy pages.
     */
    public static boolean isNewAPIAvailable(Context context) {
        String api_url = ServerSettingHandler.api_url(context);
        // The text "null" counts as no URL, the same as an empty one.
        return api_url != null && !api_url.isEmpty() && !api_url.equals("null");
    }

    public static void checkPaymentInfo(Context context, int callId, int lat, int lng,
                                        BaseServiceHandler.OnResultReadyListener<ClientPaymentInfoResult.ClientPaymentInfo> listener) {
        // Same as passing a null method.
        checkPaymentInfo(context, callId, lat, lng, null, listener);
    }

    /**
     * Payment info for a call (callId -1: for the position alone; lat and lng in micro-degrees).
     * The REST API looks it up by the call id; the legacy page also gets the position and the
     * payment method, when one is given. Success on the legacy page is ErrorCode 0, as on its
     * other calls.
     */
    public static void checkPaymentInfo(final Context context, int callId, int lat, int lng, String method,
                                        final BaseServiceHandler.OnResultReadyListener<ClientPaymentInfoResult.ClientPaymentInfo> listener) {
        if (isNewAPIAvailable(context)) {
            // REST needs only the call id; lat, lng and method are unused on this path.
            PaymentsHandler.sharedInstance(context).PaymentInfo(callId, listener);
            return;
        }

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("tp", "payinfo");
            // Encoded here because the query is built by joining strings, not by a URL builder.
            parameters.put("token", Uri.encode(UserProfileHandler.token(context)));
            parameters.put("callID", callId);
            parameters.put("lat", lat);
            parameters.put("lng", lng);
            // A null method removes the key, so the page gets no method parameter.
            parameters.put("method", method);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String base_url = ServerSettingHandler.web_server_url(context) + "payments.aspx";
        // The first "&" becomes "?", so the joined pairs form the query string.
        String url = base_url + JsonParamsToString.convertToString(parameters).replaceFirst("&", "?");
        // the query carries the user token, so only the page is logged
        Log.i("IQTaxi", "checkPaymentInfo url: " + base_url);

        // A new request queue is made for every call.
        Volley.newRequestQueue(context).add(new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A missing ErrorCode reads as -1 and counts as a failure.
                        int errorCode = response.optInt("ErrorCode", -1);
                        if (errorCode == 0) {
                            // Passes 200 as the status and the page's ErrorCode, 0, as the result
                            // code.
                            listener.onResultReady(new ClientPaymentInfoResult().getFromJson(response), 200, errorCode);
                        } else {
                            failed(context, listener, errorCode);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("IQTaxi", "checkPaymentInfo error: " + error);
                        // -1 marks a network or HTTP failure, as onFailure does in the handlers.
                        failed(context, listener, -1);
                    }
                }));
    }

    /**
     * Like BaseServiceHandler.handleError: the alert shows unless the listener handles the failure.
     */
    private static void failed(Context context, BaseServiceHandler.OnResultReadyListener<?> listener, int code) {
        // The message is the same whatever code came back; only the listener sees the code.
        String message = context.getString(R.string.service_unavailable);
        // A listener returning true takes over the failure, and the alert is skipped.
        if (!listener.onFailure(context.getString(R.string.payment), message, code)) {
            MiscUtils.AlertDialogBasedOnResult(message, context, null);
        }
    }
}
