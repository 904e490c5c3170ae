/*
 * Shows a loyalty card's coupons in a paged list. The list is first filled from the local database
 * copy, and is then replaced by the first page from the server. Further pages are fetched as the
 * user scrolls near the end. listOfCoupons is the one list backing the adapter: populateList
 * mutates it in place and notifies the adapter. isRequestingCoupons keeps page requests from
 * overlapping, and serverAvailableCoupons bounds the paging. Tapping a row opens the coupon detail
 * for a result, and a deletion result removes that row again by its position.
 */
package com.alvarex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.activities.adapters.CouponsArrayAdapter;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetLoyaltyCouponsService;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;
import com.alvarex.basis.webservices.enduser.resources.CouponsResponse;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

public class LoyaltyCardCouponsListActivity extends AbstractPinSherlockActivity {

	/**
	 * Extra key carrying the card id; if the intent has no extras, cardId stays null and is still
	 * passed to the database and the service.
	 */
	public static final String tokenCardId = "tokenCardId";

	private String cardId;
	private ListView listView;
	private List<CouponResponse> listOfCoupons;
	private CouponsArrayAdapter adapter;
	/**
	 * True from the task's onPreExecute until onPostExecute, including after a failed response, so
	 * onScroll never starts a second request while one is running.
	 */
	private boolean isRequestingCoupons;
	/**
	 * Total coupon count reported by the server; it stays 0 until the first successful response,
	 * so scrolling cannot trigger paging before then.
	 */
	private int serverAvailableCoupons;
	/**
	 * Latest task started, kept so onDestroy can close its progress dialog.
	 */
	private GetLoyaltyCardCouponsTask couponsTask;

	private static final int COUPON_RETURN = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; the spinner is then hidden
		// until a task shows it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.loyalty_card_coupons_list);
		setSupportProgressBarIndeterminateVisibility(false);

		// get the extras received by previous activity
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			cardId = extras.getString(tokenCardId);
		}

		TextView emptyList = (TextView) findViewById(R.id.coupon_list_empty);
		FontManager.setRobotoRegular(emptyList);

		listView = (ListView) findViewById(R.id.list);
		listView.setEmptyView(emptyList);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
		
		// get the coupons list from local database
		populateList(true, AlvaRexApplication.getInstance().getDb().getLoyaltyCardCoupons(cardId));

		// get the coupons list from server
		couponsTask = new GetLoyaltyCardCouponsTask(true, 0);
		// erasePrevious is true with offset 0, so the server's first page replaces the database
		// copy shown above instead of being appended to it.
		couponsTask.execute();

		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), getResources().getString(R.string.com_alvarex_coupons));
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog still showing from an unfinished load so it does not outlive the
		// destroyed activity.
		if (couponsTask != null && couponsTask.progressDialog != null && couponsTask.progressDialog.isShowing()) {
			couponsTask.progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private class GetLoyaltyCardCouponsTask extends AsyncTask<String, Integer, ResponseEntity<CouponsResponse>> {

		private int offset;
		private boolean erasePrevious;
		private ProgressDialog progressDialog;

		public GetLoyaltyCardCouponsTask(boolean erasePrevious, int offset) {
			this.offset = offset;
			this.erasePrevious = erasePrevious;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isRequestingCoupons = true;
			showProgress();
		}

		protected ResponseEntity<CouponsResponse> doInBackground(String... args) {
			// Asks for at most 200 coupons starting at offset, so each scroll-triggered page is
			// 200 items.
			return GetLoyaltyCouponsService.getLoyalityCoupons(LoyaltyCardCouponsListActivity.this, cardId, offset, 200);
		}

		protected void onPostExecute(ResponseEntity<CouponsResponse> response) {
			// On failure the list is left as it was, but the progress indicator is still dismissed
			// and the request flag cleared below.
			if(WebServicesUtils.isSuccessResponse(response)) {
				populateList(erasePrevious, response.getBody().getElements());
				serverAvailableCoupons = response.getBody().getTotal();
				// Stores the whole accumulated list, not just this page, as the card's local
				// coupons, so the next opening starts from everything loaded so far.
				AlvaRexApplication.getInstance().getDb().updateLoyaltyCoupons(listOfCoupons, cardId);
			}
			dismissProgress();
			isRequestingCoupons = false;
		}

		private void showProgress(){
			// When rows are already visible, for example from the database, only the action bar
			// spinner shows; an empty list gets a progress dialog instead.
			if(listOfCoupons != null && !listOfCoupons.isEmpty()) {
				setSupportProgressBarIndeterminateVisibility(true);
			} else {
				progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, LoyaltyCardCouponsListActivity.this, R.string.loading);
			}
		}

		private void dismissProgress() {
			// progressDialog is non-null only when showProgress created one in this task, so this
			// closes whichever indicator was opened.
			if(progressDialog != null) {
				progressDialog.dismiss();
			} else {
				setSupportProgressBarIndeterminateVisibility(false);
			}
		}
	}

	/**
	 * The list is created on the first call, and the adapter is built once over that same
	 * instance. Later calls notify it, so the list must be changed in place and never reassigned.
	 * An erase with a null or empty new list leaves the list empty.
	 */
	private void populateList(boolean erasePrevious, List<CouponResponse> newlistOfCoupons) {

		if(listOfCoupons == null) {
			listOfCoupons = new ArrayList<CouponResponse>();			
		}

		// check if we need to start fresh
		if(erasePrevious) {
			listOfCoupons.clear();
		}

		if(newlistOfCoupons != null && !newlistOfCoupons.isEmpty()) {
			// add the new coupons to existing list
			listOfCoupons.addAll(newlistOfCoupons);
		}

		if(adapter == null){
			adapter = new CouponsArrayAdapter(LoyaltyCardCouponsListActivity.this, R.layout.coupons_list_row, listOfCoupons);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
			CouponResponse coupon = (CouponResponse) adapter.getItemAtPosition(position);

			Intent couponIntent = new Intent(LoyaltyCardCouponsListActivity.this, LoyaltyCardCouponActivity.class);
			couponIntent.putExtra("tokenCouponId", coupon.getInstance().getId());
			// The row position goes to the detail screen and comes back on deletion, so
			// onActivityResult can remove the same row.
			couponIntent.putExtra("tokenCouponListPosition", position);

			startActivityForResult(couponIntent, COUPON_RETURN);
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		// Fetches the next page when no request is running, the last row is visible, and fewer
		// rows are loaded than the server total. For example, with 200 loaded of 350, the first
		// visible row at 190 and 10 visible, 190+10 >= 200 triggers a fetch; at 350 loaded it
		// stops.
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			//execute the task
			if(!isRequestingCoupons && firstVisibleItem + visibleItemCount >= totalItemCount
					&& totalItemCount < serverAvailableCoupons) {
				// Load more data
				couponsTask = new GetLoyaltyCardCouponsTask(false, totalItemCount);
				// The loaded row count is the server offset, and erasePrevious false appends the
				// new page after the existing rows.
				couponsTask.execute();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On the detail screen's deletion result, the returned position is removed from the shown
		// list; data is read without a null check for this result code.
		if(requestCode == COUPON_RETURN && resultCode == LoyaltyCardCouponActivity.couponDeletedId) {
			int listPosition = data.getExtras().getInt("tokenCouponListPosition");
			listOfCoupons.remove(listPosition);
			adapter.notifyDataSetChanged();
		}
	}

}
