package PelteVex.Models.Msgs;

/**
 * The ids of the messages to mark as read.
 */
public class MarkMessage
{
	/**
	 * The caller's array is kept as passed, so later changes to it show here.
	 */
	private String[]	messageIDs;

	public void setMessageIDs(String[] messageIDs)
	{
		this.messageIDs = messageIDs;
	}
}
