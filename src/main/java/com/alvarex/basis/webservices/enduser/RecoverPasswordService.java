/*
 * Starts password recovery for a user by posting, with no parameters or body, to an absolute URL
 * that embeds the user's unique identifier.
 */
package com.alvarex.basis.webservices.enduser;

import com.alvarex.basis.webservices.EndUserService;

import org.springframework.http.ResponseEntity;

public class RecoverPasswordService extends EndUserService<Void, Object> {

    private RecoverPasswordService() {
        super(false);
    }

    private String getServiceURL(String userUniqueIdentifier) {
        return "https://www.walletservice.example/api/rest/consumer/v1/subscribers/" + userUniqueIdentifier + "/password/recover";
    }

    public static ResponseEntity<Void> recoverPassword(String userUniqueIdentifier) {
        RecoverPasswordService service = new RecoverPasswordService();
        // No context is taken and no response check runs, so the caller gets the bare entity.
        return service.post(service.getServiceURL(userUniqueIdentifier),  null, null, Void.class).first;
    }

}
