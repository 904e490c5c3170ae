/*
 * Asks for a loyalty card's PIN, hashes what was typed with SHA-256 and compares the hash with the
 * card's stored PIN value. A match returns the plain PIN to the caller and closes the screen.
 * Failed tries are counted in static fields that every instance of this screen shares. After three
 * failures, each try is refused until a minute has passed since the last failure. A "forgot PIN"
 * link, after a yes/no confirmation, runs a background request asking the server to recover the
 * card's PIN, and closes the screen on success.
 */
package com.alvarex.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractLoyaltyCardPinActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.utils.EncryptionUtils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.RecoverLoyaltyCardPinService;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.Calendar;

import org.springframework.http.ResponseEntity;

public class LoyaltyCardVerifyPinActivity extends AbstractLoyaltyCardPinActivity {
	/**
	 * Failures allowed before the one-minute wait applies. The count is not reset when the wait
	 * ends, so after three failures only one try per minute is judged until a correct PIN resets
	 * it.
	 */
	private static final int availableAttempts = 3;
	private static final int milisBetweenAttempts = 1000 * 60;      //1 minute
	/**
	 * Extra keys: tokenCard carries the card DAO in, and tokenPin carries the plain PIN back out
	 * in the result.
	 */
	public static final String tokenCard = "tokenCard";
	public static final String tokenPin = "tokenPin";
	
	private CardInstanceDAO cardDao;
	// Kept across screens, so a new or turned screen doesn't restart the count or the wait.
	private static long lastAllowedAttempt;
	protected static int numberOfFailAttempts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
		if(extras != null){
			// The card DAO comes in under tokenCard and supplies the stored PIN value, the card id
			// for recovery and the action bar title.
			this.cardDao = (CardInstanceDAO)extras.get(tokenCard);
		}
	    
		pinLabel.setText(R.string.pin_insert_your_pin);
				
		SpannableString spanString = new SpannableString(getResources().getText(R.string.pin_forgot_pin));
        // The underline span covers the text from 0 to its full length, so the whole "forgot PIN"
        // label reads as a link.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);

		forgotPinTextView = (TextView) findViewById(R.id.forgot_pin);
		forgotPinTextView.setOnClickListener(forgotPinClickListener);
		forgotPinTextView.setVisibility(View.VISIBLE);
		forgotPinTextView.setText(spanString);
	    
		FontManager.setRobotoLight(forgotPinTextView);
        		
		
		AlvaRexApplication.getInstance().setActionBarWithBackButton(
				this.getSupportActionBar(), this.cardDao.getProgramName());
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void verifyPin(){

		// The hash is taken up front, even when the wait check below then refuses the attempt.
		String insertedPinHash = EncryptionUtils.createSHA256HashFromString(this.insertedPin.toString());
		boolean executeValidation = true;
		// once the attempts are used up, validation is blocked until the waiting period has passed
		if(numberOfFailAttempts>=availableAttempts){
			long timeDiff =  Calendar.getInstance().getTimeInMillis();
			timeDiff -= lastAllowedAttempt;
			// Strictly greater than: a try exactly 60,000 ms after the last failure is still
			// refused.
			if(timeDiff>milisBetweenAttempts){
				executeValidation = true;
			}else{
				executeValidation = false;
			}
		}
	
		if(executeValidation){
			// A match resets the shared failure count and returns the plain typed PIN, not its
			// hash, under tokenPin with RESULT_OK.
			if(insertedPinHash.equals(cardDao.getPin())){
				numberOfFailAttempts = 0;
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
			// Seconds left, truncated by integer division. For example, if the last failure was
			// 15,500 ms ago, (60,000 - 15,500) / 1000 gives 44.
			pinTime = (milisBetweenAttempts - pinTime)/1000;
			int timeRemaining = (int)pinTime;
			pinLabelAttempts.setText(String.format(getResources().getString(R.string.com_alvarex_pin_card_secondsremaining), timeRemaining));
		}
	}
	
	
	protected void incrementFailAttempt(){
		numberOfFailAttempts++;
		// Clamped at zero, so a failure after the wait, which pushes the count past three, shows 0
		// rather than a negative number.
		int attempts = Math.max(0, availableAttempts - numberOfFailAttempts);
		
		pinLabelAttempts.setText(String.format(getResources().getString(R.string.com_alvarex_pin_remaining_attempts), attempts));
		pinLabelAttempts.setVisibility(View.VISIBLE);
		
		// The wait is measured from this latest failure, so each failure past the limit starts a
		// fresh minute.
		this.lastAllowedAttempt = Calendar.getInstance().getTimeInMillis();
	}
	
	private class ForgotPinAsyncTask extends AsyncTask<Void, Void, ResponseEntity<Void>> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = UIComponentsUtils.createProgressDialog(
					this.progressDialog, LoyaltyCardVerifyPinActivity.this,
					R.string.loading);
		}

		@Override
		protected ResponseEntity<Void> doInBackground(Void... params) {
			// Runs off the UI thread and sends only the card id to the recovery service.
			return RecoverLoyaltyCardPinService.recover(
					LoyaltyCardVerifyPinActivity.this, cardDao.getCardId());
		}

		@Override
		protected void onPostExecute(ResponseEntity<Void> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if (WebServicesUtils.isSuccessResponse(result)) {
				AlvaRexApplication
						.getInstance()
						.popupMessage(
								LoyaltyCardVerifyPinActivity.this,
								R.string.com_alvarex_forgotpassword_message_success_recoveringpassword);
				// Closes without setResult, so the caller receives Android's default cancelled
				// result rather than a PIN.
				finish();
			} else {
				AlvaRexApplication
						.getInstance()
						.popupMessage(LoyaltyCardVerifyPinActivity.this,
								R.string.com_alvarex_error_generic);
			}
		}
	}
	
	private View.OnClickListener forgotPinClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the yes button starts the recovery request. The no button just closes the
			// dialog.
			AlertDialog.Builder alert_box = new AlertDialog.Builder(
					LoyaltyCardVerifyPinActivity.this);
			alert_box.setMessage(getResources().getString(
					R.string.com_alvarex_pin_card_confirm_deletepincard));
			alert_box.setPositiveButton(
					getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

							ForgotPinAsyncTask forgotPinTask = new ForgotPinAsyncTask();
							forgotPinTask.execute();
						}
					});

			alert_box.setNegativeButton(getResources().getString(R.string.no),
					null);
			alert_box.show();
		}
	};
	
}
