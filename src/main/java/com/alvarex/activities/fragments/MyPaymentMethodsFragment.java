/*
 * Lists the user's payment methods, fetched in pages as the user scrolls to the end of the list. A
 * request from offset zero runs on every view creation and clears the earlier rows before its page
 * is added, while later pages append. A shared in-flight flag stops overlapping requests, and the
 * total from the last successful response sets where paging stops. Tapping a row opens that
 * payment method's screen, and a deletion reported on return removes the row by its position.
 */
package com.alvarex.activities.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.PaymentMethodActivity;
import com.alvarex.activities.adapters.PaymentInstrumentsArrayAdapter;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetPaymentInstrumentsService;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodResponse;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodsResponse;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

public class MyPaymentMethodsFragment extends SherlockFragment {

	private List<PaymentMethodResponse> listOfPaymentMethods;
	private HomeActivity homeActivity;
	private PaymentInstrumentsArrayAdapter adapter;
	private ListView listView;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, both on the UI thread, so a scroll during
	 * a load starts no second request.
	 */
	private boolean isRequestingPaymentMethods;
	/**
	 * Zero until the first successful response, which blocks paging until then.
	 */
	private int serverAvailablePaymentMethods;
	/**
	 * Request code for the payment method screen; onActivityResult checks it together with the
	 * deleted result code.
	 */
	public static final int tokenPaymentMethodActivity = 100; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.payment_methods_list_layout, container, false);
		homeActivity = (HomeActivity) getActivity();
		TextView emptyList = (TextView) result.findViewById(R.id.payment_instruments_list_empty);
		FontManager.setRobotoRegular(emptyList);

		listView = (ListView) result.findViewById(R.id.payment_instruments_list_view);
		listView.setEmptyView(emptyList);
		listView.setOnItemClickListener(this.onItemClickListener);
		listView.setOnScrollListener(this.onScrollListener);
		// The adapter outlives the view, so a recreated list view is bound to it at once and shows
		// the earlier rows while the new fetch runs.
		if (adapter != null) {
			listView.setAdapter(adapter);
		}

		GetPaymentInstrumentsTask paymentMethodsTask = new GetPaymentInstrumentsTask(0);
		paymentMethodsTask.execute();

		return result;
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			PaymentMethodResponse paymentMethod = (PaymentMethodResponse) adapter.getItemAtPosition(position);
			Intent paymentMethodIntent = new Intent(homeActivity, PaymentMethodActivity.class);
			paymentMethodIntent.putExtra("tokenPaymentMethod", paymentMethod);
			paymentMethodIntent.putExtra("tokenPaymentMethodListPosition", position);
			startActivityForResult(paymentMethodIntent, tokenPaymentMethodActivity);
		}
	};

	private OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// There is no footer here, so the row count equals the loaded count and serves as the
			// offset. With 20 rows shown and a total of 45, the next request starts at 20, then at
			// 40, and none starts once 45 are listed.
			if (!isRequestingPaymentMethods && ((firstVisibleItem + visibleItemCount) >= totalItemCount) && totalItemCount < serverAvailablePaymentMethods) {
				GetPaymentInstrumentsTask paymentMethodsTask = new GetPaymentInstrumentsTask(totalItemCount);
				paymentMethodsTask.execute();
			}
		}
	};

	private class GetPaymentInstrumentsTask extends AsyncTask<String, Integer, ResponseEntity<PaymentMethodsResponse>> {

		private int offset;
		private ProgressDialog progressDialog;

		public GetPaymentInstrumentsTask(int offset) {
			this.offset = offset;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isRequestingPaymentMethods = true;
			showProgress();
		}

		@Override
		protected ResponseEntity<PaymentMethodsResponse> doInBackground(String... params) {
			// Runs off the UI thread, passing this task's offset, 20 and true to the service.
			return GetPaymentInstrumentsService.getPaymentMethods(homeActivity, offset, 20, true);
		}

		@Override
		protected void onPostExecute(ResponseEntity<PaymentMethodsResponse> result) {
			super.onPostExecute(result);
			if (WebServicesUtils.isSuccessResponse(result)) {
				// Only a first-page fetch clears, so a reload replaces the rows while later pages
				// append. The list is null before the first load, and populateList then creates
				// it.
				if (offset == 0 && listOfPaymentMethods != null) {
					listOfPaymentMethods.clear();
				}
				populateList(result.getBody().getElements());
				// Read after populating. A failed response leaves the list and total unchanged,
				// and the flag is still cleared so scrolling can retry.
				serverAvailablePaymentMethods=result.getBody().getTotal();
			}
			dismissProgress();
			isRequestingPaymentMethods = false;
		}
		
		private void showProgress() {
			if (listOfPaymentMethods != null && !listOfPaymentMethods.isEmpty()) {
				progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, homeActivity, R.string.loading);
			} else {
				homeActivity.setSupportProgressBarIndeterminateVisibility(true);
			}
		}

		private void dismissProgress() {
			// Each task holds its own dialog, so a task that showed the dialog dismisses it and
			// one that showed the spinner hides the spinner.
			if (progressDialog != null) {
				progressDialog.dismiss();
			} else {
				homeActivity.setSupportProgressBarIndeterminateVisibility(false);
			}
		}

	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == tokenPaymentMethodActivity && resultCode == PaymentMethodActivity.DELETED_RETURN) {
			Bundle extras = data.getExtras();
			// The position was put in the launch intent, so the row is removed without a refetch.
			int listPosition = extras.getInt("tokenPaymentMethodListPosition");
			listOfPaymentMethods.remove(listPosition);
			adapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * Appends only; clearing for a reload happens in onPostExecute. The first call creates the
	 * list and an adapter over it, and later calls notify that adapter.
	 */
	private void populateList(List<PaymentMethodResponse> paymentMethods) {
		if (listOfPaymentMethods == null) {
			listOfPaymentMethods = new ArrayList<PaymentMethodResponse>();
		}

		if (paymentMethods != null && !paymentMethods.isEmpty()) {
			listOfPaymentMethods.addAll(paymentMethods);
		}
		if (adapter == null) {
			adapter = new PaymentInstrumentsArrayAdapter(homeActivity, R.layout.payment_methods_list_layout_row, listOfPaymentMethods);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
