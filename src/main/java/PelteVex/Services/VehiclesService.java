/*
 * Retrofit interface for vehicles. nearBy posts a NearByRequest and yields a NearByResult with
 * locations and vehicle-type data, and rate posts a RatingInfo.
 */
package PelteVex.Services;

import PelteVex.Models.RatingInfo;
import PelteVex.Models.UpdateResult;
import PelteVex.Models.Vehicles.NearByRequest;
import PelteVex.Models.Vehicles.NearByResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Both methods are POSTs with bodies, so the request objects are serialized by whatever converter
 * the Retrofit instance uses.
 */
public interface VehiclesService {
    /**
     * Requests vehicles near the coordinates
     */
    @POST("api/Vehicles/NearBy")
    Call<NearByResult> nearBy(@Header("Authorization") String authToken, @Body NearByRequest request);

    // POST /api/Vehicles/Rate
    // Method for clients to rate vehicles
    @POST("api/Vehicles/Rate")
    Call<UpdateResult> rate(@Header("Authorization") String authToken, @Body RatingInfo rating);
}
