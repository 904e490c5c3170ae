/*
 * Loads the user's transaction history with one server request each time the view is created and
 * shows it in a list with an empty-state text. The request runs in an AsyncTask that shows a
 * progress dialog while it waits. On success, it merges the two kinds of transactions in the
 * response into one list. Tapping a row opens a detail screen for that transaction, and the list
 * has no paging.
 */
package com.alvarex.activities.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.alvarex.activities.FinancialTransactionDetailActivity;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.adapters.FinancialTransactionHistoryArrayAdapter;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetTransactionHistoryService;
import com.alvarex.basis.webservices.enduser.resources.PaymentTransactionMoneyTransfer;
import com.alvarex.basis.webservices.enduser.resources.PaymentTransactionPurchase;
import com.alvarex.basis.webservices.enduser.resources.PaymentTransactionsResponse;
import com.alvarex.basis.webservices.enduser.resources.Transaction;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

public class MyFinancialTransactionsFragment extends Fragment {

	private HomeActivity homeActivity;
	private ListView paymentsHistoryListView;
	private FinancialTransactionHistoryArrayAdapter adapter;
	/**
	 * Built lazily and reused by the adapter, so it survives view recreation while the fragment
	 * instance lives.
	 */
	private List<Transaction> listOfTransactions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.financial_transactions_list_layout, container, false);
		homeActivity = (HomeActivity) getActivity();

		paymentsHistoryListView = (ListView) result.findViewById(R.id.payments_history_list_view);
		paymentsHistoryListView.setOnItemClickListener(onItemClickListener);

		TextView emptyListView = (TextView) result.findViewById(R.id.payments_history_no_payments);
		FontManager.setRobotoRegular(emptyListView);
		paymentsHistoryListView.setEmptyView(emptyListView);

		// A fresh request runs on every view creation, so returning to this fragment reloads the
		// history.
		GetTransactionTask transactionTask = new GetTransactionTask();
		transactionTask.execute();
		return result;
	}

	private class GetTransactionTask extends AsyncTask<String, Integer, ResponseEntity<PaymentTransactionsResponse>> {

		/**
		 * Created in onPreExecute before the background call, so it is set by the time
		 * onPostExecute dismisses it.
		 */
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, homeActivity, R.string.loading);
		}

		@Override
		protected ResponseEntity<PaymentTransactionsResponse> doInBackground(String... params) {
			// Runs off the UI thread; the response carries money transfers and purchases as
			// separate lists.
			return GetTransactionHistoryService.getTransactions(homeActivity);
		}

		@Override
		protected void onPostExecute(ResponseEntity<PaymentTransactionsResponse> result) {
			super.onPostExecute(result);
			// On failure the list keeps its earlier contents, and the dialog is dismissed either
			// way.
			if (WebServicesUtils.isSuccessResponse(result)) {
				populateList(result.getBody().getMoneyTransfers(), result.getBody().getPurchaseTransfers());
			}
			progressDialog.dismiss();
		}

	}

	// Rebuilds the list from both transaction kinds: money transfers first, then purchases.
	private void populateList(List<PaymentTransactionMoneyTransfer> moneyTransfers, List<PaymentTransactionPurchase> purchaseTransfers) {
		if (listOfTransactions == null) {
			listOfTransactions = new ArrayList<Transaction>();
		}
		// Cleared on every call, so a reload replaces the rows rather than duplicating them.
		listOfTransactions.clear();

		if (moneyTransfers != null && !moneyTransfers.isEmpty()) {
			listOfTransactions.addAll(Transaction.buildTransactionMoneyTransfer(moneyTransfers));
		}

		if (purchaseTransfers != null && !purchaseTransfers.isEmpty()) {
			listOfTransactions.addAll(Transaction.buildTransactionPurchases(purchaseTransfers));
		}
		// The adapter is created once. Later calls notify it, because it already holds this
		// list, and bind it to the list view if the view was recreated.
		if (adapter == null) {
			adapter = new FinancialTransactionHistoryArrayAdapter(homeActivity, R.layout.financial_transactions_list_layout_row, listOfTransactions);
			paymentsHistoryListView.setAdapter(adapter);
		} else {
			if (paymentsHistoryListView.getAdapter() != adapter) {
				paymentsHistoryListView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// The row object is passed whole as an extra. The detail screen starts without a
			// request code because no result comes back.
			Transaction transaction = (Transaction) adapter.getItemAtPosition(position);
			Intent transactionDetail = new Intent(homeActivity, FinancialTransactionDetailActivity.class);
			transactionDetail.putExtra("tokenTransaction", transaction);
			startActivity(transactionDetail);
		}

	};

}
