package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;

import org.springframework.http.ResponseEntity;

/*
 * 	 Pre-Conditions: Generate Basic Authorization token with End_User credential, register user and obtain corresponding token
 *   REST service that accepts a shared card to a user.
 *
 */
public class AcceptCardService extends EndUserService<Void,Object> {
	
	/**
	 * The constructor is private, so instances exist only inside acceptCard, one per call.
	 */
	private AcceptCardService(){
	}

	private String getServiceURL(String cardId) {
		// The trailing slash is part of the path.
		return getServiceBaseURL() + "/cards/" + cardId + "/accept/";
	}

	/**
     * Accepts a card shared to the user
     * 
     * @param cardId card Id.
     * @return a REST Server Response indicating if the card was accepted to the user.
     */
	public static ResponseEntity<Void> acceptCard(Context context, String cardId) {
		AcceptCardService service = new AcceptCardService();
		// POST with neither query parameters nor a body; the card id is only in the path. Only the
		// response half of the pair is kept.
		ResponseEntity<Void> response = service.post(service.getServiceURL(cardId), null, null, Void.class).first;
		// The result of isValidResponse is not used. The same response is returned either way.
		Utils.isValidResponse(context, response);
		return response;
	}
}
