/*
 * Generic update reply: BaseResult status plus a response that only reports how many records
 * changed.
 */
package PelteVex.Models;

public class UpdateResult extends BaseResult {
    private UpdateResponse response;

    public UpdateResponse getResponse() {
        return response;
    }

    public class UpdateResponse {
        private int recsUpdated = 0;

        public int getRecsUpdated() {
            return recsUpdated;
        }
    }
}
