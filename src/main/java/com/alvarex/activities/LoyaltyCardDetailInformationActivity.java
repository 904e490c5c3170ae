/*
 * Shows a title and a body text received as extras in Roboto type, with links in the body coloured
 * blue; the action bar home button closes it.
 */
package com.alvarex.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.utils.FontManager;

public class LoyaltyCardDetailInformationActivity extends AbstractPinSherlockActivity {
	/**
	 * Extra keys the caller uses to pass the title and body strings.
	 */
	public static final String tokenTitle = "tokenTitle";
    public static final String tokenContent = "tokenContent";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyalty_card_info_detail);

		// Both stay null when the intent has no extras, so the two TextViews are then set to null
		// text.
		String title = null, content = null;
		// get the extras received by previous activity
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			title = extras.getString(tokenTitle);
			content = extras.getString(tokenContent);
		}

		TextView infoTitle = (TextView)this.findViewById(R.id.infoTitle);
		infoTitle.setText(title);
		FontManager.setRobotoRegular(infoTitle);
		
		TextView infoContent = (TextView)this.findViewById(R.id.infoContent);
		infoContent.setText(content);
		infoContent.setLinkTextColor(getResources().getColor(R.color.blue_text_link_color));
		FontManager.setRobotoRegular(infoContent);
		
		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), getResources().getString(R.string.loyalty_card_information_title));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow added by setActionBarWithBackButton finishes this screen; other items go
		// to the superclass.
		if(item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
