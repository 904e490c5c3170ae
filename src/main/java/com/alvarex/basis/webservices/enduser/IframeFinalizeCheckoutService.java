/*
 * Posts a finalize-checkout request for a scan-and-shop order to an iframe endpoint under the
 * plain base URL. finalizeCheckOut sends the caller's request object as the body with an empty
 * parameter map, expects IframePurchaseResponse, and passes the result through
 * Utils.isValidResponse before returning it.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.IframePurchaseResponse;
import com.td.fs.android.webservices.enduser.resources.scannshop.FinalizeCheckoutRequest;

import java.util.Collections;

import org.springframework.http.ResponseEntity;

public class IframeFinalizeCheckoutService extends EndUserService<IframePurchaseResponse, Object> {

    private IframeFinalizeCheckoutService() {
    }

    private String getServiceURL() {
        return String.format("%s/scannshop/orders/finalizecheckout/iframe", getServiceBaseURL());
    }

    public static ResponseEntity<IframePurchaseResponse> finalizeCheckOut(Context context, FinalizeCheckoutRequest request) {
        IframeFinalizeCheckoutService service = new IframeFinalizeCheckoutService();
        // The empty map supplies the URL-parameter argument of post without adding any parameters.
        // Only the request body carries data.
        ResponseEntity<IframePurchaseResponse> response = service.post(service.getServiceURL(), Collections.<String, Object>emptyMap(), request, IframePurchaseResponse.class).first;

        Utils.isValidResponse(context, response);
        return response;
    }

}
