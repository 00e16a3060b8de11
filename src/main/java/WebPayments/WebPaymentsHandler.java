/*
 * Builds a Retrofit client on the settings' web_server_url and returns the unstarted GET of
 * WebPayments/GetTimeServer, whose JSON Gson maps to TimeServer; the caller enqueues or executes
 * it.
 */
package WebPayments;

import WebPayments.Models.TimeServer;

import android.content.Context;

import definitions.ServerSettingHandler;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * The WebPayments pages of the web server (the settings' web_server_url).
 */
public class WebPaymentsHandler {

    interface WebPaymentsService {
        @GET("WebPayments/GetTimeServer")
        Call<TimeServer> getTimeServer();
    }

    /**
     * A new client per call means a changed web_server_url is used the next time.
     */
    public static Call<TimeServer> getTimeServer(Context context) {
        return new Retrofit.Builder()
                .baseUrl(ServerSettingHandler.web_server_url(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(WebPaymentsService.class).getTimeServer();
    }
}
