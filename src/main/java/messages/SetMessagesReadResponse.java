/*
 * Response to a mark-read request, carrying the server's count of affected records.
 */
package messages;

import objects.BaseResponse;

@SuppressWarnings("unused")
public class SetMessagesReadResponse extends BaseResponse {
    private int RecsAffected;

    public int getRecsAffected() {
        return RecsAffected;
    }
}
