package com.alvarex.basis.webservices;

import android.util.Pair;

import com.alvarex.basis.GlobalApplicationConstants;
import com.alvarex.basis.utils.LogUtils;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;
import com.alvarex.implementation.BuildConstants;

import java.util.Collections;
import java.util.Map;

import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Base of the end user web services. Each service builds one instance per call, adds its headers
 * and sends one request through get, post, put or delete.
 * 
 * @param <T> type of the response body
 * @param <E> type of the request body
 */
public abstract class EndUserService<T, E> {

	private static final String TAG = "EndUserService";

	/**
	 * Headers of the next request: Accept, the OAuth Authorization of the stored user when the
	 * service is authenticated, and the ones added by the service.
	 */
	private HttpHeaders requestHeaders = new HttpHeaders();

	/**
	 * Authenticated service that accepts JSON.
	 */
	protected EndUserService() {
		this(true);
	}

	/**
	 * @param authenticated false for the calls made before a login, which send no stored OAuth
	 *            credentials
	 */
	protected EndUserService(boolean authenticated) {
		this(authenticated, MediaType.APPLICATION_JSON);
	}

	protected EndUserService(boolean authenticated, MediaType acceptMediaType) {
		requestHeaders.setAccept(Collections.singletonList(acceptMediaType));
		if (authenticated) {
			String authorization = OAuthUtils.authenticatedHeaderValue();
			if (authorization != null) {
				requestHeaders.set("Authorization", authorization);
			}
		}
	}

	protected String getServiceBaseURL() {
		return GlobalApplicationConstants.END_USER_WEBSERVICES_URL;
	}

	protected String getServiceBaseV2URL() {
		return BuildConstants.SERVER_URL;
	}

	protected void addRequestHeader(String name, String value) {
		requestHeaders.set(name, value);
	}

	protected void addAuthBasicHeader(String user, String password) {
		requestHeaders.setAuthorization(new HttpBasicAuthentication(user, password));
	}

	protected Pair<ResponseEntity<T>, ErrorResponse> get(String url, Map<String, ?> params, Class<T> responseType) {
		return exchange(url, HttpMethod.GET, params, null, responseType);
	}

	protected Pair<ResponseEntity<T>, ErrorResponse> post(String url, Map<String, ?> params, E body, Class<T> responseType) {
		return exchange(url, HttpMethod.POST, params, body, responseType);
	}

	protected Pair<ResponseEntity<T>, ErrorResponse> put(String url, Map<String, ?> params, E body, Class<T> responseType) {
		return exchange(url, HttpMethod.PUT, params, body, responseType);
	}

	protected Pair<ResponseEntity<T>, ErrorResponse> delete(String url, Map<String, ?> params, Class<T> responseType) {
		return exchange(url, HttpMethod.DELETE, params, null, responseType);
	}

	/**
	 * Sends the request with params as query parameters and the body as JSON. Never returns null:
	 * the first value is null when no answer came (network failure), and an error answer comes
	 * back with its status and the parsed error body as the second value.
	 */
	private Pair<ResponseEntity<T>, ErrorResponse> exchange(String url, HttpMethod method, Map<String, ?> params, E body,
			Class<T> responseType) {
		SpringFrameworkErrorHandler errorHandler = new SpringFrameworkErrorHandler();
		ResponseEntity<T> response = null;
		try {
			RestTemplate restTemplate = new RestTemplate();
			restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());
			restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
			restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
			restTemplate.setErrorHandler(errorHandler);

			if (body != null) {
				requestHeaders.setContentType(MediaType.APPLICATION_JSON);
			}
			HttpEntity<E> requestEntity = new HttpEntity<E>(body, requestHeaders);

			String requestUrl = url + buildQuery(params);
			WebServicesUtils.logRequest(requestUrl, requestEntity);

			Map<String, ?> uriVariables = params != null ? params : Collections.<String, Object> emptyMap();
			response = restTemplate.exchange(requestUrl, method, requestEntity, responseType, uriVariables);
		} catch (Exception ex) {
			LogUtils.error(TAG, ex);
			// An error answer whose body could not be read as T: keep its status
			if (errorHandler.getStatus() != null) {
				response = new ResponseEntity<T>(errorHandler.getStatus());
			}
		}
		return new Pair<ResponseEntity<T>, ErrorResponse>(response, errorHandler.getErrorResponse());
	}

	/**
	 * "?name={name}&..." for each parameter, expanded by the RestTemplate from the same map.
	 */
	private String buildQuery(Map<String, ?> params) {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (String name : params.keySet()) {
				query.append(query.length() == 0 ? "?" : "&").append(name).append("={").append(name).append("}");
			}
		}
		return query.toString();
	}
}
