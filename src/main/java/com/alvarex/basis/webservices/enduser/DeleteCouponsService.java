package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;

import org.springframework.http.ResponseEntity;

/*
 * 	 Pre-Conditions: Generate Basic Authorization token with End_User credential, register user and obtain corresponding token
 *   REST service that deletes a coupon from the user's list.
 *
 */
public class DeleteCouponsService extends EndUserService<Void,Object> {
	
	private DeleteCouponsService(){
	}

	private String getServiceURL(String couponId) {
		// The coupon id is appended as given, with no trailing slash.
		return getServiceBaseURL() + "/coupons/" +couponId;
	}

	/**
     * Deletes a coupon from the user's list
     * 
     * @param couponId coupon identifier.
     * @return a REST Server Response.
     */
	public static ResponseEntity<Void> deleteCoupons(Context context, String couponId) {
		DeleteCouponsService service = new DeleteCouponsService();
		// DELETE with no parameters. Only the entity half of the pair is kept.
		ResponseEntity<Void> response = service.delete(service.getServiceURL(couponId), null, Void.class).first;
		// The result is ignored.
		Utils.isValidResponse(context, response);
		return response;
	}
}
