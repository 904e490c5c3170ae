/*
 * Starts a checkout on a background thread. It builds an InitiateCheckoutRequest from the merchant
 * id, product list and address given to the constructor and sends it through
 * InitiateCheckoutService. After closing the progress dialog, it passes the raw response to the
 * notifier. The task never inspects the result itself, so both success and error handling belong
 * to the notifier, which gets whatever the service returned.
 */
package com.alvarex.activities.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.alvarex.android.R;
import com.alvarex.basis.webservices.enduser.InitiateCheckoutService;
import com.alvarex.utils.UIComponentsUtils;
import com.td.fs.android.webservices.enduser.resources.scannshop.Address;
import com.td.fs.android.webservices.enduser.resources.scannshop.InitiateCheckoutRequest;
import com.td.fs.android.webservices.enduser.resources.scannshop.InitiateCheckoutResponse;
import com.td.fs.android.webservices.enduser.resources.scannshop.OrderProduct;

import java.util.List;

import org.springframework.http.ResponseEntity;

public class InitialCheckoutTask
		extends
		AsyncTask<Void, Void, ResponseEntity<InitiateCheckoutResponse>> {
	private Activity activity;

	private ProgressDialog progressDialog;

	private Address address;
	private String merchantId;
	private List<OrderProduct> orderList;
	/**
	 * Called unconditionally in onPostExecute, so it must not be null.
	 */
	private InitialCheckoutNotifierInterface notifier;

	public InitialCheckoutTask(Activity parent,
			InitialCheckoutNotifierInterface notifier, String merchantId,
			Address address, List<OrderProduct> orderProductList) {

		this.activity = parent;
		this.notifier = notifier;
		this.merchantId = merchantId;
		this.address = address;
		this.orderList = orderProductList;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		this.progressDialog = UIComponentsUtils.createProgressDialog(
				this.progressDialog, this.activity, R.string.loading);

	}

	@Override
	protected ResponseEntity<InitiateCheckoutResponse> doInBackground(
			Void... args) {

		// Send initialCheckout request
		InitiateCheckoutRequest initialCheckoutRequest = new InitiateCheckoutRequest();
		initialCheckoutRequest.setExternalMerchantId(merchantId);
		initialCheckoutRequest.setProductList(orderList);
		initialCheckoutRequest.setAddress(address);

		return InitiateCheckoutService.initiateCheckOut(this.activity,
				initialCheckoutRequest);

	}

	@Override
	protected void onPostExecute(ResponseEntity<InitiateCheckoutResponse> response) {
		super.onPostExecute(response);
		// The dialog is dismissed before the notifier runs, so a notifier that opens a new screen
		// or popup does not sit under the spinner.
		if (progressDialog != null)
			progressDialog.dismiss();

		notifier.notifyResult(response);

	}

}
