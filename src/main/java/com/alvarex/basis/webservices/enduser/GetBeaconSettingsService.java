package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.BeaconResponse;

import org.springframework.http.ResponseEntity;

/*
 * 	 Pre-Conditions: Generate Basic Authorization token with End_User credential, register user and obtain corresponding token
 *   REST service that returns settings for beacon.
 *
 */
public class GetBeaconSettingsService extends EndUserService<BeaconResponse,Object> {

	private GetBeaconSettingsService(){	
	}
	private String getServiceURL() {
    	// Fixed path with no identifier.
    	return getServiceBaseURL() + "/beacon/settings";
    }

	/**
     * Return beacon settings
	 * @param cardId card Id.
	 * @return beacon settings.
     */
	public static ResponseEntity<BeaconResponse> getBeaconSettings(Context context, String cardId) {
		GetBeaconSettingsService service = new GetBeaconSettingsService();
		// GET with no query parameters. Only the entity half is returned, and the validation
		// result is ignored.
		ResponseEntity<BeaconResponse> response = service.get(service.getServiceURL(), null, BeaconResponse.class).first;
		Utils.isValidResponse(context, response);
		return response;
	}
}
