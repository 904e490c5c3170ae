/*
 * Fetches one card instance by id from the version-two base URL, with the id as the final path
 * segment and no query parameters. getCard builds an instance, issues a GET that expects
 * CardInstanceResponse, and passes the result through Utils.isValidResponse before returning it.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceResponse;

import org.springframework.http.ResponseEntity;

public class GetUserCardServiceV2 extends EndUserService<CardInstanceResponse, Object> {

	private GetUserCardServiceV2() {
	}

	private String getServiceURL(String cardId) {
		return getServiceBaseV2URL() + "/cards/" + cardId;
	}

	public static ResponseEntity<CardInstanceResponse> getCard(Context context, final String cardId) {
		GetUserCardServiceV2 service = new GetUserCardServiceV2();
		ResponseEntity<CardInstanceResponse> response = service.get(
				service.getServiceURL(cardId), null,
				CardInstanceResponse.class).first;

		Utils.isValidResponse(context, response);
		return response;
	}

}
