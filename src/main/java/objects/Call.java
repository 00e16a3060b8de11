/*
 * Mutable record of one call: its date, road and municipality, destination, ratings, payment,
 * coordinates as text, road number, estimated cost and an int payment status. The constructor
 * fills every field at once, and getters and setters then read or replace single values. Two pairs
 * of accessors, getIsRantevou/getRantevou and setIsRantevou/setRantevou, share the one IsRantevou
 * field.
 */
package objects;

public class Call {


    public void setCallID(String callID) {
        CallID = callID;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRoadName(String roadName) {
        RoadName = roadName;
    }

    public void setMunicipality(String municipality) {
        Municipality = municipality;
    }

    public void setIsRantevou(Boolean isRantevou) {
        IsRantevou = isRantevou;
    }

    public void setResult(String result) {
        Result = result;
    }

    public void setDestination(String destination) {
        Destination = destination;
    }

    public void setRating_driver(String rating_driver) {
        this.rating_driver = rating_driver;
    }

    public void setRating_taxi(String rating_taxi) {
        this.rating_taxi = rating_taxi;
    }

    public void setGeoX(String geoX) {
        GeoX = geoX;
    }

    public void setGeoY(String geoY) {
        GeoY = geoY;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    /**
     * A primitive int, so unlike the other fields it can never be null; the constructor sets it
     * from its last argument.
     */
    private int paymentStatus;
    private String CallID;
    private String date;
    private String RoadName;
    private String Municipality;
    private Boolean IsRantevou;
    private String Result;
    private String Destination;
    private String rating_driver;
    private String rating_taxi;
    private String payment;
    /**
     * Coordinates are kept as Strings, so any numeric use must parse them first and handle null or
     * non-numeric text.
     */
    private String GeoX;
    private String GeoY;

    public Integer getRoadNo() {
        return RoadNo;
    }

    public void setRoadNo(Integer roadNo) {
        RoadNo = roadNo;
    }

    /**
     * Boxed Integer, so getRoadNo returns null when the constructor or setter was passed null.
     */
    private Integer RoadNo;

    public void setEstimatedCost(Double estimatedCost) {
        EstimatedCost = estimatedCost;
    }



    public Double getEstimatedCost() {
        return EstimatedCost;
    }

    /**
     * Boxed Double; null when null was passed to the constructor or to setEstimatedCost.
     */
    private Double EstimatedCost;


    /**
     * Takes fifteen positional arguments, most of them Strings, so callers must match positions
     * exactly; swapping two String arguments compiles but stores values in the wrong fields.
     */
    public Call(String callID, String date, String roadName, String municipality, Boolean isRantevou, String result, String destination, String rating_driver, String rating_taxi, String payment, String geoX, String geoY, Integer RoadNo, Double estimatedCost,int paymentStatus) {
        this.paymentStatus = paymentStatus;
        CallID = callID;
        this.date = date;
        RoadName = roadName;
        Municipality = municipality;
        IsRantevou = isRantevou;
        Result = result;
        Destination = destination;
        this.rating_driver = rating_driver;
        this.rating_taxi = rating_taxi;
        this.payment = payment;
        GeoX = geoX;
        GeoY = geoY;
        // The parameter RoadNo has the same name as the field, so the this prefix is what assigns
        // the field rather than the parameter to itself.
        this.RoadNo=RoadNo;
        this.EstimatedCost = estimatedCost;

    }


    public String getCallID() {
        return CallID;
    }

    public String getDate() {
        return date;
    }

    public String getRoadName() {
        return RoadName;
    }

    public String getMunicipality() {
        return Municipality;
    }

    public Boolean getIsRantevou() {
        return IsRantevou;
    }

    public String getResult() {
        return Result;
    }

    public String getDestination() {
        return Destination;
    }

    public String getRating_driver() {
        return rating_driver;
    }

    public String getRating_taxi() {
        return rating_taxi;
    }

    public String getPayment() {
        return payment;
    }

    public String getGeoX() {
        return GeoX;
    }

    public String getGeoY() {
        return GeoY;
    }


    public int getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    /**
     * Reads the same field as getIsRantevou; either getter returns, and either matching setter
     * writes, one shared value.
     */
    public Boolean getRantevou() {
        return IsRantevou;
    }

    public void setRantevou(Boolean rantevou) {
        IsRantevou = rantevou;
    }
}
