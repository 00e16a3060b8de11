/*
 * Mutable result record for a call that carries the assigned taxi's number, plate, type, distance,
 * status and call id, together with the driver's name, phone, id and image URLs. The one
 * constructor sets every field, and each field has its own getter and setter, with no validation
 * or conversion anywhere.
 */
package objects;

public class CallResult {

    private String taxi_no;
    private String plate_no;
    private String taxi_type;
    /**
     * Held as text rather than a number, so any comparison or arithmetic needs parsing by the
     * caller.
     */
    private String distance;
    /**
     * The only non-String field; a boxed Integer, so it can be null, and unboxing it into an int
     * would then throw NullPointerException.
     */
    private Integer taxi_status;
    private String taxi_call_id;
    /**
     * URLs are stored as plain Strings; nothing here checks that they are well-formed or non-null.
     */
    private String driver_image_url;
    private String car_image_url;
    private String driver_fname;
    private String driver_lname;
    private String driver_phone;
    /**
     * Kept as a String, unlike taxi_status, so driver ids are compared as text.
     */
    private String driver_id;

    /**
     * Twelve positional arguments, eleven of them Strings, stored unchanged: taxi fields first,
     * then the call id, the image URLs and the driver fields. Swapping two Strings compiles
     * without error.
     */
    public CallResult(String taxi_no, String plate_no, String taxi_type, String distance, Integer taxi_status, String taxi_call_id, String driver_image_url, String car_image_url, String driver_fname, String driver_lname, String driver_phone, String driver_id) {
        this.taxi_no = taxi_no;
        this.plate_no = plate_no;
        this.taxi_type = taxi_type;
        this.distance = distance;
        this.taxi_status = taxi_status;
        this.taxi_call_id = taxi_call_id;
        this.driver_image_url = driver_image_url;
        this.car_image_url = car_image_url;
        this.driver_fname = driver_fname;
        this.driver_lname = driver_lname;
        this.driver_phone = driver_phone;
        this.driver_id = driver_id;
    }

    public void setTaxi_no(String taxi_no) {
        this.taxi_no = taxi_no;
    }

    public void setPlate_no(String plate_no) {
        this.plate_no = plate_no;
    }

    public void setTaxi_type(String taxi_type) {
        this.taxi_type = taxi_type;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setTaxi_status(Integer taxi_status) {
        this.taxi_status = taxi_status;
    }

    public void setTaxi_call_id(String taxi_call_id) {
        this.taxi_call_id = taxi_call_id;
    }

    public String getTaxi_no() {
        return taxi_no;
    }

    public String getPlate_no() {
        return plate_no;
    }

    public String getTaxi_type() {
        return taxi_type;
    }

    public String getDistance() {
        return distance;
    }

    public Integer getTaxi_status() {
        return taxi_status;
    }

    public String getTaxi_call_id() {
        return taxi_call_id;
    }


    public String getDriver_image_url() {
        return driver_image_url;
    }

    public void setDriver_image_url(String driver_image_url) {
        this.driver_image_url = driver_image_url;
    }

    public String getCar_image_url() {
        return car_image_url;
    }

    public void setCar_image_url(String car_image_url) {
        this.car_image_url = car_image_url;
    }

    public String getDriver_fname() {
        return driver_fname;
    }

    public void setDriver_fname(String driver_fname) {
        this.driver_fname = driver_fname;
    }

    public String getDriver_lname() {
        return driver_lname;
    }

    public void setDriver_lname(String driver_lname) {
        this.driver_lname = driver_lname;
    }

    public String getDriver_phone() {
        return driver_phone;
    }

    public void setDriver_phone(String driver_phone) {
        this.driver_phone = driver_phone;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }
}
