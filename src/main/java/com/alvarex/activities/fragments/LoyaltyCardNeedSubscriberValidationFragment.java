/*
 * Shows a loyalty card that the user must still accept: tapping the card image accepts it on the
 * server, and the reject button hands removal to the activity. As in the merchant-validation
 * screen, onCreateView caches the host as cardActivity, which the listeners and ValidateCardTask
 * read later. For a shared card, the info text is replaced by a message that includes the owner's
 * first name. On a successful acceptance, ValidateCardTask updates the local database, clears the
 * card's subscriber-validation flag, sets the activity result and asks the activity to check
 * validity again.
 */
package com.alvarex.activities.fragments;

import android.app.ProgressDialog;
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
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.images.ImageDefinitionType;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.AcceptCardService;
import com.alvarex.basis.webservices.enduser.resources.CardDefinitionType;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import org.springframework.http.ResponseEntity;

public class LoyaltyCardNeedSubscriberValidationFragment extends SherlockFragment {	
	
	private LoyaltyCardActivity cardActivity;
	
	/**
	 * Rejection is entirely delegated to cardActivity.removeCard; this fragment makes no request
	 * of its own.
	 */
	private OnClickListener rejectCardClickListerner = new OnClickListener(){

		public void onClick(View v) {
			cardActivity.removeCard();
		}
		
	};
	
	private OnClickListener cardImageClickListerner = new OnClickListener(){

		public void onClick(View v) {
			// The connection check runs first because of short-circuit order; after a successful
			// acceptance, the cleared flag keeps further taps from starting another request.
			if (AlvaRexApplication.hasActiveInternetConnection(cardActivity, true) && cardActivity.getCard().isNeedsSubscriberValidation()) {
	    		ValidateCardTask validateTask = new ValidateCardTask();
	        	validateTask.execute();
	    	}
		}
		
	};	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View result = inflater.inflate(R.layout.loyalty_card_need_subscriber_validation_fragment, container, false);
		
		cardActivity = (LoyaltyCardActivity)getActivity();
		
		final CardInstanceDAO cardDAO = cardActivity.getCard();
		
		final ImageView cardImage = (ImageView) result.findViewById(R.id.btn_card_image);
		// The listener is attached even when there is no image id, so the card can be accepted
		// while only the default image is shown.
		cardImage.setOnClickListener(cardImageClickListerner);
		
		if (!TextUtils.isEmpty(cardDAO.getCardImageId())) {
			cardImage.post(new Runnable() {
			
				@Override
				public void run() {
					cardImage.setTag(cardDAO.getCardImageId());
					// NEW_LOYALTY_PROGRAM cards load a PRIVATECARD image, and all other definition
					// types load a CARDTEMPLATE image.
					GetImageTask.RunGetImageTask(cardActivity, cardImage, cardDAO.getCardImageId(), CardDefinitionType.NEW_LOYALTY_PROGRAM.equals(cardDAO.getCardDefinitionType())?ImageDefinitionType.PRIVATECARD:ImageDefinitionType.CARDTEMPLATE, false, null, UIComponentsUtils.getDimenensionValue(R.dimen.loyalty_card_detail_image_width), UIComponentsUtils.getDimenensionValue(R.dimen.loyalty_card_detail_image_height), true);
				}
			});
		}

		Button rejectCard = (Button) result.findViewById(R.id.btn_reject_card);
		rejectCard.setOnClickListener(rejectCardClickListerner);
		FontManager.setRobotoRegular(rejectCard);
		
    	TextView title = (TextView) result.findViewById(R.id.card_reject_title);
    	FontManager.setRobotoRegular(title);
    	
    	TextView information = (TextView) result.findViewById(R.id.info_message);
    	FontManager.setRobotoRegular(information);
		
    	// Non-shared cards keep the layout's own info text; for shared cards, the format string's
    	// placeholder is filled with the owner's first name.
    	if (cardDAO.isSharedCard()) {
			information.setText(String.format(getResources().getString(R.string.com_alvarex_loyalty_card_share_activatemessage), cardDAO.getCardOwnerFirstName()));
		}
    	
    	AlvaRexApplication.getInstance().setActionBarWithBackButton(getSherlockActivity().getSupportActionBar(), cardActivity.getCard().getProgramName());
		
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

		if (item.getItemId() == android.R.id.home){
			cardActivity.finish();
		}

		return super.onOptionsItemSelected(item);

	}
	
	/**
	 * The response carries no body, so only its success status decides the outcome.
	 */
	private class ValidateCardTask extends AsyncTask<Void, Void, ResponseEntity<Void>>{

    	ProgressDialog progressDialog;

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();

    		progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, cardActivity, R.string.loading);
    		
    	}

    	@Override
    	protected ResponseEntity<Void> doInBackground(Void... params) {
    		return AcceptCardService.acceptCard(cardActivity, cardActivity.getCard().getCardId());
    	}

    	@Override
    	protected void onPostExecute(ResponseEntity<Void> result) {
    		progressDialog.dismiss();
    		if (WebServicesUtils.isSuccessResponse(result)) {
    			
    			// The database is updated before the in-memory flag is cleared, so both agree by
    			// the time checkCardValidity runs.
    			AlvaRexApplication.getInstance().getDb().setCardAsValid(cardActivity.getCard().getCardId(), false);
    			cardActivity.getCard().setNeedsSubscriberValidation(false);
    			
    			cardActivity.setActivityResult();
    			cardActivity.checkCardValidity();
    		
    		}else{
    			// On failure the flag stays set, so tapping the image again retries the
    			// acceptance.
    			AlvaRexApplication.getInstance().popupMessage(cardActivity, R.string.com_alvarex_error_generic);
    		}
    	}

    	

    }

}
