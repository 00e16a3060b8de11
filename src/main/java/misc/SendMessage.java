/*
 * Sends one text to the drivers of one or more taxis, choosing the transport with
 * Service.isNewAPIAvailable. On the REST path each comma-separated taxi number becomes its own
 * MsgSendInfo, handed to the shared MessagesHandler. Otherwise the numbers stay joined and go in a
 * single GET to the legacy page, with the token and the text as query parameters. Both paths only
 * log the outcome, so the caller learns nothing of success or failure.
 */
package misc;

import PelteVex.Handlers.MessagesHandler;
import PelteVex.Models.Msgs.MsgSendInfo;
import PelteVex.Models.UpdateResult;
import PelteVex.Service;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import definitions.ServerSettingHandler;
import definitions.UserProfileHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessage {

    /*
    * sends the text to the drivers of the given taxis (numbers joined with commas). The REST API
    * takes one message per taxi; the legacy page takes the whole list in one request
    */
    public static void send_message(Context context, String taxi_nos, String text) {
        if (Service.isNewAPIAvailable(context)) {
            // Each entry is trimmed before parsing, so "101, 102" gives taxis 101 and 102. An
            // empty or non-numeric entry makes parseInt throw NumberFormatException, and later
            // taxis get no message; an empty taxi_nos splits into a single "" and throws at once.
            for (String taxi_no : taxi_nos.split(",")) {
                MsgSendInfo info = new MsgSendInfo();
                info.setTaxiNo(Integer.parseInt(taxi_no.trim()));
                info.setMessageToSend(text);
                MessagesHandler.sharedInstance(context).sendMessage(info, new BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse>() {
                    @Override
                    public void onResultReady(UpdateResult.UpdateResponse result, int statusCode, int resultCode) {
                        Log.i("IQTaxi", "send_message sent");
                    }
                });
            }
            // Without this return the legacy request would also go out, and each driver would get
            // the text twice.
            return;
        }

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("calltype", "call");
            parameters.put("tp", "msg");
            parameters.put("token", Uri.encode(UserProfileHandler.token(context)));
            parameters.put("taxi", taxi_nos);
            parameters.put("msg", Uri.encode(text));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String base_url = ServerSettingHandler.web_server_url(context) + ServerSettingHandler.postfix_url(context);
        // The first '&' of the converted parameters becomes '?', so they form the query string
        // after base_url.
        String url = base_url + JsonParamsToString.convertToString(parameters).replaceFirst("&", "?");
        // the query carries the user token, so only the page is logged
        Log.i("IQTaxi", "send_message url: " + base_url);

        Volley.newRequestQueue(context).add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("IQTaxi", "send_message response: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("IQTaxi", "send_message error: " + error);
            }
        }));
    }
}
