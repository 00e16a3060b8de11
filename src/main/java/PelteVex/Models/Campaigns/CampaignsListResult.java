/*
 * Response wrapper for the campaign list, whose payload holds the user's total and used points, a
 * flag to hide points, the campaign array and the user's rank. Without values the payload reports
 * zero points and hides points. It returns null for campaigns and rank, so callers must null-check
 * both.
 */
package PelteVex.Models.Campaigns;

import PelteVex.Models.BaseResult;

public class CampaignsListResult extends BaseResult{
    private CampaignsList_Response response = null;

    public CampaignsList_Response getResponse() {
        return response;
    }

    public class CampaignsList_Response {
        private int points_total=0;
        private int points_used=0;
        private boolean hide_points=true;
        private CampaignInfo[] campaigns=null;
        private CampaignUserRank rank=null;

        public int getPoints_total() {
            return points_total;
        }

        public int getPoints_used() {
            return points_used;
        }

        public boolean isHide_points() {
            return hide_points;
        }

        public CampaignInfo[] getCampaigns() {
            return campaigns;
        }

        public CampaignUserRank getRank() {
            return rank;
        }
    }
}
