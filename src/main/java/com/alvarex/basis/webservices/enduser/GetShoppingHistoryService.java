/*
 * Retrieves a page of the user's scan-and-shop history from the plain base URL, with offset and
 * limit as query parameters. getHistory builds an instance, issues a GET that expects
 * ShoppingHistoryResponse, and passes the result through Utils.isValidResponse before returning
 * it.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.td.fs.android.webservices.enduser.resources.scannshop.ShoppingHistoryResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

public class GetShoppingHistoryService extends EndUserService<ShoppingHistoryResponse, Object> {

    private GetShoppingHistoryService() {
    }

    private String getServiceURL() {
        return getServiceBaseURL() + "/scannshop/history";
    }

    private Map<String, Object> buildParams(int offset, int limit) {

        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>(2);
        // The values here are boxed Integer objects, not strings as in the other services' maps.
        // For example, offset 0 is stored as Integer 0 rather than "0".
        paramsMap.put("offset", offset);
        paramsMap.put("limit", limit);

        return paramsMap;
    }

    public static ResponseEntity<ShoppingHistoryResponse> getHistory(Context context, int offset, int limit) {

        GetShoppingHistoryService service = new GetShoppingHistoryService();

        ResponseEntity<ShoppingHistoryResponse> response = service.get(
                service.getServiceURL(),
                service.buildParams(offset, limit),
                ShoppingHistoryResponse.class).first;

        Utils.isValidResponse(context, response);
        return response;
    }

}
