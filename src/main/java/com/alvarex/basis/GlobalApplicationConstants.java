package com.alvarex.basis;

/**
 * Application-wide constant values.
 */
public class GlobalApplicationConstants {
	public static final String PREFS_HIDDEN_NAME = "HIDDEN_PREFS";
	public static final String PREFS_GCM_USER_ID = "gcmUserId";
	
	public static final int PIN_ATTEMPTS = 3;
	public static final String CONTENT_NAME = "494950";
	public static final String END_USER_WEBSERVICES_URL = "https://www.loyaltyapp.example/api";

	/**
	 * The leading space lets this be appended straight after an amount, e.g. "12.50" +
	 * CURRENT_CURRENCY gives "12.50 EUR".
	 */
	public static final String CURRENT_CURRENCY = " EUR";
	
	/** How many images to remove from cache at once */
	public static final int NUMBER_OF_IMAGES_TO_REMOVE = 10;
	
	/** WebView text size */
	public static final int WEBVIEW_TEXT_SIZE = 12;
}
