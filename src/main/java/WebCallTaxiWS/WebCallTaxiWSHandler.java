/*
 * Wraps three GET pages of the web server as Retrofit calls, and Gson turns their JSON replies
 * into the small models. Each public method builds a fresh Retrofit instance on the settings'
 * web_server_url, so a changed server setting takes effect on the next call. It hands back the
 * Call without starting it.
 */
package WebCallTaxiWS;

import WebCallTaxiWS.Models.DestinationMandatory;
import WebCallTaxiWS.Models.ForgotPassword;
import WebCallTaxiWS.Models.PaymentInfoUrl;

import android.content.Context;

import definitions.ServerSettingHandler;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The WebCallTaxiWS pages of the web server (the settings' web_server_url). Each method returns
 * the call for the caller to enqueue.
 */
public class WebCallTaxiWSHandler {

    /**
     * Every parameter is a String, so callers convert numbers themselves; Retrofit leaves a query
     * parameter out when its value is null.
     */
    interface WebCallTaxiWSService {
        @GET("WebCallTaxiWS/GetPaymentsUrl")
        Call<PaymentInfoUrl> getPaymentsUrl(@Query("sid") String serverId, @Query("gid") String groupId);

        @GET("WebCallTaxiWS/ForgotPassword")
        Call<ForgotPassword> forgotPassword(@Query("phone") String phone, @Query("prefix") String prefix,
                                            @Query("sid") String serverId, @Query("lang") String lang,
                                            @Query("email") String email, @Query("sendPasswordType") String sendPasswordType,
                                            @Query("gid") String groupId);

        /**
         * The caller encodes the token already.
         */
        @GET("WebCallTaxiWS/GetDestinationMandatory")
        Call<DestinationMandatory> getDestinationMandatory(@Query(value = "token", encoded = true) String token,
                                                           @Query("lng") String lng, @Query("lat") String lat);
    }

    /**
     * Retrofit rejects a base URL whose path does not end in "/", so web_server_url must end with
     * one.
     */
    private static WebCallTaxiWSService service(Context context) {
        return new Retrofit.Builder()
                .baseUrl(ServerSettingHandler.web_server_url(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(WebCallTaxiWSService.class);
    }

    public static Call<PaymentInfoUrl> getPaymentsUrl(Context context, String serverId, String groupId) {
        return service(context).getPaymentsUrl(serverId, groupId);
    }

    public static Call<ForgotPassword> forgotPassword(Context context, String phone, String prefix, String serverId,
                                                      String lang, String email, String sendPasswordType, String groupId) {
        // The seven strings map in order to phone, prefix, sid, lang, email, sendPasswordType and
        // gid; swapping two of them still compiles but sends them under the wrong names.
        return service(context).forgotPassword(phone, prefix, serverId, lang, email, sendPasswordType, groupId);
    }

    /**
     * lng and lat are degrees / 10 written with an "E7" suffix, e.g. "2.37275E7".
     */
    public static Call<DestinationMandatory> getDestinationMandatory(Context context, String token, String lng, String lat) {
        // The token goes into the URL as given, while Retrofit URL-encodes lng and lat.
        return service(context).getDestinationMandatory(token, lng, lat);
    }
}
