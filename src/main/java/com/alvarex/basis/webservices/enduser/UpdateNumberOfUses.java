/*
 * Sets how many times a coupon instance has been used by sending a PUT with a uses parameter and
 * no body. It returns whether the shared check accepted the response.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

public class UpdateNumberOfUses extends EndUserService<Void, Object> {

	private static final String SERVICE_PATH = "/coupons/";
	private static final String SERVICE_PATH_END = "/updatestatus";
	
	private String getServiceURL(String couponInstanceId) {
		return getServiceBaseURL() + SERVICE_PATH + couponInstanceId + SERVICE_PATH_END;
	}
	
	private Map<String, Object> buildParams(int uses) {
		Map<String, Object> params = new LinkedHashMap<String, Object>(1);
		params.put("uses", uses);
		return params;
	}
	
	/**
	 * This is an instance method and the class has no private constructor, so callers create the
	 * object first. For example, id 7 and 3 uses send a PUT to the base plus
	 * /coupons/7/updatestatus with uses=3.
	 */
	public boolean updateNumberOfUses(String couponIntanceId, int numberOfUses, Context c) {
		ResponseEntity<Void> resp = put(getServiceURL(couponIntanceId), buildParams(numberOfUses), null, Void.class).first;
		return Utils.isValidResponse(c, resp);
	}
}
