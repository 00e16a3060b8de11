package PelteVex.Models;

/**
 * Rating of a driver (rate) and of the taxi (rateTaxi) for one call, both 1 to 5; id is the
 * driver's id.
 */
public class RatingInfo {
    /**
     * id -1 means no driver was set.
     */
    private int id = -1;
    private int callId = -1;
    private int taxiNo = 0;
    private String email = "";
    private String comments = "";
    private int rateTaxi = 0;
    /**
     * The 0 defaults of rate and rateTaxi lie outside 1 to 5, so set both before sending.
     */
    private int rate = 0;

    public void setId(int id) {
        this.id = id;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public void setTaxiNo(int taxiNo) {
        this.taxiNo = taxiNo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setRateTaxi(int rateTaxi) {
        this.rateTaxi = rateTaxi;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
