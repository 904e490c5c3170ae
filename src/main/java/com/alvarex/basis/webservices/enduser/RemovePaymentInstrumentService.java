/*
 * Deletes a payment method by sending a DELETE to a path that ends in its id, then runs the shared
 * response check and returns the response.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;

import org.springframework.http.ResponseEntity;

public class RemovePaymentInstrumentService extends EndUserService<Void, Object> {

	/**
	 * This method is public and the class has an implicit public constructor, so callers can
	 * create their own instance and build this URL on it.
	 */
	public String getServiceURL(String paymentMethodId){
		return getServiceBaseURL() + "/payments/methods/" + paymentMethodId;
	}
	
	public static ResponseEntity<Void> remove(Context context, String paymentMethodId) {
		RemovePaymentInstrumentService service = new RemovePaymentInstrumentService();
		ResponseEntity<Void> response = service.delete(service.getServiceURL(paymentMethodId), null, Void.class).first;
		Utils.isValidResponse(context, response);
		return response;
	}

}
