/*
 * Mutable request body for the nearby-vehicles query. Callers set a position, a vehicle type, an
 * optional minimum timestamp, a language and whether vehicle types should come back, then pass the
 * object to VehiclesService.nearBy. Any field left unset keeps its initializer value.
 */
package PelteVex.Models.Vehicles;

public class NearByRequest {
    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setVehType(int vehType) {
        this.vehType = vehType;
    }

    public void setMinTimeStamp(Long minTimeStamp) {
        this.minTimeStamp = minTimeStamp;
    }

    public void setReturnVehTypes(boolean returnVehTypes) {
        this.returnVehTypes = returnVehTypes;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getVehType() {
        return vehType;
    }

    public Long getMinTimeStamp() {
        return minTimeStamp;
    }

    public boolean isReturnVehTypes() {
        return returnVehTypes;
    }

    public String getLang() {
        return lang;
    }

    /*Fields*/
    private double lat = 0;
    private double lng = 0;
    private int vehType = -1;
    /**
     * Boxed Long so the timestamp can stay unset as null, unlike the primitive fields, which
     * always hold a value.
     */
    private Long minTimeStamp = null;
    private boolean returnVehTypes = false;
    private String lang = "";
}
