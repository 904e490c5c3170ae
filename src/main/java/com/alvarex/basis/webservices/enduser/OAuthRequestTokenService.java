/*
 * Fetches an OAuth request token. OAuthUtils turns the caller's signature into the Authorization
 * header, and the post has neither parameters nor a body.
 */
package com.alvarex.basis.webservices.enduser;

import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.OAuthUtils;
import com.alvarex.basis.webservices.enduser.resources.OAuthRequestResponse;

import org.springframework.http.ResponseEntity;

public class OAuthRequestTokenService extends EndUserService<OAuthRequestResponse, Object> {

	private OAuthRequestTokenService() {
		super(false); 
	}
	
	private String getServiceURL() {
		return "https://www.walletservice.example/api/oauth/requestToken";
	}
	
	public static ResponseEntity<OAuthRequestResponse> requestToken(String signature) {
		OAuthRequestTokenService service = new OAuthRequestTokenService();
		
		service.addRequestHeader("Authorization", OAuthUtils.requestTokenHeaderValue(signature));
		
		// Returns just the response entity with no check, which leaves status handling to the
		// caller.
		return service.post(service.getServiceURL(), null, null, OAuthRequestResponse.class).first;
	}
}
