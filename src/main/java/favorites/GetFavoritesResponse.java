/*
 * Reply holding the favorites array, read from a field named pois.
 */
package favorites;

import objects.BaseResponse;
import objects.Favorite;

public class GetFavoritesResponse extends BaseResponse {
    private Favorite[] pois;

    public Favorite[] getFavorites() {
        return pois;
    }
}
