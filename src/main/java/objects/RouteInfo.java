/*
 * Holds one route between an origin and a destination: the two place names, a latitude and
 * longitude pair for each end, and a distance and a duration, each kept both as a display string
 * and as an integer value. Values are filled either all at once by the full constructor or one by
 * one through the setters after the empty constructor, and nothing checks that they agree.
 */
package objects;

public class RouteInfo {

    private String destination;
    private String origin;

    /**
     * The des_ pair belongs to the destination and the or_ pair to the origin, as the
     * constructor's assignments show.
     */
    private double des_lat;
    private double des_lng;
    private double or_lat;
    private double or_lng;

    /**
     * The text form and the integer form of the distance are set independently, so a caller that
     * changes one must also change the other to keep them matching.
     */
    private String distance;
    private int distance_value;

    private String duration;
    private int duration_value;

    /**
     * Destination comes before origin here, in the names and in the coordinates alike, so callers
     * must pass des_lat and des_lng before or_lat and or_lng.
     */
    public RouteInfo(String destination, String origin, double des_lat, double des_lng, double or_lat, double or_lng, String distance, int distance_value, String duration, int duration_value) {
        this.destination = destination;
        this.origin = origin;
        this.des_lat = des_lat;
        this.des_lng = des_lng;
        this.or_lat = or_lat;
        this.or_lng = or_lng;
        this.distance = distance;
        this.distance_value = distance_value;
        this.duration = duration;
        this.duration_value = duration_value;
    }
    /**
     * Leaves every String null and every number 0 until the setters run.
     */
    public RouteInfo() {
    }

    public String getOrigin() {
        return origin;
    }
    public String getDestination() {
        return destination;
    }

    public double getDes_lat() {
        return des_lat;
    }

    public double getDes_lng() {
        return des_lng;
    }

    public double getOr_lat() {
        return or_lat;
    }

    public double getOr_lng() {
        return or_lng;
    }

    public String getDistance() {
        return distance;
    }

    public int getDistance_value() {
        return distance_value;
    }

    public String getDuration() {
        return duration;
    }

    public int getDuration_value() {
        return duration_value;
    }



    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDes_lat(double des_lat) {
        this.des_lat = des_lat;
    }

    public void setDes_lng(double des_lng) {
        this.des_lng = des_lng;
    }

    public void setOr_lat(double or_lat) {
        this.or_lat = or_lat;
    }

    public void setOr_lng(double or_lng) {
        this.or_lng = or_lng;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDistance_value(int distance_value) {
        this.distance_value = distance_value;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDuration_value(int duration_value) {
        this.duration_value = duration_value;
    }
}
