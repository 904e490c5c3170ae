/*
 * Callback contract through which InitialCheckoutTask hands the checkout response back on the UI
 * thread.
 */
package com.alvarex.activities.tasks;

import com.td.fs.android.webservices.enduser.resources.scannshop.InitiateCheckoutResponse;

import org.springframework.http.ResponseEntity;

public interface InitialCheckoutNotifierInterface {
	void notifyResult(ResponseEntity<InitiateCheckoutResponse> response);

}
