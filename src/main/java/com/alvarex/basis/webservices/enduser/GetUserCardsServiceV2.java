/*
 * Lists the user's cards from the version-two base URL, paged by offset and limit, with options
 * for additional information and for favourites only. The two public entry points differ only in
 * the onlyFavorites value they give the private static service method. That method builds the
 * instance and the map, issues the GET, and passes the result through Utils.isValidResponse.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.CardInstancesResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

public class GetUserCardsServiceV2 extends EndUserService<CardInstancesResponse, Object> {

	private GetUserCardsServiceV2() {
	}

	private String getServiceURL() {
		return getServiceBaseV2URL() + "/cards";
	}

	private Map<String, Object> buildParams(int offset, int limit, boolean includePaymentAndAdditionalInformation, boolean onlyFavorites) {
		Map<String, Object> paramsMap = new LinkedHashMap<String, Object>(4);

		paramsMap.put("offset", Integer.toString(offset));
		paramsMap.put("limit", Integer.toString(limit));
		// The includePaymentAndAdditionalInformation argument is sent under the shorter key
		// "includeAdditionalInformation".
		paramsMap.put("includeAdditionalInformation", Boolean.toString(includePaymentAndAdditionalInformation));
		// The value is stored as a boxed Boolean, not a string. Because it is always put in the
		// map, getUserCards sends favorite=false rather than leaving the key out.
		paramsMap.put("favorite", onlyFavorites);

		return paramsMap;
	}

	/**
	 * Both public methods funnel through here, so any change to the URL, the parameters or the
	 * response handling affects both of them.
	 */
	private static ResponseEntity<CardInstancesResponse> service(Context context, int offset, int limit, boolean includePaymentAndAdditionalInformation, boolean onlyFavorites) {

		GetUserCardsServiceV2 service = new GetUserCardsServiceV2();

		ResponseEntity<CardInstancesResponse> response = service.get(service.getServiceURL(),
				service.buildParams(offset, limit, includePaymentAndAdditionalInformation, onlyFavorites), CardInstancesResponse.class).first;

		Utils.isValidResponse(context, response);

		return response;

	}

	public static ResponseEntity<CardInstancesResponse> getUserCards(Context context, int offset, int limit, boolean includePaymentAndAdditionalInformation) {
		// This passes false, so the map carries {"offset", "limit",
		// "includeAdditionalInformation", "favorite": false}.
		return service(context, offset, limit, includePaymentAndAdditionalInformation, false);
	}

	public static ResponseEntity<CardInstancesResponse> getUserFavoriteCards(Context context, int offset, int limit, boolean includePaymentAndAdditionalInformation) {
		// This is the same request as getUserCards, except that "favorite" is true.
		return service(context, offset, limit, includePaymentAndAdditionalInformation, true);
	}

}
