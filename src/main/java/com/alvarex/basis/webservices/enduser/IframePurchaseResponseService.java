/*
 * Sends a coupon purchase request for the iframe flow. purchase builds a PurchaseRequest holding
 * the payment method id and posts it to a URL built from the template id. It then passes the
 * ResponseEntity to Utils.isValidResponse and returns it.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;
import android.util.Pair;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;
import com.alvarex.basis.webservices.enduser.resources.IframePurchaseResponse;
import com.alvarex.basis.webservices.enduser.resources.PurchaseRequest;

import java.util.Collections;

import org.springframework.http.ResponseEntity;

public class IframePurchaseResponseService extends EndUserService<IframePurchaseResponse, Object> {

    private IframePurchaseResponseService() {}

    private String getServiceURL(String templateId) {
        // Example: with templateId "abc" the result is the base URL followed by
        // /coupons/abc/purchase/iframe.
        return String.format("%s/coupons/%s/purchase/iframe", getServiceBaseURL(), templateId);
    }

    public static ResponseEntity<IframePurchaseResponse> purchase(Context context, String templateId,
                                                                  String instanceId,
                                                                  String paymentMethodId) {

        // A new instance is created for each call, and the private constructor leaves this static
        // method as the only way to reach the request.
        IframePurchaseResponseService service = new IframePurchaseResponseService();
        PurchaseRequest purchaseData = new PurchaseRequest();
        purchaseData.setMethodId(paymentMethodId);
        // An empty map is given as the parameter map, so no query parameters are added. Only the
        // ResponseEntity half of the pair is returned, and the ErrorResponse half is dropped.
        Pair<ResponseEntity<IframePurchaseResponse>, ErrorResponse> response = service.post(service.getServiceURL(templateId),
                Collections.<String, Object>emptyMap(), purchaseData, IframePurchaseResponse.class);
        Utils.isValidResponse(context, response.first);
        return response.first;
    }
}
