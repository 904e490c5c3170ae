/*
 * Fetches the user's payment transactions from the plain base URL with no paging or filter
 * parameters. getTransactions passes a null parameter map, expects PaymentTransactionsResponse,
 * and passes the result through Utils.isValidResponse before returning it.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.PaymentTransactionsResponse;

import org.springframework.http.ResponseEntity;

public class GetTransactionHistoryService extends EndUserService<PaymentTransactionsResponse, Object> {

	private GetTransactionHistoryService() {
	}

	private String getServiceURL() {
		return getServiceBaseURL() + "/payments/transactions";
	}

	public static ResponseEntity<PaymentTransactionsResponse> getTransactions(Context context) {

		GetTransactionHistoryService service = new GetTransactionHistoryService();

		ResponseEntity<PaymentTransactionsResponse> response = service.get(service.getServiceURL(),
				null, PaymentTransactionsResponse.class).first;

		Utils.isValidResponse(context, response);

		return response;
	}
}
