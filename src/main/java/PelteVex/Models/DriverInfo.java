/*
 * Driver and vehicle profile record with getters for identity, car details, ratings and preference
 * flags; only the two average ratings have setters.
 */
package PelteVex.Models;

public class DriverInfo {
    //Drivers Info
    private int driverId = -1;

    private String firstname = "";

    private String lastname = "";

    private int taxiNo = 0;

    private String driverImageUrl = "";

    private String taxiImageUrl = "";

    private String carMake = "";

    private String taxiModel = "";

    /**
     * Plain double rating, separate from the boxed averages below and from rateForSpecificCall.
     */
    private double rating = 0;

    /**
     * Defaults to true, so a driver with no value supplied reads as isMan() true.
     */
    private boolean isMan = true;

    private boolean smoker = false;

    private boolean packages = false;

    private boolean pets = false;

    private boolean creditCard = false;

    private boolean acceptChecks = false;

    /**
     * Boxed so a setter can store null; the getter below turns null into 0.0.
     */
    private Double avgRateDrv = 0.0;

    private Double avgRateTaxi = 0.0;

    /**
     * Returns 0.0 when the stored value is null, so callers always get a number; for example,
     * after setAvgRateDrv(null) this yields 0.0.
     */
    public Double getAvgRateDrv() {
        return avgRateDrv != null ? avgRateDrv : 0.0f;
    }

    public void setAvgRateDrv(Double avgRateDrv) {
        this.avgRateDrv = avgRateDrv;
    }

    /**
     * Same null-to-0.0 rule as getAvgRateDrv, applied to the vehicle average.
     */
    public Double getAvgRateTaxi() {
        return avgRateTaxi != null ? avgRateTaxi : 0.0f;
    }

    public void setAvgRateTaxi(Double avgRateTaxi) {
        this.avgRateTaxi = avgRateTaxi;
    }




    private boolean disableRating = false;

    /**
     * Defaults to -1, below the 0 defaults of the other ratings, so an unset per-call rating
     * stands apart from a zero one.
     */
    private double rateForSpecificCall = -1;


    public double getRateForSpecificCall() {
        return rateForSpecificCall;
    }

    public int getDriverId() {
        return driverId;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public int getTaxiNo() {
        return taxiNo;
    }

    public String getDriverImageUrl() {
        return driverImageUrl;
    }

    public String getTaxiImageUrl() {
        return taxiImageUrl;
    }

    public String getCarMake() {
        return carMake;
    }

    public String getTaxiModel() {
        return taxiModel;
    }

    public double getRating() {
        return rating;
    }

    public boolean isMan() {
        return isMan;
    }

    public boolean isSmoker() {
        return smoker;
    }

    public boolean isPackages() {
        return packages;
    }

    public boolean isPets() {
        return pets;
    }

    public boolean isCreditCard() {
        return creditCard;
    }

    public boolean isAcceptChecks() {
        return acceptChecks;
    }
}
