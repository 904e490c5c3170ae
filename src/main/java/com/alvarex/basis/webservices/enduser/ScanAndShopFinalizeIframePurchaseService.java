/*
 * Finalizes an iframe checkout for scan-and-shop orders by posting the caller's operation data to
 * a fixed path. It then runs the shared response check on the typed reply.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.IframeFinalizeCheckoutResponse;
import com.alvarex.basis.webservices.enduser.resources.IframeFinalizeOperationData;

import java.util.Collections;

import org.springframework.http.ResponseEntity;

public class ScanAndShopFinalizeIframePurchaseService extends EndUserService<IframeFinalizeCheckoutResponse, Object> {

    private ScanAndShopFinalizeIframePurchaseService() {
    }

    private String getServiceURL() {
        // String.format simply puts the base URL in front of the fixed path, giving the base plus
        // /scannshop/orders/finalizecheckout/iframe/finalize.
        return String.format("%s/scannshop/orders/finalizecheckout/iframe/finalize", getServiceBaseURL());
    }

    public static ResponseEntity<IframeFinalizeCheckoutResponse> execute(Context context, IframeFinalizeOperationData operationData) {
        ScanAndShopFinalizeIframePurchaseService service = new ScanAndShopFinalizeIframePurchaseService();

        // Passes an empty immutable map for parameters rather than null; no other service here
        // does this.
        ResponseEntity<IframeFinalizeCheckoutResponse> response = service.post(service.getServiceURL(), Collections.emptyMap(), operationData, IframeFinalizeCheckoutResponse.class).first;

        Utils.isValidResponse(context, response);

        return response;
    }

}
