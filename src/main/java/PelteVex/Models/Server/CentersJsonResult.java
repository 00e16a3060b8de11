/*
 * Carries an array of Areas18300 records inside a public response field that starts as null;
 * getCenters18300() returns the serverAreas array itself, not a copy.
 */
package PelteVex.Models.Server;

import PelteVex.Models.BaseResult;

public class CentersJsonResult extends BaseResult {

    public class CentersJson_Response{

        private Areas18300[] serverAreas;

        public Areas18300[] getCenters18300() {
            return serverAreas;
        }
    }

    public CentersJson_Response response = null;

    public CentersJson_Response getResponse() {
        return response;
    }

}
