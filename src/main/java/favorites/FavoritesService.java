/*
 * Retrofit endpoints for editing, deleting and listing saved favorites. Each is a GET to a full
 * URL given per call, with calltype and token query parameters. Replies are decoded into the
 * matching response classes.
 */
package favorites;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface FavoritesService {
    /**
     * Coordinates go as integers and the id as a string, while deleteFavorite sends its id as a
     * long.
     */
    @GET
    Call<EditFavoriteResponse> editFavorite(@Url String url,
                                            @Query("calltype") String callType,
                                            @Query("token") String token,
                                            @Query("category") String category,
                                            @Query("descr") String descr,
                                            @Query("address") String address,
                                            @Query("lat") int lat,
                                            @Query("lng") int lng,
                                            @Query("id") String id
    );

    @GET
    Call<DeleteFavoriteResponse> deleteFavorite(@Url String url,
                                                @Query("calltype") String callType,
                                                @Query("token") String token,
                                                @Query("id") long favoriteId
    );

    @GET
    Call<GetFavoritesResponse> getFavorites(@Url String url,
                                            @Query("calltype") String callType,
                                            @Query("token") String token
    );
}
