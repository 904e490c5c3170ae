/*
 * Searches the top coupon templates under the plain base URL. It filters by country and optional
 * search text, pages by offset and limit, and has a flag for coupons the user already owns.
 * getCoupons builds an instance, issues a GET that expects CouponTemplatesResponse, and passes the
 * result through Utils.isValidResponse before returning it.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.CouponTemplatesResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

public class GetTopCouponsService extends EndUserService<CouponTemplatesResponse, Object> {

	private GetTopCouponsService() {
	}

	private String getServiceURL() {
		return getServiceBaseURL() + "/coupons/top";
	}

	private Map<String, Object> buildParams(int offset, int limit, String country, boolean includeOwnedByUser, String searchText) {
		Map<String, Object> paramsMap = new LinkedHashMap<String, Object>(5);

		// country and searchText are stored as given. LinkedHashMap accepts null values, so a null
		// argument stays in the map as a key with a null value instead of being left out.
		paramsMap.put("country", country);
		paramsMap.put("offset", Integer.toString(offset));
		paramsMap.put("limit", Integer.toString(limit));
		// For example, true becomes "true". Every other non-string value here is also turned into
		// text before it is stored.
		paramsMap.put("includeOwnedByUser", Boolean.toString(includeOwnedByUser));

		paramsMap.put("searchText", searchText);

		return paramsMap;
	}

	public static ResponseEntity<CouponTemplatesResponse> getCoupons(Context context, int offset, int limit, String country, boolean includeOwnedByUser, String searchText) {

		GetTopCouponsService service = new GetTopCouponsService();

		ResponseEntity<CouponTemplatesResponse> response = service.get(service.getServiceURL(),
				service.buildParams(offset, limit, country, includeOwnedByUser, searchText), CouponTemplatesResponse.class).first;

		Utils.isValidResponse(context, response);

		return response;

	}
}
