/*
 * Shows a short list of top coupons for the user's current country under a fixed header, with a
 * button that opens the full coupon list. onResume compares the country in UserLocationStorage
 * with the one last fetched and, when they differ, records it and starts a TopCouponsTask with it.
 * The task queries the service in the background and, on a successful response, replaces the list
 * contents through populateList. currentCountry is shared between onResume and the task: the task
 * resets it to null when no connection was found so the next resume tries again. Tapping a coupon
 * starts a task that loads and shows its details, after a connectivity check.
 */
package com.alvarex.activities.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvarex.activities.CouponsListActivity;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.adapters.CouponTopListArrayAdapter;
import com.alvarex.activities.tasks.GetAndShowCouponDetailsTask;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.location.UserLocationStorage;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetTopCouponsService;
import com.alvarex.basis.webservices.enduser.resources.CouponTemplateResponse;
import com.alvarex.basis.webservices.enduser.resources.CouponTemplatesResponse;
import com.alvarex.utils.FontManager;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

/**
 * The {@link CouponTemplateResponse} list fragment placed in the
 * {@link HomeActivity}
 * 
 * 
 */
public class HomeTopCouponsFragment extends Fragment {

	private CouponTopListArrayAdapter adapter;
	private List<CouponTemplateResponse> listOfCoupons;
	private ListView listView;
	private HomeActivity homeActivity;
	/**
	 * Country used for the last fetch. It is null until the first fetch starts, so the first onResume
	 * always fetches.
	 */
	private String currentCountry;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.home_coupons_list, container, false);
		
		// The fragment must be hosted by a HomeActivity; the reference is used by the listeners
		// and the task for progress and service calls.
		homeActivity = (HomeActivity) getActivity();
		RelativeLayout emptyListLayout = (RelativeLayout) result.findViewById(R.id.no_results_layout);
		TextView noResultsHeader = (TextView) emptyListLayout.findViewById(R.id.no_results_layout_header);
		FontManager.setRobotoRegular(noResultsHeader);
		TextView noResultsMessage = (TextView) emptyListLayout.findViewById(R.id.no_results_layout_body);
		FontManager.setRobotoRegular(noResultsMessage);
		
		View listViewHeader = View.inflate(getActivity(), R.drawable.home_top_coupons_list_header, null);
		TextView listViewHeaderText = (TextView) listViewHeader.findViewById(R.id.coupon_list_header_text);
		FontManager.setRobotoRegular(listViewHeaderText);
		
		listView = (ListView) result.findViewById(R.id.list);
		// The header is added as not selectable, so the item listener does not receive clicks on
		// it and the positions it gets belong to coupon rows.
		listView.addHeaderView(listViewHeader, null, false);
		// The empty layout shows while no adapter is set or the adapter has no coupons, which
		// covers the time before the first successful fetch.
		listView.setEmptyView(emptyListLayout);
		listView.setOnItemClickListener(onItemClickListener);
		
		Button seeAllOffersButton = (Button) result.findViewById(R.id.btn_coupon);
		seeAllOffersButton.setOnClickListener(seeAllOffersOnClickListener);
		seeAllOffersButton.setVisibility(View.VISIBLE);
		seeAllOffersButton.setText(R.string.carroucel_see_all);
		FontManager.setRobotoLight(seeAllOffersButton);
		
		return result;
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		
		// A fetch starts only when the country differs from the last one fetched; returning to
		// this screen in the same country does nothing, while a move from one country to another
		// reloads the list. Recording the country before the task runs keeps a second resume
		// during the fetch from starting another task.
		if(!UserLocationStorage.getCurrentCountry().equals(currentCountry)){
			currentCountry = UserLocationStorage.getCurrentCountry();
			TopCouponsTask topCouponsTask = new TopCouponsTask();
			// The country is passed as the task parameter so the request uses the value captured
			// here.
			topCouponsTask.execute(currentCountry);
		} 

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// Without an active connection the tap does nothing.
			if (AlvaRexApplication.hasActiveInternetConnection(homeActivity, true)) {
				CouponTemplateResponse coupon = (CouponTemplateResponse) adapter.getItemAtPosition(position);
				GetAndShowCouponDetailsTask showCouponDetailsTask = new GetAndShowCouponDetailsTask(homeActivity, coupon.getId(), null, false);
		    	showCouponDetailsTask.execute();
			}
		}
	};
	
	private View.OnClickListener seeAllOffersOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent allCouponsIntent = new Intent(homeActivity, CouponsListActivity.class);
			// Started with startActivity, so nothing here reacts to its return; the country check
			// in onResume decides whether the list reloads.
			homeActivity.startActivity(allCouponsIntent);
		}
	};
	
	/**
	 * Takes a {@link List} of {@link CouponTemplateResponse} and fills a
	 * {@link ListView} with the contents, replacing the previous ones.
	 * 
	 * @param couponsList
	 *            - The {@link List} of {@link CouponTemplateResponse} to fill
	 *            the list
	 */
	private void populateList(List<CouponTemplateResponse> couponsList) {
		// Created on the first call; later calls clear and refill this same list object, which is
		// the one the adapter was built with.
		if(listOfCoupons == null){
			listOfCoupons = new ArrayList<CouponTemplateResponse>();
		}
		
		// The list is always cleared, so a null or empty input leaves it empty and the empty
		// layout shows.
		listOfCoupons.clear();

		if(couponsList != null && !couponsList.isEmpty()){
			listOfCoupons.addAll(couponsList);
		} 
		
		// The adapter is built on the first call only; later calls just notify it that the shared
		// list changed.
		if(listView.getAdapter() == null){			
			adapter = new CouponTopListArrayAdapter(homeActivity, R.layout.coupons_top_list_layout_row, listOfCoupons);
			listView.setAdapter(adapter);
		} else {
		    adapter.notifyDataSetChanged();
		}
	}
	
	
	/******************** AsyncTask Area * START ***********************/
	private class TopCouponsTask extends AsyncTask<String, Integer, ResponseEntity<CouponTemplatesResponse>> {

		/**
		 * Written in doInBackground and read in onPostExecute; each fetch uses a new task, so it
		 * starts false every time.
		 */
		private boolean connected;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			homeActivity.setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected ResponseEntity<CouponTemplatesResponse> doInBackground(String... params) {
			ResponseEntity<CouponTemplatesResponse> result = null;
			if (AlvaRexApplication.hasActiveInternetConnection()) {				
				// The country is recorded in onResume before the task starts. It counts as fetched
				// even if the request fails, so onResume will not retry until the country changes.
				connected = true;
				result = GetTopCouponsService.getCoupons(homeActivity, 0, 10, params[0], true, null);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResponseEntity<CouponTemplatesResponse> result) {
			// Without a connection the country does not count as fetched, so onResume retries.
			if (!connected) {
				currentCountry = null;
			}
			// An unsuccessful response leaves the coupons already shown unchanged.
			if (WebServicesUtils.isSuccessResponse(result)) {
				populateList(result.getBody().getElements());
			}
			
			// The progress indicator is hidden on every path, success or not.
			homeActivity.setSupportProgressBarIndeterminateVisibility(false);
		}

	}
	/******************** AsyncTask Area * END **************************/
}
