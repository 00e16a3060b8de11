/*
 * Carries one refresh token, empty by default, with a getter only.
 */
package PelteVex.Models.Login;

public class RefreshRequest
{
	private String	refreshToken	= "";

	public String getRefreshToken()
	{
		return refreshToken;
	}

}
