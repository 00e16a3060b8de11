package PelteVex.Models.Vehicles;

/**
 * One area of the vehicle-types reply; area is the encoded polyline of its outline.
 */
public class AreaDesc {
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArea() {
        return area;
    }

    /*Fields*/
    private int id;
    /**
     * Empty defaults stay when a reply omits the key, so the getters avoid null then.
     */
    private String name = "";
    private String area = "";
}
