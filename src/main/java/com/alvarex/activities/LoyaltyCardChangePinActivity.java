package com.alvarex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractLoyaltyCardPinActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.utils.EncryptionUtils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.LoyaltyCardChangePinServiceV2;
import com.alvarex.basis.webservices.enduser.resources.CardFieldContent;
import com.alvarex.basis.webservices.enduser.resources.CardFieldContentResponse;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceResponse;
import com.alvarex.basis.webservices.enduser.resources.FieldType;
import com.alvarex.utils.UIComponentsUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.springframework.http.ResponseEntity;

/**
 * This activity will get two inserted pins and replace the PIN according to them.
 * As it will call the web service, you might want to start it with startActivityForResult.
 * If the web service call is a success: Finish activity with RESULT_OK and carry
 * the inserted pin in tokenPin.
 * If they are not equal or the web service call is a failure: Popup message to user and finish the activity (without result).
 * 
 */
public class LoyaltyCardChangePinActivity extends AbstractLoyaltyCardPinActivity {

	/* ## 
	 * ## Tokens for launching activity
	 * ## */
	
	// Card to update PIN of
	public static final String tokenCard = "tokenCard";
	
	// Current PIN known by user. Not to confuse it with firstPinInserted,
	// which is the FIRST new pin that user inserted in THIS activity.
	public static final String tokenPin = "tokenPin";

	/* ## 
	 * ## Attributes
	 * ## */
	private CardInstanceDAO cardDao;
	/**
	 * The PIN the user must enter first, taken from the launch extras.
	 */
	private String currentPin;

	/**
	 * States that the first pin inserted was validated
	 * as the currentPin. Will be false before that.
	 */
	private boolean pinValidated;
	private String firstPinInserted;
	
	/* ## 
	 * ## Constants
	 * ## */
	private static final int availableAttempts = 3;
	/**
	 * A 60-second wait, applied once availableAttempts failures have been reached.
	 */
	private static final int milisBetweenAttempts = 60000;
	// Kept across screens, so a new or turned screen doesn't restart the count or the wait.
	private static long lastAllowedAttempt;
	/**
	 * Reset when the current PIN is entered right. After three failures, every further wrong
	 * entry restarts the 60-second wait.
	 */
	protected static int numberOfFailAttempts;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*
		 * Setting default state values
		 */
		pinValidated = false;

		/*
		 * Capturing information from Bundle intent 
		 */
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			cardDao = (CardInstanceDAO) extras.get(tokenCard);
			currentPin = extras.getString(tokenPin);
		}
		pinLabel.setText(R.string.pin_insert_your_pin);

		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), cardDao.getProgramName());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The first pin validation will verify if the user inserted currentPin.
	 * If it is not currentPin, it will call incrementFailAttempt and clear
	 * for a new try.
	 * The next pin validation will store the inserted code in firstPinInserted.
	 * The following one will compare the inserted code with firstPinInserted
	 * and, if equal, replace the PIN through a web service call.
	 * 
	 * @see com.alvarex.activities.abstracts.AbstractPinActivity#verifyPin()
	 */
	@Override
	protected void verifyPin() {
		// Three stages run in turn: check the current PIN, take the new PIN, then confirm it. The
		// stage is decided by pinValidated and firstPinInserted.
		if (!pinValidated) {
			// Represents the inserted PIN by user
			String insertedPin = this.insertedPin.toString();
			
			/* 3 attempts, time in between attempts.
			 * If numberOfFailAttempts >= availableAttempts:
			 *   > 1 minute since last attempt, enable current one
			 *   < 1 minute since last attempt, remaining time as error message
			 * If numberOfFailAttempts < availableAttempts:
			 *   Enable current one, one more fail attempt
			 * */
			boolean executeValidation = true;
			if (numberOfFailAttempts >= availableAttempts) {
				// Example: the third failure happens at t=0. An entry at t=45000 is blocked, and
				// one at t=60001 is checked.
				if (Calendar.getInstance().getTimeInMillis() - lastAllowedAttempt > milisBetweenAttempts) {
					executeValidation = true;
				} else{
					executeValidation = false;
				}
			} 
			
			/*
			 * The attempt to insert pin is legal
			 */
			if (executeValidation) {
				if (insertedPin.equals(currentPin)) {
					/*
					 * Accept the action 
					 */
					pinValidated = true;
					numberOfFailAttempts = 0;
					pinLabel.setText(R.string.pin_new);
					pinLabelAttempts.setVisibility(View.GONE);
				} else {
					/*
					 * Fail the action
					 */
					incrementFailAttempt();
				}
			} else {
				/*
				 * Not allowed to insert a wrong pin yet 
				 */
				int timeRemaining = (int) ((milisBetweenAttempts - (Calendar.getInstance().getTimeInMillis() - lastAllowedAttempt)) / 1000);
				// Integer division truncates. With 15500 ms left the message shows 15 seconds, and
				// with 999 ms left it shows 0.
				pinLabelAttempts.setText(String.format(getResources().getString(R.string.com_alvarex_pin_card_secondsremaining), timeRemaining));
			}
		} else if (TextUtils.isEmpty(firstPinInserted)) {
			// Second stage: remember the first new PIN and ask for it again.
			firstPinInserted = insertedPin.toString();
			pinLabel.setText(R.string.pin_confirm);
		} else {
			// TODO: securitise string on releases
			String confirmedPin = insertedPin.toString();
			
			/*
			 * ### Update card pin with new pin
			 * ### */
			if (confirmedPin.equals(firstPinInserted)) {
				// On a match, the task finishes the activity after the server call. On a mismatch,
				// the activity finishes with no result.
				ChangePinAsyncTask task = new ChangePinAsyncTask(cardDao, currentPin, confirmedPin);
				task.execute();
			} else {
				AlvaRexApplication.getInstance().popupMessage(this, R.string.pins_dont_match);
				finish();
			}
		}
		// Runs after every stage, including a blocked attempt, so each entry starts from empty
		// input.
		clear();
	}
	
	protected void incrementFailAttempt() {
		numberOfFailAttempts++;
		// Math.max keeps the displayed count at 0 rather than negative once failures exceed three.
		pinLabelAttempts.setText(String.format(getResources().getString(R.string.com_alvarex_pin_remaining_attempts), Math.max(0, availableAttempts - numberOfFailAttempts)));
		pinLabelAttempts.setVisibility(View.VISIBLE);
		// The time of the latest failure is the start of the wait that is checked in verifyPin.
		lastAllowedAttempt = Calendar.getInstance().getTimeInMillis();
	}

	/* ### 
	 * ### Inner classes
	 * ### */

	/**
	 * Encapsulates information regarding the web service
	 * call to change the card pin. 
	 *
	 */
	private class ChangePinAsyncTask extends AsyncTask<Void, Void, ResponseEntity<CardInstanceResponse>> {

		private ProgressDialog progressDialog;
		private CardInstanceDAO cardInstance;
		private String newPin;
		private String previousPin;

		public ChangePinAsyncTask(CardInstanceDAO cardInstance, String previousPin, String newPin) {
			this.cardInstance = cardInstance;
			this.previousPin = previousPin;
			this.newPin = newPin;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, LoyaltyCardChangePinActivity.this, R.string.loading);
		}

		@Override
		protected ResponseEntity<CardInstanceResponse> doInBackground(Void... params) {
			/*
			 * Encrypt every encrypted content in card
			 */
			List<CardFieldContent> encryptedFields = null;
			// Only ENCRYPTED fields are re-encrypted and sent. The list stays null when the card
			// has no field contents.
			List<CardFieldContentResponse> fieldContents = cardInstance.getCardFieldContents();
			// Each non-empty value is decrypted with the old PIN and encrypted with the new one.
			// An empty value is sent as an empty string without decryption. The new PIN itself
			// goes to the server only as a SHA-256 hash.
			if (fieldContents != null && !fieldContents.isEmpty()) {
				encryptedFields = new ArrayList<CardFieldContent>();
				for (CardFieldContentResponse field : fieldContents) {
					if (FieldType.ENCRYPTED.equals(field.getType())) {
						CardFieldContent fieldContent = new CardFieldContent();
						fieldContent.setFieldId(field.getId());
						// Decrypt content with the previous PIN and encrypt it again with AES using the new PIN
						fieldContent.setContent(TextUtils.isEmpty(field.getContent()) ? "" : 
							EncryptionUtils.encryptStringUsingAES(newPin, 
								EncryptionUtils.decryptStringUsingAES(previousPin, field.getContent())));
						encryptedFields.add(fieldContent);
					}
				}
			}
			/*
			 * Build and launch server request call
			 */
	    	ResponseEntity<CardInstanceResponse> response = LoyaltyCardChangePinServiceV2.changePin(
	    			LoyaltyCardChangePinActivity.this, 
	    			cardInstance.getCardId(), 
	    			cardInstance.getPin(), 
	    			EncryptionUtils.createSHA256HashFromString(newPin), 
	    			encryptedFields);
	    	/*
			 * Update card in Local Database
			 */
	    	if (WebServicesUtils.isSuccessResponse(response)) {
				// The local card is replaced by the server's returned card, and only on a
				// successful response. This happens on the worker thread.
				AlvaRexApplication.getInstance().getDb().updateLoyaltyCard(CardInstanceDAO.build(response.getBody()));
			}
	    	return response;
		}

		@Override
		protected void onPostExecute(ResponseEntity<CardInstanceResponse> result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any popup and before the activity finishes.
			progressDialog.dismiss();

			/*
			 * Verifying result and showing popup
			 */
			if (WebServicesUtils.isSuccessResponse(result)) {
				AlvaRexApplication.getInstance().popupMessage(LoyaltyCardChangePinActivity.this, R.string.com_alvarex_pin_card_updatesuccess);
				Intent resultIntent = new Intent();
				// The new PIN is returned, so the caller can replace the PIN it knows for this
				// card.
				resultIntent.putExtra(tokenPin, newPin);
				LoyaltyCardChangePinActivity.this.setResult(RESULT_OK, resultIntent);
			} else {
				AlvaRexApplication.getInstance().popupMessage(LoyaltyCardChangePinActivity.this, R.string.com_alvarex_error_generic);
			}

			/*
			 * Closing the activity
			 */
			LoyaltyCardChangePinActivity.this.finish();
		}
	}
}
