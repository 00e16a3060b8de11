/*
 * Holds the arguments of a cancel request as plain mutable fields with getters and setters and no
 * checks. Ids start at -1 and strings empty, so any field not set keeps that value.
 */
package PelteVex.Models.Calls;

/**
 * Container class for the arguments of Cancel method. 
 */
public class CancelRequest {
	private int callId=-1;
	private int appId=-1;
	private String comments="";
	private String taxiNo="";
	private int driverID=-1;
	
	public int getCallId() {
		return callId;
	}
	public void setCallId(int callId) {
		this.callId = callId;
	}
	public int getAppId() {
		return appId;
	}
	public void setAppId(int appId) {
		this.appId = appId;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getTaxiNo() {
		return taxiNo;
	}
	public void setTaxiNo(String taxiNo) {
		this.taxiNo = taxiNo;
	}
		
	public int getDriverID() {
		return driverID;
	}
	public void setDriverID(int driverID) {
		this.driverID = driverID;
	}
	
	
	
}
