/*
 * Carries the vehicle types and area descriptions that arrive inside the nearby response, together
 * with minimum and maximum latitude and longitude values.
 */
package PelteVex.Models.Vehicles;

public class VehicleTypesInformation {
    public double getMinLat() {
        return minLat;
    }

    public double getMaxLat() {
        return maxLat;
    }

    public double getMinLng() {
        return minLng;
    }

    public double getMaxLng() {
        return maxLng;
    }

    public AreaDesc[] getAreas() {
        return areas;
    }

    public VehicleType[] getVehicleTypes() {
        return vehicleTypes;
    }

    /**
     * Both count getters treat a null array as empty and return 0. getVehicleTypes and getAreas
     * still return null unchanged.
     */
    public int getVehTypesCount() {
        return vehicleTypes == null ? 0 : vehicleTypes.length;
    }

    public int getAreasCount() {
        return areas == null ? 0 : areas.length;
    }

    /*Fields*/
    private VehicleType[] vehicleTypes;
    private AreaDesc[] areas;
    private double minLat = 0;
    private double maxLat = 0;
    private double minLng = 0;
    private double maxLng = 0;
}
