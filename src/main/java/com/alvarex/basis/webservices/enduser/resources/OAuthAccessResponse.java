package com.alvarex.basis.webservices.enduser.resources;

/**
 * Access token and its secret, which sign every authenticated call.
 */
public class OAuthAccessResponse {

	private String oauthToken;
	private String oauthTokenSecret;

	/**
	 * @return the oauthToken
	 */
	public String getOauthToken() {
		return oauthToken;
	}

	/**
	 * @return the oauthTokenSecret
	 */
	public String getOauthTokenSecret() {
		return oauthTokenSecret;
	}
}
