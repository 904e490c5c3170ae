package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.InboxMessageResponse;

import org.springframework.http.ResponseEntity;

/*
 * 	 Pre-Conditions: Generate Basic Authorization token with End_User credential, register user and obtain corresponding token
 *   REST service that creates a Card Message to the User.
 *
 */
public class CreateLoyaltyMessageService extends EndUserService<InboxMessageResponse, Object> {
	
	private CreateLoyaltyMessageService(){
	}

	private String getServiceURL(String messageId) {
		// Uses the V2 base URL, unlike the V1 services such as AcceptCardService.
		return getServiceBaseV2URL() + "/cards/messages/"+messageId;
	}

	/**
     * Creates a Card Message to the User
     * 
     * @param messageId message identifier.
     * @return a REST Server Response with the created message.
     */
	public static ResponseEntity<InboxMessageResponse> createLoyaltyMessage(Context context, String messageId) {
		CreateLoyaltyMessageService service = new CreateLoyaltyMessageService();
		// POST with no parameters and no body; the message id is only in the path. Only the entity
		// is kept.
		ResponseEntity<InboxMessageResponse> response = service.post(service.getServiceURL(messageId), null, null, InboxMessageResponse.class).first;
		// The result is ignored. The response is returned unchanged.
		Utils.isValidResponse(context, response);
		return response;
	}
}
