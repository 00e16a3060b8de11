/*
 * Holds a driver-selection reply: completed starts false, and the DriverInfo array stays null when
 * absent, so callers must check both response and drivers for null.
 */
package PelteVex.Models.Calls;

import PelteVex.Models.BaseResult;
import PelteVex.Models.DriverInfo;

public class DriverSelectResult extends BaseResult {

	private DriverSelect_Response response;
	
	public DriverSelect_Response getResponse()
	{
		return response;
	}
	
	public class DriverSelect_Response
	{
		private boolean completed = false;
		private DriverInfo[] drivers = null;
		
		public boolean isCompleted() {
			return completed;
		}
		public DriverInfo[] getDrivers() {
			return drivers;
		}
		
	}
}
