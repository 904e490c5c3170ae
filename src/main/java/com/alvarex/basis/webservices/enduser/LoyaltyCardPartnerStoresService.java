package com.alvarex.basis.webservices.enduser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;
import com.alvarex.basis.webservices.enduser.resources.MerchantStoresResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

/**
 * Gets the list of stores for a given partnermerchant for a card template
 */
public class LoyaltyCardPartnerStoresService extends EndUserService<MerchantStoresResponse, Object> {

    private LoyaltyCardPartnerStoresService() {

    }

    /**
     * Both ids go into the path. cardId "7" with merchantId "3" gives base +
     * "/cards/7/template/partnermerchants/3/stores".
     */
    private String getServiceURL(String cardId, String merchantId) {
        return getServiceBaseURL() + "/cards/" + cardId + "/template/partnermerchants/"
                + merchantId + "/stores";
    }

    /**
     * TextUtils.isEmpty is true for null and "", so those keys are omitted. With all three blank
     * the map stays empty.
     */
    private Map<String, Object> buildParams(String country, String lat, String lng) {
        Map<String, Object> paramsMap = new LinkedHashMap<>(3);
        /*
         * Blank parameters are left out of the request
         */
        if (!TextUtils.isEmpty(country)) {
            paramsMap.put("country", country);
        }
        // A value of " " is not empty to isEmpty and is still sent.
        if (!TextUtils.isEmpty(lat)) {
            paramsMap.put("latitude", lat);
        }
        if (!TextUtils.isEmpty(lng)) {
            paramsMap.put("longitude", lng);
        }
        return paramsMap;
    }

    /**
     * Get partner stores list near a GPS position
     *
     * @param context    Android Context
     * @param cardId     The card id
     * @param merchantId The id of the partner merchant of interest
     * @param country    The country of the phone
     * @param lat        The latitude of the current location
     * @param lng        The longitude of the current location
     * @return ResponseEntity
     */
    public static ResponseEntity<MerchantStoresResponse> getStores(Context context, String cardId,
                                                                   String merchantId, String country, String lat, String lng) {

        LoyaltyCardPartnerStoresService service = new LoyaltyCardPartnerStoresService();
        // The result type matches the merchant stores service, so the same parsing serves both.
        Pair<ResponseEntity<MerchantStoresResponse>, ErrorResponse> result =
                service.get(service.getServiceURL(cardId, merchantId),
                        service.buildParams(country, lat, lng), MerchantStoresResponse.class);
        Utils.isValidResponse(context, result.first);
        return result.first;
    }
}
