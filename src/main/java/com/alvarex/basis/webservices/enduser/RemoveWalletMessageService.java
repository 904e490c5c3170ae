/*
 * Deletes a wallet message by id with a DELETE that has no parameters, and runs the shared
 * response check before returning the response unchanged.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;

import org.springframework.http.ResponseEntity;

public class RemoveWalletMessageService extends EndUserService<Void, Object> {

	private RemoveWalletMessageService() {}
	
	private String getServiceURL(String msgId) {
		// For example, id 12 gives the base plus /walletmessages/12, and a null id becomes the
		// text null.
		return getServiceBaseURL() + "/walletmessages/" + msgId;
	}
	
	public static ResponseEntity<Void> removeMessage(Context context, String msgId) {
		RemoveWalletMessageService service = new RemoveWalletMessageService();
		ResponseEntity<Void> response = service.delete(service.getServiceURL(msgId), null, Void.class).first;
		Utils.isValidResponse(context, response);
		return response;
	}
}
