/*
 * Mutable request to set a mark on a driver, carrying the mark record id, the driver id, the mark
 * type, an alias and comments. Ids start at -1, the type at unmarked and the text fields at empty
 * strings, so an untouched request names no driver and no mark. No setter checks its value, so
 * callers must supply valid ids.
 */
package PelteVex.Models.Drivers;

public class MarkDriverRequest {
    private int markId = -1;
    private int driverId = -1;
    private RestrictType markType = RestrictType.unmarked;
    private String alias = "";
    private String comments = "";

    public int getMarkId() {
        return markId;
    }

    public void setMarkId(int markId) {
        this.markId = markId;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public RestrictType getMarkType() {
        return markType;
    }

    public void setMarkType(RestrictType markType) {
        this.markType = markType;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
