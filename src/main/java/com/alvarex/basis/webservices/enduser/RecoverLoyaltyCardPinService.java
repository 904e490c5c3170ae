/*
 * Asks the server to recover a loyalty card PIN by posting to a path built from the card id, with
 * no parameters or body, then runs the shared response check.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;

import org.springframework.http.ResponseEntity;

public class RecoverLoyaltyCardPinService extends EndUserService<Void, Object> {

	private RecoverLoyaltyCardPinService() {}
	
	private String getServiceURL(String cardId) {
		return getServiceBaseURL() + "/cards/" + cardId + "/pin/recover";
	}
	
	public static ResponseEntity<Void> recover(Context context, String cardId) {
		RecoverLoyaltyCardPinService service = new RecoverLoyaltyCardPinService();
		ResponseEntity<Void> result = service.post(service.getServiceURL(cardId), null, null, Void.class).first;
		// The check's boolean result is ignored, and the raw response is returned either way.
		Utils.isValidResponse(context, result);
		return result;
	}
}
