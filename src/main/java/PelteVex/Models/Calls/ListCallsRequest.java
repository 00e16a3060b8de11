/*
 * Collects the filters for listing calls: a reservations flag, a result cap of 100 by default, an
 * optional start and end date and an all-calls flag.
 */
package PelteVex.Models.Calls;

import java.util.Date;

public class ListCallsRequest {
	
	private boolean returnReservations = false;
	private int maxResults = 100;
	/**
	 * Has a getter but no setter, so it keeps -1 unless changed by reflection.
	 */
	private int id = -1; 
	private Date startDateOfCalls = null;
	private Date endDateOfCalls = null;
	private boolean needAllCalls = false;
	
	public void setReturnReservations(boolean returnReservations) {
		this.returnReservations = returnReservations;
	}
	
	public Date getStartDateOfCalls() {
		return startDateOfCalls;
	}

	public Date getEndDateOfCalls() {
		return endDateOfCalls;
	}

	public boolean getNeedAllCalls() {
		return needAllCalls;
	}

	/**
	 * Stores the given Date reference, so mutating that Date later changes this request too.
	 */
	public void setStartDateOfCalls(Date startDateOfCalls) {
		this.startDateOfCalls = startDateOfCalls;
	}

	public void setEndDateOfCalls(Date endDateOfCalls) {
		this.endDateOfCalls = endDateOfCalls;
	}

	public void setNeedAllCalls(boolean needAllCalls) {
		this.needAllCalls = needAllCalls;
	}

	public boolean isReturnReservations() {
		return returnReservations;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public int getId() {
		return id;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}	

}
