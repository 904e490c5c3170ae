/*
 * Exchanges OAuth token data for an access token. All four inputs go only into an Authorization
 * header that OAuthUtils builds, and the post carries no parameters and no body.
 */
package com.alvarex.basis.webservices.enduser;

import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.OAuthUtils;
import com.alvarex.basis.webservices.enduser.resources.OAuthAccessResponse;

import org.springframework.http.ResponseEntity;

public class OAuthAccessTokenService extends EndUserService<OAuthAccessResponse, Object> {

	private OAuthAccessTokenService() {
		super(false); 
	}
	
	private String getServiceURL() {
		return "https://www.walletservice.example/api/oauth/accessToken";
	}
	
	public static ResponseEntity<OAuthAccessResponse> accessToken(String consumerSecret, String tokenSecret, String token, String verifier) {
		OAuthAccessTokenService service = new OAuthAccessTokenService();
		
		service.addRequestHeader("Authorization", OAuthUtils.accessTokenHeaderValue(consumerSecret, tokenSecret, token, verifier));
		
		// Only the response entity half of the result pair is returned, and no response check runs
		// here.
		return service.post(service.getServiceURL(), null, null, OAuthAccessResponse.class).first;
	}
}
