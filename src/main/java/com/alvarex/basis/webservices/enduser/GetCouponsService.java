package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.CouponTemplatesResponse;
import com.alvarex.basis.webservices.enduser.resources.SearchType;
import com.alvarex.basis.webservices.enduser.resources.SortType;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

/*
 * 	 Pre-Conditions: Generate Basic Authorization token with End_User credential, register user and obtain corresponding token
 *   REST service that returns details for coupons.
 *
 */
public class GetCouponsService extends EndUserService<CouponTemplatesResponse,Object> {

	private GetCouponsService(){		
	}

	private String getServiceURL() {
		return getServiceBaseURL() + "/coupons";
	}

	/**
	 * Builds the shared query for every coupon listing. country, searchText, searchType and
	 * sortType are put even when null. Numbers and the boolean become strings; for example, offset
	 * 0 and limit 20 give "0" and "20".
	 */
	private Map<String,Object> buildParams(int offset, int limit, String searchType, String sortType, Double latitude, Double longitude, String country, boolean includeOwnedByUser, String searchText) {		
		Map<String,Object> paramsMap = new LinkedHashMap<String,Object>(10);
		paramsMap.put("country", country);
		paramsMap.put("searchText", searchText);
		paramsMap.put("searchType", searchType);
		paramsMap.put("sortType", sortType);
		// Location is sent only when both coordinates are present. If either is null, latitude,
		// longitude and range are all left out.
		if (latitude != null && longitude != null) {
			paramsMap.put("latitude", Double.toString(latitude));
			paramsMap.put("longitude", Double.toString(longitude));
			// Default search range around the user's location
			paramsMap.put("range",50);
		}
		paramsMap.put("offset", Integer.toString(offset));
		paramsMap.put("limit", Integer.toString(limit));
		paramsMap.put("includeOwnedByUser",Boolean.toString(includeOwnedByUser));
		return paramsMap;
	}	

	/**
     * Return coupons filtered by search type and sort type
     * 
     * @param offset starting index of the list of results
     * @param limit max number of items returned
     * @param searchType search type name of the coupons
     * @param sortType sort type name of the coupons
     * @param latitude user's latitude (optional parameter)
     * @param longitude user's longitude (optional parameter)
     * @param country country metadata
     * @param includeOwnedByUser true if the result list would be filtered for user cards
     * @param searchText search query
     * @return coupons
     */
	private static ResponseEntity<CouponTemplatesResponse> getCoupons(Context context, int offset, int limit, String searchType, String sortType, Double latitude, Double longitude, String country, boolean includeOwnedByUser, String searchText) {
		// Private, so this is reached only through getRecentCoupons and getNearCoupons, which fix
		// searchType and sortType.
		GetCouponsService service = new GetCouponsService();
		ResponseEntity<CouponTemplatesResponse> response = service.get(service.getServiceURL(), service.buildParams(offset, limit, searchType, sortType, latitude, longitude, country, includeOwnedByUser, searchText), CouponTemplatesResponse.class).first;
		Utils.isValidResponse(context, response);
		return response;
	}
	
	/**
	 * Return recent coupons
	 * 
	 * @param offset starting index of the list of results
     * @param limit max number of items returned
	 * @param country country metadata
     * @param includeOwnedByUser true if the result list would be filtered for user cards
	 * @param searchText search query
	 * @return recent coupons
	 */
	public static ResponseEntity<CouponTemplatesResponse> getRecentCoupons(Context context, int offset, int limit, String country, boolean includeOwnedByUser, String searchText) {				
		// Null coordinates mean no latitude, longitude or range is sent for recent coupons.
		return getCoupons(context, offset, limit, SearchType.ALL.name(), SortType.RECENT.name(), null, null, country, includeOwnedByUser, searchText);
	}
	
	/**
	 * Return coupons near the user
	 *
	 * @param offset starting index of the list of results
	 * @param limit max number of items returned
	 * @param country country metadata
	 * @param includeOwnedByUser true if the result list would be filtered for user cards
	 * @param searchText search query
	 * @param latitude user's latitude
     * @param longitude user's longitude
	 * @return near by coupons
	 */
	public static ResponseEntity<CouponTemplatesResponse> getNearCoupons(Context context, int offset, int limit, String country, boolean includeOwnedByUser, Double latitude, Double longitude, String searchText) {
		// The arguments are reordered here: latitude and longitude come before country in
		// getCoupons. If either coordinate is null, the request is sent without location or range.
		return getCoupons(context, offset, limit, SearchType.ALL.name(), SortType.NEAR_BY.name(), latitude, longitude, country, includeOwnedByUser, searchText);
	}
}
