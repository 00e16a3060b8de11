/*
 * Mutable snapshot of one call's state: call id, parent call id, call state, driver state and
 * driver id. Ids start at -1 and the states at CallStatusInfo's undefined and none constants, so a
 * fresh instance is tied to no call or driver. Each value can be read and replaced independently,
 * and no setter checks the others for consistency.
 */
package PelteVex.Models.Drivers;

import PelteVex.Models.Calls.CallStatusInfo;

public class ActiveCallStatus {
    private int callId = -1;
    /**
     * Stays -1 unless a parent call id is set.
     */
    private int parentCallId = -1;
    private CallStatusInfo.CallState callStatus = CallStatusInfo.CallState.undefined;
    private CallStatusInfo.DriverState driverStatus = CallStatusInfo.DriverState.none;
    private int driverId = -1;

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public int getParentCallId() {
        return parentCallId;
    }

    public void setParentCallId(int parentCallId) {
        this.parentCallId = parentCallId;
    }

    public CallStatusInfo.CallState getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(CallStatusInfo.CallState callStatus) {
        this.callStatus = callStatus;
    }

    public CallStatusInfo.DriverState getDriverStatus() {
        return driverStatus;
    }

    public void setDriverStatus(CallStatusInfo.DriverState driverStatus) {
        this.driverStatus = driverStatus;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }
}
