package com.alvarex.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.utils.FontManager;

/**
 * @class com.alvarex.activities.AboutActivity
 * Shows information about AlvaRex product.
 */
public class AboutActivity extends AbstractPinSherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null.
		this.setContentView(R.layout.about_layout);

		TextView copyright = (TextView) findViewById(R.id.about_copyright);
		FontManager.setRobotoRegular(copyright);
		TextView version = (TextView) findViewById(R.id.about_version);
		FontManager.setRobotoRegular(version, Typeface.BOLD);
		// The resource string is a format pattern, and "3.2.0" fills its placeholder.
		version.setText(String.format(this.getResources().getString(R.string.com_alvarex_about_version),"3.2.0"));
		TextView contact = (TextView) findViewById(R.id.about_contact);
		FontManager.setRobotoRegular(contact);

		
		
		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), this.getResources().getString(R.string.com_alvarex_about));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// After finishing on a home press, the item is still passed to the parent class.
		return super.onOptionsItemSelected(item);
	}
	
}
