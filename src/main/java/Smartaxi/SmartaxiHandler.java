package Smartaxi;

import Smartaxi.Models.AllowedSMS;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The Smartaxi pages of the server the caller names (a URL ending in "/").
 */
public class SmartaxiHandler {

    interface SmartaxiService {
        @GET("Smartaxi/AllowedSMS")
        Call<AllowedSMS> allowedSMS(@Query("prefix") String prefix);
    }

    /**
     * prefix is the dial code without the "+".
     */
    public static Call<AllowedSMS> allowedSMS(String baseUrl, String prefix) {
        // Built anew per call, as each call may name another server; Retrofit rejects a base URL
        // not ending in "/".
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(SmartaxiService.class).allowedSMS(prefix);
    }
}
