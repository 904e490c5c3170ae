/*
 * Marks a loyalty card message as read by posting to its read path, adding the beacon header only
 * when beaconTriggered is true. It returns the response after the shared check.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.WebServicesUtils;

import org.springframework.http.ResponseEntity;

public class UpdateLoyaltyMessageStatus extends EndUserService<Void, Object> {

	private UpdateLoyaltyMessageStatus() {}
	
	private String getServiceURL(String cardId, String msgId) {
		// For example, card 5 and message 9 give the base plus /cards/5/messages/9/read, which is
		// the message path with /read added.
		return getServiceBaseURL() + "/cards/" + cardId + "/messages/" + msgId + "/read";
	}
	
	public static ResponseEntity<Void> updateLoyaltyCardMessageStatus(Context context, String cardId, String msgId, boolean beaconTriggered) {
		UpdateLoyaltyMessageStatus service = new UpdateLoyaltyMessageStatus();
		if(beaconTriggered) service.addRequestHeader(WebServicesUtils.beaconTriggeredHeader.first, WebServicesUtils.beaconTriggeredHeader.second);

		ResponseEntity<Void> response = service.post(service.getServiceURL(cardId, msgId), null, null, Void.class).first;
		Utils.isValidResponse(context, response);
		return response;
	}
}
