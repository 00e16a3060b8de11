/*
 * Single Retrofit call that posts login data with an Authorization header and expects an OAuth
 * token response.
 */
package PelteVex.Services;

import PelteVex.Models.Oauth.oauthLogin;
import PelteVex.Models.Oauth.oauthLoginResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface OauthService {
    @POST("api/Oauth/Token")
    Call<oauthLoginResponse> token(@Header("Authorization") String authToken, @Body oauthLogin login);
}
