/*
 * Shows the PIN entry screen used to unlock the app with an existing PIN. finalAction checks the
 * entered digits through PinUtils: a match clears the on-screen lock and the stored wrong-attempt
 * count, and a mismatch counts one more attempt. Neither back nor cancel closes the screen.
 */
package com.alvarex.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.utils.PinUtils;

public class PinVerifyActivity extends PinAbstractActivity 
{
	private View.OnClickListener cancelClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Moves the whole task to the background instead of finishing, so the PIN screen is
			// still in front when the app returns.
			moveTaskToBack(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		pinLabel.setText(R.string.pin_insert_your_pin);
		forgotPin.setVisibility(View.VISIBLE);
		
		cancelButton.setOnClickListener(cancelClickListener);
		
		int wrongAttempts = PinUtils.getWrongAttempts();
		if(wrongAttempts > 0)
		{
			// Remaining attempts are shown against a limit of three, so one stored wrong attempt
			// displays 2.
			pinAttempstLabel.setText(String.format(getResources().getString(R.string.com_alvarex_pin_remaining_attempts), 3 - wrongAttempts));			
		}

	}
	
	//precautionary to block back button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void finalAction() 
	{
		if(PinUtils.isPinCorrect(insertedPin.toString()))
		{		
			AlvaRexApplication.getInstance().removePinOnScreen(); 
			PinUtils.removeWrongAttempts();
			finish();
		}
		else
		{
			incrementAttempt();			
		}
		// Runs on both branches, so every new try starts from an empty entry.
		clearPin();
	}

}
