/*
 * Read-only view of one marked driver, combining the mark's id and type with the driver's id,
 * names, taxi number, shift, comments and alias. Without values the ids and taxi number read -1,
 * the type reads unmarked and the text fields read as empty.
 */
package PelteVex.Models.Drivers;

public class MarkedDriverInfo {
    private int id = -1;
    private RestrictType markType = RestrictType.unmarked;
    private int driverId = -1;
    private String firstName = "";
    private String lastName = "";
    private int taxiNo = -1;
    private String taxiShift = "";
    private String comments = "";
    private String alias = "";

    public int getId() {
        return id;
    }

    public RestrictType getMarkType() {
        return markType;
    }

    public int getDriverId() {
        return driverId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public int getTaxiNo() {
        return taxiNo;
    }

    public String getTaxiShift() {
        return taxiShift;
    }

    public String getComments() {
        return comments;
    }

    public String getAlias() {
        return alias;
    }
}
