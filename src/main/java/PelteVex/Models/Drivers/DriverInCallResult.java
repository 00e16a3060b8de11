/*
 * Response wrapper pairing active call statuses with driver locations. The response and both
 * arrays are null until filled in, and the code does not link an entry in one array to an entry in
 * the other.
 */
package PelteVex.Models.Drivers;

import PelteVex.Models.BaseResult;

public class DriverInCallResult extends BaseResult {
    private DriverInCall_Response response = null;

    public DriverInCall_Response getResponse() {
        return response;
    }

    public class DriverInCall_Response {
        private ActiveCallStatus[] calls;
        private DriverLocationInfo[] locations;

        public ActiveCallStatus[] getCalls() {
            return calls;
        }

        public DriverLocationInfo[] getLocations() {
            return locations;
        }
    }
}
