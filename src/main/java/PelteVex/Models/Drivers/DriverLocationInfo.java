/*
 * Read-only location report for one driver and taxi, covering position, heading, time, validity,
 * vehicle status and type, route polyline, phone, eta and distance. Every field except date has a
 * default, so an unfilled instance reports ids -1, position 0,0, not valid and not fake.
 */
package PelteVex.Models.Drivers;

import PelteVex.Models.Vehicles.VehicleStatus;

public class DriverLocationInfo{
    private String date;
    private int taxiNo = -1;
    private int driverID = -1;
    private double lat = 0d;
    private double lng = 0d;
    private int heading = 0;
    /**
     * Read in milliseconds when the object is built, so an instance that never gets a time reports
     * its creation time.
     */
    private Long timeStamp = System.currentTimeMillis();
    private boolean valid = false;
    private VehicleStatus vehicleStatus = new VehicleStatus(0);
    private boolean fake = false;
    private int vehType = 0;
    private String polyline = "";
    private String phoneNumber = "";
    /**
     * Defaults to 120, and distance to -1, when no values are supplied.
     */
    private int eta = 120;
    private Integer distance = -1;

    public Integer getDistance() {
        return distance;
    }

    public int getEta() {
        return eta;
    }

    public String getDate() {
        return date;
    }

    public int getTaxiNo() {
        return taxiNo;
    }

    public int getDriverID() {
        return driverID;
    }

    public double getLat() {
        // Returns the stored latitude multiplied by one million, so a stored 32.5 comes back as
        // 32500000.0; getLng scales the same way.
        return lat*Math.pow(10,6);
    }

    public double getLng() {
        return lng*Math.pow(10,6);
    }

    public int getHeading() {
        return heading;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public boolean isValid() {
        return valid;
    }

    public VehicleStatus getVehicleStatus() {
        return vehicleStatus;
    }

    public boolean isFake() {
        return fake;
    }

    public int getVehType() {
        return vehType;
    }

    public String getPolyline() {
        return polyline;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

}
