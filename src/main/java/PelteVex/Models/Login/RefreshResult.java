/*
 * Wraps a token-refresh reply whose inner response, null until filled from outside, exposes a new
 * access token and refresh token.
 */
package PelteVex.Models.Login;

import PelteVex.Models.BaseResult;

public class RefreshResult extends BaseResult
{
	private RefreshResponse	response	= null;

	public RefreshResponse getResponse()
	{
		return response;
	}

	public class RefreshResponse
	{
		private String	token;
		private String	tokenRefresh;

		public String getToken()
		{
			return token;
		}

		public String getTokenRefresh()
		{
			return tokenRefresh;
		}

	}
}
