/*
 * Fetches the signed-in user's profile from the plain base URL with no parameters. The response is
 * read into UpdateUserProfileResponse, passed through Utils.isValidResponse, and then returned.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.UpdateUserProfileResponse;

import org.springframework.http.ResponseEntity;

public class GetUserProfileService extends EndUserService<UpdateUserProfileResponse, Object> {

	private GetUserProfileService() {
	}

	private String getServiceURL() {
		return getServiceBaseURL() + "/profile";
	}

	public static ResponseEntity<UpdateUserProfileResponse> getUserProfile(Context context) {
		GetUserProfileService service = new GetUserProfileService();
		ResponseEntity<UpdateUserProfileResponse> response = service.get(
				service.getServiceURL(), null,
				UpdateUserProfileResponse.class).first;

		Utils.isValidResponse(context, response);
		return response;
	}
}
