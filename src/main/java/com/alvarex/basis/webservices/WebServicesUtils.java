package com.alvarex.basis.webservices;

import android.text.TextUtils;
import android.util.Pair;

import com.alvarex.basis.utils.LogUtils;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;

import java.util.Iterator;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class WebServicesUtils {

	/**
	 * Error code to compare against ErrorResponse.getCode() through isError.
	 */
	public static final String ERROR_REGISTER_USER_IDENTIFIER_UNAVAILABLE = "20015";

	private static final String TAG = "WebServicesUtils";
	
	// Custom header marking requests triggered by a beacon
	public static final Pair<String,String> beaconTriggeredHeader = new Pair<String,String>("SOURCE_CHANNEL","BEACON");
	
	/**
	 * Uses the same success set as SpringFrameworkErrorHandler.hasError: 200, 201 and 204. A null
	 * response or null status is a failure. HttpStatus is an enum, so == compares correctly.
	 */
	public static boolean isSuccessResponse(ResponseEntity<?> response){		
		return (response != null && response.getStatusCode()!= null 
				&& (response.getStatusCode() == HttpStatus.OK || response.getStatusCode() == HttpStatus.CREATED || response.getStatusCode() == HttpStatus.NO_CONTENT));
	}

	/*
	 * Verifies if the response is of an expected error code
	 * 
	 * @param errorResponse the error response from the web service
	 * @param errorValue the error code expected
	 * @return true if the response has the expected error code, false otherwise
	 */
	public static boolean isError(ErrorResponse errorResponse, String errorValue){		
		// A null or empty code never matches, whatever errorValue is.
		return (errorResponse != null 
				&& !TextUtils.isEmpty(errorResponse.getCode()) 
				&& errorResponse.getCode().equals(errorValue));		 
	}
	
	/**
	 * Logs the URL and every header at debug level. Any exception, such as one from a null
	 * requestEntity, is logged and swallowed, so logging cannot break the request.
	 */
	public static void logRequest(String requestUrl, HttpEntity<?> requestEntity) {
		try {
			LogUtils.debug(TAG, "URL: " + requestUrl);
			Iterator<String> iterator = requestEntity.getHeaders().keySet().iterator();
			while (iterator.hasNext()) {
				String headerName = iterator.next();
				// Credentials are masked so they never reach the log
				if ("Authorization".equalsIgnoreCase(headerName)) {
					LogUtils.debug(TAG,"HTTP Headers " + headerName + ":***");
					continue;
				}
				// Prints all values of the header as a list.
				LogUtils.debug(TAG,"HTTP Headers " + headerName + ":" + requestEntity.getHeaders().get(headerName));
			}
		} catch (Exception e) {
			LogUtils.error(TAG, e);
		}
	}
}
