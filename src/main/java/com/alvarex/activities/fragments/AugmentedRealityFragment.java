/*
 * Hosts an AugmentedMain child fragment and answers its AugmentedRealityInterface callbacks: fixed
 * layout colours, a store list fetched from a web service, merchant images served from the image
 * cache, and a loyalty-card screen opened after the card is refreshed. The card refresh and image
 * downloads run in AsyncTasks, on the shared thread pool from Honeycomb on. One boolean, shared by
 * getMerchantImage and GetMerchantImageTask, lets only one image download run at a time. A cache
 * miss returns null at once, so callers must ask for the image again later.
 */
package com.alvarex.activities.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.alvarex.activities.LoyaltyCardActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.augmentedreality.AugmentedMain;
import com.alvarex.augmentedreality.AugmentedRealityInterface;
import com.alvarex.augmentedreality.webservices.Store;
import com.alvarex.augmentedreality.webservices.StoresResponse;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.images.ImageDefinitionType;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetAugmentedRealityStoresService;
import com.alvarex.basis.webservices.enduser.GetUserCardServiceV2;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceResponse;

import java.util.List;

import org.springframework.http.ResponseEntity;

public class AugmentedRealityFragment extends SherlockFragment implements AugmentedRealityInterface {

	/**
	 * Set on the main thread when an image download starts and cleared on the task's background
	 * thread when it ends. While it is set, a cache miss starts no further download, for any image
	 * id.
	 */
	private boolean merchantImageRequestSemaphoreActive = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.augmented_reality_fragment, container, false);
		// The child fragment manager places AugmentedMain inside this fragment's own container.
		// Replace swaps out any fragment already in that container rather than stacking a second
		// one.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.augmented_reality_fragment, new AugmentedMain());
		transaction.commit();
		
		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public void startLoyalty(String cardId) {

		UpdateCardTask updateCardTask = new UpdateCardTask(cardId);
		// From Honeycomb on, execute() queues tasks on a single serial executor. The thread pool
		// lets the card refresh run without waiting behind other queued tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			updateCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			updateCardTask.execute();
		}
	}

	@Override
	public void startCoupons(Location loc) {
	}

	@Override
	public int getLayoutBackgroundColor() {
		return android.graphics.Color.CYAN;
	}

	@Override
	public int getLayoutTextColor() {
		return android.graphics.Color.BLACK;
	}

	// ###############################################
	// #######            NETWORK             ########
	// ###############################################

	@Override
	public List<Store> getStores(String latitude, String longitude, String radius) {
		
		// Stays null unless the response is a success, so callers must handle null as well as an
		// empty list.
		List<Store> storesList = null;
		// Latitude, longitude and radius are passed through as the strings received. The response
		// comes back from this call, so the request completes on the calling thread.
		ResponseEntity<StoresResponse> response = GetAugmentedRealityStoresService.getStores(getActivity(), latitude, longitude, radius);
		if (WebServicesUtils.isSuccessResponse(response)) {
			StoresResponse storeResponse = response.getBody();
			storesList = storeResponse.getElements();
		}
		
		return storesList;
	}

	@SuppressLint("NewApi")
	@Override
	public Bitmap getMerchantImage(String imageId, int width, int height) {
		
		// This is only a cache lookup and gives null on a miss.
		Bitmap result = AlvaRexApplication.getInstance().getImageManager().getImageBitmapFromCache(getActivity(),
						ImageDefinitionType.MERCHANT, imageId, width, height, null, true);
		// On a miss with no download running, a background fetch is started and null is still
		// returned. On a miss while a download runs, nothing is started and null is returned.
		if (result == null && !this.merchantImageRequestSemaphoreActive) {
			merchantImageRequestSemaphoreActive = true;
			
			GetMerchantImageTask getMerchantImageTask = new GetMerchantImageTask(imageId, width, height);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getMerchantImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				getMerchantImageTask.execute();
			}
		}

		return result;
	}
	
	/**
	 * Fetches one merchant image off the main thread. The bitmap is not kept or passed on here; it
	 * is left to the image manager.
	 */
	private class GetMerchantImageTask extends AsyncTask<Void, Void, Void> {

		private String imageId;
		private int width, height;
		
		public GetMerchantImageTask(String imageId, int width, int height) {
			this.imageId = imageId;
			this.width = width;
			this.height = height;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			AlvaRexApplication.getInstance().getImageManager().getImageBitmap(getActivity(), ImageDefinitionType.MERCHANT,
							imageId, width, height, null, true);
			// Reopens downloads for the next cache miss. This is reached only after getImageBitmap
			// has returned.
			merchantImageRequestSemaphoreActive = false;
			return null;
		}
	}
	
	/**
	 * Refreshes one card from the server and stores it locally in the background, then opens its
	 * screen on the main thread.
	 */
	private class UpdateCardTask extends AsyncTask<Void, Void, ResponseEntity<CardInstanceResponse>> {

		private String cardId;
		public UpdateCardTask(String cardId) {
			super();
			
			this.cardId = cardId;
		}

		@Override
		protected ResponseEntity<CardInstanceResponse> doInBackground(Void... params) {

			ResponseEntity<CardInstanceResponse> response = GetUserCardServiceV2.getCard(getActivity(), cardId);
			// Only a successful response replaces the stored card. On failure the database keeps
			// its earlier copy, and the response is still returned so onPostExecute can decide.
			if (WebServicesUtils.isSuccessResponse(response)) {
				AlvaRexApplication.getInstance().getDb().updateLoyaltyCard(CardInstanceDAO.build(response.getBody()));
			}

			return response;
		}

		@Override
		protected void onPostExecute(ResponseEntity<CardInstanceResponse> result) {
			super.onPostExecute(result);

			// On failure no screen opens and no message is shown, nor once the user has left
			// this screen.
			if (WebServicesUtils.isSuccessResponse(result) && isAdded()) {

				Intent cardIntent = new Intent(getActivity(), LoyaltyCardActivity.class);
				// Hands over the same card id that was just refreshed, under the key
				// "tokenCardId".
				cardIntent.putExtra("tokenCardId", cardId);
				startActivity(cardIntent);
			}
		}
	}

}
