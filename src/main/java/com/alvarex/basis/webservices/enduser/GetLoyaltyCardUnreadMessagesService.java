/*
 * Requests unread messages for one loyalty card from the plain base URL, not the version-two one.
 * The card id is sent as a query parameter instead of a path segment. The response is passed
 * through Utils.isValidResponse and then returned.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.UnreadMessages;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

public class GetLoyaltyCardUnreadMessagesService extends EndUserService<UnreadMessages, Object> {

	private String getServiceURL() {
		return getServiceBaseURL() + "/cards/messages/unread";
	}

	private Map<String, Object> buildParameters(String cardId) {
		Map<String, Object> paramsMap = new LinkedHashMap<String, Object>(1);

		// The id is stored as given, so a null cardId becomes a null map value rather than a
		// missing key.
		paramsMap.put("cardId", cardId);

		return paramsMap;
	}

	public static ResponseEntity<UnreadMessages> getUnreadMessages(Context context, String cardId) {
		GetLoyaltyCardUnreadMessagesService service = new GetLoyaltyCardUnreadMessagesService();
		ResponseEntity<UnreadMessages> result = service.get(service.getServiceURL(),
				service.buildParameters(cardId), UnreadMessages.class).first;

		Utils.isValidResponse(context, result);
		return result;
	}

}
