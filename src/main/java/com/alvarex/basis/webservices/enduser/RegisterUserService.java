/*
 * Registers a new subscriber by posting the identifier, password and country code in a request
 * body. It returns the whole result pair, so callers see both the typed response and the error
 * response.
 */
package com.alvarex.basis.webservices.enduser;

import android.util.Pair;

import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;
import com.alvarex.basis.webservices.enduser.resources.RegisterRequest;
import com.alvarex.basis.webservices.enduser.resources.RegisterResponse;

import org.springframework.http.ResponseEntity;

public class RegisterUserService extends EndUserService<RegisterResponse, Object> {

    private RegisterUserService() {
        super(false);
    }

    private String getServiceURL() {
        return "https://www.walletservice.example/api/rest/consumer/v1/subscribers/register";
    }

    /**
     * Unlike the other services here, this one keeps the second element of the pair, so a caller
     * can read the ErrorResponse.
     */
    public static Pair<ResponseEntity<RegisterResponse>, ErrorResponse> registerUser(String userUniqueIdentifier, String password, String countryCode) {
        RegisterUserService service = new RegisterUserService();

        RegisterRequest registerRequest = new RegisterRequest();
        registerRequest.setUniqueIdentifier(userUniqueIdentifier);
        registerRequest.setPassword(password);
        registerRequest.setCountryCode(countryCode);
        // The register-safe flag is always set to true, and callers have no way to change it.
        registerRequest.setRegisterSafe(true);

        return service.post(service.getServiceURL(), null, registerRequest, RegisterResponse.class);
    }

}
