/*
 * Deletes a card through the V2 API. removeCard sends a DELETE with no parameters to the card's
 * path. It returns the Void entity after Utils.isValidResponse.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;
import android.util.Pair;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;

import org.springframework.http.ResponseEntity;

public class LoyaltyCardRemoveServiceV2 extends EndUserService<Void, Object> {

    private LoyaltyCardRemoveServiceV2() {}

    private String getServiceURL(String cardId) {
        // This is the same path the V2 update service uses; only the HTTP method tells delete from
        // update.
        return getServiceBaseV2URL() + "/cards/" + cardId;
    }

    /**
     * Removes a card in the Basis
     *
     * @param context           Android Context
     * @param cardId            The card id
     * @return  ResponseEntity
     */
    public static ResponseEntity<Void> removeCard(Context context, String cardId) {
        LoyaltyCardRemoveServiceV2 service = new LoyaltyCardRemoveServiceV2();
        // Void.class is passed because no body is read back from the delete.
        Pair<ResponseEntity<Void>, ErrorResponse> resp = service.delete(service.getServiceURL(cardId), null, Void.class);
        Utils.isValidResponse(context, resp.first);
        return resp.first;
    }
}
