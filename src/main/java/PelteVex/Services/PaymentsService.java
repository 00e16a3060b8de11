package PelteVex.Services;

import PelteVex.Models.Payments.BrainTreeIDResult;
import PelteVex.Models.Payments.BrainTreePayment;
import PelteVex.Models.Payments.BrainTreePaymentResult;
import PelteVex.Models.Payments.CardInfo;
import PelteVex.Models.Payments.CardsListResult;
import PelteVex.Models.Payments.ClientPaymentInfoResult;
import PelteVex.Models.Payments.PaymentIDInfo;
import PelteVex.Models.Payments.PaymentIDsList;
import PelteVex.Models.UpdateResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Payment endpoints; ids go in the path and records go in JSON bodies.
 */
public interface PaymentsService {

    /**
     * Queries payment info for a particular trip
     */
    // GET /api/Payments/PaymentInfo/{tripID}
    @GET("api/Payments/PaymentInfo/{tripID}")
    Call<ClientPaymentInfoResult> PaymentInfo(@Header("Authorization") String authToken, @Path("tripID") int tripID);

    /**
     * Stores a new credit card for the user.
     */
    // POST /api/Payments/AddCard
    @POST("api/Payments/AddCard")
    Call<UpdateResult> addCard(@Header("Authorization") String authToken, @Body CardInfo creditCard);

    /**
     * Get a token to use it in order to get a nonce, using the braintree dropin form
     */
    // GET /api/Payments/BraintreeGetId
    @GET("api/Payments/BraintreeGetId")
    Call<BrainTreeIDResult> braintreeGetId(@Header("Authorization") String authToken);

    /**
     * Performs payment using braintree
     */
    // POST /api/Payments/BraintreePay
    @POST("api/Payments/BraintreePay")
    Call<BrainTreePaymentResult> braintreePay(@Header("Authorization") String authToken, @Body BrainTreePayment payment);

    /**
     * Delete payment id
     */
    // DELETE /api/Payments/PaymentID/{id}
    @DELETE("api/Payments/PaymentID/{id}")
    Call<UpdateResult> deletePaymentId(@Header("Authorization") String authToken, @Path("id") int id);

    /**
     * Returns the list of stored credit cards for the user
     */
    // GET /api/Payments/GetCards
    @GET("api/Payments/GetCards")
    Call<CardsListResult> getCards(@Header("Authorization") String authToken);

    // PUT: /api/Payments/Failed/{id}
    @PUT("api/Payments/Failed/{id}")
    Call<UpdateResult> markFailed(@Header("Authorization") String authToken, @Path("id") int id);

    // PUT: /api/Payments/OK/{id}
    @PUT("api/Payments/OK/{id}")
    Call<UpdateResult> markOk(@Header("Authorization") String authToken, @Path("id") int id);

    /**
     * Adds a PaymentID
     */
    // POST: /api/Payments/PaymentID
    @POST("api/Payments/PaymentID")
    Call<UpdateResult> paymentId(@Header("Authorization") String authToken, @Body PaymentIDInfo paymentID);

    /**
     * Returns the list of stored payment ids
     */
    // GET: /api/Payments/PaymentIDs
    @GET("api/Payments/PaymentIDs")
    Call<PaymentIDsList> paymentIds(@Header("Authorization") String authToken);

    /**
     * Deletes a stored credit card
     */
    // DELETE: /api/Payments/RemoveCard/{id}
    @DELETE("api/Payments/RemoveCard/{id}")
    Call<UpdateResult> removeCard(@Header("Authorization") String authToken, @Path("id") int cardID);
}
