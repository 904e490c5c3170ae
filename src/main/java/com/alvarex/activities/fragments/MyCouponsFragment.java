/*
 * Shows the subscriber's coupons in a list. The list is filled first from the coupons stored in
 * the app database, then cleared and refilled by a server fetch from offset zero. Further pages
 * load as the user scrolls to the end. A shared in-flight flag stops overlapping requests, and the
 * total the server last reported sets where paging stops. Each successful fetch writes the whole
 * in-memory list back to the database. Tapping a row opens the redeem screen for that coupon, the
 * button opens the full coupon list, and the results of both screens update this list when they
 * return.
 */
package com.alvarex.activities.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvarex.activities.CouponRedeemActivity;
import com.alvarex.activities.CouponsListActivity;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.adapters.CouponsArrayAdapter;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetSubscriberCoupons;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;
import com.alvarex.basis.webservices.enduser.resources.CouponsResponseWithDetails;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

public class MyCouponsFragment extends Fragment {

	/**
	 * Request codes that let onActivityResult tell the redeem screen's result from the full list's
	 * result.
	 */
	private static final int COUPON_RETURN = 100;
	private static final int COUPON_LIST_RETURN = 101;

	/**
	 * Backing list shared with the adapter, so changes here show once notifyDataSetChanged runs.
	 * Whether it is empty also decides which progress indicator a fetch shows.
	 */
	private List<CouponResponse> listOfCoupons;
	private HomeActivity homeActivity;
	private CouponsArrayAdapter adapter;
	private ListView listView;
	/**
	 * True from a task's onPreExecute until its onPostExecute, both on the UI thread, so scrolling
	 * cannot start a second page while one is loading.
	 */
	private boolean isRequestingCoupons;
	/**
	 * Total coupon count from the last successful response. It stays zero until then, so no paging
	 * starts before the first fetch ends.
	 */
	private int serverAvailableCoupons;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.my_coupons_list, container, false);
		homeActivity = (HomeActivity) getActivity();

		Button actionButton = (Button) result.findViewById(R.id.btn_coupon);
		FontManager.setRobotoLight(actionButton);
		actionButton.setOnClickListener(this.seeAllOffersOnClickListener);

		TextView emptyList = (TextView) result.findViewById(R.id.coupon_list_empty);
		FontManager.setRobotoRegular(emptyList);

		listView = (ListView) result.findViewById(R.id.list);
		listView.setEmptyView(emptyList);
		listView.setOnItemClickListener(this.onItemClickListener);
		listView.setOnScrollListener(this.onScrollListener);
		
		// A blank, non-selectable footer row as tall as the button height dimension sits after the
		// last coupon. onScroll subtracts it when counting coupons.
		RelativeLayout fakeFooterLayout = new RelativeLayout(getActivity());
		fakeFooterLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, UIComponentsUtils.getDimenensionValue(R.dimen.home_my_coupons_list_button_height)));
		listView.addFooterView(fakeFooterLayout, null, false);
		
		// Cached coupons appear at once, and the fetch below then clears and refills the list from
		// offset zero.
		populateList(true, AlvaRexApplication.getInstance().getDb().getCoupons());
		WebServiceGETSubcriberCoupons getCouponsTask = new WebServiceGETSubcriberCoupons(0, true);
		getCouponsTask.execute();
		return result;
	}

	/**
	 * Appends the coupons, clearing first when asked; null or empty input changes nothing apart
	 * from that clearing. A new view has no adapter yet, so one is built over the same list;
	 * otherwise the existing adapter is notified.
	 */
	private void populateList(boolean erasePrevious, List<CouponResponse> couponsList) {
		if (listOfCoupons == null) {
			listOfCoupons = new ArrayList<CouponResponse>();
		}

		if (erasePrevious) {
			listOfCoupons.clear();
		}

		if (couponsList != null && !couponsList.isEmpty()) {
			listOfCoupons.addAll(couponsList);
		}

		if (listView.getAdapter() == null) {
			adapter = new CouponsArrayAdapter(getActivity(), R.layout.coupons_list_row, listOfCoupons);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// Positions map straight to list indexes because the only footer comes after the
			// coupons.
			CouponResponse coupon = (CouponResponse) adapter.getItemAtPosition(position);
			Intent couponIntent = new Intent(homeActivity, CouponRedeemActivity.class);
			couponIntent.putExtra("tokenCoupon", coupon);
			// The position comes back in the result, so a deleted coupon can be removed without a
			// refetch.
			couponIntent.putExtra("tokenListPosition", position);
			startActivityForResult(couponIntent, COUPON_RETURN);
		}

	};

	private OnClickListener seeAllOffersOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent allCouponsIntent = new Intent(homeActivity, CouponsListActivity.class);
			startActivityForResult(allCouponsIntent, COUPON_LIST_RETURN);
		}
	};

	private OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Start the next page only when the end is visible, no request is running, and the
			// server reported more items than are shown. The number of listed coupons, the rows
			// without the footer, becomes the offset.
			int listedCoupons = totalItemCount - listView.getFooterViewsCount();
			// For example, 201 rows with the footer give 200 listed coupons. With a server total
			// of 350 the next request starts at offset 200, and once 350 are listed no more
			// requests start.
			if (!isRequestingCoupons && ((firstVisibleItem + visibleItemCount) >= totalItemCount) && listedCoupons < serverAvailableCoupons) {
				WebServiceGETSubcriberCoupons getCouponsTask = new WebServiceGETSubcriberCoupons(listedCoupons, false);
				getCouponsTask.execute();
			}
		}
	};

	private class WebServiceGETSubcriberCoupons extends AsyncTask<String, Integer, ResponseEntity<CouponsResponseWithDetails>> {

		private ProgressDialog progressDialog;
		private int offset;
		private boolean erasePrevious;

		public WebServiceGETSubcriberCoupons(int offset, boolean erasePrevious) {
			this.offset = offset;
			this.erasePrevious = erasePrevious;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isRequestingCoupons = true;
			showProgress();
		}

		@Override
		protected ResponseEntity<CouponsResponseWithDetails> doInBackground(String... params) {
			// Runs off the UI thread and fetches starting at this task's offset.
			return GetSubscriberCoupons.getCoupons(getActivity(), offset, 200, false);
		}

		@Override
		protected void onPostExecute(ResponseEntity<CouponsResponseWithDetails> result) {
			// The total is set after merging, and the merged list is saved, not only the new page.
			// On failure the list and total stay as they were and the flag is still cleared, so a
			// later scroll can retry.
			if (WebServicesUtils.isSuccessResponse(result)) {
				populateList(erasePrevious, result.getBody().getElements());
				serverAvailableCoupons = result.getBody().getTotal();
				AlvaRexApplication.getInstance().getDb().updateCoupons(listOfCoupons);
			}
			dismissProgress();
			isRequestingCoupons = false;
		}

		/**
		 * An empty list gets a modal progress dialog. Otherwise the action bar spinner shows, so
		 * the existing rows stay usable while a page loads.
		 */
		private void showProgress() {
			if (listOfCoupons == null || listOfCoupons.isEmpty()) {
				progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, getActivity(), R.string.loading);
			} else {
				homeActivity.setSupportProgressBarIndeterminateVisibility(true);
			}
		}

		private void dismissProgress() {
			// Each task holds its own dialog, so a task that showed the spinner hides the spinner
			// and one that showed a dialog dismisses it.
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
		// A deleted coupon is removed by the position saved in the launch intent.
		if (requestCode == COUPON_RETURN && resultCode == CouponRedeemActivity.couponDeletedId) {
			Bundle extras = data.getExtras();
			int listPosition = extras.getInt("tokenListPosition");
			listOfCoupons.remove(listPosition);
			adapter.notifyDataSetChanged();
		} else if (requestCode == COUPON_LIST_RETURN) {
			populateList(true, AlvaRexApplication.getInstance().getDb().getCoupons());
			WebServiceGETSubcriberCoupons getCouponsTask = new WebServiceGETSubcriberCoupons(0, true);
			getCouponsTask.execute();
		}
	}

}
