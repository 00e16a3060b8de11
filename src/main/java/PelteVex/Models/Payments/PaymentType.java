/*
 * Describes one payment option by id, driver type, description and an in-app flag, and keeps a
 * static array of the most recently set options, which ClientPaymentInfo.setPaytypes writes.
 * getCashOnlyPaymentTypes builds a single cash option from a string resource.
 */
package PelteVex.Models.Payments;

import android.content.Context;

import gr.iqs.leadertaxi_client.R;

public class PaymentType
{
	/**
	 * Process-wide and null until setLastPaymentTypes is first called.
	 */
	private static PaymentType[]	lastPaymentTypes;

	int						id;
	int						drvType;
	String					desc;
	/**
	 * Boxed Boolean defaulting to false; the setter also accepts null.
	 */
	Boolean					payInApp			= false;

	// ---------< METHODS AREA >---------------
	public static PaymentType[] getLastPaymentTypes()
	{
		return lastPaymentTypes;
	}

	public static void setLastPaymentTypes(PaymentType[] lastPaymentTypes)
	{
		PaymentType.lastPaymentTypes = lastPaymentTypes;
	}

	// Get a Payment-Types object - supporting only cash
	public static PaymentType[] getCashOnlyPaymentTypes(Context context)
	{
		// Builds a one-element array with id 0, drvType 0, the localized cash label and payInApp
		// false; it does not touch lastPaymentTypes.
		PaymentType[] res = new PaymentType[1];
		res[0] = new PaymentType();

		res[0].setId(0);
		res[0].setDrvType(0);
		res[0].setDesc(context.getResources().getString(R.string.pay_cash));
		res[0].setPayInApp(false);

		return res;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public int getDrvType()
	{
		return drvType;
	}

	public void setDrvType(int drvType)
	{
		this.drvType = drvType;
	}

	public Boolean getPayInApp()
	{
		return payInApp;
	}

	public void setPayInApp(Boolean payInApp)
	{
		this.payInApp = payInApp;
	}

	@Override
	public String toString()
	{
		// Returns desc as the display text, which is null if never set.
		return desc;
	}

}
