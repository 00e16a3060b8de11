/*
 * Response wrapper holding the array of marked drivers, where both the response and the array stay
 * null until filled in.
 */
package PelteVex.Models.Drivers;

import PelteVex.Models.BaseResult;

public class MarkedDriversResult extends BaseResult {

    private MarkedDrivers_Response response;

    public MarkedDrivers_Response getResponse() {
        return response;
    }

    public class MarkedDrivers_Response {
        private MarkedDriverInfo[] drivers;

        public MarkedDriverInfo[] getDrivers() {
            return drivers;
        }
    }
}
