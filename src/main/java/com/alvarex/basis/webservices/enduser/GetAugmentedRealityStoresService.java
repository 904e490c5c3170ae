package com.alvarex.basis.webservices.enduser;

import android.content.Context;
import android.text.TextUtils;

import com.alvarex.augmentedreality.webservices.StoresResponse;
import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

/**
 * GET service for stores around a position, with optional latitude, longitude and radius.
 */
public class GetAugmentedRealityStoresService extends EndUserService<StoresResponse,Object> {
	
	private GetAugmentedRealityStoresService(){
	}
	
	private String getServiceURL() {
		return getServiceBaseURL() + "/augmentedreality";
	}	
	
	/**
	 * Null or empty values are left out of the query rather than sent blank. If all three are
	 * empty, the map is empty and no parameters are sent.
	 */
	private Map<String,Object> buildParams(String latitude, String longitude, String radius) {
		Map<String,Object> paramsMap = new LinkedHashMap<String,Object>(3);
		if (!TextUtils.isEmpty(latitude))
			paramsMap.put("latitude",latitude);
		if (!TextUtils.isEmpty(longitude))
			paramsMap.put("longitude",longitude);
		if (!TextUtils.isEmpty(radius))
			paramsMap.put("radius",radius);
		return paramsMap;
	}

	/**
     * Get list of stores that are near the user
     * 
     * @param latitude user's latitude
     * @param longitude user's longitude
     * @param radius max distance
     * @return a Server Response with the list of stores near the user.
     */
	public static ResponseEntity<StoresResponse> getStores(Context context, String latitude, String longitude, String radius) {
		GetAugmentedRealityStoresService service = new GetAugmentedRealityStoresService();
		// Only the entity half of the pair is kept. Validation runs, and its result is ignored.
		ResponseEntity<StoresResponse> response = service.get(service.getServiceURL(), service.buildParams(latitude, longitude, radius), StoresResponse.class).first;
		Utils.isValidResponse(context, response);
		return response;
	}
}
