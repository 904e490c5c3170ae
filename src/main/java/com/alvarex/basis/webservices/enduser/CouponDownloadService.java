package com.alvarex.basis.webservices.enduser;

import android.content.Context;
import android.util.Pair;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.resources.CouponDownloadRequest;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;

import org.springframework.http.ResponseEntity;

/*
 * 	 Pre-Conditions: Generate Basic Authorization token with End_User credential, register user and obtain corresponding token
 *   REST service that downloads a coupon to a user.
 *
 */
public class CouponDownloadService extends EndUserService<CouponResponse,Object> {	
	
	private CouponDownloadService(){
	}

	private String getServiceURL(String templateId) {
		return getServiceBaseURL() + "/coupons/" + templateId + "/download";
	}

	/**
     * Downloads a coupon to a user
     * 
     * @param templateId coupon template identifier.
     * @param instanceId coupon instance identifier.
     * @param unlockCode coupon unlock code.
     * @param isBeaconTriggered true if the request is coming from a beacon trigger.
     * @return a Server Response with the downloaded coupon.
     */
	public static Pair<ResponseEntity<CouponResponse>,ErrorResponse> donwloadCoupon(Context context, String templateId, String instanceId, String unlockCode, boolean isBeaconTriggered) {
		
		// One instance per call, so the beacon header added below belongs to this request only.
		CouponDownloadService service = new CouponDownloadService();
		
		// Only set the custom header when the request is coming from a beacon trigger
		if (isBeaconTriggered) {
			// The header must be added before post, because it is set on the service instance that
			// sends the request. It adds SOURCE_CHANNEL: BEACON.
			service.addRequestHeader(WebServicesUtils.beaconTriggeredHeader.first,WebServicesUtils.beaconTriggeredHeader.second);
		}
		
		// The instance id and unlock code travel in the request body. The template id goes in the
		// path.
		CouponDownloadRequest downloadRequest = new CouponDownloadRequest();
		downloadRequest.setInstanceId(instanceId);
		downloadRequest.setUnlockCode(unlockCode);		
		// Unlike the other services, the whole pair is returned, so callers can read the parsed
		// ErrorResponse next to the entity.
		Pair<ResponseEntity<CouponResponse>,ErrorResponse> response = service.post(service.getServiceURL(templateId),null, downloadRequest, CouponResponse.class);
		// Only the entity half is passed to validation.
		Utils.isValidResponse(context, response.first);
		return response;
	}
}
