package com.alvarex.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.alvarex.activities.abstracts.AbstractPinSherlockFragmentActivity;
import com.alvarex.activities.adapters.LoyaltyCardPartnersArrayAdapter;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.location.UserLocationStorage;
import com.alvarex.basis.utils.ListUtils;
import com.alvarex.basis.utils.MapUtils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.LoyaltyCardPartnerStoresService;
import com.alvarex.basis.webservices.enduser.LoyaltyCardPartnersService;
import com.alvarex.basis.webservices.enduser.resources.MerchantStoresResponse;
import com.alvarex.basis.webservices.enduser.resources.PartnerMerchantResponse;
import com.alvarex.basis.webservices.enduser.resources.PartnerMerchantsResponse;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

/**
 * Lists the partner merchants of a card's template, a page at a time, nearest first when the
 * user's position is known. A chosen partner's stores are shown on the map under the list.
 */
public class LoyaltyCardPartnerListActivity extends AbstractPinSherlockFragmentActivity {

	public static final String tokenCardId = "tokenCardId";

	private static final int PAGE_SIZE = 20;

	private String cardId;
	private ListView listView;
	private List<PartnerMerchantResponse> listOfPartners;
	private LoyaltyCardPartnersArrayAdapter adapter;
	private boolean isRequestingPartners;
	private int serverAvailablePartners;
	private GetPartnersTask partnersTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.loyalty_card_partner_list);
		setSupportProgressBarIndeterminateVisibility(false);

		cardId = getIntent().getExtras().getString(tokenCardId);

		TextView emptyList = (TextView) findViewById(R.id.partners_list_empty);
		FontManager.setRobotoRegular(emptyList);

		listView = (ListView) findViewById(R.id.partners_list_view);
		listView.setEmptyView(emptyList);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);

		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), getResources().getString(R.string.com_alvarex_partners));

		partnersTask = new GetPartnersTask(true, 0);
		partnersTask.execute();
	}

	@Override
	protected void onDestroy() {
		if (partnersTask != null && partnersTask.progressDialog != null && partnersTask.progressDialog.isShowing()) {
			partnersTask.progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fetches one page of partners starting at offset. When erasePrevious is true the page replaces
	 * the list; otherwise it is appended.
	 */
	private class GetPartnersTask extends AsyncTask<Void, Void, ResponseEntity<PartnerMerchantsResponse>> {

		private int offset;
		private boolean erasePrevious;
		private ProgressDialog progressDialog;

		public GetPartnersTask(boolean erasePrevious, int offset) {
			this.offset = offset;
			this.erasePrevious = erasePrevious;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isRequestingPartners = true;
			showProgress();
		}

		@Override
		protected ResponseEntity<PartnerMerchantsResponse> doInBackground(Void... params) {
			String country = UserLocationStorage.getCurrentCountry();
			LatLng lastUserlocation = UserLocationStorage.getUserLastKnownLocation();

			return LoyaltyCardPartnersService.getPartners(LoyaltyCardPartnerListActivity.this, cardId, offset, PAGE_SIZE,
					country, lastUserlocation != null ? String.valueOf(lastUserlocation.latitude) : null,
					lastUserlocation != null ? String.valueOf(lastUserlocation.longitude) : null);
		}

		@Override
		protected void onPostExecute(ResponseEntity<PartnerMerchantsResponse> response) {
			super.onPostExecute(response);
			if (WebServicesUtils.isSuccessResponse(response)) {
				populateList(erasePrevious, response.getBody().getElements());
				serverAvailablePartners = response.getBody().getTotal();
			}
			dismissProgress();
			isRequestingPartners = false;
		}

		private void showProgress() {
			// With rows on screen only the title-bar spinner shows; otherwise a dialog.
			if (listOfPartners != null && !listOfPartners.isEmpty()) {
				setSupportProgressBarIndeterminateVisibility(true);
			} else {
				progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, LoyaltyCardPartnerListActivity.this, R.string.loading);
			}
		}

		private void dismissProgress() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			} else {
				setSupportProgressBarIndeterminateVisibility(false);
			}
		}
	}

	/**
	 * Fetches the stores of one partner and shows them on the map.
	 */
	private class GetPartnerStoresTask extends AsyncTask<Void, Void, ResponseEntity<MerchantStoresResponse>> {

		private PartnerMerchantResponse partner;
		private ProgressDialog progressDialog;

		public GetPartnerStoresTask(PartnerMerchantResponse partner) {
			this.partner = partner;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, LoyaltyCardPartnerListActivity.this, R.string.loading);
		}

		@Override
		protected ResponseEntity<MerchantStoresResponse> doInBackground(Void... params) {
			String country = UserLocationStorage.getCurrentCountry();
			LatLng lastUserlocation = UserLocationStorage.getUserLastKnownLocation();

			return LoyaltyCardPartnerStoresService.getStores(LoyaltyCardPartnerListActivity.this, cardId, partner.getId(),
					country, lastUserlocation != null ? String.valueOf(lastUserlocation.latitude) : null,
					lastUserlocation != null ? String.valueOf(lastUserlocation.longitude) : null);
		}

		@Override
		protected void onPostExecute(ResponseEntity<MerchantStoresResponse> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (WebServicesUtils.isSuccessResponse(result)) {
				if (ListUtils.isEmpty(result.getBody().getElements())) {
					AlvaRexApplication.getInstance().popupMessage(LoyaltyCardPartnerListActivity.this, R.string.com_alvarex_stores_results_empty);
				} else {
					showStores(partner, result.getBody());
				}
			} else {
				AlvaRexApplication.getInstance().popupMessage(LoyaltyCardPartnerListActivity.this, R.string.com_alvarex_error_generic);
			}
		}
	}

	/**
	 * Shows the map with the partner's stores only: the markers of a partner shown before are
	 * cleared first.
	 */
	private void showStores(PartnerMerchantResponse partner, MerchantStoresResponse stores) {
		TextView storesLabel = (TextView) findViewById(R.id.partner_stores_label);
		FontManager.setRobotoRegular(storesLabel);
		storesLabel.setText(String.format(getResources().getString(R.string.com_alvarex_partners_stores_location), partner.getName()));
		findViewById(R.id.partner_stores_layout).setVisibility(View.VISIBLE);

		SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map_partner_stores_locations));
		mapFragment.getMap().clear();

		MapUtils mapUtils = new MapUtils(this, mapFragment, stores, true, false, null, R.string.location_user_position,
				R.drawable.location_pin_user, R.drawable.location_pin_store);
		mapUtils.initialize();
	}

	/**
	 * listOfPartners is created once and only cleared or extended in place, because the adapter is
	 * built with it.
	 */
	private void populateList(boolean erasePrevious, List<PartnerMerchantResponse> newListOfPartners) {
		if (listOfPartners == null) {
			listOfPartners = new ArrayList<PartnerMerchantResponse>();
		}

		if (erasePrevious) {
			listOfPartners.clear();
		}

		if (newListOfPartners != null && !newListOfPartners.isEmpty()) {
			listOfPartners.addAll(newListOfPartners);
		}

		if (adapter == null) {
			adapter = new LoyaltyCardPartnersArrayAdapter(this, R.layout.loyalty_card_partner_list_row, listOfPartners);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			if (AlvaRexApplication.hasActiveInternetConnection(LoyaltyCardPartnerListActivity.this, true)) {
				GetPartnerStoresTask task = new GetPartnerStoresTask((PartnerMerchantResponse) adapterView.getItemAtPosition(position));
				task.execute();
			}
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The last row came to the screen: the next page starts after the rows loaded.
			if (!isRequestingPartners && firstVisibleItem + visibleItemCount >= totalItemCount
					&& totalItemCount < serverAvailablePartners) {
				partnersTask = new GetPartnersTask(false, totalItemCount);
				partnersTask.execute();
			}
		}
	};
}
