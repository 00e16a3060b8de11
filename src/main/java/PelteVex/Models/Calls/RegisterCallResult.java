package PelteVex.Models.Calls;

import PelteVex.Models.BaseResult;

/**
 * Container class for the RegisterCall response. Contains the response of the method call. In case of success, the <strong>response</strong> member is present
 * and contains the id of the registered call (<code>id</code>), as well as a flag (<code>isReservation</code>) that is true only when this is a pre-order call.
 */
public class RegisterCallResult extends BaseResult{
	
	
	/**
	 * Per the class comment, this is present only on success, otherwise null.
	 */
	private RegisterCall_Response response = null;
	
	public RegisterCall_Response getResponse()
	{
		return response;
	}

	public class RegisterCall_Response
	{
		/**
		 * Reads 0 if the response omits id.
		 */
		private int id;
		/**
		 * The getter is isReservation(), matching the field name. Renaming either side affects
		 * JSON mapping, since Gson reads the field.
		 */
		private boolean isReservation = false;
		
		public int getId() {
			return id;
		}
		public boolean isReservation() {
			return isReservation;
		}
	}
}
