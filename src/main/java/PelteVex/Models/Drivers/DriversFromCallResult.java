/*
 * Response wrapper listing the driver records returned for a call; both the response and its
 * driverInfos array are null until filled in, so check each before use.
 */
package PelteVex.Models.Drivers;

import PelteVex.Models.BaseResult;
import PelteVex.Models.DriverInfo;

public class DriversFromCallResult extends BaseResult{

    private DriverFromCall_Response response = null;

    public DriverFromCall_Response getResponse() {
        return response;
    }

    public class DriverFromCall_Response {
        private DriverInfo[] driverInfos;

        public DriverInfo[] getDriverInfos() {
            return driverInfos;
        }
    }
}
