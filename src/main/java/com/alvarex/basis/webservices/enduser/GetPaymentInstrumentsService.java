/*
 * Lists the user's payment methods from the version-two base URL, paged by offset and limit, with
 * a flag for whether to include SVA entries. getPaymentMethods builds an instance for the URL and
 * calls the static buildParams directly. It issues a GET that expects PaymentMethodsResponse and
 * passes the result through Utils.isValidResponse before returning it.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodsResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

public class GetPaymentInstrumentsService extends EndUserService<PaymentMethodsResponse, Object> {

	private GetPaymentInstrumentsService() {
	}

	private String getServiceURL() {
		return getServiceBaseV2URL() + "/payments/methods";
	}

	/**
	 * This method is static because it reads no instance state, which is why getPaymentMethods
	 * calls it without going through the service object.
	 */
	private static Map<String, Object> buildParams(int offset, int numberResults, boolean includeSva) {
		Map<String, Object> paramsMap = new LinkedHashMap<String, Object>(3);

		paramsMap.put("offset", Integer.toString(offset));
		// The numberResults argument is sent under the key "limit". For example, 10 becomes "10".
		paramsMap.put("limit", Integer.toString(numberResults));
		paramsMap.put("includeSva", Boolean.toString(includeSva));

		return paramsMap;
	}

	public static ResponseEntity<PaymentMethodsResponse> getPaymentMethods(Context context, int offset, int limit, boolean includeSva) {

		GetPaymentInstrumentsService service = new GetPaymentInstrumentsService();

		ResponseEntity<PaymentMethodsResponse> response = service.get(service.getServiceURL(),
				buildParams(offset, limit, includeSva), PaymentMethodsResponse.class).first;

		Utils.isValidResponse(context, response);

		return response;

	}

}
