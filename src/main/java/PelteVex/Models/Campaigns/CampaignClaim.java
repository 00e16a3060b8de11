/*
 * Holds one claim against a campaign: the claim code, the campaign's id, the points it cost and
 * when it was claimed, all read and written through plain accessors.
 */
package PelteVex.Models.Campaigns;

public class CampaignClaim {
    String code;
    int campaignID = -1;
    int pointsCost = 0;
    /**
     * Boxed so that null can mean no claim time was set, so check for null before unboxing.
     */
    Long claimTimeStamp = null;

    public int getCampaignID() {
        return campaignID;
    }

    public void setCampaignID(int campaignID) {
        this.campaignID = campaignID;
    }

    public int getPointsCost() {
        return pointsCost;
    }

    public void setPointsCost(int pointsCost) {
        this.pointsCost = pointsCost;
    }

    public Long getClaimTimeStamp() {
        return claimTimeStamp;
    }

    public void setClaimTimeStamp(Long claimTimeStamp) {
        this.claimTimeStamp = claimTimeStamp;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
