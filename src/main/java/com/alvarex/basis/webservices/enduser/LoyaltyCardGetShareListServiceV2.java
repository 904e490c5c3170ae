/*
 * Reads the list of users a card is shared with. getShareList issues a GET on the card's V2 shares
 * path with no query parameters. It returns the LoyaltyCardShareListResponse entity after handing
 * it to Utils.isValidResponse.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;
import android.util.Pair;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;
import com.alvarex.basis.webservices.enduser.resources.LoyaltyCardShareListResponse;

import org.springframework.http.ResponseEntity;

public class LoyaltyCardGetShareListServiceV2 extends EndUserService<LoyaltyCardShareListResponse, Object> {

    private LoyaltyCardGetShareListServiceV2() {
    }

    private String getServiceURL(String cardId) {
        // cardId is concatenated as is, so "7" gives the V2 base followed by /cards/7/shares.
        return getServiceBaseV2URL() + "/cards/" + cardId + "/shares";
    }

    /**
     * Gets the list of email addresses the card is shared with
     *
     * @param context       Android Context
     * @param cardId        The card id
     * @return  ResponseEntity
     */
    public static ResponseEntity<LoyaltyCardShareListResponse> getShareList(Context context, String cardId) {
        LoyaltyCardGetShareListServiceV2 service = new LoyaltyCardGetShareListServiceV2();
        // Only the ResponseEntity half of the pair is returned.
        Pair<ResponseEntity<LoyaltyCardShareListResponse>, ErrorResponse> response =
                service.get(service.getServiceURL(cardId), null, LoyaltyCardShareListResponse.class);
        Utils.isValidResponse(context, response.first);
        return response.first;
    }
}
