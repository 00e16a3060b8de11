/*
 * Retrofit interface for messages: checking a message by id, listing messages, marking a user's
 * messages and sending a message. Each method returns an unexecuted Call.
 */
package PelteVex.Services;

import PelteVex.Models.Msgs.DriverMessagesResult;
import PelteVex.Models.Msgs.MarkMessage;
import PelteVex.Models.Msgs.MsgSendInfo;
import PelteVex.Models.UpdateResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * check uses PUT with only a path id and no body, while markUserMsgs and sendMessage carry their
 * data as a request body.
 */
public interface MessagesService {
    // PUT /api/Messages/Check/{id}
    @PUT("api/Messages/Check/{id}")
    Call<UpdateResult> check(@Header("Authorization") String authToken, @Path("id") int id);


    // GET /api/Messages/List
    @GET("api/Messages/List")
    Call<DriverMessagesResult> getMsgsList(@Header("Authorization") String authToken);

    // POST /api/Messages/MarkUserMsgs
    @POST("api/Messages/MarkUserMsgs")
    Call<UpdateResult> markUserMsgs(@Header("Authorization") String authToken, @Body MarkMessage markMessage);

    /**
     * Sends a message to the call taxi system.
     */
    // POST /api/Messages/Send
    @POST("api/Messages/Send")
    Call<UpdateResult> sendMessage(@Header("Authorization") String authToken, @Body MsgSendInfo msgInfo);
}
