/*
 * Shows a loyalty card that is waiting for merchant validation and lets the user either phone the
 * merchant or fetch the card's current status again from the server. onCreateView stores the
 * hosting LoyaltyCardActivity in cardActivity, and both click listeners and the background task
 * read from it, so none of them may run before the view is created. The update button starts
 * UpdateCardStatusTask, which fetches the card off the UI thread. If the server says merchant
 * validation is no longer needed, the task saves the card to the local database, updates the
 * activity's in-memory card and asks the activity to check validity again.
 */
package com.alvarex.activities.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.LoyaltyCardActivity;
import com.alvarex.activities.tasks.GetImageTask;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.Utils;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.images.ImageDefinitionType;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetUserCardServiceV2;
import com.alvarex.basis.webservices.enduser.resources.CardDefinitionType;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceResponse;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import org.springframework.http.ResponseEntity;

public class LoyaltyCardNeedMerchantValidationFragment extends SherlockFragment {	
	
	/**
	 * Set in onCreateView by casting the host activity, so the fragment must be hosted by a
	 * LoyaltyCardActivity or the cast throws ClassCastException.
	 */
	private LoyaltyCardActivity cardActivity;
	
	private OnClickListener callIssuerClickListerner = new OnClickListener(){

		public void onClick(View v) {
			// When the number fails Utils.isValidPhoneNumber, a popup message is shown instead of
			// a call; ACTION_CALL places the call directly, which Android permits only with the
			// CALL_PHONE permission.
			if (Utils.isValidPhoneNumber(cardActivity.getCard().getMerchantPhoneNumber())){
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" +  cardActivity.getCard().getMerchantPhoneNumber()));
				cardActivity.startActivity(callIntent);
				
			}else{
				AlvaRexApplication.getInstance().popupMessage(getActivity(), R.string.no_merchant_phonenumber_available);
			}
		}
		
	};
	
	private OnClickListener updateStatusClickListerner = new OnClickListener(){

		public void onClick(View v) {
			// A new task is built on every click because an AsyncTask instance can be executed
			// only once; nothing starts when the connection check fails.
			if (AlvaRexApplication.hasActiveInternetConnection(cardActivity, true)) {
	    		UpdateCardStatusTask updateTask = new UpdateCardStatusTask();
	        	updateTask.execute();
	    	}
		}
		
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View result = inflater.inflate(R.layout.loyalty_card_need_merchant_validation_fragment, container, false);
		
		cardActivity = (LoyaltyCardActivity)getActivity();
		
		final CardInstanceDAO cardDAO = cardActivity.getCard();
		
		// TextUtils.isEmpty covers both null and "", so a card without an image id keeps the
		// layout's default image.
		if (!TextUtils.isEmpty(cardDAO.getCardImageId())) {
			
			final ImageView cardImage = (ImageView) result.findViewById(R.id.btn_card_image);

			// Posting queues the load on the UI thread's message queue, so it runs after
			// onCreateView has returned the view.
			cardImage.post(new Runnable() {
			
				@Override
				public void run() {
					cardImage.setTag(cardDAO.getCardImageId());
					// Cards whose definition type is NEW_LOYALTY_PROGRAM load a PRIVATECARD image;
					// every other type, null included, loads a CARDTEMPLATE image.
					GetImageTask.RunGetImageTask(cardActivity, cardImage, cardDAO.getCardImageId(), CardDefinitionType.NEW_LOYALTY_PROGRAM.equals(cardDAO.getCardDefinitionType())?ImageDefinitionType.PRIVATECARD:ImageDefinitionType.CARDTEMPLATE, false, null, UIComponentsUtils.getDimenensionValue(R.dimen.loyalty_card_detail_image_width), UIComponentsUtils.getDimenensionValue(R.dimen.loyalty_card_detail_image_height), true);
				}
			});
		}
		
		Button callIssuer = (Button) result.findViewById(R.id.btn_call_card_issuer);
		callIssuer.setOnClickListener(callIssuerClickListerner);
		FontManager.setRobotoRegular(callIssuer);
		
		Button updateStatus = (Button) result.findViewById(R.id.btn_update_status);
		updateStatus.setOnClickListener(updateStatusClickListerner);
		FontManager.setRobotoRegular(updateStatus);
		
    	TextView title = (TextView) result.findViewById(R.id.card_reject_title);
    	FontManager.setRobotoRegular(title);
    	
		// The action bar title is the program name of the card held by the activity.
		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSherlockActivity().getSupportActionBar(), cardActivity.getCard().getProgramName());
		
		// Without this call, onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
		
		return result;
	}
	
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_remove_item, menu);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home finishes the activity and still falls through to super; every other item, including
		// the inflated remove item, is left to super.
		if (item.getItemId() == android.R.id.home){
			cardActivity.finish();
		}

		return super.onOptionsItemSelected(item);

	}
	
	private class UpdateCardStatusTask extends AsyncTask<Void, Void, ResponseEntity<CardInstanceResponse>>{

    	/**
    	 * Created in onPreExecute and dismissed in onPostExecute, both of which run on the UI
    	 * thread.
    	 */
    	ProgressDialog progressDialog;

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();

    		progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, cardActivity, R.string.loading);
    		
    	}

    	@Override
    	protected ResponseEntity<CardInstanceResponse> doInBackground(Void... params) {
    		// Runs on a worker thread; a failed call is not handled here but is rejected by
    		// isSuccessResponse in onPostExecute.
    		return GetUserCardServiceV2.getCard(cardActivity, cardActivity.getCard().getCardId());
    	}

    	@Override
    	protected void onPostExecute(ResponseEntity<CardInstanceResponse> result) {
    		progressDialog.dismiss();
    		// Any response that fails the success check gets the generic error popup, and nothing
    		// is stored.
    		if (WebServicesUtils.isSuccessResponse(result)) {
    			
    			// If the server still requires merchant validation, only the inactive-status
    			// message is shown, and the database and the in-memory card stay as they were.
    			if (!result.getBody().isNeedsMerchantValidation()){
    				
    				// The database row is replaced from the response, but only the validation flag
    				// is copied into the activity's card; setActivityResult and checkCardValidity
    				// then run on the updated flag.
    				CardInstanceDAO instanceDAO = CardInstanceDAO.build(result.getBody());
    				AlvaRexApplication.getInstance().getDb().updateLoyaltyCard(instanceDAO);
    				
    				cardActivity.getCard().setNeedsMerchantValidation(instanceDAO.isNeedsMerchantValidation());
    				cardActivity.setActivityResult();
    				cardActivity.checkCardValidity();
    				
    			}else{
    				
    				AlvaRexApplication.getInstance().popupMessage(cardActivity, R.string.com_alvarex_loyalty_card_inactive_status_update);
    			}
    		
    		}else{
    			AlvaRexApplication.getInstance().popupMessage(cardActivity, R.string.com_alvarex_error_generic);
    		}
    	}

    	

    }

}
