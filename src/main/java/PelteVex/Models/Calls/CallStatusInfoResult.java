package PelteVex.Models.Calls;

import PelteVex.Models.BaseResult;

/**
 * Container class for the response of CallStatusInfo method. Contains the response of the method call.
 * <br><br>
 * The <strong>response</strong> member contains information for the requested calls in an array of {@link CallStatusInfo}. 
 */

public class CallStatusInfoResult extends BaseResult{
	
	
	/**
	 * Stays null when the payload has no response member, so check it before use.
	 */
	private CallStatusInfo_Response response = null;
	
	public CallStatusInfo_Response getResponse()
	{
		return response;
	}
	
	public class CallStatusInfo_Response {
		/**
		 * Null when absent. An empty array means no matching calls.
		 */
		private CallStatusInfo[] callsInfo = null;
		
		public CallStatusInfo[] getCallsInfo() {
			return callsInfo;
		}
		
	}
}
