package com.alvarex.basis.webservices.enduser;

import android.content.Context;
import android.util.Pair;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.ListResource;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;

import java.util.List;

import org.springframework.http.ResponseEntity;

public class LoyaltyCardRemoveShareListServiceV2 extends EndUserService<Void, Object> {

    private LoyaltyCardRemoveShareListServiceV2() {
    }

    private String getServiceURL(String cardId) {
        return getServiceBaseV2URL() + "/cards/" + cardId + "/unshare";
    }

    /**
     * Stop sharing the card with one or several users in Basis
     *
     * @param context           Android Context
     * @param cardId            The card id
     * @param removeShareList   The list of emails to stop sharing the card with
     * @return  ResponseEntity
     */
    public static ResponseEntity<Void> removeShareList(Context context, String cardId, List<String> removeShareList) {
        LoyaltyCardRemoveShareListServiceV2 service = new LoyaltyCardRemoveShareListServiceV2();
        // The email list is wrapped in a ListResource whose total mirrors its size.
        ListResource<String> request = new ListResource<>();
        request.setElements(removeShareList);
        // A null list throws NullPointerException here, before any request. An empty list posts
        // total 0.
        request.setTotal(removeShareList.size());
        // Posts to "/unshare", the counterpart of the "/share" path.
        Pair<ResponseEntity<Void>, ErrorResponse> response = service.post(service.getServiceURL(cardId), null, request, Void.class);
        Utils.isValidResponse(context, response.first);
        return response.first;
    }
}
