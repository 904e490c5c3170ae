/*
 * Checks changed fields of an existing card. validate posts the CardInstanceRequest to the card's
 * validate path under the non-V2 base. It returns a CardValidationViolations entity after
 * Utils.isValidResponse.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;
import android.util.Pair;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceRequest;
import com.alvarex.basis.webservices.enduser.resources.CardValidationViolations;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;

import org.springframework.http.ResponseEntity;

public class LoyaltyCardValidateCardUpdatedFieldsService extends EndUserService<CardValidationViolations, Object> {

    private LoyaltyCardValidateCardUpdatedFieldsService() {}

    private String getServiceURL(String cardId) {
        // This path is keyed by card id, whereas the created-fields validator uses
        // /cards/templates/{templateId}/validate.
        return getServiceBaseURL() + "/cards/" + cardId + "/validate";
    }

    public static ResponseEntity<CardValidationViolations> validate(Context context, String cardId, CardInstanceRequest cardInstance) {
        LoyaltyCardValidateCardUpdatedFieldsService service = new LoyaltyCardValidateCardUpdatedFieldsService();
        // Only the ResponseEntity half of the pair is returned, and the ErrorResponse is dropped.
        Pair<ResponseEntity<CardValidationViolations>, ErrorResponse> validationResponse = service.post(service.getServiceURL(cardId), null, cardInstance, CardValidationViolations.class);
        Utils.isValidResponse(context, validationResponse.first);
        return validationResponse.first;
    }
}
