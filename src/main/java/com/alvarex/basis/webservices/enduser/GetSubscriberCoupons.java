package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.CouponsResponseWithDetails;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

/**
 * Lists the signed-in user's coupons from the plain base URL, paged by offset and limit, and can
 * also include loyalty-card coupons. getCoupons builds an instance, issues a GET that expects
 * CouponsResponseWithDetails, and passes the result through Utils.isValidResponse before returning
 * it.
 */
public class GetSubscriberCoupons extends EndUserService<CouponsResponseWithDetails, Object>  {
    private GetSubscriberCoupons() {
    }
    private String getServiceURL() {
        return getServiceBaseURL() + "/coupons/user";
    }
    private Map<String, Object> buildParams(int offset, int limit, boolean includeLoyaltyCoupons) {
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>(3);
        // The flag is inserted first, so with offset 0, limit 10 and true the map iterates
        // {"includeLoyaltyCoupons": "true", "offset": "0", "limit": "10"}.
        paramsMap.put("includeLoyaltyCoupons", Boolean.toString(includeLoyaltyCoupons));
        paramsMap.put("offset", Integer.toString(offset));
        paramsMap.put("limit", Integer.toString(limit));
        return paramsMap;
    }
    public static ResponseEntity<CouponsResponseWithDetails> getCoupons(Context context, int offset, int limit, boolean includeLoyaltyCoupons) {
        GetSubscriberCoupons service = new GetSubscriberCoupons();
        ResponseEntity<CouponsResponseWithDetails> response = service.get(service.getServiceURL(),
                service.buildParams(offset, limit, includeLoyaltyCoupons), CouponsResponseWithDetails.class).first;
        Utils.isValidResponse(context, response);
        return response;
    }
}
