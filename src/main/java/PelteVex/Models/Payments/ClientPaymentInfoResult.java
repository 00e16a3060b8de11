/*
 * Holds client payment settings and can build them from a JSONObject. getFromJson creates a fresh
 * ClientPaymentInfo that is separate from the response field, overwriting defaults only for keys
 * present in the JSON. A non-empty paytypes array is parsed into PaymentType objects and passed to
 * setPaytypes, which also stores it as PaymentType's static last list.
 */
package PelteVex.Models.Payments;

import PelteVex.Models.BaseResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A helper-class to map the Json result from API call of ClientPaymentInfo
 *
 */
public class ClientPaymentInfoResult extends BaseResult
{
	private ClientPaymentInfo response;

	public ClientPaymentInfo getResponse()
	{
		return response;
	}

	/**
	 * Returns a new object rather than filling response; a missing key keeps its default, such as
	 * a cost of -1.
	 */
	public ClientPaymentInfo getFromJson(JSONObject jJob)
	{
		ClientPaymentInfo res = new ClientPaymentInfo();
		// Any exception, including a wrong type or a null jJob, is swallowed, so res comes back
		// with only the fields set before the failure, for example area and method set but
		// paytypes still null.
		try
		{
			if (jJob.has("area"))
				res.setArea(jJob.getString("area"));
			if (jJob.has("paymentsURL"))
				res.setPaymentsURL(jJob.getString("paymentsURL"));
			if (jJob.has("method"))
				res.setMethod(jJob.getString("method"));
			if (jJob.has("supportsPairAndPay"))
				res.setSupportsPairAndPay(jJob.getBoolean("supportsPairAndPay"));
			if (jJob.has("cost"))
				res.setCost(jJob.getDouble("cost"));

			if (jJob.has("paytypes"))
			{
				JSONArray jAr = jJob.getJSONArray("paytypes");
				// An empty array is skipped, so paytypes stays null instead of becoming
				// zero-length and the shared last list is left alone.
				if (jAr.length() > 0)
				{
					PaymentType[] paytypes = new PaymentType[jAr.length()];

					for (int i = 0; i < jAr.length(); i++)
					{
						JSONObject jOb = jAr.getJSONObject(i);

						// The four keys of each entry are required, since getInt, getString and
						// getBoolean throw when a key is absent, ending the whole parse.
						paytypes[i] = new PaymentType();

						paytypes[i].setId(jOb.getInt("id"));
						paytypes[i].setDrvType(jOb.getInt("drvType"));
						paytypes[i].setDesc(jOb.getString("desc"));
						paytypes[i].setPayInApp(jOb.getBoolean("payInApp"));
					}

					// Reached only when every entry parsed, so a partly filled array is never
					// stored.
					res.setPaytypes(paytypes);
				}
			}

		}
		catch (Exception e)
		{

		}
		return res;
	}

	public class ClientPaymentInfo
	{
		/**
		 * Kept at -1 when the JSON has no cost key.
		 */
		double	cost				= -1;
		String	paymentsURL			= "";
		String	method				= "";
		String	area				= "";
		boolean	supportsPairAndPay	= false;

		PaymentType[] paytypes = null;

		public double getCost()
		{
			return cost;
		}

		public void setCost(double cost)
		{
			this.cost = cost;
		}

		public String getPaymentsURL()
		{
			return paymentsURL;
		}

		public void setPaymentsURL(String paymentsURL)
		{
			this.paymentsURL = paymentsURL;
		}

		public String getMethod()
		{
			return method;
		}

		public void setMethod(String method)
		{
			this.method = method;
		}

		public String getArea()
		{
			return area;
		}

		public void setArea(String area)
		{
			this.area = area;
		}

		public boolean isSupportsPairAndPay()
		{
			return supportsPairAndPay;
		}

		public void setSupportsPairAndPay(boolean supportsPairAndPay)
		{
			this.supportsPairAndPay = supportsPairAndPay;
		}

		public PaymentType[] getPaytypes()
		{
			return paytypes;
		}

		/**
		 * Besides storing the array, this replaces PaymentType's static last-payment-types list,
		 * so each call changes what every reader of that list sees.
		 */
		public void setPaytypes(PaymentType[] paytypes)
		{
			PaymentType.setLastPaymentTypes(paytypes);
			this.paytypes = paytypes;
		}
	}
}
