/*
 * Records a view of a loyalty card by posting, with no parameters or body, to a path under the
 * version-2 base URL. The request can be tagged as beacon-triggered, and the shared response check
 * then runs.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.WebServicesUtils;

import org.springframework.http.ResponseEntity;

public class UpdateLoyaltyCardViewsServiceV2 extends EndUserService<Void, Object> {

	private UpdateLoyaltyCardViewsServiceV2() {}
	
	private String getServiceURL(String externalCardId) {
		// Uses getServiceBaseV2URL instead of getServiceBaseURL. For example, card ab1 gives the
		// V2 base plus /cards/ab1/view.
		return getServiceBaseV2URL() + "/cards/" + externalCardId + "/view";
	}
	
	public static ResponseEntity<Void> updateViews(Context context, String externalCardId, boolean beaconTriggered) {
		UpdateLoyaltyCardViewsServiceV2 service = new UpdateLoyaltyCardViewsServiceV2();
		if(beaconTriggered) service.addRequestHeader(WebServicesUtils.beaconTriggeredHeader.first, WebServicesUtils.beaconTriggeredHeader.second);

		ResponseEntity<Void> result = service.post(service.getServiceURL(externalCardId), null, null, Void.class).first;
		Utils.isValidResponse(context, result);
		return result;
	}
}
