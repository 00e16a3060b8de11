/*
 * Response model for VehiclesService.nearBy: adds to BaseResult a payload holding driver locations
 * and vehicle type information, exposed only through getters.
 */
package PelteVex.Models.Vehicles;

import PelteVex.Models.BaseResult;
import PelteVex.Models.Drivers.DriverLocationInfo;

public class NearByResult extends BaseResult {
    public NearBy_Response getResponse() {
        return response;
    }

    /*Fields*/
    private NearBy_Response response;

    /**
     * Non-static inner class, so each instance is tied to an enclosing NearByResult instance.
     */
    public class NearBy_Response {
        public DriverLocationInfo[] getLocations() {
            return locations;
        }

        public VehicleTypesInformation getVehicleTypes() {
            return vehicleTypes;
        }

        /*Fields*/
        private DriverLocationInfo[] locations;
        private VehicleTypesInformation vehicleTypes;
    }
}
