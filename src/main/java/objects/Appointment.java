/*
 * Holds one booking in eleven private fields that only the constructor sets and only getters read.
 * There are no setters, so a changed booking needs a new object.
 */
package objects;

/**
 * One booked call as listed to the user. Values are kept as received; roadNo may come as text or
 * as a number, so it is kept as an Object.
 */
public class Appointment {
    private String id;
    private String date;
    private String pick_address;
    private String address_num;
    private Object roadNo;
    private String destination;
    private String note;
    /**
     * The coordinates stay as received strings. A caller that places the booking on a map must
     * parse them, and a blank or non-numeric value fails there, not here.
     */
    private String lat;
    private String lng;
    private String taxi_num;
    /**
     * "0" scheduled, "1" processed (see AppointmentAdapter).
     */
    private String app_status;

    /**
     * Arguments are positional and all but roadNo are Strings, so swapped values such as lat and
     * lng still compile and are stored unchecked. Nulls are stored as well.
     */
    public Appointment(String id, String date, String pick_address, String address_num, Object roadNo,
                       String destination, String note, String lat, String lng, String taxi_num, String app_status) {
        this.id = id;
        this.date = date;
        this.pick_address = pick_address;
        this.address_num = address_num;
        this.roadNo = roadNo;
        this.destination = destination;
        this.note = note;
        this.lat = lat;
        this.lng = lng;
        this.taxi_num = taxi_num;
        this.app_status = app_status;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getPick_address() {
        return pick_address;
    }

    public String getAddress_num() {
        return address_num;
    }

    public Object getRoadNo() {
        return roadNo;
    }

    public String getDestination() {
        return destination;
    }

    public String getNote() {
        return note;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getTaxi_num() {
        return taxi_num;
    }

    public String getApp_status() {
        return app_status;
    }
}
