package PelteVex.Models.Msgs;

/**
 * Holds a message to send, together with the target driver and taxi.
 * 
 */
public class MsgSendInfo
{
	/**
	 * Primitive ints default to 0 when not set, so an unset target reads as driver 0, taxi 0.
	 */
	private int		driverID;
	private int		taxiNo;
	/**
	 * Defaults to empty so callers never get null unless they set it.
	 */
	private String	messageToSend	= "";

	public int getDriverID()
	{
		return driverID;
	}

	public void setDriverID(int driverID)
	{
		this.driverID = driverID;
	}

	public int getTaxiNo()
	{
		return taxiNo;
	}

	public void setTaxiNo(int taxiNo)
	{
		this.taxiNo = taxiNo;
	}

	public String getMessageToSend()
	{
		return messageToSend;
	}

	public void setMessageToSend(String messageToSend)
	{
		this.messageToSend = messageToSend;
	}
}
