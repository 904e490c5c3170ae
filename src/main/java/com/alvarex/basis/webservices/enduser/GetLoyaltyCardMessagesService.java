/*
 * Retrieves a page of inbox messages for one loyalty card from the version-two base URL, with the
 * card id in the path and limit and offset as string query parameters. getMessages builds an
 * instance, assembles the URL and map, and issues a GET that expects InboxMessagesResponse. It
 * passes the response through Utils.isValidResponse before returning it.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.InboxMessagesResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

public class GetLoyaltyCardMessagesService extends EndUserService<InboxMessagesResponse, Object> {

	private GetLoyaltyCardMessagesService() {
	}

	private String getServiceURL(String cardId) {
		return getServiceBaseV2URL() + "/cards/" + cardId + "/messages";
	}

	private Map<String, Object> buildParameters(int offset, int limit) {
		Map<String, Object> paramsMap = new LinkedHashMap<String, Object>(2);

		// limit is inserted before offset, so the map iterates in the opposite order to the
		// method's arguments.
		paramsMap.put("limit", String.valueOf(limit));
		paramsMap.put("offset", String.valueOf(offset));

		return paramsMap;
	}

	public static ResponseEntity<InboxMessagesResponse> getMessages(Context context, final String cardId, int offset, int limit) {
		GetLoyaltyCardMessagesService service = new GetLoyaltyCardMessagesService();
		ResponseEntity<InboxMessagesResponse> response = service.get(service.getServiceURL(cardId),
				service.buildParameters(offset, limit), InboxMessagesResponse.class).first;

		Utils.isValidResponse(context, response);
		return response;
	}

}
