/*
 * Sets up a stored OAuth session and user data by running five web calls in a fixed order, each
 * using values from the ones before it. The consumer secret from registration feeds both the
 * request-token and access-token calls. The request token is written into the caller's
 * authorization request, and that reply supplies the verifier and token for the access call.
 * Authentication is stored before the settings call, and a settings failure erases it. User data
 * is saved only after every step succeeds, and any failed step returns false.
 */
package com.alvarex.basis.webservices.enduser;

import com.alvarex.basis.App;
import com.alvarex.basis.utils.UserStorage;
import com.alvarex.basis.webservices.OAuthUtils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.resources.OAuthAccessResponse;
import com.alvarex.basis.webservices.enduser.resources.OAuthAuthorizationRequest;
import com.alvarex.basis.webservices.enduser.resources.OAuthAuthorizationTokenResponse;
import com.alvarex.basis.webservices.enduser.resources.OAuthConsumerRegistrationResponse;
import com.alvarex.basis.webservices.enduser.resources.OAuthRequestResponse;
import com.alvarex.basis.webservices.enduser.resources.SettingsResponse;

import org.springframework.http.ResponseEntity;

/**
 * Chains the OAuth consumer registration, request token, authorization,
 * access token and settings calls into a single session migration.
 */
public class UserSessionMigrationService
{
	public static boolean migrate(OAuthAuthorizationRequest oauthAuthorizationRequest)
	{
		ResponseEntity<OAuthConsumerRegistrationResponse> oauthConsumerResponse = OAuthConsumerRegistrationService.consumerRegistration();

		if (WebServicesUtils.isSuccessResponse(oauthConsumerResponse) == false)
		{
			return false;
		}

		String xoauthConsumerSecret = oauthConsumerResponse.getBody().getXoauthConsumerSecret();

		ResponseEntity<OAuthRequestResponse> oauthRequestResponse = OAuthRequestTokenService.requestToken(xoauthConsumerSecret);

		if (WebServicesUtils.isSuccessResponse(oauthRequestResponse) == false)
		{
			return false;
		}

		String oauthAuthorizationTokenSecret = oauthRequestResponse.getBody().getOauthTokenSecret();

		// This changes the caller's request object, so the request token stays set on it after
		// this method returns.
		oauthAuthorizationRequest.setOauthToken(oauthRequestResponse.getBody().getOauthToken());

		ResponseEntity<OAuthAuthorizationTokenResponse> oauthAuthorizationResponse = OAuthAuthorizationTokenMigrationService.authorizationToken(oauthAuthorizationRequest);

		if (WebServicesUtils.isSuccessResponse(oauthAuthorizationResponse) == false)
		{
			return false;
		}

		String oauthVerifier = oauthAuthorizationResponse.getBody().getOauthVerifier();
		// This token, not the request token, is the key for the access-token call.
		String oauthAccessTokenKey = oauthAuthorizationResponse.getBody().getOauthToken();

		ResponseEntity<OAuthAccessResponse> oauthAccessResponse = OAuthAccessTokenService.accessToken(xoauthConsumerSecret, 
																									  oauthAuthorizationTokenSecret, 
																									  oauthAccessTokenKey, 
																									  oauthVerifier);

		if (WebServicesUtils.isSuccessResponse(oauthAccessResponse) == false)
		{
			return false;
		}

		String accessTokenKey = oauthAccessResponse.getBody().getOauthToken();
		String accessTokenSecret = oauthAccessResponse.getBody().getOauthTokenSecret();

		// Earlier failures return without cleanup because this method has stored nothing before
		// this point; from here on, a failure must undo this.
		OAuthUtils.storeOAuthAuthentication(accessTokenKey, xoauthConsumerSecret, accessTokenSecret, oauthVerifier);

		// Settings service needs the authentication stored above
		ResponseEntity<SettingsResponse> settingsResponse = SettingsService.settings(App.getInstance());

		if (WebServicesUtils.isSuccessResponse(settingsResponse) == false)
		{
			OAuthUtils.eraseStorage();
			return false;
		}
		
		// The mail comes from the caller's request and the rest from the settings reply.
		UserStorage.saveUserData(settingsResponse.getBody().getUserImmutableId(), 
								 oauthAuthorizationRequest.getUserMail(), 
								 settingsResponse.getBody().getWalletExternalId(), 
								 settingsResponse.getBody().getAvailableServices(), 
								 settingsResponse.getBody().getUserCountryCode());

		return true;
	}
}
