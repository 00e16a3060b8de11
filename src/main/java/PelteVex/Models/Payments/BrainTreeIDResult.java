package PelteVex.Models.Payments;

import PelteVex.Models.BaseResult;

/**
 * Java object that will hold the BrainTree ID of user (if exists)
 * 
 */
public class BrainTreeIDResult extends BaseResult
{
	/**
	 * Null until filled; the ID defaults to empty, not null.
	 */
	private BrainTreeID_Response	response;

	public BrainTreeID_Response getResponse()
	{
		return response;
	}

	public class BrainTreeID_Response
	{
		private String	brainTree_ClientID	= "";

		public String getBrainTree_ClientID()
		{
			return brainTree_ClientID;
		}
	}
}
