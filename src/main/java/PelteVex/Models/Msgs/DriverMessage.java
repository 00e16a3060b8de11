/*
 * Holds one driver message with plain getters and setters and can flatten it into an Android
 * Bundle of string values; ids start at -1, counters at 0, text fields empty and the timestamp
 * null.
 */
package PelteVex.Models.Msgs;

import android.os.Bundle;

public class DriverMessage
{
	private int			id			= -1;
	/**
	 * Boxed Long so it can stay null; toBundle does not include it.
	 */
	private Long		sendTimeStamp	= null;
	private int			msgType		= 0;
	private String		sender		= "";
	private String		msgText		= "";
	private String		taxis		= "";
	private int			callId		= -1;
	private int			msgCategory	= 0;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public Long getSendTimeStamp()
	{
		return sendTimeStamp;
	}

	public void setSendTimeStamp(Long sendTimeStamp)
	{
		this.sendTimeStamp = sendTimeStamp;
	}

	public int getMsgType()
	{
		return msgType;
	}

	public void setMsgType(int msgType)
	{
		this.msgType = msgType;
	}

	public String getSender()
	{
		return sender;
	}

	public void setSender(String sender)
	{
		this.sender = sender;
	}

	public String getMsgText()
	{
		return msgText;
	}

	public void setMsgText(String msgText)
	{
		this.msgText = msgText;
	}

	public String getTaxis()
	{
		return taxis;
	}

	public void setTaxis(String taxis)
	{
		this.taxis = taxis;
	}

	public int getCallId()
	{
		return callId;
	}

	public void setCallId(int callId)
	{
		this.callId = callId;
	}

	public int getMsgCategory()
	{
		return msgCategory;
	}

	public void setMsgCategory(int msgCategory)
	{
		this.msgCategory = msgCategory;
	}

	// Convert this message to a Bundle (uses its Key-Value Pair attributes)
	public Bundle toBundle()
	{
		Bundle bundle = new Bundle();
		bundle.putString("message", msgText);
		// msgtype is always the string "3" whatever msgType holds, and msgCategory is not put into
		// the bundle at all.
		bundle.putString("msgtype", "3");
		bundle.putString("taxiid", taxis);
		// Every number is written as a string, so the default callId of -1 becomes "-1"; taxis and
		// sender go in as stored, empty unless set.
		bundle.putString("callid", String.valueOf(callId));
		bundle.putString("from", sender);

		// The message ID identifies this message
		bundle.putString("messageID", String.valueOf(id));

		return bundle;
	}

}
