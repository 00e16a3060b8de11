package PelteVex.Services;

import PelteVex.Models.POIs.POI;
import PelteVex.Models.POIs.POICategoriesResult;
import PelteVex.Models.POIs.POIResults;
import PelteVex.Models.UpdateResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Point-of-interest endpoints; ids and category ids are path segments.
 */
public interface POIsService {

    /**
     * Deletes a POI
     */
    // DELETE /api/Pois/Delete/{id}
    @DELETE("api/Pois/Delete/{id}")
    Call<UpdateResult> delete(@Header("Authorization") String authToken, @Path("id") int id);

    /**
     * Return existing user's POIS of a category
     */
    // GET /api/Pois/GetByCategory/{id}
    @GET("api/Pois/GetByCategory/{id}")
    Call<POIResults> getByCategory(@Header("Authorization") String authToken, @Path("id") int catID);

    /**
     * Get POI Categories
     */
    // GET /api/Pois/Categories
    @GET("api/Pois/Categories")
    Call<POICategoriesResult> getCategories(@Header("Authorization") String authToken);

    /**
     * Get POI by ID
     */
    // GET /api/Pois/Get/{id}
    @GET("api/Pois/Get/{id}")
    Call<POIResults> getPOI(@Header("Authorization") String authToken, @Path("id") int id);


    /**
     * Return existing user's POIS
     */
    // GET /api/Pois/Get
    @GET("api/Pois/Get")
    Call<POIResults> getPOIs(@Header("Authorization") String authToken);

    /**
     * Stores a POI
     */
    // POST /api/Pois/Set
    @POST("api/Pois/Set")
    Call<UpdateResult> setPOI(@Header("Authorization") String authToken, @Body POI poi);
}
