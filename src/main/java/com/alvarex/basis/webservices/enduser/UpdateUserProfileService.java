/*
 * Sends the user's profile update to the profile endpoint and returns the server's reply to the
 * caller. updateUserProfile makes a one-off instance and posts the request object to the base URL
 * plus "/profile". It then runs the shared response check with the given context and returns the
 * response whatever that check reports.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.UpdateUserProfileResponse;
import com.alvarex.basis.webservices.enduser.resources.UserProfileRequest;

import org.springframework.http.ResponseEntity;

public class UpdateUserProfileService extends EndUserService<UpdateUserProfileResponse, Object>
{
	/**
	 * Private, so instances are made only inside updateUserProfile.
	 */
	private UpdateUserProfileService() { }

	private String getServiceURL()
	{
		return getServiceBaseURL() + "/profile";
	}

	public static ResponseEntity<UpdateUserProfileResponse> updateUserProfile(Context context, 
																			  UserProfileRequest userProfileRequest)
	{
		UpdateUserProfileService service = new UpdateUserProfileService();

		// post returns a pair, and only its first element is kept.
		ResponseEntity<UpdateUserProfileResponse> response = service.post(service.getServiceURL(), 
																		  null, 
																		  userProfileRequest, 
																		  UpdateUserProfileResponse.class).first;

		Utils.isValidResponse(context, response);

		return response;
	}
}
