/*
 * Performs a full login as a chain of five blocking web-service calls: consumer registration,
 * request token, authorization of that token with the user's credentials, exchange for an access
 * token, and a settings fetch that yields the user data. Each step starts only when the previous
 * one reports success, and the first failing step ends the chain. The result is HttpStatus.OK only
 * when every step succeeds. Otherwise it is the failing response's status, or BAD_REQUEST when
 * that response is null. Because it blocks on the network, callers such as LoginTask run it off
 * the UI thread.
 */
package com.alvarex.activities.tasks;

import android.content.Context;

import com.alvarex.basis.utils.UserStorage;
import com.alvarex.basis.webservices.OAuthUtils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.OAuthAccessTokenService;
import com.alvarex.basis.webservices.enduser.OAuthAuthorizationTokenService;
import com.alvarex.basis.webservices.enduser.OAuthConsumerRegistrationService;
import com.alvarex.basis.webservices.enduser.OAuthRequestTokenService;
import com.alvarex.basis.webservices.enduser.SettingsService;
import com.alvarex.basis.webservices.enduser.resources.OAuthAccessResponse;
import com.alvarex.basis.webservices.enduser.resources.OAuthAuthorizationTokenResponse;
import com.alvarex.basis.webservices.enduser.resources.OAuthConsumerRegistrationResponse;
import com.alvarex.basis.webservices.enduser.resources.OAuthRequestResponse;
import com.alvarex.basis.webservices.enduser.resources.SettingsResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class LoginService {
	public static HttpStatus login(Context context, String uniqueIdentifier,
			String password) {
		// Stays OK unless a failure branch below overwrites it, and on any path at most one branch
		// does.
		HttpStatus response = HttpStatus.OK;
		// STEP 1 : Consumer Registration
		ResponseEntity<OAuthConsumerRegistrationResponse> consumerRegistrationResponse = OAuthConsumerRegistrationService
				.consumerRegistration();

		if (WebServicesUtils.isSuccessResponse(consumerRegistrationResponse)) {
			// STEP 2 : Request Token Request
			ResponseEntity<OAuthRequestResponse> requestTokenResponse = OAuthRequestTokenService
					.requestToken(consumerRegistrationResponse.getBody()
							.getXoauthConsumerSecret());

			// The consumer secret from step 1 is reused here, again in step 4 and again when the
			// credentials are stored.
			if (WebServicesUtils.isSuccessResponse(requestTokenResponse)) {
				// STEP 3 : Authorize Request Token
				ResponseEntity<OAuthAuthorizationTokenResponse> authorizationTokenResponse = OAuthAuthorizationTokenService
						.authorizationToken(requestTokenResponse.getBody()
								.getOauthToken(), uniqueIdentifier, password);

				if (WebServicesUtils
						.isSuccessResponse(authorizationTokenResponse)) {
					// STEP 4 : Convert the Authorized Request Token into an
					// Access Token
					ResponseEntity<OAuthAccessResponse> accessTokenResponse = OAuthAccessTokenService
							.accessToken(
									consumerRegistrationResponse.getBody()
											.getXoauthConsumerSecret(),
									requestTokenResponse.getBody()
											.getOauthTokenSecret(),
									authorizationTokenResponse.getBody()
											.getOauthToken(),
									authorizationTokenResponse.getBody()
											.getOauthVerifier());

					if (WebServicesUtils
							.isSuccessResponse(accessTokenResponse)) {
						// Stores the step 1 consumer secret together with the access token, its
						// secret and the step 3 verifier. Nothing is stored before this point, so
						// a failure in steps 1 to 4 leaves no credentials behind.
						OAuthUtils
								.storeOAuthAuthentication(
										accessTokenResponse.getBody()
												.getOauthToken(),
										consumerRegistrationResponse.getBody()
												.getXoauthConsumerSecret(),
										accessTokenResponse.getBody()
												.getOauthTokenSecret(),
										authorizationTokenResponse.getBody()
												.getOauthVerifier());

						// STEP 5 : retrieve user id
						ResponseEntity<SettingsResponse> settingsResponse = SettingsService
								.settings(context);
						if (WebServicesUtils.isSuccessResponse(settingsResponse)) {
							UserStorage
									.saveUserData(
											settingsResponse.getBody()
													.getUserImmutableId(),
											uniqueIdentifier,
											settingsResponse.getBody()
													.getWalletExternalId(),
											settingsResponse.getBody()
													.getAvailableServices(),
											settingsResponse.getBody()
													.getUserCountryCode());
						} else {
							// A failed settings fetch erases the credentials just stored, so a
							// half-finished login does not leave tokens in storage.
							OAuthUtils.eraseStorage();
							response = settingsResponse != null ? settingsResponse
									.getStatusCode() : HttpStatus.BAD_REQUEST;
						}
					} else
						response = accessTokenResponse != null ? accessTokenResponse
								.getStatusCode() : HttpStatus.BAD_REQUEST;
				} else
					response = authorizationTokenResponse != null ? authorizationTokenResponse
							.getStatusCode() : HttpStatus.BAD_REQUEST;
			} else
				response = requestTokenResponse != null ? requestTokenResponse
						.getStatusCode() : HttpStatus.BAD_REQUEST;
		} else
			response = consumerRegistrationResponse != null ? consumerRegistrationResponse
					.getStatusCode() : HttpStatus.BAD_REQUEST;

		// Example: if step 3 answers 401, the chain stops there and UNAUTHORIZED is returned,
		// which LoginTask shows as invalid credentials.
		return response;
	}
}
