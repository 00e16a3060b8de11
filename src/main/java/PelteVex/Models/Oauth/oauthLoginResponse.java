package PelteVex.Models.Oauth;

/**
 * Reply of the Oauth/Token call, handed whole to the listener. Nothing in the app reads its fields
 * yet.
 */
public class oauthLoginResponse
{
}
