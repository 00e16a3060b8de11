/*
 * Reply to an edit request, exposing the id the server returns.
 */
package favorites;

import objects.BaseResponse;

public class EditFavoriteResponse extends BaseResponse {

    private long id;

    public EditFavoriteResponse() {
    }

    public long getId() {
        return id;
    }

}
