/*
 * Car type record with an id, a name, an image URL and two lists of Integer values for allowed and
 * rejected areas, all stored by reference as given.
 */
package objects;

import java.util.ArrayList;

public class CarType {
    /**
     * The lists are kept as the caller's own ArrayList objects, so later changes to them outside
     * this class also change this car type.
     */
    public CarType(Integer car_id, String name, String image_url, ArrayList<Integer> areas_allow, ArrayList<Integer> areas_reject) {
        this.car_id = car_id;
        this.name = name;
        this.image_url = image_url;
        this.areas_allow = areas_allow;
        this.areas_reject = areas_reject;
    }

    Integer car_id;
    String name;
    String image_url;

    public Integer getCar_id() {
        return car_id;
    }

    public void setCar_id(Integer car_id) {
        this.car_id = car_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    ArrayList<Integer> areas_allow;

    public ArrayList<Integer> getAreas_allow() {
        return areas_allow;
    }

    public void setAreas_allow(ArrayList<Integer> areas_allow) {
        this.areas_allow = areas_allow;
    }

    public ArrayList<Integer> getAreas_reject() {
        return areas_reject;
    }

    public void setAreas_reject(ArrayList<Integer> areas_reject) {
        this.areas_reject = areas_reject;
    }

    ArrayList<Integer> areas_reject;

    /**
     * Returns only the name, so a car type renders as its name wherever its text form is used, and
     * this returns null when name is null.
     */
    @Override
    public String toString() {
        return this.name;
    }


}
