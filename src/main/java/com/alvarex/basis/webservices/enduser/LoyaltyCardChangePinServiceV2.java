/*
 * Changes the PIN of a card through the V2 API. changePin packs the old PIN, the new PIN and the
 * encrypted field list into a ChangePinRequest. It posts that to the card's pin change path and
 * returns the CardInstanceResponse entity after Utils.isValidResponse.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;
import android.util.Pair;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.CardFieldContent;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceResponse;
import com.alvarex.basis.webservices.enduser.resources.ChangePinRequest;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;

import java.util.List;

import org.springframework.http.ResponseEntity;

public class LoyaltyCardChangePinServiceV2 extends EndUserService<CardInstanceResponse, Object> {

    private LoyaltyCardChangePinServiceV2() {}

    private String getServiceURL(String cardId) {
        // Example: cardId "42" gives the V2 base followed by /cards/42/pin/change.
        return getServiceBaseV2URL() + "/cards/" + cardId + "/pin/change";
    }

    /**
     * Change a card pin
     *
     * @param context           Android Context
     * @param cardId            The card id
     * @param oldPin            The pin before change
     * @param newPin            The pin after change
     * @param encryptedFields   The list of CardFieldContent
     * @return  ResponseEntity
     */
    public static ResponseEntity<CardInstanceResponse> changePin(Context context, String cardId, String oldPin,
                                                                 String newPin, List<CardFieldContent> encryptedFields) {
        LoyaltyCardChangePinServiceV2 service = new LoyaltyCardChangePinServiceV2();
        ChangePinRequest request = new ChangePinRequest();
        request.setOldPin(oldPin);
        request.setNewPin(newPin);
        // No argument is checked here, so null or empty values are placed in the request as given.
        request.setEncryptedFields(encryptedFields);
        // Null parameters leave the card id in the path and the request body as the only inputs.
        Pair<ResponseEntity<CardInstanceResponse>, ErrorResponse> result =
                service.post(service.getServiceURL(cardId), null, request, CardInstanceResponse.class);
        Utils.isValidResponse(context, result.first);
        return result.first;
    }
}
