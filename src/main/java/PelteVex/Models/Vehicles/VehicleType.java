/*
 * Read-only description of one vehicle type: an id, description texts, image and picker URLs, and
 * lists of area ids where it is allowed or rejected.
 */
package PelteVex.Models.Vehicles;

public class VehicleType {
    public int getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public String getDescLang() {
        return descLang;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPickerUrl() {
        return pickerUrl;
    }

    public int[] getAreasAllow() {
        return areasAllow;
    }

    public int[] getAreasReject() {
        return areasReject;
    }

    /*Fields*/
    private int id;
    private String desc = "";
    private String descLang = "";
    private String imageUrl = "";
    private String pickerUrl = "";
    /**
     * Unlike the string fields, which default to empty strings, these arrays stay null when no
     * value is supplied, so check them before iterating.
     */
    private int[] areasAllow;
    private int[] areasReject;
}
