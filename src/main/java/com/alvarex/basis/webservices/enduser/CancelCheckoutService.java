package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

/*
 * 	 Pre-Conditions: Generate Basic Authorization token with End_User credential, register user and obtain corresponding token
 *   REST service that cancel a purchase.
 *
 */
public class CancelCheckoutService extends EndUserService<Void,Object> {

	private CancelCheckoutService(){
	}
	
	private String getServiceURL(String orderId) {
		return getServiceBaseURL() + "/scannshop/orders/"+orderId;
	}
	
	/**
	 * merchantId is the only parameter sent. The order is identified by the path in getServiceURL.
	 */
	private Map<String,Object> buildParams(String externalMerchantId, String orderId) {
		Map<String,Object> paramsMap = new LinkedHashMap<String,Object>(1);		
		paramsMap.put("merchantId",externalMerchantId);
		return paramsMap;
	}

	/**
     * Cancels a purchase
     * 
     * @param externalMerchantId merchant Id
     * @param orderId order Id
     * @return a REST Server Response.
     */
	public static ResponseEntity<Void> cancelPurchase(Context context, String externalMerchantId,
			String orderId) {
		CancelCheckoutService service = new CancelCheckoutService();
		// DELETE on the order resource. The ErrorResponse half of the pair is discarded, so
		// callers see only the entity.
		ResponseEntity<Void> response = service.delete(service.getServiceURL(orderId),
				service.buildParams(externalMerchantId, orderId), Void.class).first;
		// The result is not used. The response is returned as received.
		Utils.isValidResponse(context, response);
		return response;
	}
}
