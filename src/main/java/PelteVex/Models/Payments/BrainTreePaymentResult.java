/*
 * Wraps the reply to a Braintree payment attempt, whose response holds an array of error entries.
 */
package PelteVex.Models.Payments;

import PelteVex.Models.BaseResult;

/**
 * Java object that will hold the Braintree payment attempt result (from IQTaxi API)
 * 
 */
public class BrainTreePaymentResult extends BaseResult
{
	private BrainTreePayment_Response	response;

	public BrainTreePayment_Response getResponse()
	{
		return response;
	}

	public class BrainTreePayment_Response
	{
		/**
		 * Package-private, unlike the other fields, and null by default, so callers must check it
		 * before iterating.
		 */
		ErrorInfo[]	errors	= null;

		public ErrorInfo[] getErrors()
		{
			return errors;
		}
	}

	/**
	 * One error entry: an attribute name, a numeric code, its text form and a message.
	 */
	public class ErrorInfo
	{
		private String	attribute;
		private int		code;
		private String	codeTxt;
		private String	message;

		public String getAttribute()
		{
			return attribute;
		}

		public int getCode()
		{
			return code;
		}

		public String getCodeTxt()
		{
			return codeTxt;
		}

		public String getMessage()
		{
			return message;
		}

	}
}
