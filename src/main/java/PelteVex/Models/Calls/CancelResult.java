/*
 * Wraps the reply to a cancel request: response stays null until filled, and its actionResult
 * gives the outcome as a CancelationResult coded 0 to 2.
 */
package PelteVex.Models.Calls;

import PelteVex.Models.BaseResult;

import com.google.gson.annotations.SerializedName;

public class CancelResult extends BaseResult {

	private Cancel_Response response;
	
	public Cancel_Response getResponse()
	{
		return response;
	}
	
	public class Cancel_Response
	{
		/**
		 * Defaults to ok, so a reply lacking actionResult reads as success.
		 */
		private CancelationResult actionResult = CancelationResult.ok;

		public CancelationResult getActionResult() {
			return actionResult;
		}
	}
	
	public enum CancelationResult
	{
		@SerializedName("0") ok(0),
		@SerializedName("1") invalidIdSpecified(1),
		@SerializedName("2") idNotFoundOrCallCompleted(2);
	
		int id;

		CancelationResult(int id)
		{
			this.id=id;
		}
		
		public int getId() {
			return id;
		}
	}
}
