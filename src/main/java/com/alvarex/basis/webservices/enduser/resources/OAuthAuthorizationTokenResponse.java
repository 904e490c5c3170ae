package com.alvarex.basis.webservices.enduser.resources;

/**
 * Authorized request token and the verifier that exchanges it for an access token.
 */
public class OAuthAuthorizationTokenResponse {

	private String oauthToken;
	private String oauthVerifier;

	/**
	 * @return the oauthToken
	 */
	public String getOauthToken() {
		return oauthToken;
	}

	/**
	 * @return the oauthVerifier
	 */
	public String getOauthVerifier() {
		return oauthVerifier;
	}
}
