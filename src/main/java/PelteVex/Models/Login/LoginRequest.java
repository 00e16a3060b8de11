package PelteVex.Models.Login;

/**
 * Body of the login call. pushIdGcm and gid stay null unless set, so they are left out of the
 * request.
 */
public class LoginRequest
{
	/**
	 * Empty, not null, defaults: these strings are always sent, even when never set.
	 */
	private String	phone		= "";
	/**
	 * md5 of the password.
	 */
	private String	pass		= "";
	/**
	 * Dial code without the "+".
	 */
	private String	prefix		= "";
	/**
	 * An unset sid goes as 0.
	 */
	private int		sid;
	private String	lang		= "";
	private String	ver			= "";
	/**
	 * Null keeps the field out of the request, unlike the strings above.
	 */
	private String	pushIdGcm	= null;
	private Integer	gid			= null;

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public void setPass(String pass)
	{
		this.pass = pass;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	public void setSid(int sid)
	{
		this.sid = sid;
	}

	public void setLang(String lang)
	{
		this.lang = lang;
	}

	public void setVer(String ver)
	{
		this.ver = ver;
	}

	public void setPushIdGcm(String pushIdGcm)
	{
		this.pushIdGcm = pushIdGcm;
	}

	public void setGid(Integer gid)
	{
		this.gid = gid;
	}
}
