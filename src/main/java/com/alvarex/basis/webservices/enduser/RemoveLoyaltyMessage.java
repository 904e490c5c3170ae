/*
 * Deletes one message from a loyalty card, addressed by the card id and message id in the path,
 * and runs the shared response check before returning.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;

import org.springframework.http.ResponseEntity;

public class RemoveLoyaltyMessage extends EndUserService<Void, Object> {

	private RemoveLoyaltyMessage() {}
	
	private String getServiceURL(String cardId, String msgId) {
		// For example, card 5 and message 9 give the base plus /cards/5/messages/9, and a null id
		// becomes the text null.
		return getServiceBaseURL() + "/cards/" + cardId + "/messages/" + msgId;
	}
	
	public static ResponseEntity<Void> removeLoyaltyCardMessage(Context context, String cardId, String msgId) {
		RemoveLoyaltyMessage service = new RemoveLoyaltyMessage();
		ResponseEntity<Void> response = service.delete(service.getServiceURL(cardId, msgId), null, Void.class).first;
		Utils.isValidResponse(context, response);
		return response;
	}
}
