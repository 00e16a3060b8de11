/*
 * Retrofit interface for account endpoints. Each method only builds a Call; nothing is sent until
 * the caller executes or enqueues it. The Authorization value is passed through unchanged, so
 * callers supply any scheme prefix themselves.
 */
package PelteVex.Services;

import PelteVex.Models.Account.RegisterInfo;
import PelteVex.Models.Account.RegisterResult;
import PelteVex.Models.Account.UpdateInfoResult;
import PelteVex.Models.Account.UserImage;
import PelteVex.Models.UpdateResult;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AccountService {
    @GET("api/Account/acceptGDPR")
    Call<UpdateResult> GdprAccept(@Header("Authorization") String authToken);

    @DELETE("api/Account/Delete")
    Call<UpdateResult> delete(@Header("Authorization") String authToken);

    /**
     * The phone string is inserted into the URL path and URL-encoded by Retrofit. A null value
     * makes Retrofit throw instead of sending the request.
     */
    @GET("api/Account/Forget/{phone}")
    Call<RegisterResult> forget(@Header("Authorization") String authToken, @Path("phone") String phone);

    @POST("api/Account/Info")
    Call<UpdateInfoResult> info(@Header("Authorization") String authToken);

    /**
     * register and update send the same RegisterInfo body type but expect different result types.
     */
    @POST("api/Account/Register")
    Call<RegisterResult> register(@Header("Authorization") String authToken, @Body RegisterInfo registerInfo);

    @POST("api/Account/Update")
    Call<UpdateInfoResult> update(@Header("Authorization") String authToken, @Body RegisterInfo registerInfo);

    /**
     * Returns the raw OkHttp ResponseBody instead of a model, so the caller must read it and close
     * it.
     */
    @GET("api/Account/Avatar")
    Call<ResponseBody> avatar(@Header("Authorization") String authToken);

    @POST("api/Account/Avatar")
    Call<UpdateResult> setAvatar(@Header("Authorization") String authToken, @Body UserImage userImage);
}
