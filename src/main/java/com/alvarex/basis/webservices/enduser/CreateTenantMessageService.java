package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.InboxMessageResponse;

import org.springframework.http.ResponseEntity;

/*
 * 	 Pre-Conditions: Generate Basic Authorization token with End_User credential, register user and obtain corresponding token
 *   REST service that creates a Wallet Message to the User.
 *
 */
public class CreateTenantMessageService extends EndUserService<InboxMessageResponse, Object> {
	
	private CreateTenantMessageService(){
	}

	private String getServiceURL(String messageId) {
		// Uses the V2 base URL. The message id is the last path segment.
		return getServiceBaseV2URL() + "/walletmessages/"+messageId;
	}

	/**
     * Creates a Wallet Message to the User
     * 
     * @param messageId message identifier.
     * @return a REST Server Response with the created message.
     */
	public static ResponseEntity<InboxMessageResponse> createTenantMessage(Context context, String messageId) {
		CreateTenantMessageService service = new CreateTenantMessageService();
		// POST with no parameters and no body. The ErrorResponse half of the pair is dropped.
		ResponseEntity<InboxMessageResponse> response = service.post(service.getServiceURL(messageId), null, null, InboxMessageResponse.class).first;
		// The result is ignored. The response is returned unchanged.
		Utils.isValidResponse(context, response);
		return response;
	}
}
