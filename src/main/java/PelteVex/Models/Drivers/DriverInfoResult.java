/*
 * Response wrapper carrying one driver's info and a licence number string.
 */
package PelteVex.Models.Drivers;

import PelteVex.Models.BaseResult;
import PelteVex.Models.DriverInfo;

public class DriverInfoResult extends BaseResult {

    private DriverInfo_Response response;

    public DriverInfo_Response getResponse() {
        return response;
    }

    public class DriverInfo_Response {
        private DriverInfo driver;
        /**
         * Starts as "111", and the getter turns a null value into an empty string, so callers
         * never get null from getLicNo.
         */
        private String licNo = "111";

        public DriverInfo getDriver() {
            return driver;
        }

        public String getLicNo() {
            return licNo==null?"":licNo;
        }
    }
}
