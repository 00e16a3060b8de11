/*
 * Carries the state of one taxi on its way to the client: its number, last reported position and
 * heading, time and status values, and the map objects drawn for it. Map objects and their string
 * ids are stored side by side with no link between them, so whoever sets a Marker or Polyline must
 * also set the matching id, and the text poly, if lookups by id or the route text are to stay in
 * step with the map.
 */
package objects;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public class ComingTaxi {

    private String taxino;
    /**
     * Kept as an Integer. Its scale is whatever the producer uses; nothing here converts it to
     * degrees.
     */
    private Integer lat;
    private Integer lng;
    private Integer orient;
    private String date;
    /**
     * Boxed, so it may be null when no time was supplied.
     */
    private Long linux_time;
    private Boolean valid;
    private Integer call_status;
    private Integer taxi_status;
    /**
     * Route held as text, separate from the drawn polyline below; changing one does not update the
     * other.
     */
    private String poly;
    private Polyline polyline;
    /**
     * Separate from lat and lng; nothing here keeps the two positions in agreement.
     */
    private LatLng last_coordinate;
    private String polyline_id;
    private String marker_id;
    private Marker marker;

    /**
     * All fifteen values are positional, and several adjacent ones share a type (lat, lng and
     * orient; polyline_id and marker_id), so a swapped argument still compiles.
     */
    public ComingTaxi(String taxino, Integer lat, Integer lng, Integer orient, String date, Long linux_time, Boolean valid, Integer call_status, Integer taxi_status, String poly, Polyline polyline, LatLng last_coordinate, String polyline_id, String marker_id, Marker marker) {
        this.taxino = taxino;
        this.lat = lat;
        this.lng = lng;
        this.orient = orient;
        this.date = date;
        this.linux_time = linux_time;
        this.valid = valid;
        this.call_status = call_status;
        this.taxi_status = taxi_status;
        this.poly = poly;
        this.polyline = polyline;
        this.last_coordinate = last_coordinate;
        this.polyline_id = polyline_id;
        this.marker_id = marker_id;
        this.marker = marker;
    }

    public String getTaxino() {
        return taxino;
    }

    public void setTaxino(String taxino) {
        this.taxino = taxino;
    }

    public Integer getLat() {
        return lat;
    }

    public void setLat(Integer lat) {
        this.lat = lat;
    }

    public Integer getLng() {
        return lng;
    }

    public void setLng(Integer lng) {
        this.lng = lng;
    }

    public Integer getOrient() {
        return orient;
    }

    public void setOrient(Integer orient) {
        this.orient = orient;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Long getLinux_time() {
        return linux_time;
    }

    public void setLinux_time(Long linux_time) {
        this.linux_time = linux_time;
    }

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public Integer getCall_status() {
        return call_status;
    }

    public void setCall_status(Integer call_status) {
        this.call_status = call_status;
    }

    public Integer getTaxi_status() {
        return taxi_status;
    }

    public void setTaxi_status(Integer taxi_status) {
        this.taxi_status = taxi_status;
    }

    public String getPoly() {
        return poly;
    }

    public void setPoly(String poly) {
        this.poly = poly;
    }

    public Polyline getPolyline() {
        return polyline;
    }

    public void setPolyline(Polyline polyline) {
        this.polyline = polyline;
    }

    public LatLng getLast_coordinate() {
        return last_coordinate;
    }

    public void setLast_coordinate(LatLng last_coordinate) {
        this.last_coordinate = last_coordinate;
    }

    public String getPolyline_id() {
        return polyline_id;
    }

    public void setPolyline_id(String polyline_id) {
        this.polyline_id = polyline_id;
    }

    public String getMarker_id() {
        return marker_id;
    }

    public void setMarker_id(String marker_id) {
        this.marker_id = marker_id;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
