/*
 * Lists coupons near the user, 20 per page, with the paging of CouponListFragmentAbstract. The
 * first page waits for WaitLocationUtil to report a location and country. Those are stored in
 * UserLocationStorage, and each GetNearCouponsTask reads them back on its background thread. Each
 * task sets performingRequest and shows a dialog when the list is empty, or the title-bar spinner
 * otherwise. It fetches the page with the activity's search text, and on success replaces or
 * appends rows and updates totalAvailable.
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
import com.alvarex.basis.webservices.enduser.GetCouponsService;
import com.alvarex.basis.webservices.enduser.resources.CouponTemplatesResponse;
import com.alvarex.location.WaitLocationUtil;
import com.alvarex.location.WaitLocationUtilInterface;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;
import com.google.android.gms.maps.model.LatLng;

import org.springframework.http.ResponseEntity;

public class CouponListNearFragment extends CouponListFragmentAbstract implements WaitLocationUtilInterface {

	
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
		
		// Nothing is requested here yet; waitLocationUtilResult asks for the first page once a
		// location is known.
		WaitLocationUtil waitLocationUtil = new WaitLocationUtil(couponListActivity, this);
		waitLocationUtil.run();

		// Asks the activity to rebuild its options menu now that this list is shown.
		couponListActivity.supportInvalidateOptionsMenu();
		return layout;
	}
	
	
	/**
	 * Each call starts a new task. performingRequest only holds back scroll paging, so a reload
	 * can start while a page is still loading; onPostExecute sorts out the order.
	 */
	protected void triggerRequest(int offset) {
		
		GetNearCouponsTask nearCouponsTask = new GetNearCouponsTask(offset);
		nearCouponsTask.execute();
		
	}
	
	// ###############################################
	// ########      WaitLocationUtil       ##########
	// ###############################################

	@Override
	public void waitLocationUtilResult(String countryIsoCode, LatLng currentLocation) {
		// Both values must be stored before the request, because the task reads them from storage,
		// not from these arguments.
		UserLocationStorage.setUserLastKnownLocation(currentLocation);
		UserLocationStorage.setCurrentCountry(countryIsoCode);
		triggerRequest(0);
	}
	
	// ###############################################
	// #######            NETWORK             ########
	// ###############################################

	private class GetNearCouponsTask extends AsyncTask<String, Integer, ResponseEntity<CouponTemplatesResponse>> {

		/**
		 * Set only when a dialog was shown for an empty list. Whether it is set tells
		 * dismissProgress which indicator to hide.
		 */
		private ProgressDialog progress;
		private int offset;
		
		public GetNearCouponsTask(int offset) {
			this.offset = offset;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the main thread before the background work starts, so the scroll listener
			// stops at once.
			performingRequest = true;
			showProgress();
		}

		@Override
		protected ResponseEntity<CouponTemplatesResponse> doInBackground(String... params) {

			LatLng lastLocation = UserLocationStorage.getUserLastKnownLocation();
			String iso = UserLocationStorage.getCurrentCountry();

			
			// Asks for 20 coupons from the offset. The search text is read when each page loads,
			// so every page carries the current search.
			return GetCouponsService.getNearCoupons(couponListActivity, offset, 20, iso, true, lastLocation.latitude, lastLocation.longitude, couponListActivity.getCurrentSearchText());
		}

		@Override
		protected void onPostExecute(ResponseEntity<CouponTemplatesResponse> result) {

			if (WebServicesUtils.isSuccessResponse(result)) {
				// Appends the page; a first page replaces the list, so that one requested before
				// the search changed is not listed twice. The total then decides the paging. A
				// later page requested before the list was reloaded continues rows no longer
				// listed, so it is dropped and the paging waits for the new first page.
				if (offset == 0 || offset == listOfCoupons.size()) {
					// Example: with 20 rows listed, a page at offset 20 is appended. If a reload
					// left 0 rows, that same page is dropped.
					populateList(offset == 0, result.getBody().getElements());
					totalAvailable = result.getBody().getTotal();
				}
			} else {
				// On failure the rows and the total stay as they were.
				AlvaRexApplication.getInstance().popupMessage(couponListActivity, R.string.com_alvarex_error_generic);
			}

			// Runs after both success and failure, so the indicator is hidden and paging is
			// unblocked either way.
			dismissProgress();
			performingRequest = false;
		}

		private void showProgress() {
			// A non-empty list keeps its rows visible with only the title-bar spinner. An empty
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
