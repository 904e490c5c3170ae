/*
 * Shows on a map the merchant stores for one loyalty card, near the user. onCreate reads the card
 * id and starts WaitLocationUtil, with this activity as its callback. waitLocationUtilResult
 * stores the country and coordinates in UserLocationStorage, then starts GetMerchantStoresTask.
 * The task reads them back on a background thread, asks LoyaltyCardMerchantStoresService for the
 * stores, and on success hands the response to MapUtils for the map fragment; otherwise it shows a
 * generic error popup.
 */
package com.alvarex.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockFragmentActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.location.UserLocationStorage;
import com.alvarex.basis.utils.MapUtils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.LoyaltyCardMerchantStoresService;
import com.alvarex.basis.webservices.enduser.resources.MerchantStoresResponse;
import com.alvarex.location.WaitLocationUtil;
import com.alvarex.location.WaitLocationUtilInterface;
import com.alvarex.utils.UIComponentsUtils;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.springframework.http.ResponseEntity;

public class LoyaltyCardMerchantStoresActivity extends AbstractPinSherlockFragmentActivity implements
		WaitLocationUtilInterface {

	/**
	 * Extras key for the card id; onCreate dereferences getExtras() directly, so the launching
	 * intent must carry extras.
	 */
	public static final String tokenCardId = "tokenCardId";

	/**
	 * Set in onCreate and read later on the task's background thread when the stores are
	 * requested.
	 */
	private String cardId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyalty_card_merchant_stores_layout);
		cardId = getIntent().getExtras().getString(tokenCardId);
		// The activity is passed both as context and as the WaitLocationUtilInterface that
		// receives the result in waitLocationUtilResult.
		WaitLocationUtil waitLocationUtil = new WaitLocationUtil(this, this);
		waitLocationUtil.run();
		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(),
				getResources().getString(R.string.com_alvarex_location));
	}

	/**
	 * Method that will be called to handle the event of clicking on the option
	 * items in the top of the screen (icons on the upper right, triple dot
	 * menu, etc).
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	private class GetMerchantStoresTask extends AsyncTask<Void, Void, ResponseEntity<MerchantStoresResponse>> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = UIComponentsUtils.createProgressDialog(progressDialog,
					LoyaltyCardMerchantStoresActivity.this, R.string.loading);
		}

		@Override
		protected ResponseEntity<MerchantStoresResponse> doInBackground(Void... params) {
			// The position comes from UserLocationStorage, where waitLocationUtilResult stored it.
			// When no location is known, latitude and longitude are both sent as null. Otherwise
			// each is sent as its decimal text, e.g. 38.7 becomes "38.7".
			String country = UserLocationStorage.getCurrentCountry();
			LatLng lastUserlocation = UserLocationStorage.getUserLastKnownLocation();

			return LoyaltyCardMerchantStoresService.getStores(LoyaltyCardMerchantStoresActivity.this, cardId,
					country, lastUserlocation != null ? String.valueOf(lastUserlocation.latitude) : null,
					lastUserlocation != null ? String.valueOf(lastUserlocation.longitude) : null);
		}

		@Override
		protected void onPostExecute(ResponseEntity<MerchantStoresResponse> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (WebServicesUtils.isSuccessResponse(result)) {
				// The map fragment is declared in the layout set in onCreate.
				SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map_merchant_stores_locations));

				// Built from the successful response body, the user-position label and the user
				// and store pin drawables, then initialized on the UI thread.
				MapUtils mapUtils = new MapUtils(LoyaltyCardMerchantStoresActivity.this, mapFragment, result
						.getBody(), true, false, null, R.string.location_user_position,
						R.drawable.location_pin_user, R.drawable.location_pin_store);
				mapUtils.initialize();
			} else {
				AlvaRexApplication.getInstance().popupMessage(LoyaltyCardMerchantStoresActivity.this,
						R.string.com_alvarex_error_generic);
			}
		}

	}

	/**
	 * NewApi is suppressed because executeOnExecutor is reached only on Honeycomb or later, behind
	 * the SDK check below.
	 */
	@SuppressLint("NewApi")
	@Override
	public void waitLocationUtilResult(String country, LatLng coordinates) {
		// Stored before the task starts because doInBackground reads the position from
		// UserLocationStorage, not from this method's parameters.
		UserLocationStorage.setUserLastKnownLocation(coordinates);
		UserLocationStorage.setCurrentCountry(country);
		GetMerchantStoresTask task = new GetMerchantStoresTask();
		// From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor;
		// the thread pool executor lets this request run alongside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}
}
