/*
 * Reports a view count for a coupon instance by posting a body that holds the count to its views
 * path, with an optional beacon header. It then runs the shared response check.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.resources.UpdateViews;

import org.springframework.http.ResponseEntity;

public class UpdateNumberOfViewsService extends EndUserService<Void, Object> {

	private UpdateNumberOfViewsService() {}
	
	private String getServiceURL(String couponInstanceId) {
		return getServiceBaseURL() + "/coupons/" + couponInstanceId + "/views";
	}
	
	public static ResponseEntity<Void> updateNumberOfViews(Context context, String couponInstanceId, int views, boolean beaconTriggered) {
		UpdateNumberOfViewsService service = new UpdateNumberOfViewsService();
		if(beaconTriggered) service.addRequestHeader(WebServicesUtils.beaconTriggeredHeader.first, WebServicesUtils.beaconTriggeredHeader.second);
		
		// The count goes in the request body, not in a parameter map. For example, views 4 posts a
		// body with views set to 4 to the base plus /coupons/ID/views.
		UpdateViews updateViews = new UpdateViews();
		updateViews.setViews(views);
		ResponseEntity<Void> result = service.post(service.getServiceURL(couponInstanceId), null, updateViews, Void.class).first;
		Utils.isValidResponse(context, result);
		return result;
	}
}
