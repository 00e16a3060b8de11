/*
 * Plain holder for a driver's identity, taxi number and ratings, with ratings kept as strings as
 * received. canBeenRated is only set by the six-argument constructor; the five-argument one leaves
 * it false.
 */
package objects;

public class Driver {
    private String id;
    private String name;
    private String taxi_num;
    private String driver_rating;
    private String car_rating;
    /**
     * Defaults to false and has no setter, so it can only be set at construction.
     */
    private boolean canBeenRated;

    public Driver(String id, String name, String taxi_num, String driver_rating, String car_rating){
        this.id=id;
        this.name=name;
        this.taxi_num=taxi_num;
        this.driver_rating=driver_rating;
        this.car_rating=car_rating;
    }

    /**
     * The only way to construct a driver whose isCanBeenRated returns true.
     */
    public Driver(String id, String name, String taxi_num, String driver_rating, String car_rating, boolean canBeenRated) {
        this.id = id;
        this.name = name;
        this.taxi_num = taxi_num;
        this.driver_rating = driver_rating;
        this.car_rating = car_rating;
        this.canBeenRated = canBeenRated;
    }

    public boolean isCanBeenRated() {
        return canBeenRated;
    }

    public void setId(String id){
        this.id=id;
    }

    public void setName(String name){
        this.name=name;
    }
    public void setTaxi_num(String taxi_num){
        this.taxi_num=taxi_num;
    }
    public void setDriver_rating(String driver_rating){
        this.driver_rating=driver_rating;
    }
    public void setCar_rating(String car_rating){
        this.car_rating=car_rating;
    }
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getTaxi_num() {
        return taxi_num;
    }
    public String getDriver_rating() {
        return driver_rating;
    }
    public String getCar_rating() {
        return car_rating;
    }
}
