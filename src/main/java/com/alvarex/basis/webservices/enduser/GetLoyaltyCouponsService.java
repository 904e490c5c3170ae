/*
 * Lists the coupons attached to one loyalty card, with the card id in the path under the plain
 * base URL and offset and limit as string query parameters. getLoyalityCoupons builds an instance,
 * issues a GET that expects CouponsResponse, and passes the result through Utils.isValidResponse
 * before returning it.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.CouponsResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

public class GetLoyaltyCouponsService extends EndUserService<CouponsResponse, Object>  {
    private GetLoyaltyCouponsService() {
    }

    private String getServiceURL(String cardId) {
        // String concatenation turns a null cardId into the literal text "null" in the path.
        return getServiceBaseURL() + "/coupons/cards/" + cardId;
    }
    private Map<String, Object> buildParams(int offset, int limit) {
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>(2);
        // For example, offset 0 and limit 20 produce {"offset": "0", "limit": "20"} in that order.
        paramsMap.put("offset", Integer.toString(offset));
        paramsMap.put("limit", Integer.toString(limit));
        return paramsMap;
    }
    public static ResponseEntity<CouponsResponse> getLoyalityCoupons(Context context, String cardId, int offset, int limit) {
        GetLoyaltyCouponsService service = new GetLoyaltyCouponsService();
        ResponseEntity<CouponsResponse> response = service.get(service.getServiceURL(cardId),
                service.buildParams(offset, limit), CouponsResponse.class).first;
        Utils.isValidResponse(context, response);
        return response;
    }
}
