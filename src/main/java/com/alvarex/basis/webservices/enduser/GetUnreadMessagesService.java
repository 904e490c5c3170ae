/*
 * Requests the user's unread inbox messages from the plain base URL with a null parameter map and
 * no card id. It passes the UnreadMessages response through Utils.isValidResponse and then returns
 * it.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.UnreadMessages;

import org.springframework.http.ResponseEntity;

public class GetUnreadMessagesService extends EndUserService<UnreadMessages, Object> {


	private String getServiceURL() {
		return getServiceBaseURL() + "/inbox/messages/unread";
	}


	public static ResponseEntity<UnreadMessages> getUnreadMessages(Context context) {
		GetUnreadMessagesService service = new GetUnreadMessagesService();
		ResponseEntity<UnreadMessages> result = service.get(service.getServiceURL(),
				null, UnreadMessages.class).first;

		Utils.isValidResponse(context, result);
		return result;
	}

}
