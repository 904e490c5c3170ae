package com.alvarex.basis.webservices.enduser;

import android.content.Context;
import android.util.Pair;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;
import com.td.fs.android.webservices.enduser.resources.scannshop.InitiateCheckoutRequest;
import com.td.fs.android.webservices.enduser.resources.scannshop.InitiateCheckoutResponse;

import org.springframework.http.ResponseEntity;

/**
 * Service for initiating checkout of an order in ScannShop
 */
public class InitiateCheckoutService extends EndUserService<InitiateCheckoutResponse, Object>{

    /**
     * The constructor is private, so requests are issued only through the static initiateCheckOut.
     */
    private InitiateCheckoutService() {}

    private String getServiceURL() {
        return getServiceBaseURL() + "/scannshop/orders/initiatecheckout";
    }

    /**
     * This method initiates a synchronous checkout request for the given order request.
     *
     * @param context   {@link android.content.Context}
     * @param request   {@link com.td.fs.android.webservices.enduser.resources.scannshop.InitiateCheckoutRequest}
     *
     * @return A response entity containing the {@link com.td.fs.android.webservices.enduser.resources.scannshop.InitiateCheckoutResponse} object.
     */
    public static ResponseEntity<InitiateCheckoutResponse> initiateCheckOut(Context context, InitiateCheckoutRequest request) {
        InitiateCheckoutService service = new InitiateCheckoutService();
        // Passes null rather than an empty map for params; the request object is posted as given.
        // The response body is read as InitiateCheckoutResponse.
        Pair<ResponseEntity<InitiateCheckoutResponse>, ErrorResponse> response = service.post(service.getServiceURL(),
                null, request, InitiateCheckoutResponse.class);
        // Only the entity half of the pair reaches the check and the caller.
        Utils.isValidResponse(context, response.first);
        return response.first;
    }


}
