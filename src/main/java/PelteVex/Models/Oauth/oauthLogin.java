package PelteVex.Models.Oauth;

/**
 * Body of the Oauth/Token call. Nothing in the app sends one yet.
 */
public class oauthLogin
{
}
