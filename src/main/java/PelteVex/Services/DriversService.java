/*
 * Retrofit interface for driver endpoints: calling a driver, fetching the drivers tied to a call,
 * fetching one driver's details, listing and marking drivers, and rating. Every method takes the
 * Authorization header value first, puts numeric ids into the URL path and sends request objects
 * as bodies. Each method only builds a Call, and nothing reaches the network until it is executed
 * or enqueued. Results are typed per endpoint; dialDriver expects just a BaseResult.
 */
package PelteVex.Services;

import PelteVex.Models.BaseResult;
import PelteVex.Models.Drivers.DriverInCallRequest;
import PelteVex.Models.Drivers.DriverInCallResult;
import PelteVex.Models.Drivers.DriverInfoResult;
import PelteVex.Models.Drivers.DriversFromCallResult;
import PelteVex.Models.Drivers.MarkDriverRequest;
import PelteVex.Models.Drivers.MarkedDriversResult;
import PelteVex.Models.RatingInfo;
import PelteVex.Models.UpdateResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface DriversService {
    /**
     * Asks the system for calling the driver number
     */
    // PUT /api/Drivers/DialDriver/{id}
    @PUT("api/Drivers/DialDriver/{id}")
    Call<BaseResult> dialDriver(@Header("Authorization") String authToken, @Path("id") int id);

    // POST /api/Drivers/GetDriverInCallInfo
    @POST("api/Drivers/GetDriverInCallInfo")
    Call<DriverInCallResult> getDriverInCallInfo(@Header("Authorization") String authToken, @Body DriverInCallRequest driverInCallRequest);

    /**
     * Return the drivers used for the call
     */
    // GET /api/Drivers/GetDriversFromCall/{CallId}
    @GET("api/Drivers/GetDriversFromCall/{CallId}")
    Call<DriversFromCallResult> getDriversFromCall(@Header("Authorization") String authToken, @Path("CallId") int callId);

    // GET /api/Drivers/MarkedDrivers
    @GET("api/Drivers/MarkedDrivers")
    Call<MarkedDriversResult> getMarkedDrivers(@Header("Authorization") String authToken);

    /**
     * Returns driver info
     */
    // GET /api/Drivers/Info/{id}
    @GET("api/Drivers/Info/{id}")
    Call<DriverInfoResult> info(@Header("Authorization") String authToken, @Path("id") int id);

    /**
     * Marks driver as favorite
     */
    // POST /api/Drivers/MarkDriver
    @POST("api/Drivers/MarkDriver")
    Call<UpdateResult> markDriver(@Header("Authorization") String authToken, @Body MarkDriverRequest markDriverInfo);

    /**
     * Rates a driver
     */
    // POST /api/Drivers/Rate
    @POST("api/Drivers/Rate")
    Call<UpdateResult> rate(@Header("Authorization") String authToken, @Body RatingInfo rating);
}
