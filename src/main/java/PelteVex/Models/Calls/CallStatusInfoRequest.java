package PelteVex.Models.Calls;

/**
 * Container class for the arguments of CallStatusInfo method.
 */
public class CallStatusInfoRequest {
	
	/**
	 * Both arrays are public and unchecked. Either may be null or empty.
	 */
	public int[] callIds;
	public int[] appIds;
	
}
