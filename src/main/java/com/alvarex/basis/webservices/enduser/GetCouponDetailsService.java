package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

/*
 * 	 Pre-Conditions: Generate Basic Authorization token with End_User credential, register user and obtain corresponding token
 *   REST service that gets a coupon details.
 *
 */
public class GetCouponDetailsService extends EndUserService<CouponResponse,Object> {
	
	private GetCouponDetailsService(){
	}

	private String getServiceURL(String templateId) {
		return getServiceBaseURL() + "/coupons/" + templateId;
	}
	
	/**
	 * Only null is filtered out. An empty instance id is still sent as an empty couponInstanceId.
	 */
	private Map<String,Object> buildParams(String couponIntanceId) {
		Map<String,Object> paramsMap = new LinkedHashMap<String,Object>(1);
		if (couponIntanceId!=null)
			paramsMap.put("couponInstanceId",couponIntanceId);		
		return paramsMap;
	}

	/**
     * Gets a coupon Details
     * 
     * @param couponTemplateId coupon template identifier.
     * @param couponIntanceId coupon instance identifier.
     * @param isBeaconTriggered true if the request is coming from a beacon trigger.
     * @return a Server Response with coupon details.
     */
	public static ResponseEntity<CouponResponse> getCouponDetails(Context context, String couponTemplateId, String couponIntanceId, boolean isBeaconTriggered) {
		
		GetCouponDetailsService service = new GetCouponDetailsService();
		
		// Only set the custom header when the request is coming from a beacon trigger
		if (isBeaconTriggered) {
			service.addRequestHeader(WebServicesUtils.beaconTriggeredHeader.first,WebServicesUtils.beaconTriggeredHeader.second);
		}
		
		// The template id goes in the path, and the instance id, if any, goes in the query. Only
		// the entity is kept.
		ResponseEntity<CouponResponse> response = service.get(service.getServiceURL(couponTemplateId),service.buildParams(couponIntanceId), CouponResponse.class).first;
		Utils.isValidResponse(context, response);
		return response;
	}
}
