/*
 * Retrofit interface with three GET endpoints, returning areas, centers and server info. Each one
 * needs only the Authorization header.
 */
package PelteVex.Services;

import PelteVex.Models.Server.AreasInfo;
import PelteVex.Models.Server.CentersJsonResult;
import PelteVex.Models.Server.ServerInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * The centers path is a fixed literal, not a placeholder, so nothing is substituted into it.
 */
public interface ServerService {
    /**
     * Get areas description
     */
    @GET("api/Server/Areas")
    Call<AreasInfo> areas(@Header("Authorization") String authToken);

    /**
     * Get taxi centers
     */
    @GET("api/Server/centers18300")
    Call<CentersJsonResult> centers18300(@Header("Authorization") String authToken);

    /**
     * Get server info
     */
    @GET("api/Server/Info")
    Call<ServerInfo> info(@Header("Authorization") String authToken);
}
