/*
 * Asks again for a loyalty card's PIN after the app has been idle, checking the SHA-256 hash of
 * the typed PIN against the value passed in under tokenPin. It keeps its own static failure count
 * and one-minute wait, separate from the other PIN screen's, with the same three-try rule. The
 * back key, the action bar home button and the cancel button all send the whole task to the
 * background instead of closing this screen. This code finishes the screen only after a correct
 * PIN.
 */
package com.alvarex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractLoyaltyCardPinActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.utils.EncryptionUtils;

import java.util.Calendar;

public class LoyaltyCardVerifyPinAfterIdleActivity extends AbstractLoyaltyCardPinActivity {
	private static final int availableAttempts = 3;
	private static final int milisBetweenAttempts = 1000 * 60;      //1 minute
	/**
	 * tokenPin is read as the expected hash on the way in and reused as the key for the plain PIN
	 * on the way out.
	 */
	public static final String tokenPin = "tokenPin";
	public static final String tokenCardTitle = "tokenCardTitle";
	
	private String cardPin;
	// Kept across screens, so a new or turned screen doesn't restart the count or the wait.
	private static long lastAllowedAttempt;
	protected static int numberOfFailAttempts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		String cardTitle = null;
        Bundle extras = getIntent().getExtras();
		if(extras != null){
			// Without extras, cardPin stays null, and equals on null returns false, so no typed
			// PIN can match.
			this.cardPin = extras.getString(tokenPin);
			cardTitle = extras.getString(tokenCardTitle);
		}
		
		cancelButton.setOnClickListener(cancelButtonClickListener);
	    
		pinLabel.setText(R.string.pin_insert_your_pin);
						
		AlvaRexApplication.getInstance().setActionBarWithBackButton(
				this.getSupportActionBar(), cardTitle);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				moveTaskToBack(true);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void verifyPin(){

		String insertedPinHash = EncryptionUtils.createSHA256HashFromString(this.insertedPin.toString());
		boolean executeValidation = true;
		// once the attempts are used up, validation is blocked until the waiting period has passed
		if(numberOfFailAttempts>=availableAttempts){
			long timeDiff =  Calendar.getInstance().getTimeInMillis();
			timeDiff -= lastAllowedAttempt;
			// As in the other PIN screen, a try exactly one minute after the last failure is still
			// inside the wait.
			if(timeDiff>milisBetweenAttempts){
				executeValidation = true;
			}else{
				executeValidation = false;
			}
		}
	
		if(executeValidation){
			if(insertedPinHash.equals(cardPin)){
				numberOfFailAttempts = 0;
				AlvaRexApplication.getInstance().setLoyaltyCardPinOnScreen(false);	//set pin screen status to false
				
				Intent data = new Intent();
				data.putExtra(tokenPin, this.insertedPin.toString());

				setResult(RESULT_OK, data);
				finish();
			}else{
				incrementFailAttempt();
				clear();
			}
		}else{
			clear();
			long pinTime =  Calendar.getInstance().getTimeInMillis();
			pinTime -= lastAllowedAttempt;
			// Example: if the last failure was 30,000 ms ago, (60,000 - 30,000) / 1000 gives 30
			// seconds shown.
			pinTime = (milisBetweenAttempts - pinTime)/1000;
			int timeRemaining = (int)pinTime;
			pinLabelAttempts.setText(String.format(getResources().getString(R.string.com_alvarex_pin_card_secondsremaining), timeRemaining));
		}
	}
	
	
	protected void incrementFailAttempt(){
		numberOfFailAttempts++;
		// Shows 0 once the count passes three, for example on a fourth failure made after the
		// wait.
		int attempts = Math.max(0, availableAttempts - numberOfFailAttempts);
		
		pinLabelAttempts.setText(String.format(getResources().getString(R.string.com_alvarex_pin_remaining_attempts), attempts));
		pinLabelAttempts.setVisibility(View.VISIBLE);
		
		// Each failure restarts the one-minute wait from now.
		this.lastAllowedAttempt = Calendar.getInstance().getTimeInMillis();
	}
	
	// back key sends the app to the background instead of leaving the pin screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        moveTaskToBack(true);
	        // Returning true consumes the key, so the default back handling, which would finish
	        // the activity, never runs.
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	//cancel button click
	private View.OnClickListener cancelButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Like the back key and the home button, cancel leaves this screen in place and only
			// hides the task.
			moveTaskToBack(true);
		}
	};
}
