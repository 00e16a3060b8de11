package PelteVex.Models.Login;

import PelteVex.Models.Account.UserInfo;
import PelteVex.Models.BaseResult;
import PelteVex.Models.Boundaries;

/**
 * 
 * A Java object that will contain the result of a login to the IQTaxi API
 *
 */
public class LoginResult extends BaseResult
{
	/**
	 * Stays null until filled from the API reply; callers must check it before reading the token.
	 */
	private LoginResponse	response	= null;

	public LoginResponse getResponse()
	{
		return response;
	}

	/**
	 * Non-static inner class, so instances exist only inside a LoginResult.
	 */
	public class LoginResponse
	{
		private String	token;
		private String	tokenRefresh;
		private UserInfo info;
		private Boundaries calls_boundaries;

		public String getToken()
		{
			return token;
		}

		public String getTokenRefresh()
		{
			return tokenRefresh;
		}

		public UserInfo getInfo()
		{
			return info;
		}

		public Boundaries getCalls_boundaries()
		{
			return calls_boundaries;
		}
		
	}

}
