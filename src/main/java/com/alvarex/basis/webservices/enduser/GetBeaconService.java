package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.BeaconResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

/*
 * 	 Pre-Conditions: Generate Basic Authorization token with End_User credential, register user and obtain corresponding token
 *   REST service that returns details for a beacon.
 *
 */
public class GetBeaconService extends EndUserService<BeaconResponse,Object> {

	private GetBeaconService(){	
	}

	private String getServiceURL(String uuid, String major, String minor) {
		// uuid, major and minor are path segments and are inserted as given. For example, uuid U,
		// major 1, minor 2 gives /beacon/uuid/U/majors/1/minors/2.
		return getServiceBaseURL() + "/beacon/uuid/" + uuid + "/majors/" + major + "/minors/" + minor;
	}
	
	private Map<String,Object> buildParams(String range) {
		Map<String,Object> paramsMap = new LinkedHashMap<String,Object>(4);		
		// range is always added, even when null.
		paramsMap.put("range", range);
		return paramsMap;
	}

	/**
     * Return beacon details
     * 
     * @param uuid identifier
     * @param major identifier
     * @param minor identifier
     * @param range query range
     * @return beacon details.
     */
	public static ResponseEntity<BeaconResponse> getBeacon(Context context, String uuid, String major, String minor, String range) {
		GetBeaconService service = new GetBeaconService();
		// GET with range as the only query parameter. Only the entity is kept.
		ResponseEntity<BeaconResponse> response = service.get(service.getServiceURL(uuid, major, minor), service.buildParams(range), BeaconResponse.class).first;
		Utils.isValidResponse(context, response);
		return response;
	}
}
