/*
 * Sends money to another user by posting a request body that holds the amount, a fixed currency,
 * the recipient and a description, then runs the shared response check. Only the static transfer
 * method can create the service, so each call gets its own object.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.MoneyTransferRequest;

import org.springframework.http.ResponseEntity;

public class MoneyTransferService extends EndUserService<Void, Object> {

	private MoneyTransferService() {}
	
	private String getServiceURL() {
		return getServiceBaseURL() + "/payments/methods/transfer";
	}
	
	public static ResponseEntity<Void> transfer(Context context, String toUserUniqueIdentifier, String amount, String description) {
		MoneyTransferService service = new MoneyTransferService();
		
		MoneyTransferRequest moneyTransferRequest = new MoneyTransferRequest();
		moneyTransferRequest.setAmount(amount);
		// Currency is always EUR, and the amount string passes through unchanged, so a caller
		// cannot choose another currency here.
		moneyTransferRequest.setCurrency("EUR");
		moneyTransferRequest.setToUserUniqueIdentifier(toUserUniqueIdentifier);
		moneyTransferRequest.setDescription(description);

		ResponseEntity<Void> response = service.post(service.getServiceURL(), null, moneyTransferRequest, Void.class).first;
		Utils.isValidResponse(context, response);
		return response;
	}
}
