/*
 * Updates a card instance through the V2 API. updateCard sends the CardInstanceRequest with a PUT
 * to the card's path. It returns the CardInstanceResponse entity after passing it to
 * Utils.isValidResponse.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;
import android.util.Pair;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceRequest;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceResponse;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;

import org.springframework.http.ResponseEntity;

public class LoyaltyCardUpdateCardServiceV2 extends EndUserService<CardInstanceResponse, Object> {

    private LoyaltyCardUpdateCardServiceV2() {}

    private String getServiceURL(String cardId) {
        // Example: cardId "42" gives the V2 base followed by /cards/42.
        return getServiceBaseV2URL() + "/cards/" + cardId;
    }

    /**
     * Update the card instance in the Basis
     *
     * @param context           Android Context
     * @param cardId            The id of the card
     * @param cardInstance      CardInstanceRequest
     * @return  ResponseEntity
     */
    public static ResponseEntity<CardInstanceResponse> updateCard(Context context, String cardId, CardInstanceRequest cardInstance) {
        LoyaltyCardUpdateCardServiceV2 service = new LoyaltyCardUpdateCardServiceV2();
        // The PUT method is what separates this call from LoyaltyCardRemoveServiceV2, which sends
        // DELETE to the same path. Null parameters add nothing to the query.
        Pair<ResponseEntity<CardInstanceResponse>, ErrorResponse> updatedCard = service.put(service.getServiceURL(cardId), null, cardInstance, CardInstanceResponse.class);
        Utils.isValidResponse(context, updatedCard.first);
        return updatedCard.first;
    }
}
