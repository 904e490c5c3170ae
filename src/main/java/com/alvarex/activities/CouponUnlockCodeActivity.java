/*
 * Asks the user for an unlock code and returns it to the calling activity. The OK button's
 * listener checks the text field: an empty entry shows an error popup and keeps the screen open.
 * Otherwise the code goes into the result intent under tokenUnlockCode with RESULT_OK and the
 * screen finishes. Leaving through the back button finishes without setting any result.
 */
package com.alvarex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;

/**
 * CouponUnlockCodeActivity class
 */
public class CouponUnlockCodeActivity extends AbstractPinSherlockActivity {

	// Constants
	public static final String tokenUnlockCode = "tokenUnlockCode";


	//Controller elements
	private EditText unlockCode;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_unlock_code_layout);

		Button okButton = (Button) findViewById(R.id.btn_ok);
		// The listener is a field initializer, so it is already assigned by the time onCreate
		// registers it.
		okButton.setOnClickListener(finishActivityClickListerner);

		unlockCode = (EditText) findViewById(R.id.unlock_text);

		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), getResources().getString(R.string.com_alvarex_alert_downloadcoupon_title));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**********************************************
	 **                                          **
	 **          OnClickClasses                **
	 **                                          **
	 **********************************************/

	// Finish activity on press button "OK", sending the entered unlock code
	private View.OnClickListener finishActivityClickListerner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String code = unlockCode.getText().toString();
			// TextUtils.isEmpty only rejects a zero-length string, so an entry made only of spaces
			// passes this check and is returned.
			if (TextUtils.isEmpty(code)) {
				AlvaRexApplication.getInstance().popupMessage(CouponUnlockCodeActivity.this, R.string.com_alvarex_coupons_download_error_invalidcoderequest);
			}
			else {
				Intent resultIntent = new Intent();
				resultIntent.putExtra(tokenUnlockCode, unlockCode.getText().toString());
				// setResult has to come before finish so the caller's onActivityResult receives
				// RESULT_OK together with the code.
				CouponUnlockCodeActivity.this.setResult(Activity.RESULT_OK, resultIntent);
				CouponUnlockCodeActivity.this.finish();
			}
		}
	};
}
