/*
 * Wraps a reply listing payment ID entries; the array field starts null and has only a getter.
 */
package PelteVex.Models.Payments;

import PelteVex.Models.BaseResult;

public class PaymentIDsList extends BaseResult
{
	private PaymentIDsList_Response	response;

	public PaymentIDsList_Response getResponse()
	{
		return response;
	}

	public class PaymentIDsList_Response
	{
		private PaymentIDInfo[]	PaymentIDsInfo		= null;

		public PaymentIDInfo[] getPaymentIDsInfo()
		{
			return PaymentIDsInfo;
		}

	}
}
