/*
 * Gson-filled response body holding the server's array of messages.
 */
package messages;

import objects.BaseResponse;

@SuppressWarnings("unused")
public class GetMessagesResponse extends BaseResponse {
    private Message[] msgs;

    public Message[] getMessages() {
        return msgs;
    }
}
