/*
 * Requests an OAuth authorization token. The user's identifier and password go into a Basic auth
 * header, while the OAuth token travels in the request body.
 */
package com.alvarex.basis.webservices.enduser;

import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.OAuthAuthorizationTokenRequest;
import com.alvarex.basis.webservices.enduser.resources.OAuthAuthorizationTokenResponse;

import org.springframework.http.ResponseEntity;

public class OAuthAuthorizationTokenService extends EndUserService<OAuthAuthorizationTokenResponse, Object> {

	private OAuthAuthorizationTokenService() {
		super(false); 
	}
	
	private String getServiceURL() {
		return "https://www.walletservice.example/api/rest/oauth1/authorizationtoken";
	}
	
	public static ResponseEntity<OAuthAuthorizationTokenResponse> authorizationToken(String token, String userUniqueIdentifier, String password) {
		OAuthAuthorizationTokenService service = new OAuthAuthorizationTokenService();
		
		// The header is added before post so that it is already in place when the request goes
		// out.
		service.addAuthBasicHeader(userUniqueIdentifier, password);
		
		OAuthAuthorizationTokenRequest request = new OAuthAuthorizationTokenRequest();
		request.setOauthToken(token);
		
		// Returns only the response entity, and no response check runs here.
		return service.post(service.getServiceURL(), null, request, OAuthAuthorizationTokenResponse.class).first;
	}
}
