/*
 * Serializable campaign record holding display text, dates as Strings, targeting criteria, point
 * costs, feature flags and claims. One constructor takes boxed values and a JSONArray of claims;
 * the other takes primitives, a Boolean, a Double distance and a CampaignClaim array.
 * Serialization does not use default field handling: writeObject emits a fixed sequence of
 * primitives and objects and readObject consumes that same sequence, so both must change together.
 * Claims travel only as JSON text, and claims_new is neither written nor read.
 */
package objects;

import PelteVex.Models.Campaigns.CampaignClaim;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class Campaign implements Serializable {
    /**
     * The Integer, Boolean and Double fields below are passed by writeObject to writeInt,
     * writeBoolean or writeDouble, which unbox them, so each must hold a value when an instance is
     * serialized or the unboxing throws NullPointerException.
     */
    private Integer CampaignID;
    private Boolean ShowOnFirstScreen;
    private String CampaignName;
    /**
     * Dates are kept as Strings, with no parsing or format check anywhere in this class.
     */
    private String date_start;
    private String date_end;
    private Boolean active;
    private String CampaignURL;
    private String CampaignImg;
    private String CampaignTerms;
    private Integer CampaignType;
    private Integer TargetGroupID;
    private Integer TargetSex;
    private Integer TargetAgeGroup;
    private Double TargetLocationLng;
    private Double TargetLocationLat;
    /**
     * Whole meters; the second constructor truncates a Double into this field.
     */
    private Integer TargetLocationDistMeters;
    private Integer TargetUsserGroup;
    private Integer TargetUserRank;
    private Integer pointsToActivate;
    private Integer pointsCost;
    private Integer MultiClaimMaxCount;
    /**
     * Set only by the second constructor and excluded from writeObject, so a deserialized instance
     * has it null.
     */
    private   CampaignClaim[] claims_new;
    private Boolean ParticipateEnabled;
    private Boolean InfoEnabled;
    private Boolean TermsEnabled;
    private Boolean ShareEnabled;
    private Boolean InviteEnabled;
    private String ShareText;
    private String ShareLink;
    /**
     * Set by the first constructor or setClaims; writeObject stores it as its toString JSON text,
     * so it must be non-null then, and readObject rebuilds it by parsing that text.
     */
    private JSONArray claims;


    /**
     * Stores each argument unchanged, including the caller's JSONArray reference, so later changes
     * the caller makes to that array show through getClaims; claims_new stays null.
     */
    public Campaign(Integer campaignID, Boolean showOnFirstScreen, String campaignName, String date_start, String date_end, Boolean active, String campaignURL, String campaignImg , String campaignTerms, Integer campaignType, Integer targetGroupID, Integer targetSex, Integer targetAgeGroup, Double targetLocationLng, Double targetLocationLat, Integer targetLocationDistMeters, Integer targetUsserGroup, Integer targetUserRank, Integer pointsToActivate, Integer pointsCost, Integer multiClaimMaxCount, JSONArray claims, Boolean participateEnabled, Boolean infoEnabled, Boolean termsEnabled, Boolean shareEnabled, Boolean inviteEnabled, String shareText, String shareLink) {
        CampaignID = campaignID;
        ShowOnFirstScreen = showOnFirstScreen;
        CampaignName = campaignName;
        this.date_start = date_start;
        this.date_end = date_end;
        this.active = active;
        CampaignURL = campaignURL;
        CampaignImg = campaignImg;
        CampaignTerms = campaignTerms;
        CampaignType = campaignType;
        TargetGroupID = targetGroupID;
        TargetSex = targetSex;
        TargetAgeGroup = targetAgeGroup;
        TargetLocationLng = targetLocationLng;
        TargetLocationLat = targetLocationLat;
        TargetLocationDistMeters = targetLocationDistMeters;
        TargetUsserGroup = targetUsserGroup;
        TargetUserRank = targetUserRank;
        this.pointsToActivate = pointsToActivate;
        this.pointsCost = pointsCost;
        MultiClaimMaxCount = multiClaimMaxCount;
        this.claims = claims;
        ParticipateEnabled = participateEnabled;
        InfoEnabled = infoEnabled;
        TermsEnabled = termsEnabled;
        ShareEnabled = shareEnabled;
        InviteEnabled = inviteEnabled;
        ShareText = shareText;
        ShareLink = shareLink;
    }

    // TargetSex is assigned to itself and stays unset; the claims go to claims_new, not claims.
    public Campaign(Integer campaignID, Boolean showOnFirstScreen, String campaignName, String date_start, String date_end, Boolean active, String campaignURL, String campaignImg , String campaignTerms, int campaignType, int targetGroupID, Boolean targetSex, int targetAgeGroup, Double targetLocationLng, Double targetLocationLat, Double targetLocationDistMeters, int targetUsserGroup, int targetUserRank, int pointsToActivate,int pointsCost, int multiClaimMaxCount, CampaignClaim[] claims, Boolean participateEnabled, Boolean infoEnabled, Boolean termsEnabled, Boolean shareEnabled, Boolean inviteEnabled, String shareText, String shareLink) {
        this.CampaignID = campaignID;
        this.ShowOnFirstScreen = showOnFirstScreen;
        this.CampaignName = campaignName;
        this.date_start = date_start;
        this.date_end = date_end;
        this.active = active;
        this.CampaignURL = campaignURL;
        this.CampaignImg = campaignImg;
        this.CampaignTerms = campaignTerms;
        this.CampaignType = campaignType;
        this.TargetGroupID = targetGroupID;
        this.TargetSex = TargetSex;
        this.TargetAgeGroup = targetAgeGroup;
        this.TargetLocationLng = targetLocationLng;
        this.TargetLocationLat = targetLocationLat;
        // Narrows the Double distance with intValue, which truncates toward zero: 1500.9 becomes
        // 1500 and -2.7 becomes -2; a null argument stays null instead of throwing.
        this.TargetLocationDistMeters = targetLocationDistMeters == null ? null : targetLocationDistMeters.intValue();
        this.TargetUsserGroup = targetUsserGroup;
        this.TargetUserRank = targetUserRank;
        this.pointsToActivate = pointsToActivate;
        this.pointsCost = pointsCost;
        this.MultiClaimMaxCount = multiClaimMaxCount;
        this.claims_new = claims;
        this.ParticipateEnabled = participateEnabled;
        this.InfoEnabled = infoEnabled;
        this.TermsEnabled = termsEnabled;
        this.ShareEnabled = shareEnabled;
        this.InviteEnabled = inviteEnabled;

        this.ShareText = shareText;
        this.ShareLink = shareLink;

    }
    /**
     * Writes fields in a fixed order that readObject repeats exactly; it never calls
     * defaultWriteObject, so only what is written here survives serialization. Strings go through
     * writeObject and may be null, while every other field is unboxed to a primitive.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(CampaignID);
        out.writeBoolean(ShowOnFirstScreen);
        out.writeObject(CampaignName);
        out.writeObject(date_start);
        out.writeObject(date_end);
        out.writeBoolean(active);
        out.writeObject(CampaignURL);
        out.writeObject(CampaignImg);
        out.writeObject(CampaignTerms);
        out.writeInt(CampaignType);
        out.writeInt(TargetGroupID);
        out.writeInt(TargetSex);
        out.writeInt(TargetAgeGroup);

        // The distance is written before longitude and latitude, not in declaration order;
        // readObject reads it in the same position, so moving it on one side alone shifts every
        // later value.
        out.writeInt(TargetLocationDistMeters);
        out.writeDouble(TargetLocationLng);
        out.writeDouble(TargetLocationLat);

        out.writeInt(TargetUsserGroup);
        out.writeInt(TargetUserRank);
        out.writeInt(pointsToActivate);
        out.writeInt(pointsCost);
        out.writeInt(MultiClaimMaxCount);
        // Claims travel as their JSON text; the matching read parses it back into a new JSONArray.
        out.writeObject(claims.toString());
        out.writeBoolean(ParticipateEnabled);
        out.writeBoolean(InfoEnabled);
        out.writeBoolean(TermsEnabled);
        out.writeBoolean(ShareEnabled);
        out.writeBoolean(InviteEnabled);
        out.writeObject(ShareText);
        out.writeObject(ShareLink);

    }
    /**
     * Reads back the exact sequence writeObject produced; since it does not call
     * defaultReadObject, any field not read here, such as claims_new, keeps the default null.
     * Primitive reads autobox, so after deserialization every Integer, Boolean and Double field
     * holds a value.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        CampaignID = in.readInt();
        ShowOnFirstScreen = in.readBoolean();
        CampaignName = (String) in.readObject();
        date_start = (String) in.readObject();
        date_end = (String) in.readObject();
        active = in.readBoolean();
        CampaignURL = (String) in.readObject();
        CampaignImg = (String) in.readObject();
        CampaignTerms = (String) in.readObject();
        CampaignType = in.readInt();
        TargetGroupID = in.readInt();
        TargetSex = in.readInt();
        TargetAgeGroup = in.readInt();


        TargetLocationDistMeters =   in.readInt();
        TargetLocationLng =   in.readDouble();
        TargetLocationLat =   in.readDouble();

        TargetUsserGroup = in.readInt();
        TargetUserRank = in.readInt();


        pointsToActivate = in.readInt();
        pointsCost = in.readInt();
        MultiClaimMaxCount = in.readInt();

        // The cast expects the next object in the stream to be a String; any other type throws
        // ClassCastException.
        String jsonTxt = (String) in.readObject();
        try
        {
             claims = new JSONArray(jsonTxt);
        }
        catch (JSONException ex)
        {
            // A malformed claims string does not stop deserialization: the stack trace is printed,
            // claims becomes null and reading continues, because the string was already consumed
            // and the stream stays aligned for the flags that follow.
            ex.printStackTrace();
            claims = null;
        }


        ParticipateEnabled = in.readBoolean();
        InfoEnabled = in.readBoolean();
        TermsEnabled = in.readBoolean();
        ShareEnabled = in.readBoolean();
        InviteEnabled = in.readBoolean();
        ShareText = (String) in.readObject();
        ShareLink = (String) in.readObject();

    }

    public Integer getCampaignID() {
        return CampaignID;
    }

    public void setCampaignID(Integer campaignID) {
        CampaignID = campaignID;
    }

    public Boolean getShowOnFirstScreen() {
        return ShowOnFirstScreen;
    }

    public void setShowOnFirstScreen(Boolean showOnFirstScreen) {
        ShowOnFirstScreen = showOnFirstScreen;
    }

    public String getCampaignName() {
        return CampaignName;
    }

    public void setCampaignName(String campaignName) {
        CampaignName = campaignName;
    }

    public String getDate_start() {
        return date_start;
    }

    public void setDate_start(String date_start) {
        this.date_start = date_start;
    }

    public String getDate_end() {
        return date_end;
    }

    public void setDate_end(String date_end) {
        this.date_end = date_end;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getCampaignURL() {
        return CampaignURL;
    }

    public void setCampaignURL(String campaignURL) {
        CampaignURL = campaignURL;
    }

    public String getCampaignImg() {
        return CampaignImg;
    }

    public void setCampaignImg(String campaignImg) {
        CampaignImg = campaignImg;
    }

    public String getCampaignTerms() {
        return CampaignTerms;
    }

    public void setCampaignTerms(String campaignTerms) {
        CampaignTerms = campaignTerms;
    }

    public Integer getCampaignType() {
        return CampaignType;
    }

    public void setCampaignType(Integer campaignType) {
        CampaignType = campaignType;
    }

    public Integer getTargetGroupID() {
        return TargetGroupID;
    }

    public void setTargetGroupID(Integer targetGroupID) {
        TargetGroupID = targetGroupID;
    }

    public Integer getTargetSex() {
        return TargetSex;
    }

    /**
     * Setters like this accept null, so the unboxing rule for writeObject applies to whatever
     * value was set last.
     */
    public void setTargetSex(Integer targetSex) {
        TargetSex = targetSex;
    }

    public Integer getTargetAgeGroup() {
        return TargetAgeGroup;
    }

    public void setTargetAgeGroup(Integer targetAgeGroup) {
        TargetAgeGroup = targetAgeGroup;
    }

    public Double getTargetLocationLng() {
        return TargetLocationLng;
    }

    public void setTargetLocationLng(Double targetLocationLng) {
        TargetLocationLng = targetLocationLng;
    }

    public Double getTargetLocationLat() {
        return TargetLocationLat;
    }

    public void setTargetLocationLat(Double targetLocationLat) {
        TargetLocationLat = targetLocationLat;
    }

    public Integer getTargetLocationDistMeters() {
        return TargetLocationDistMeters;
    }

    public void setTargetLocationDistMeters(Integer targetLocationDistMeters) {
        TargetLocationDistMeters = targetLocationDistMeters;
    }

    public Integer getTargetUsserGroup() {
        return TargetUsserGroup;
    }

    public void setTargetUsserGroup(Integer targetUsserGroup) {
        TargetUsserGroup = targetUsserGroup;
    }

    public Integer getTargetUserRank() {
        return TargetUserRank;
    }

    public void setTargetUserRank(Integer targetUserRank) {
        TargetUserRank = targetUserRank;
    }

    public Integer getPointsToActivate() {
        return pointsToActivate;
    }

    public void setPointsToActivate(Integer pointsToActivate) {
        this.pointsToActivate = pointsToActivate;
    }

    public Integer getPointsCost() {
        return pointsCost;
    }

    public void setPointsCost(Integer pointsCost) {
        this.pointsCost = pointsCost;
    }

    public Integer getMultiClaimMaxCount() {
        return MultiClaimMaxCount;
    }

    public void setMultiClaimMaxCount(Integer multiClaimMaxCount) {
        MultiClaimMaxCount = multiClaimMaxCount;
    }

    /**
     * Returns the stored array itself, so changes made through it alter this campaign's claims and
     * what writeObject later emits.
     */
    public JSONArray getClaims() {
        return claims;
    }

    /**
     * writeObject calls toString on this value, so it must be non-null by the time the instance is
     * serialized.
     */
    public void setClaims(JSONArray claims) {
        this.claims = claims;
    }

    public Boolean getParticipateEnabled() {
        return ParticipateEnabled;
    }

    public void setParticipateEnabled(Boolean participateEnabled) {
        ParticipateEnabled = participateEnabled;
    }

    public Boolean getInfoEnabled() {
        return InfoEnabled;
    }

    public void setInfoEnabled(Boolean infoEnabled) {
        InfoEnabled = infoEnabled;
    }

    public Boolean getTermsEnabled() {
        return TermsEnabled;
    }

    public void setTermsEnabled(Boolean termsEnabled) {
        TermsEnabled = termsEnabled;
    }

    public Boolean getShareEnabled() {
        return ShareEnabled;
    }

    public void setShareEnabled(Boolean shareEnabled) {
        ShareEnabled = shareEnabled;
    }

    public Boolean getInviteEnabled() {
        return InviteEnabled;
    }

    public void setInviteEnabled(Boolean inviteEnabled) {
        InviteEnabled = inviteEnabled;
    }

    public String getShareText() {
        return ShareText;
    }

    public void setShareText(String shareText) {
        ShareText = shareText;
    }

    public String getShareLink() {
        return ShareLink;
    }

    public void setShareLink(String shareLink) {
        ShareLink = shareLink;
    }
}
