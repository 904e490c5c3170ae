/*
 * Buys a coupon. The template id goes into the path, an optional instance id into a parameter map
 * and the payment method id into the request body, with a beacon header added only when flagged.
 * The response then goes through the shared check before it is returned.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.resources.CouponPurchaseResponse;
import com.alvarex.basis.webservices.enduser.resources.PurchaseRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

public class PurchaseCouponService extends EndUserService<CouponPurchaseResponse, Object> {

	private PurchaseCouponService() {
	}
	
	/**
	 * For example, template id 42 gives the base plus /coupons/42/purchase/, ending in a slash. A
	 * null id would put the text null in the path.
	 */
	private String getServiceURL(String couponTemplateId) {
		return getServiceBaseURL() + "/coupons/" + couponTemplateId + "/purchase/";
	}
	
	private Map<String, Object> buildParams(String couponInstanceId) {
		// Stays null when no instance id is given, so post then gets no parameter map at all.
		// Otherwise it is a one-entry map such as instanceId=abc.
		Map<String, Object> paramsMap = null;
		if (couponInstanceId != null) {
			paramsMap = new LinkedHashMap<String, Object>(1);
			paramsMap.put("instanceId", couponInstanceId);
		}
		return paramsMap;
	}

	public static ResponseEntity<CouponPurchaseResponse> purchase(Context context, String couponTemplateId, String couponInstanceId, String paymentMethodId, boolean beaconDetected) {
		PurchaseCouponService service = new PurchaseCouponService();

		if(beaconDetected) service.addRequestHeader(WebServicesUtils.beaconTriggeredHeader.first, WebServicesUtils.beaconTriggeredHeader.second);
		
		PurchaseRequest purchaseData = new PurchaseRequest();
		purchaseData.setMethodId(paymentMethodId);
		ResponseEntity<CouponPurchaseResponse> response = service.post(service.getServiceURL(couponTemplateId), service.buildParams(couponInstanceId), purchaseData, CouponPurchaseResponse.class).first;
		Utils.isValidResponse(context, response);
		return response;
	}
}
