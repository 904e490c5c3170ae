/*
 * Shows a screen whose content comes from the activity_display_message layout.
 */
package com.alvarex.augmentedreality;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

public class DisplayMessageActivity extends Activity {
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_message);
		// getActionBar only exists from Honeycomb on, which is why the NewApi lint warning is
		// suppressed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
