/*
 * Lists partner merchants for a card's template. getPartners puts paging values and optional
 * location filters into a query map and issues a GET on the card's partner merchants path. It
 * returns the PartnerMerchantsResponse entity after Utils.isValidResponse.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;
import com.alvarex.basis.webservices.enduser.resources.PartnerMerchantsResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

public class LoyaltyCardPartnersService extends EndUserService<PartnerMerchantsResponse, Object> {

    private LoyaltyCardPartnersService() {

    }

    private String getServiceURL(String cardId) {
        return getServiceBaseURL() + "/cards/" + cardId + "/template/partnermerchants";
    }

    private Map<String, Object> buildParams(int offset, int limit, String country, String lat, String lng) {
        // A capacity of 5 matches the most entries the map can hold: offset and limit, plus up to
        // three location values.
        Map<String, Object> paramsMap = new LinkedHashMap<>(5);
        // Paging values are always sent, so offset 0 and limit 10 become "0" and "10".
        paramsMap.put("offset", Integer.toString(offset));
        paramsMap.put("limit", Integer.toString(limit));
        /*
         * Blank parameters are left out of the request
         */
        if (!TextUtils.isEmpty(country)) {
            // TextUtils.isEmpty treats null and "" alike, so either one leaves the key out. For
            // example, country "FR" with null lat and lng sends offset, limit and country only.
            paramsMap.put("country", country);
        }
        if (!TextUtils.isEmpty(lat)) {
            paramsMap.put("latitude", lat);
        }
        if (!TextUtils.isEmpty(lng)) {
            paramsMap.put("longitude", lng);
        }

        // Insertion order is offset, limit, country, latitude, longitude, skipping any blank
        // location value.
        return paramsMap;
    }

    public static ResponseEntity<PartnerMerchantsResponse> getPartners(Context context, String cardId,
                                                                       int offset, int limit,
                                                                       String country, String lat, String lng) {

        LoyaltyCardPartnersService service = new LoyaltyCardPartnersService();
        // The card id goes into the path, while paging and location go into the query map.
        Pair<ResponseEntity<PartnerMerchantsResponse>, ErrorResponse> result =
                service.get(service.getServiceURL(cardId), service.buildParams(offset, limit, country, lat, lng),
                        PartnerMerchantsResponse.class);
        Utils.isValidResponse(context, result.first);
        return result.first;
    }
}
