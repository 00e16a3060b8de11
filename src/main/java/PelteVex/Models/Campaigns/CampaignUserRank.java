/*
 * Read-only rank tier with a points window from pointsMin to pointsMax, a name, an English name
 * and an image URL; id is -1 until filled in and the other fields have no defaults.
 */
package PelteVex.Models.Campaigns;

public class CampaignUserRank {
    private int id = -1;
    private String rankName;
    private int pointsMin;
    private int pointsMax;
    private String image_url;
    private String RankName_EN;

    public int getId() {
        return id;
    }

    public String getRankName() {
        return rankName;
    }

    public int getPointsMin() {
        return pointsMin;
    }

    public int getPointsMax() {
        return pointsMax;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getRankName_EN() {
        return RankName_EN;
    }
}
