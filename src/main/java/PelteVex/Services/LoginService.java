package PelteVex.Services;

import PelteVex.Models.Login.LoginRequest;
import PelteVex.Models.Login.LoginResult;
import PelteVex.Models.Login.RefreshRequest;
import PelteVex.Models.Login.RefreshResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Both calls still send an Authorization header, even before login.
 */
public interface LoginService {

    /**
     * Logins a client with user and password
     */
    @POST("api/Login/Login")
    Call<LoginResult> login(@Header("Authorization") String authToken, @Body LoginRequest login);

    /**
     * Logins a client with user and token
     */
    @POST("api/Login/Refresh")
    Call<RefreshResult> refresh(@Header("Authorization") String authToken, @Body RefreshRequest refresh);
}
