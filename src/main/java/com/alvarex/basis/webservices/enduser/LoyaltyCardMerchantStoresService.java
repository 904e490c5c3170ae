package com.alvarex.basis.webservices.enduser;

import android.content.Context;
import android.util.Pair;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;
import com.alvarex.basis.webservices.enduser.resources.MerchantStoresResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

/**
 * Gets the list of stores of the primary merchant for a card template
 */
public class LoyaltyCardMerchantStoresService extends EndUserService<MerchantStoresResponse, Object> {

    private LoyaltyCardMerchantStoresService() {

    }

    private String getServiceURL(String cardId) {
        // Uses the unversioned base, unlike the V2 card services.
        return getServiceBaseURL() + "/cards/" + cardId + "/template/merchant/stores";
    }

    /**
     * All three keys are always put, even when a value is null or empty. The partner stores
     * service leaves blank ones out instead.
     */
    private Map<String, Object> buildParams(String country, String lat, String lng) {
        Map<String, Object> paramsMap = new LinkedHashMap<>(3);

        // Order is country, latitude, longitude. The coordinates are passed through as strings,
        // never parsed or range-checked.
        paramsMap.put("country", country);
        paramsMap.put("latitude", lat);
        paramsMap.put("longitude", lng);
        return paramsMap;
    }

    /**
     * Get merchant stores list near a GPS position
     *
     * @param context   Android Context
     * @param cardId    The card id
     * @param country   The country of the phone
     * @param lat       The latitude of the current location
     * @param lng       The longitude of the current location
     * @return ResponseEntity
     */
    public static ResponseEntity<MerchantStoresResponse> getStores(Context context, String cardId,
                                                                   String country, String lat, String lng) {

        LoyaltyCardMerchantStoresService service = new LoyaltyCardMerchantStoresService();
        // The same MerchantStoresResponse type is shared with the partner stores lookup.
        Pair<ResponseEntity<MerchantStoresResponse>, ErrorResponse> result = service.get(
                service.getServiceURL(cardId), service.buildParams(country, lat, lng), MerchantStoresResponse.class);
        Utils.isValidResponse(context, result.first);
        return result.first;
    }
}
