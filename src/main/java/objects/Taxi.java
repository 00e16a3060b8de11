/*
 * Holds the reported state of one taxi along with the map markers that show it. setPolyline and
 * moveToNextPoint share lastPointIdx to step the main marker along a route one point per call:
 * setPolyline decides whether a new list is a new route and restarts the walk if so, and
 * moveToNextPoint moves the marker and advances the index. A marker must be set with setMarker
 * before stepping has any visible effect, and remove takes only that main marker off the map.
 */
package objects;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import map.MapWrapperMarker;

public class Taxi {

    /**
     * Index of the polyline point the marker moves to on the next step; it returns to 0 whenever
     * the route is replaced or cleared, and moveToNextPoint keeps it between 0 and size minus 1.
     */
    private int lastPointIdx = 0;
    private String taxino;
    private Integer lat;
    private Integer lng;
    private Integer orient;
    private String date;
    private Integer mask;
    private String type;
    private Integer est_time;
    private Long linux_time;
    private Boolean valid;
    private String poly;
    private ArrayList<LatLng> polyline;

    private LatLng last_coordinate;
    private MapWrapperMarker marker;

    private Integer call_status;
    private Integer taxi_status;
    private String driver_phone;

    /**
     * A second marker that is only stored and returned here; remove leaves it untouched.
     */
    private MapWrapperMarker marker_flag;

    /**
     * The polyline is stored directly, bypassing the route comparison in setPolyline, and stepping
     * starts at index 0; marker_flag stays null.
     */
    public Taxi(String taxino, Integer lat, Integer lng, Integer orient, String date, Integer mask, String type, Integer est_time, Long linux_time, Boolean valid, String poly, ArrayList<LatLng> polyline, LatLng last_coordinate, MapWrapperMarker marker, Integer call_status, Integer taxi_status, String driver_phone) {
        this.taxino = taxino;
        this.lat = lat;
        this.lng = lng;
        this.orient = orient;
        this.date = date;
        this.mask = mask;
        this.type = type;
        this.est_time = est_time;
        this.linux_time = linux_time;
        this.valid = valid;
        this.poly = poly;
        this.polyline = polyline;
        this.last_coordinate = last_coordinate;
        this.marker = marker;
        this.call_status = call_status;
        this.taxi_status = taxi_status;
        this.driver_phone = driver_phone;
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

    public Integer getMask() {
        return mask;
    }

    public void setMask(Integer mask) {
        this.mask = mask;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getEst_time() {
        return est_time;
    }

    public void setEst_time(Integer est_time) {
        this.est_time = est_time;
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

    public String getPoly() {
        return poly;
    }

    public void setPoly(String poly) {
        this.poly = poly;
    }

    public ArrayList<LatLng> getPolyline() {
        return polyline;
    }

    /**
     * A null list clears the route and resets the index. A list of the same size whose first point
     * lies within 0.000001 of the current first point in both latitude and longitude is treated as
     * the same route, so progress is kept: with 5 points at index 3, such a list leaves the index
     * at 3, while a 6-point list restarts it at 0.
     */
    public void setPolyline(ArrayList<LatLng> polyline) {

        if (polyline == null) {
            this.polyline = null;
            this.lastPointIdx = 0;
            return;
        }

        if (this.polyline != null && this.polyline.size() == polyline.size()) {

            //check first point
            if (polyline.size() != this.polyline.size())
                return;

            // Two empty lists count as the same route, so the current list is kept.
            if (polyline.size() == 0)
                return;

            LatLng l1 = this.polyline.get(0);
            LatLng l2 = polyline.get(0);

            // The tolerance lets a first point that differs only by rounding still count as the
            // same route, so the animation does not jump back to the start.
            if (Math.abs(l1.latitude - l2.latitude) < 0.000001 &&
                    Math.abs(l1.longitude - l2.longitude) < 0.000001)
                return;
        }

        //resets point to start point for new polyline
        this.polyline = polyline;
        // The current list is replaced by the caller's own list object, and stepping restarts at
        // its first point.
        this.lastPointIdx = 0;
    }

    /**
     * Each call places the marker on the point at lastPointIdx and then advances the index, capped
     * at the last point. With 3 points, successive calls show points 0, 1, 2, 2, 2, so the marker
     * stays on the end once it arrives; the index advances even when no marker is set.
     */
    public void moveToNextPoint() {
        //nothing to follow without points
        if (this.polyline == null || this.polyline.size() == 0)
            return;

        // Guards the get below so a retained index can never read past the end of the list.
        if (this.polyline.size() > this.lastPointIdx) {
            LatLng point = this.polyline.get(this.lastPointIdx);
            this.lastPointIdx = Math.min(this.polyline.size()-1, this.lastPointIdx + 1);

            if (this.marker != null)
                this.marker.setPosition(point);
        }
    }

    public LatLng getLast_coordinate() {
        return last_coordinate;
    }

    public void setLast_coordinate(LatLng last_coordinate) {
        this.last_coordinate = last_coordinate;
    }

    public MapWrapperMarker getMarker() {
        return marker;
    }

    public void setMarker(MapWrapperMarker marker) {
        this.marker = marker;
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

    public String getDriver_phone() {
        return driver_phone;
    }

    public void setDriver_phone(String driver_phone) {
        this.driver_phone = driver_phone;
    }

    public MapWrapperMarker getMarker_flag() {
        return marker_flag;
    }

    public void setMarker_flag(MapWrapperMarker marker_flag) {
        this.marker_flag = marker_flag;
    }

    /**
     * Removes only the main marker from the map; the Taxi object and its other fields are
     * unchanged.
     */
    public void remove() {
        if (this.marker != null)
            this.marker.remove();

    }
}
