/*
 * Wraps a reply carrying an array of driver messages; both the response and the array stay null
 * until filled from outside.
 */
package PelteVex.Models.Msgs;

import PelteVex.Models.BaseResult;

public class DriverMessagesResult extends BaseResult
{
	private DriverMessages_Response response;

	public DriverMessages_Response getResponse()
	{
		return response;
	}

	public class DriverMessages_Response
	{
		private DriverMessage[] msgs;

		public DriverMessage[] getMsgs()
		{
			return msgs;
		}
	}
}
