package PelteVex.Services;

import PelteVex.Models.BaseResult;
import PelteVex.Models.Calls.CallStatusInfoRequest;
import PelteVex.Models.Calls.CallStatusInfoResult;
import PelteVex.Models.Calls.CancelRequest;
import PelteVex.Models.Calls.CancelResult;
import PelteVex.Models.Calls.CostRequest;
import PelteVex.Models.Calls.CostResult;
import PelteVex.Models.Calls.DriverSelectAction;
import PelteVex.Models.Calls.DriverSelectResult;
import PelteVex.Models.Calls.ListCallsRequest;
import PelteVex.Models.Calls.ListCallsResult;
import PelteVex.Models.Calls.RegisterCallInfo;
import PelteVex.Models.Calls.RegisterCallResult;
import PelteVex.Models.UpdateResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Call endpoints; the POST methods send their request object as a JSON body.
 */
public interface CallsService {
    // Cancels an already fixed call
    // POST /api/Calls/Cancel
    @POST("api/Calls/Cancel")
    Call<CancelResult> cancel(@Header("Authorization") String authToken, @Body CancelRequest cancelrequest);

    // Calls cost estimation
    // POST /api/Calls/Cost
    @POST("api/Calls/Cost")
    Call<CostResult> cost(@Header("Authorization") String authToken, @Body CostRequest costRequest);

    // Return Info about particular call
    // POST /api/Calls/GetInfo
    @POST("api/Calls/GetInfo")
    Call<CallStatusInfoResult> getInfo(@Header("Authorization") String authToken, @Body CallStatusInfoRequest cancelInfo);

    // Get last call
    // GET /api/Calls/LastCall
    @GET("api/Calls/LastCall")
    Call<ListCallsResult> lastCall(@Header("Authorization") String authToken);

    // Returns list of users's calls and callhist
    // POST /api/Calls/List
    @POST("api/Calls/List")
    Call<ListCallsResult> list(@Header("Authorization") String authToken, @Body ListCallsRequest request);

    // Registers a call to the server !!!
    // POST /api/Calls/Register
    @POST("api/Calls/Register")
    Call<RegisterCallResult> register(@Header("Authorization") String authToken, @Body RegisterCallInfo callInfo);

    // Remove call from history
    // POST /api/Calls/RemoveCallHist
    @POST("api/Calls/RemoveCallHist")
    Call<UpdateResult> removeCallFromHistory(@Header("Authorization") String authToken, @Body CallStatusInfoRequest callID);

    // Return the selected drivers for a call to be selected by the passenger
    // POST /api/Calls/ResultsForSelectDriver
    @POST("api/Calls/ResultsForSelectDriver")
    Call<DriverSelectResult> resultsForSelectDriver(@Header("Authorization") String authToken, @Body CallStatusInfoRequest callStatus);

    // The call is selecting some drivers, the list of drivers is in the DriverSelectAction description
    // POST /api/Calls/SelectDriver
    @POST("api/Calls/SelectDriver")
    Call<BaseResult> selectDrivers(@Header("Authorization") String authToken, @Body DriverSelectAction selectAction);
}
