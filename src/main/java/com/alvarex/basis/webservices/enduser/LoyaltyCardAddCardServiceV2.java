/*
 * Creates a card instance from a card template through the V2 API. createCard may add the beacon
 * header, then posts the CardInstanceRequest to the template path. It returns the
 * CardInstanceResponse entity after Utils.isValidResponse.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;
import android.util.Pair;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceRequest;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceResponse;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;

import org.springframework.http.ResponseEntity;

public class LoyaltyCardAddCardServiceV2 extends EndUserService<CardInstanceResponse, Object> {

    private LoyaltyCardAddCardServiceV2() {}

    private String getServiceURL(String cardTemplateId) {
        // Example: cardTemplateId "t1" gives the V2 base followed by /cards/templates/t1.
        return getServiceBaseV2URL() + "/cards/templates/" + cardTemplateId;
    }

    /**
     * Add a new card using the card template data
     *
     * @param context       Android Context
     * @param templateId    The card template id
     * @param card          CardInstanceRequest
     * @param isBeacon      True if triggered by beacon
     * @return  ResponseEntity
     */
    public static ResponseEntity<CardInstanceResponse> createCard(Context context, String templateId,
                                                                  CardInstanceRequest card, boolean isBeacon) {
        LoyaltyCardAddCardServiceV2 service = new LoyaltyCardAddCardServiceV2();
        // The header is added before post is called, because post sends the request. When isBeacon
        // is false, no beacon header is added at all.
        if (isBeacon) {
            // The header name and value are the first and second parts of the shared
            // WebServicesUtils pair.
            service.addRequestHeader(WebServicesUtils.beaconTriggeredHeader.first,
                    WebServicesUtils.beaconTriggeredHeader.second);
        }
        // Null parameters mean the template id in the path and the card body are the only inputs
        // sent.
        Pair<ResponseEntity<CardInstanceResponse>, ErrorResponse> result =
                service.post(service.getServiceURL(templateId), null, card, CardInstanceResponse.class);
        Utils.isValidResponse(context,result.first);
        return result.first;
    }
}
