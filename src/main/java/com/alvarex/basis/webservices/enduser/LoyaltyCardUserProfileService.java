/*
 * Fetches the logged-in user's profile. getProfile issues a GET with no query parameters on the
 * profile path under the non-V2 base URL. It returns the UserProfileResponse entity after
 * Utils.isValidResponse.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;
import android.util.Pair;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;
import com.alvarex.basis.webservices.enduser.resources.UserProfileResponse;

import org.springframework.http.ResponseEntity;

/**
 * Service used to get the logged in user profile
 */
public class LoyaltyCardUserProfileService extends EndUserService<UserProfileResponse, Object> {

    private LoyaltyCardUserProfileService() {
    }

    private String getServiceURL() {
        // This path is built from getServiceBaseURL, not the V2 base that the V2-named card
        // services in this package use.
        return getServiceBaseURL() + "/profile";
    }

    /**
     * Get the user profile details
     *
     * @param context   Android Context
     * @return  ResponseEntity
     */
    public static ResponseEntity<UserProfileResponse> getProfile(Context context) {
        LoyaltyCardUserProfileService service = new LoyaltyCardUserProfileService();
        // No identifier is passed, so which profile comes back depends only on the request made by
        // the base class.
        Pair<ResponseEntity<UserProfileResponse>, ErrorResponse> response = service.get(service.getServiceURL(), null, UserProfileResponse.class);
        Utils.isValidResponse(context, response.first);
        return response.first;
    }
}
