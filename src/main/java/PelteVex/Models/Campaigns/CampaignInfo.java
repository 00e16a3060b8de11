/*
 * Read-only description of one campaign: its schedule, targeting filters, points rules, display
 * switches, share content, localized text and the claims made against it. The constructor fills
 * most fields with sentinels: -1 for numbers, -999 for the group id and empty strings for text.
 * Several getters return the same sentinels when a field is null, so callers can compare against
 * -1 instead of checking for null. The boolean flags default to false, while the dates, active
 * flag and claims list stay at their Java defaults unless filled in.
 */
package PelteVex.Models.Campaigns;

public class CampaignInfo {
    int id;
    String campaignName;
    /**
     * startDateLT has no null fallback in its getter, unlike endDateLT, so its value can reach
     * callers as null.
     */
    Long startDateLT;
    Long endDateLT;
    boolean active;
    String campaignURL;
    int campaignType;
    Integer targetGroupID;
    Boolean targetSex;
    Integer targetAgeGroup;
    Double targetLocationLng;
    Double targetLocationLat;
    Double targetLocationDistMeters;
    Integer targetUserGroup;
    Integer targetUserRank;
    Integer pointsToActivate;
    Integer pointsCost;
    int multiClaimMaxCount;
    String campaignImg;
    String campaignTerms;
    boolean infoEnabled;
    boolean participateEnabled;
    boolean termsEnabled;
    boolean shareEnabled;
    boolean inviteEnabled;
    String shareText;
    String shareLink;
    boolean showOnFirstScreen;
    /**
     * The constructor never allocates this array, so it stays null until filled in and callers
     * must check it before iterating.
     */
    CampaignClaim[] claimsList;

    String locName;
    String locURL;
    String locImg;
    String locTerms;
    String locShareText;
    String locShareLink;

    public CampaignInfo() {
        id = -1;
        campaignName = "";
        campaignURL = "";
        // The group id uses -999 as its unset marker, not the -1 of the other target fields, and
        // getTargetGroupID returns the field unchanged, null included.
        targetGroupID = -999;
        targetSex=false;
        targetAgeGroup = -1;
        targetLocationLng = -1.0;
        targetLocationLat = -1.0;
        targetLocationDistMeters = -1.0;
        targetUserGroup = -1;
        targetUserRank = -1;
        pointsToActivate = -1;
        pointsCost = -1;
        multiClaimMaxCount = -1;
        campaignImg = "";
        campaignTerms = "";
        shareText = "";
        shareLink = "";
        locName = "";
        locURL = "";
        locImg = "";
        locTerms = "";
        locShareText = "";
        locShareLink = "";
    }

    public int getId() {
        return id;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public Long getStartDateLT() {
        return startDateLT;
    }

    public Long getEndDateLT() {
        // With no end date the campaign is treated as ending 4000 seconds from now: at
        // 1,000,000,000,000 ms the result is 1,000,000,000 + 4000 = 1,000,004,000. The value is
        // recomputed on each call, so it moves forward with the clock.
        return endDateLT==null?System.currentTimeMillis()/1000 + 4000:endDateLT;
    }

    public boolean isActive() {
        return active;
    }

    public String getCampaignURL() {
        return campaignURL;
    }

    public int getCampaignType() {
        return campaignType;
    }

    public Integer getTargetGroupID() {
        return targetGroupID;
    }

    public Boolean getTargetSex() {
        // Null becomes false, the same value the constructor sets.
        return targetSex==null?false:targetSex;
    }

    public Integer getTargetAgeGroup() {
        // Null falls back to -1, matching the constructor's sentinel; the location, user group and
        // user rank getters below apply the same rule with -1 or -1.0.
        return targetAgeGroup==null?-1:targetAgeGroup;
    }

    public Double getTargetLocationLng() {
        return targetLocationLng==null?-1.0:targetLocationLng;
    }

    public Double getTargetLocationLat() {
        return targetLocationLat==null?-1.0:targetLocationLat;
    }

    public Double getTargetLocationDistMeters() {
        return targetLocationDistMeters==null?-1.0:targetLocationDistMeters;
    }

    public Integer getTargetUserGroup() {
        return targetUserGroup==null?-1:targetUserGroup;
    }

    public Integer getTargetUserRank() {
        return targetUserRank==null?-1:targetUserRank;
    }

    public Integer getPointsToActivate() {
        // Unlike the target getters, pointsToActivate and pointsCost are returned as stored, so
        // they can be null if the field was cleared.
        return pointsToActivate;
    }

    public Integer getPointsCost() {
        return pointsCost;
    }

    public int getMultiClaimMaxCount() {
        return multiClaimMaxCount;
    }

    public String getCampaignImg() {
        return campaignImg;
    }

    public String getCampaignTerms() {
        return campaignTerms;
    }

    public boolean isInfoEnabled() {
        return infoEnabled;
    }

    public boolean isParticipateEnabled() {
        return participateEnabled;
    }

    public boolean isTermsEnabled() {
        return termsEnabled;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public boolean isInviteEnabled() {
        return inviteEnabled;
    }

    public String getShareText() {
        return shareText;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getLocName() {
        return locName;
    }

    public String getLocURL() {
        return locURL;
    }

    public String getLocImg() {
        return locImg;
    }

    public String getLocTerms() {
        return locTerms;
    }

    public String getLocShareText() {
        return locShareText;
    }

    public String getLocShareLink() {
        return locShareLink;
    }

    public boolean isShowOnFirstScreen() {
        return showOnFirstScreen;
    }

    public CampaignClaim[] getClaimsList() {
        return claimsList;
    }
}
