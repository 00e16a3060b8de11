/*
 * Holds one named area as plain mutable data: a numeric id, a name, the polygon as text and a
 * PolygonWrapper object, each stored exactly as given with a getter and setter per field.
 */
package objects;

import map.PolygonWrapper;

public class AreaType {
    Integer area_id;
    String name;
    String polygon_string;

    /**
     * Nothing here builds this from polygon_string; the constructor and setters store the two
     * independently, so changing one does not update the other.
     */
    PolygonWrapper polygon;

    public AreaType(Integer area_id, String name, String polygon_string, PolygonWrapper polygon) {
        this.area_id = area_id;
        this.name = name;
        this.polygon_string = polygon_string;
        this.polygon = polygon;
    }

    public Integer getArea_id() {
        return area_id;
    }

    public void setArea_id(Integer area_id) {
        this.area_id = area_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPolygon_string() {
        return polygon_string;
    }

    public void setPolygon_string(String polygon_string) {
        this.polygon_string = polygon_string;
    }

    public PolygonWrapper getPolygon() {
        return polygon;
    }

    public void setPolygon(PolygonWrapper polygon) {
        this.polygon = polygon;
    }
}
