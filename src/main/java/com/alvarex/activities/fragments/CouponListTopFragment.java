/*
 * Lists top coupons for the stored current country, 20 per page, with the paging of
 * CouponListFragmentAbstract. The first page is requested once the view is built. Each
 * GetTopCouponsTask sets performingRequest and shows a dialog when the list is empty, or the
 * title-bar spinner otherwise. It fetches from GetTopCouponsService with the current search text,
 * and on success replaces or appends rows and updates totalAvailable.
 */
package com.alvarex.activities.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvarex.activities.CouponsListActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.location.UserLocationStorage;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetTopCouponsService;
import com.alvarex.basis.webservices.enduser.resources.CouponTemplatesResponse;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import org.springframework.http.ResponseEntity;

public class CouponListTopFragment extends CouponListFragmentAbstract {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.coupons_list_layout, container, false);

		couponListActivity = (CouponsListActivity) getActivity();

		TextView emptyListView = (TextView) layout.findViewById(R.id.coupon_list_empty);
		FontManager.setRobotoRegular(emptyListView);
		listView = (ListView) layout.findViewById(R.id.list);
		listView.setEmptyView(emptyListView);
		listView.setOnItemClickListener(couponItemClickListener);
		listView.setOnScrollListener(onScrollListener);

		// No location is awaited here, so the first page is requested immediately.
		triggerRequest(0);
		
		// Asks the activity to rebuild its options menu now that this list is shown.
		couponListActivity.supportInvalidateOptionsMenu();
		return layout;
	}

	protected void triggerRequest(int offset) {
		// Each call starts a new task. Overlapping tasks, such as a reload during a page load, are
		// resolved by the offset check in onPostExecute.
		GetTopCouponsTask topCouponsTask = new GetTopCouponsTask(offset);
		topCouponsTask.execute();
	}
	
	// ###############################################
	// #######            NETWORK             ########
	// ###############################################

	private class GetTopCouponsTask extends AsyncTask<String, Integer, ResponseEntity<CouponTemplatesResponse>> {

		/**
		 * Set only when a dialog was shown for an empty list; dismissProgress uses it to pick what
		 * to hide.
		 */
		private ProgressDialog progress;
		private int offset;
		
		public GetTopCouponsTask(int offset) {
			this.offset = offset;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the background work starts, so the scroll listener requests no further
			// page meanwhile.
			performingRequest = true;
			showProgress();
		}

		@Override
		protected ResponseEntity<CouponTemplatesResponse> doInBackground(String... params) {

			// Asks for 20 top coupons from the offset for the stored country, filtered by the
			// search text current at load time.
			return GetTopCouponsService.getCoupons(couponListActivity,
																		offset, 20,
																		UserLocationStorage.getCurrentCountry(),
																		true, couponListActivity.getCurrentSearchText());

		}

		@Override
		protected void onPostExecute(ResponseEntity<CouponTemplatesResponse> result) {

			if (WebServicesUtils.isSuccessResponse(result)) {
				// Appends the page; a first page replaces the list, so that one requested before
				// the search changed is not listed twice. The total then decides the paging. A
				// later page requested before the list was reloaded continues rows no longer
				// listed, so it is dropped and the paging waits for the new first page.
				if (offset == 0 || offset == listOfCoupons.size()) {
					// Example: with 40 rows listed, a page at offset 40 is appended. One at offset
					// 40 arriving after a reload emptied the list is dropped.
					populateList(offset == 0, result.getBody().getElements());
					totalAvailable = result.getBody().getTotal();
				}
			} else {
				// On failure the rows and the total stay as they were.
				AlvaRexApplication.getInstance().popupMessage(couponListActivity, R.string.com_alvarex_error_generic);
			}

			// Runs after both outcomes, so the indicator is hidden and paging is unblocked either
			// way.
			dismissProgress();
			performingRequest = false;
		}

		private void showProgress() {
			// Rows already showing keep the screen usable, so only the spinner appears. An empty
			// list gets a dialog.
			if (listOfCoupons != null && !listOfCoupons.isEmpty()) {
				couponListActivity.setSupportProgressBarIndeterminateVisibility(true);
			} else {
				progress = UIComponentsUtils.createProgressDialog(progress, couponListActivity, R.string.coupon_getting_coupons);
			}
		}

		private void dismissProgress() {
			if (progress != null) {
				progress.dismiss();
			} else {
				couponListActivity.setSupportProgressBarIndeterminateVisibility(false);
			}
		}
	}

}
