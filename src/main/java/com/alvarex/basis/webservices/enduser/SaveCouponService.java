/*
 * Saves a coupon template for the user by posting to its save path with no parameters or body. The
 * beacon-triggered header is added only when the flag is set, and the shared response check then
 * runs.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;

import org.springframework.http.ResponseEntity;

public class SaveCouponService extends EndUserService<CouponResponse, Object> {

	private SaveCouponService() {
	}
	
	private String getServiceURL(String couponTemplateId) {
		return getServiceBaseURL() + "/coupons/" + couponTemplateId + "/save";
	}
	
	public static ResponseEntity<CouponResponse> save(Context context, String couponTemplateId, boolean beaconDetected) {
		SaveCouponService service = new SaveCouponService();

		// The header name and value come from the first and second halves of the shared beacon
		// pair. When the flag is false, this header is left out.
		if(beaconDetected) service.addRequestHeader(WebServicesUtils.beaconTriggeredHeader.first, WebServicesUtils.beaconTriggeredHeader.second);
		
		ResponseEntity<CouponResponse> result = service.post(service.getServiceURL(couponTemplateId), null, null, CouponResponse.class).first;
		Utils.isValidResponse(context, result);
		return result;
	}
}
