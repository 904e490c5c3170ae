/*
 * Marks one wallet message as read by posting with no request object to the base URL plus
 * "/walletmessages/<messageId>/read". When the read came from a beacon, a beacon header is added
 * before the post. The response has no body type; it is checked with the context and then
 * returned.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.WebServicesUtils;

import org.springframework.http.ResponseEntity;

public class UpdateWalletMessageStatusService extends EndUserService<Void, Object>
{
	private UpdateWalletMessageStatusService() { }

	private String getServiceURL(String messageId)
	{
		// A null messageId becomes the text "null" in the path.
		return getServiceBaseURL() + "/walletmessages/" + messageId + "/read";
	}

	public static ResponseEntity<Void> updateMessageStatusToRead(Context context, String messageId, boolean isBeaconTriggered)
	{
		UpdateWalletMessageStatusService service = new UpdateWalletMessageStatusService();

		if (isBeaconTriggered == true)
		{
			service.addRequestHeader(WebServicesUtils.beaconTriggeredHeader.first, 
									 WebServicesUtils.beaconTriggeredHeader.second);
		}

		ResponseEntity<Void> response = service.post(service.getServiceURL(messageId), 
													 null, 
													 null, 
													 Void.class).first;

		Utils.isValidResponse(context, response);

		return response;
	}
}
