/*
 * Holds a list-calls reply: response, null until filled, wraps the returned calls as a
 * CallStatusInfo array that may itself be null.
 */
package PelteVex.Models.Calls;

import PelteVex.Models.BaseResult;

public class ListCallsResult extends BaseResult {
	
	private ListCalls_Response response = null;
	
	public ListCalls_Response getResponse()
	{
		return response;
	}
	
	public class ListCalls_Response
	{
		private CallStatusInfo[] calls;

		public CallStatusInfo[] getCalls() {
			return calls;
		}

	}

}
