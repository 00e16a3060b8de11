/*
 * Holds a user's rank as a Serializable value: a rank id, a name in three variants, an image URL,
 * the point range of the rank and three point counters. Instead of default serialization,
 * writeObject and readObject handle the fields by hand, writing ints with writeInt and strings
 * with writeObject in one fixed order and reading them back in that same order. A field added to
 * the class must be added to both methods at the same position, or it will not survive
 * serialization, or the fields after it will be read into the wrong places.
 */
package objects;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class UserRank implements Serializable {

    /**
     * These initial values are all overwritten by the constructor, which stores whatever it is
     * given, null included.
     */
    private Integer rank_id = 0;
    private String RankName = "";
    private String RankName_EN = "";
    private String RankName_EL = "";
    private String RankImageUrl = "";
    private Integer pointsMin = 0;
    private Integer pointsMax = 0;
    private Integer points_total = 0;
    private Integer points_for_cash = 0;
    private Integer points_used = 0;

    public UserRank(Integer rank_id, String rankName, String rankName_EN, String rankName_EL, String rankImageUrl, Integer pointsMin, Integer pointsMax, Integer points_total, Integer points_for_cash, Integer points_used) {
        this.rank_id = rank_id;
        RankName = rankName;
        RankName_EN = rankName_EN;
        RankName_EL = rankName_EL;
        RankImageUrl = rankImageUrl;
        this.pointsMin = pointsMin;
        this.pointsMax = pointsMax;
        this.points_total = points_total;
        this.points_for_cash = points_for_cash;
        this.points_used = points_used;
    }

    /**
     * Writes exactly one int, four strings and five ints, with no defaultWriteObject call, so the
     * stream holds only these values. writeInt unboxes each Integer, so a null Integer field
     * throws NullPointerException here, while null strings are written as null.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {

        // Write the object.
        stream.writeInt(rank_id);
        stream.writeObject(RankName);
        stream.writeObject(RankName_EN);
        stream.writeObject(RankName_EL);
        stream.writeObject(RankImageUrl);
        stream.writeInt(pointsMin);
        stream.writeInt(pointsMax);
        stream.writeInt(points_total);
        stream.writeInt(points_for_cash);
        stream.writeInt(points_used);
    }

    /**
     * Must read in the same order writeObject wrote: a different order would shift values between
     * fields or fail the String casts with ClassCastException. The int values read back are
     * autoboxed into the Integer fields.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        this.rank_id = stream.readInt();
        this.RankName = (String) stream.readObject();
        this.RankName_EN = (String) stream.readObject();
        this.RankName_EL = (String) stream.readObject();
        this.RankImageUrl = (String) stream.readObject();
        this.pointsMin = stream.readInt();
        this.pointsMax = stream.readInt();
        this.points_total = stream.readInt();
        this.points_for_cash = stream.readInt();
        this.points_used = stream.readInt();
    }

    public Integer getRank_id() {
        return rank_id;
    }

    public void setRank_id(Integer rank_id) {
        this.rank_id = rank_id;
    }

    public String getRankName() {
        return RankName;
    }

    public void setRankName(String rankName) {
        RankName = rankName;
    }

    public String getRankName_EN() {
        return RankName_EN;
    }

    public void setRankName_EN(String rankName_EN) {
        RankName_EN = rankName_EN;
    }

    public String getRankName_EL() {
        return RankName_EL;
    }

    public void setRankName_EL(String rankName_EL) {
        RankName_EL = rankName_EL;
    }

    public String getRankImageUrl() {
        return RankImageUrl;
    }

    public void setRankImageUrl(String rankImageUrl) {
        RankImageUrl = rankImageUrl;
    }

    public Integer getPointsMin() {
        return pointsMin;
    }

    public void setPointsMin(Integer pointsMin) {
        this.pointsMin = pointsMin;
    }

    public Integer getPointsMax() {
        return pointsMax;
    }

    public void setPointsMax(Integer pointsMax) {
        this.pointsMax = pointsMax;
    }

    public Integer getPoints_total() {
        return points_total;
    }

    public void setPoints_total(Integer points_total) {
        this.points_total = points_total;
    }

    public Integer getPoints_for_cash() {
        return points_for_cash;
    }

    public void setPoints_for_cash(Integer points_for_cash) {
        this.points_for_cash = points_for_cash;
    }

    public Integer getPoints_used() {
        return points_used;
    }

    public void setPoints_used(Integer points_used) {
        this.points_used = points_used;
    }
}
