package PelteVex.Services;

import PelteVex.Models.Campaigns.CampaignCodeResult;
import PelteVex.Models.Campaigns.CampaignCreditRequest;
import PelteVex.Models.Campaigns.CampaignCreditResult;
import PelteVex.Models.Campaigns.CampaignsListResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Campaign endpoints; campaign ids and languages travel as path segments.
 */
public interface CampaignsService {
    /**
     * Claims a bonus
     * @param campaignID The campaign id for which the bonus is being requested
     */
    // PUT /api/Campaigns/Claim/{campaignID}
    @PUT("api/Campaigns/Claim/{campaignID}")
    Call<CampaignCodeResult> claim(@Header("Authorization") String authToken, @Path("campaignID") int campaignID);

    /**
     * Applies a credit code
     */
    // POST: /api/Campaigns/Credit
    @POST("api/Campaigns/Credit")
    Call<CampaignCreditResult> credit(@Header("Authorization") String authToken, @Body CampaignCreditRequest request);

    /**
     * Returns the list of the current campaigns.
     */
    // GET /api/Campaigns/Get
    @GET("api/Campaigns/Get")
    Call<CampaignsListResult> get(@Header("Authorization") String authToken);

    /**
     * Returns the list of the current campaigns for specific language
     */
    // GET: /api/Campaigns/Get/{lang}
    @GET("api/Campaigns/Get/{lang}")
    Call<CampaignsListResult> getByLang(@Header("Authorization") String authToken, @Path("lang") String lang);

    /**
     * Returns a new code which needs to be shared in order to apply for a bonus
     */
    // GET /api/Campaigns/GetCode
    @GET ("api/Campaigns/GetCode")
    Call<CampaignCodeResult> getCode(@Header("Authorization") String authToken);
}
