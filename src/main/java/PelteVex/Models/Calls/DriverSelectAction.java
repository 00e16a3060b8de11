package PelteVex.Models.Calls;

import PelteVex.Models.SelectActions;

/**
 * Container class for the arguments of SelectDriver method. driverId stays -1 for a cancel or a
 * timeout.
 */
public class DriverSelectAction {
	/**
	 * callId also stays -1 until set; nothing here checks it before sending.
	 */
	private int callId=-1;
	/**
	 * Serialized through the annotations on SelectActions.
	 */
	private SelectActions action;
	private int driverId=-1;

	public void setCallId(int callId) {
		this.callId = callId;
	}
	public void setAction(SelectActions action) {
		this.action = action;
	}
	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}
}
