/*
 * Query filter holding driver ids, call ids and a minimum timestamp, each null until set. The
 * setters store arrays by reference, so later changes to a passed array are seen through this
 * request.
 */
package PelteVex.Models.Drivers;

public class DriverInCallRequest {
    private int[] driverIds= null;
    private int[] callIds= null;
    private Long minTimeStamp=null;

    public int[] getDriverIds() {
        return driverIds;
    }

    public void setDriverIds(int[] driverIds) {
        this.driverIds = driverIds;
    }

    public int[] getCallIds() {
        return callIds;
    }

    public void setCallIds(int[] callIds) {
        this.callIds = callIds;
    }

    public Long getMinTimeStamp() {
        return minTimeStamp;
    }

    public void setMinTimeStamp(Long minTimeStamp) {
        this.minTimeStamp = minTimeStamp;
    }
}
