package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.td.fs.android.webservices.enduser.resources.scannshop.FinalizeCheckoutRequest;
import com.td.fs.android.webservices.enduser.resources.scannshop.FinalizeCheckoutResponse;

import org.springframework.http.ResponseEntity;

/*
 * 	 Pre-Conditions: Generate Basic Authorization token with End_User credential
 *   REST service that fulfills a purchase.
 *
 */
public class FinalizeCheckoutService extends EndUserService<FinalizeCheckoutResponse,Object> {
	
	private FinalizeCheckoutService(){		
	}

	private String getServiceURL() {
		// Fixed path with no identifier. Everything about the order travels in the request body.
		return getServiceBaseURL() + "/scannshop/orders/finalizecheckout";
	}

	/**
     * Fulfills a purchase
     * 
     * @param request the finalize checkout request
     * @return a REST Server Response.
     */
	public static ResponseEntity<FinalizeCheckoutResponse> finalizeCheckOut(Context context, FinalizeCheckoutRequest request) {
		FinalizeCheckoutService service = new FinalizeCheckoutService();
		// The request object is sent as the POST body, with no query parameters. Only the entity
		// is returned.
		ResponseEntity<FinalizeCheckoutResponse> response = service.post(service.getServiceURL(), null, request, FinalizeCheckoutResponse.class).first;
		// The result is ignored. The response is returned unchanged.
		Utils.isValidResponse(context, response);
		return response;
	}
}
