package com.alvarex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractLoyaltyCardPinActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;

/**
 * This activity will get two inserted pins and compare them.
 * If they are equal: Finish activity with RESULT_OK and carry
 * the inserted pin in tokenPin.
 * If they are not equal: Popup message to user and finish the activity (without result).
 * 
 */
public class LoyaltyCardAddPinActivity extends AbstractLoyaltyCardPinActivity {

	/* ### 
	 * ### Tokens for launching activity
	 * ### */
	public static final String tokenCardTitle = "tokenCardTitle";
	public static final String tokenPin = "tokenPin";

	/**
	 * Holds the first entry until it is confirmed. While it is empty, the next verifyPin call is
	 * treated as the first entry.
	 */
	private String firstPinInserted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*
		 * Capturing information from Bundle intent 
		 */
		String cardTitle = null;
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			cardTitle = extras.getString(tokenCardTitle);
		}
		pinLabel.setText(R.string.pin_insert_your_pin);

		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), cardTitle);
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
	
	@Override
	protected void verifyPin() {
		// The first call stores the PIN and clears the input for a second entry. The second call
		// compares the two entries and always finishes the activity.
		if (TextUtils.isEmpty(firstPinInserted)) {
			firstPinInserted = insertedPin.toString();
			clear();
			pinLabel.setText(R.string.pin_confirm);
		} else {
			// TODO: securitise string on releases, not null custom string, same object or null
			String confirmedPin = insertedPin.toString();

			/*
			 * ### Show results
			 * ### 
			 */
			if (confirmedPin.equals(firstPinInserted)) {
				Intent data = new Intent();
				// The confirmed PIN goes back to the caller under tokenPin. On a mismatch no
				// result is set, so the caller receives RESULT_CANCELED.
				data.putExtra(tokenPin, confirmedPin);
				setResult(RESULT_OK, data);
			} else {
				AlvaRexApplication.getInstance().popupMessage(this, R.string.pins_dont_match);
			}
			finish();
		}
	}
}
