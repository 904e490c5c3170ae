package com.alvarex.basis.webservices.enduser.resources;

/**
 * Request token and its secret.
 */
public class OAuthRequestResponse {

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
