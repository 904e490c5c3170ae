/*
 * Fetches the user's settings with a GET on the settings path, with no parameters, and passes the
 * typed response through the shared check before returning it.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.SettingsResponse;

import org.springframework.http.ResponseEntity;

public class SettingsService extends EndUserService<SettingsResponse, Object> {

	private SettingsService() {}
	
	private String getServiceURL() {
		return getServiceBaseURL() + "/settings";
	}
	
	public static ResponseEntity<SettingsResponse> settings(Context context) {
		SettingsService service = new SettingsService();
		// Only the entity half of the pair that get returns is kept.
		ResponseEntity<SettingsResponse> result = service.get(service.getServiceURL(), null, SettingsResponse.class).first;
		Utils.isValidResponse(context, result);
		return result;
	}
}
