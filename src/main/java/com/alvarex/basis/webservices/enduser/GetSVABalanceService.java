/*
 * Fetches the balance of one payment method, with its id embedded in a path under the plain base
 * URL that ends in "/balance". getBalance sends no query parameters, expects
 * PaymentMethodBalanceResponse, and passes the response through Utils.isValidResponse before
 * returning it.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodBalanceResponse;

import org.springframework.http.ResponseEntity;

public class GetSVABalanceService extends EndUserService<PaymentMethodBalanceResponse, Object> {

	private GetSVABalanceService() {
	}

	private String getServiceURL(String paymentMethodId) {
		return getServiceBaseURL() + "/payments/methods/" + paymentMethodId + "/balance";
	}

	public static ResponseEntity<PaymentMethodBalanceResponse> getBalance(Context context, final String paymentMethodId) {
		GetSVABalanceService service = new GetSVABalanceService();
		// The parameter map passed here is null, not an empty map.
		ResponseEntity<PaymentMethodBalanceResponse> response = service.get(
				service.getServiceURL(paymentMethodId), null, PaymentMethodBalanceResponse.class).first;

		Utils.isValidResponse(context, response);
		return response;
	}

}
