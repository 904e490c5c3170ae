package com.alvarex.basis.webservices;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvarex.basis.App;
import com.alvarex.implementation.BuildConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the OAuth 1.0a Authorization header values of the login steps and of every authenticated
 * call, and keeps the credentials of the logged-in user in its own preferences file. Requests are
 * signed with the PLAINTEXT method (the consumer secret and token secret joined by '&'), so no
 * timestamp or nonce is needed.
 */
public class OAuthUtils {

	private static final String OAUTH_STORAGE = "OAUTH_PREFS_NAME";

	private static final String PREFS_ACCESS_TOKEN = "accessToken";
	private static final String PREFS_CONSUMER_SECRET = "consumerSecret";
	private static final String PREFS_ACCESS_TOKEN_SECRET = "accessTokenSecret";
	private static final String PREFS_VERIFIER = "verifier";

	private static final String HEADER_PREFIX = "OAuth ";
	private static final String SIGNATURE_METHOD = "PLAINTEXT";
	private static final String CALLBACK_OUT_OF_BAND = "oob";

	/**
	 * Header of the consumer registration: the consumer key alone. The key constant already holds
	 * its double quotes.
	 */
	public static String consumerRegistrationHeaderValue() {
		return HEADER_PREFIX + "oauth_consumer_key=" + BuildConstants.OAUTH_CONSUMER_KEY;
	}

	/**
	 * Header of the request token call, signed with the consumer secret and no token secret yet.
	 * 
	 * @param signature the consumer secret given by the consumer registration
	 */
	public static String requestTokenHeaderValue(String signature) {
		return consumerRegistrationHeaderValue()
				+ parameter("oauth_callback", CALLBACK_OUT_OF_BAND)
				+ signatureParameters(signature, null);
	}

	/**
	 * Header of the access token call: the authorized request token and its verifier, signed with
	 * the consumer secret and the request token secret.
	 */
	public static String accessTokenHeaderValue(String consumerSecret, String tokenSecret, String token, String verifier) {
		return consumerRegistrationHeaderValue()
				+ parameter("oauth_token", token)
				+ parameter("oauth_verifier", verifier)
				+ signatureParameters(consumerSecret, tokenSecret);
	}

	/**
	 * Header of an authenticated call, built from the stored access token and secrets.
	 * 
	 * @return the header value, or null when no access token is stored
	 */
	static String authenticatedHeaderValue() {
		SharedPreferences settings = getSharedPreferences();
		String accessToken = settings.getString(PREFS_ACCESS_TOKEN, null);
		if (accessToken == null) {
			return null;
		}
		return consumerRegistrationHeaderValue()
				+ parameter("oauth_token", accessToken)
				+ signatureParameters(settings.getString(PREFS_CONSUMER_SECRET, null),
						settings.getString(PREFS_ACCESS_TOKEN_SECRET, null));
	}

	public static void storeOAuthAuthentication(String accessToken, String consumerSecret, String accessTokenSecret, String verifier) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_ACCESS_TOKEN, accessToken);
		editor.putString(PREFS_CONSUMER_SECRET, consumerSecret);
		editor.putString(PREFS_ACCESS_TOKEN_SECRET, accessTokenSecret);
		editor.putString(PREFS_VERIFIER, verifier);
		editor.commit();
	}

	public static void eraseStorage() {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * PLAINTEXT signature: the encoded consumer secret and token secret joined by '&' (an absent
	 * token secret is empty).
	 */
	private static String signatureParameters(String consumerSecret, String tokenSecret) {
		String signature = encode(consumerSecret) + "&" + encode(tokenSecret);
		return parameter("oauth_signature_method", SIGNATURE_METHOD) + parameter("oauth_signature", signature);
	}

	private static String parameter(String name, String value) {
		return ", " + name + "=\"" + encode(value) + "\"";
	}

	/**
	 * Percent-encoding of OAuth: unreserved characters stay, a space becomes %20.
	 */
	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private static SharedPreferences getSharedPreferences() {
		return App.getInstance().getSharedPreferences(OAUTH_STORAGE, Context.MODE_PRIVATE);
	}
}
