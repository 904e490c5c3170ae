/*
 * Logs out the current user by posting with no parameters and no body. It returns the Void
 * ResponseEntity after it passes through Utils.isValidResponse.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;
import android.util.Pair;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;

import org.springframework.http.ResponseEntity;

/**
 * Web service used to log out user
 */
public class LogoutService extends EndUserService<Void, Object> {
    
    private LogoutService() {}

    private String getServiceURL() {
        // This address is a fixed absolute URL and is not built from getServiceBaseURL, so
        // changing the base URL does not move it.
        return "https://www.walletapp.example/api/oauth/logout";
    }

    /**
     * Logout current user
     *
     * @param context   Android Context
     * @return  ResponseEntity
     */
    public static ResponseEntity<Void> logout(Context context) {
        LogoutService service   = new LogoutService();
        Pair<ResponseEntity<Void>, ErrorResponse> result = service.post(service.getServiceURL(), null, null, Void.class);
        Utils.isValidResponse(context,result.first);
        return result.first;
    }
}
