/*
 * Fetches a page of inbox messages from the V2 API. getMessages builds offset and limit query
 * parameters and issues a GET on the inbox messages path. It returns the ResponseEntity after
 * passing it to Utils.isValidResponse.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;
import android.util.Pair;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;
import com.alvarex.basis.webservices.enduser.resources.InboxMessagesResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

public class InboxMessagesService extends EndUserService<InboxMessagesResponse, Object> {

    private InboxMessagesService() {}

    private String getServiceURL() {
        return getServiceBaseV2URL() + "/inbox/messages";
    }

    /**
     * The LinkedHashMap keeps offset ahead of limit in insertion order. Both are sent as strings,
     * so offset 20 and limit 10 become "20" and "10".
     */
    private Map<String, Object>  buildParams(int offset, int limit) {
        Map<String, Object> paramsMap = new LinkedHashMap<>(2);
        paramsMap.put("offset", String.valueOf(offset));
        paramsMap.put("limit",  String.valueOf(limit));
        return paramsMap;
    }

    public static ResponseEntity<InboxMessagesResponse> getMessages(Context context, int offset, int limit) {
        InboxMessagesService service = new InboxMessagesService();
        // The ErrorResponse part of the pair is not returned, so callers see only the entity.
        Pair<ResponseEntity<InboxMessagesResponse>, ErrorResponse> response =
                service.get(service.getServiceURL(), service.buildParams(offset, limit), InboxMessagesResponse.class);
        Utils.isValidResponse(context, response.first);
        return response.first;
    }
}
