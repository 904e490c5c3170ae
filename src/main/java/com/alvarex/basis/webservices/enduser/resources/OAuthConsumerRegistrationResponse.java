/*
 * Carries one mutable string field through a plain setter and getter.
 */
package com.alvarex.basis.webservices.enduser.resources;

public class OAuthConsumerRegistrationResponse {
	
	private String xoauthConsumerSecret;

	
	public void setXoauthConsumerSecret(String xoauthConsumerSecret) {
		this.xoauthConsumerSecret = xoauthConsumerSecret;
	}

	
	public String getXoauthConsumerSecret() {
		return xoauthConsumerSecret;
	}

}
