/*
 * Holds the state shared by the paged coupon lists. Subclasses build the view, set
 * couponListActivity and listView, and implement triggerRequest to load a page from an offset.
 * Their tasks feed the rows to populateList and set totalAvailable and performingRequest. The
 * scroll listener asks for the next page once the last row shows and fewer rows are listed than
 * the server's total, and a click opens that coupon's details. performRequest restarts from an
 * empty list.
 */
package com.alvarex.activities.fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.alvarex.activities.CouponsListActivity;
import com.alvarex.activities.adapters.CouponTemplatesArrayAdapter;
import com.alvarex.activities.tasks.GetAndShowCouponDetailsTask;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.enduser.resources.CouponTemplateResponse;

import java.util.ArrayList;
import java.util.List;

public abstract class CouponListFragmentAbstract extends SherlockFragment implements CouponListFragmentInterface {

	protected List<CouponTemplateResponse> listOfCoupons;
	protected CouponTemplatesArrayAdapter adapter;
	protected CouponsListActivity couponListActivity;
	protected ListView listView;
	
	/**
	 * The total reported by the last successful page. It is 0 until then, which keeps scroll
	 * paging off.
	 */
	protected int totalAvailable;
	/**
	 * True while a page task runs. It stops one scroll from firing several requests.
	 */
	protected boolean performingRequest;

	protected AdapterView.OnItemClickListener couponItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (AlvaRexApplication.hasActiveInternetConnection(couponListActivity, true)) {
				CouponTemplateResponse coupon = (CouponTemplateResponse) parent.getItemAtPosition(position);
				// Uses the clicked row's coupon id, taken from the adapter through the parent
				// view.
				GetAndShowCouponDetailsTask showCouponDetailsTask = new GetAndShowCouponDetailsTask(couponListActivity, coupon.getId(), null, false);
				showCouponDetailsTask.execute();
			}
		}
	};
	
	protected AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
			
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
			// Example: 20 rows listed, total 45, rows 12 to 19 visible: 12 + 8 = 20 >= 20 and 20 <
			// 45, so triggerRequest(20) runs. With 45 rows listed, 45 < 45 fails and paging stops.
			if (!performingRequest && (firstVisibleItem + visibleItemCount) >= totalItemCount && ((totalItemCount < totalAvailable))) {
				triggerRequest(totalItemCount);
			}
			
		}
	};
	
	protected abstract void triggerRequest(int offset);
	
	/**
	 * Creates the list on first use, empties it when erasePrevious is set, and appends any rows.
	 * The adapter is built once over that list; after that it is re-attached only if the list view
	 * has none, then notified.
	 */
	protected void populateList(boolean erasePrevious, List<CouponTemplateResponse> elements) {

		if (listOfCoupons == null) {
			listOfCoupons = new ArrayList<CouponTemplateResponse>();
		}
		if (erasePrevious) {
			listOfCoupons.clear();
		}
		
		if (elements != null && !elements.isEmpty()) {
			listOfCoupons.addAll(elements);
		}
		
		
		if (adapter == null) {
			adapter = new CouponTemplatesArrayAdapter(couponListActivity, R.layout.coupons_list_row, listOfCoupons);
			listView.setAdapter(adapter);
		} else {
			if (listView.getAdapter() == null) {
				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void performRequest() {
		// Zeroing the total stops scroll paging until the new first page reports its own total.
		// Clearing through populateList also refreshes the view before offset 0 is requested.
		totalAvailable = 0;
		populateList(true, null);
		triggerRequest(0);		
	}
}
