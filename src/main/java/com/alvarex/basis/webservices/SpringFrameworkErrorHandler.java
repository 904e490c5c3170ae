/*
 * As a Spring ResponseErrorHandler, hasError counts only 200, 201 and 204 as success. For any
 * other status, handleError records the status and the body parsed into an ErrorResponse in this
 * object's two fields, for callers to read afterwards through the getters.
 */
package com.alvarex.basis.webservices;

import com.alvarex.basis.utils.LogUtils;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

public class SpringFrameworkErrorHandler implements ResponseErrorHandler {

	private static final String TAG = "SpringFrameworkErrorHandle";

	private ErrorResponse errorResponse;
	private HttpStatus status;

	public HttpStatus getStatus() {
		return status;
	}

	public void setStatus(HttpStatus status) {
		this.status = status;
	}

	public ErrorResponse getErrorResponse() {
		return errorResponse;
	}

	public void setErrorResponse(ErrorResponse errorResponse) {
		this.errorResponse = errorResponse;
	}
	
	public void handleError(ClientHttpResponse response) throws IOException {
		setStatus(response.getStatusCode());		
		// Starts empty, so a missing or unparsable body still leaves a non-null ErrorResponse.
		ErrorResponse errorResponse = new ErrorResponse();
		try {
			InputStream inputStream = response.getBody();		
			if(inputStream != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder total = new StringBuilder();
				String line;
				// Lines are joined without separators, which is harmless for JSON.
				while ((line = reader.readLine()) != null) {
				    total.append(line);
				}
				Gson gson = new Gson();					
				// An empty body or a non-object body such as an array makes this throw, and the
				// catch keeps the empty ErrorResponse.
				JSONObject json = new JSONObject(total.toString());
				errorResponse = gson.fromJson(json.toString(),ErrorResponse.class);
				inputStream.close();
			} 		
		} catch(Exception ex){	
    		LogUtils.error(TAG,ex);
		}
		setErrorResponse(errorResponse);
	}

	public boolean hasError(ClientHttpResponse response) throws IOException {
		// A null status also counts as an error, and so does 202 Accepted.
		boolean success = response.getStatusCode() != null
				&& (HttpStatus.OK.equals(response.getStatusCode())
						|| HttpStatus.CREATED.equals(response.getStatusCode())
						|| HttpStatus.NO_CONTENT.equals(response
								.getStatusCode()));
		return !success;
	}
}
