/*
 * Posts a request the caller has already built to an absolute endpoint and returns the typed token
 * response. Unlike the services in this package that take a context, it runs no response check,
 * and the error half of the result pair is dropped.
 */
package com.alvarex.basis.webservices.enduser;

import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.OAuthAuthorizationRequest;
import com.alvarex.basis.webservices.enduser.resources.OAuthAuthorizationTokenResponse;

import org.springframework.http.ResponseEntity;

public class OAuthAuthorizationTokenMigrationService extends EndUserService<OAuthAuthorizationTokenResponse, Object> {

    /**
     * Passes false to the parent constructor, as the other services here that use absolute URLs
     * do.
     */
    private OAuthAuthorizationTokenMigrationService() {
        super(false);
    }

    private String getServiceURL() {
        return "https://www.walletservice.example/api/rest/consumer/v1/subscribers/authorizationtoken";
    }

    public static ResponseEntity<OAuthAuthorizationTokenResponse> authorizationToken( OAuthAuthorizationRequest request) {
        OAuthAuthorizationTokenMigrationService service = new OAuthAuthorizationTokenMigrationService();
        return service.post(service.getServiceURL(), null, request, OAuthAuthorizationTokenResponse.class).first;
    }
}
