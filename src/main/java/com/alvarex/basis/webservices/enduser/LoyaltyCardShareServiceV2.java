package com.alvarex.basis.webservices.enduser;

import android.content.Context;
import android.util.Pair;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.ListResource;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

public class LoyaltyCardShareServiceV2 extends EndUserService<Void, Object> {

    private LoyaltyCardShareServiceV2() {
    }

    private String getServiceURL(String cardId) {
        return getServiceBaseV2URL() + "/cards/" + cardId + "/share";
    }

    /**
     * Shares the card with a user in Basis
     *
     * @param context       Android Context
     * @param cardId        The card id
     * @param email         The email to share the card with
     * @return ResponseEntity, ErrorResponse
     */
    public static Pair<ResponseEntity<Void>, ErrorResponse> share(Context context, String cardId, String email) {
        LoyaltyCardShareServiceV2 service = new LoyaltyCardShareServiceV2();
        List<String> emailList = new ArrayList<>(1);
        emailList.add(email);
        ListResource<String> request = new ListResource<>();
        request.setElements(emailList);
        // The total is fixed at 1 to match the single-element list. A null email is still added as
        // one element.
        request.setTotal(1);
        Pair<ResponseEntity<Void>, ErrorResponse> response = service.post(service.getServiceURL(cardId), null, request, Void.class);
        Utils.isValidResponse(context, response.first);
        return response;
    }
}
