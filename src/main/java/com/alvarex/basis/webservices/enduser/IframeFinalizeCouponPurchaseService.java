/*
 * Posts the finalization of an iframe coupon purchase, with the coupon identifier in the URL path
 * under the plain base URL. execute sends the operation data as the body with an empty parameter
 * map, expects FinalizeIframeCouponPurchaseResponse, and passes the result through
 * Utils.isValidResponse before returning it.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.FinalizeIframeCouponPurchaseResponse;
import com.alvarex.basis.webservices.enduser.resources.IframeFinalizeOperationData;

import java.util.Collections;

import org.springframework.http.ResponseEntity;

public class IframeFinalizeCouponPurchaseService extends EndUserService<FinalizeIframeCouponPurchaseResponse, Object> {

	private IframeFinalizeCouponPurchaseService() {
	}

	private String getServiceURL(String offerId) {
		// The identifier is placed between "/coupons/" and "/purchase/iframe/finalize". For
		// example, "abc" gives base + "/coupons/abc/purchase/iframe/finalize".
		return String.format("%s/coupons/%s/purchase/iframe/finalize", getServiceBaseURL(), offerId);
	}

	public static ResponseEntity<FinalizeIframeCouponPurchaseResponse> execute(Context context, String templateId, IframeFinalizeOperationData operationData) {
		IframeFinalizeCouponPurchaseService service = new IframeFinalizeCouponPurchaseService();
		// The templateId argument fills the path segment that getServiceURL calls offerId.
		ResponseEntity<FinalizeIframeCouponPurchaseResponse> response = service.post(service.getServiceURL(templateId), Collections.<String, Object>emptyMap(), operationData, FinalizeIframeCouponPurchaseResponse.class).first;

		Utils.isValidResponse(context, response);
		return response;
	}
}
