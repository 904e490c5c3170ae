package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.CardTemplatesResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

/*
 * 	 Pre-Conditions: Generate Basic Authorization token with End_User credential, register user and obtain corresponding token
 *   REST service that returns details for cards.
 *
 */
public class GetCardTemplatesServiceV2 extends EndUserService<CardTemplatesResponse,Object> {
	
	private GetCardTemplatesServiceV2(){
	}

	private String getServiceURL() {
		return getServiceBaseV2URL() + "/cards/templates";
	}

	/**
	 * The numbers and the boolean are sent as strings. For example, offset 20, limit 10 and true
	 * become "20", "10" and "true". country and searchText are put even when null. LinkedHashMap
	 * keeps the insertion order.
	 */
	private Map<String,Object> buildParams(int offset, int limit, String searchText, String country, boolean includeOwnedByUser ) {
		Map<String,Object> paramsMap = new LinkedHashMap<String,Object>(4);
		paramsMap.put("country", country);
		paramsMap.put("offset", Integer.toString(offset));
		paramsMap.put("limit", Integer.toString(limit));
		paramsMap.put("searchText", searchText);
		paramsMap.put("includeOwnedByUser", Boolean.toString(includeOwnedByUser));
		return paramsMap;
	}

	/**
     * Gets card templates
     * 
     * @param offset starting index of the list of results
     * @param limit max number of items returned
     * @param search search query
     * @param country country metadata
     * @param includeOwnedByUser true if the result list would be filtered for user cards
	 * @return a Server Response with card templates.
     */
	public static ResponseEntity<CardTemplatesResponse> getCardTemplates(Context context, int offset, int limit, String search, String country, boolean includeOwnedByUser) {
		GetCardTemplatesServiceV2 service = new GetCardTemplatesServiceV2();
		// GET on the V2 templates list. Only the entity half of the pair is returned.
		ResponseEntity<CardTemplatesResponse> response = service.get(service.getServiceURL(), 
				service.buildParams(offset, limit, search, country, includeOwnedByUser), CardTemplatesResponse.class).first;
		Utils.isValidResponse(context, response);
		return response;
	}
}
