/*
 * Checks a card instance against a card template before the card exists. validate posts the
 * CardInstanceRequest to the template's validate path under the non-V2 base. It returns a
 * CardValidationViolations entity after Utils.isValidResponse.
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

public class LoyaltyCardValidateCardCreatedFieldsService extends EndUserService <CardValidationViolations, Object> {

    private LoyaltyCardValidateCardCreatedFieldsService() {}

    private String getServiceURL(String cardTemplateId) {
        // This path is keyed by template id, whereas the updated-fields validator uses
        // /cards/{cardId}/validate.
        return getServiceBaseURL() + "/cards/templates/" + cardTemplateId +"/validate";
    }

    public static ResponseEntity<CardValidationViolations> validate(Context context, String templateId, CardInstanceRequest cardInstance) {
        LoyaltyCardValidateCardCreatedFieldsService service = new LoyaltyCardValidateCardCreatedFieldsService();
        // Null parameters leave the template id in the path and the card body as the only inputs.
        Pair<ResponseEntity<CardValidationViolations>, ErrorResponse> validationResponse = service.post(service.getServiceURL(templateId), null, cardInstance, CardValidationViolations.class);
        Utils.isValidResponse(context, validationResponse.first);
        return validationResponse.first;
    }

}
