/*
 * Response wrapper whose payload reports a points value that reads 0 if never set, while
 * getResponse returns null when no payload was assigned.
 */
package PelteVex.Models.Campaigns;

import PelteVex.Models.BaseResult;

public class CampaignCreditResult extends BaseResult {
    private CampaignCredit_Response response;

    public CampaignCredit_Response getResponse() {
        return response;
    }

    public class CampaignCredit_Response {
        int points = 0;

        public int getPoints() {
            return points;
        }
    }
}
