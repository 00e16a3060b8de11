/*
 * Server reply to a delete request, adding the recsUpdated count to BaseResponse.
 */
package favorites;

import objects.BaseResponse;

public class DeleteFavoriteResponse extends BaseResponse {
    private int recsUpdated;

    public DeleteFavoriteResponse() {
    }

    public int getRecsUpdated() {
        return recsUpdated;
    }

}
