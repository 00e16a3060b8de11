/*
 * Retrofit interface for both message calls. Each one is a GET to a URL the caller supplies. The
 * operation is picked by the calltype query parameter and authenticated by the token parameter.
 */
package messages;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface MessagesService {

    @GET
    Call<GetMessagesResponse> getMessages(@Url String url, @Query("calltype") String calltype, @Query("token") String token);

    @GET
    Call<SetMessagesReadResponse> setMessagesRead(@Url String url, @Query("calltype") String calltype, @Query("token") String token, @Query("msgids") String msgids);
}
