package com.alvarex.basis.webservices.enduser.resources;

/**
 * Request token to authorize; the user's credentials go in a basic authorization header.
 */
public class OAuthAuthorizationTokenRequest {

	private String oauthToken;

	/**
	 * @param oauthToken
	 *            the oauthToken to set
	 */
	public void setOauthToken(String oauthToken) {
		this.oauthToken = oauthToken;
	}
}
