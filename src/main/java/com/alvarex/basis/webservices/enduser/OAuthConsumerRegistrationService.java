/*
 * Registers an OAuth consumer with a post that has no parameters and no body. Its only content is
 * an Authorization header from OAuthUtils, which takes no inputs here.
 */
package com.alvarex.basis.webservices.enduser;

import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.OAuthUtils;
import com.alvarex.basis.webservices.enduser.resources.OAuthConsumerRegistrationResponse;

import org.springframework.http.ResponseEntity;

public class OAuthConsumerRegistrationService extends EndUserService<OAuthConsumerRegistrationResponse, Object> {

	private OAuthConsumerRegistrationService() {
		super(false); 
	}
	
	private String getServiceURL() {
		return "https://www.walletservice.example/api/oauth/consumer/registration";
	}
	
	public static ResponseEntity<OAuthConsumerRegistrationResponse> consumerRegistration() {
		OAuthConsumerRegistrationService service = new OAuthConsumerRegistrationService();
		
		service.addRequestHeader("Authorization", OAuthUtils.consumerRegistrationHeaderValue());
		
		// Only the response entity leaves this method and no response check runs, so callers must
		// inspect it themselves.
		return service.post(service.getServiceURL(), null, null, OAuthConsumerRegistrationResponse.class).first;
	}
}
