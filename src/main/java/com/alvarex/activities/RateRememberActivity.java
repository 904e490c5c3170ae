/*
 * Shows the rate-this-app prompt with three underlined text buttons and records the user's choice
 * in RateInformationStorage before closing. Rate now tries to open the app's store listing and
 * then, like never, marks the next interaction denied. Later postpones the interaction with the
 * value 60.
 */
package com.alvarex.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvarex.activities.abstracts.AbstractPinActivity;
import com.alvarex.android.R;
import com.alvarex.basis.utils.LogUtils;
import com.alvarex.basis.utils.RateInformationStorage;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

public class RateRememberActivity extends AbstractPinActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate_app_layout);
		
		TextView title = (TextView)findViewById(R.id.toast_title);
		FontManager.setRobotoRegular(title, Typeface.BOLD);
		
		TextView description = (TextView)findViewById(R.id.toast_description);		
		FontManager.setRobotoRegular(description);
		
		TextView rateNow = (TextView)findViewById(R.id.toast_rate_now_button);
		FontManager.setRobotoRegular(rateNow);
		// Underlines the text already set in the layout, so the label wording comes from
		// resources.
		UIComponentsUtils.setUnderlineText(rateNow, rateNow.getText().toString());
		rateNow.setOnClickListener(rateNowClickListener);
		
		TextView rateLater = (TextView)findViewById(R.id.toast_rate_later_button);
		FontManager.setRobotoRegular(rateLater);  
		UIComponentsUtils.setUnderlineText(rateLater, rateLater.getText().toString());
		rateLater.setOnClickListener(rateLaterClickListener);
		
		TextView rateNever = (TextView)findViewById(R.id.toast_rate_never_button);
		FontManager.setRobotoRegular(rateNever);
		UIComponentsUtils.setUnderlineText(rateNever, rateNever.getText().toString());
		rateNever.setOnClickListener(rateNeverClickListener);
	}
	
	private View.OnClickListener rateNowClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			//open the store page of this app
			try
			{
				// A market: URI keyed by this app's package name, so it opens this app's own store
				// listing.
				String url = "market://details?id=" + getPackageName();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Opens the store activity in a separate task from this app.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);				
			}
			catch(Exception ex)
			{
				// Any failure, such as no app handling the market scheme, is only logged, and the
				// steps below still run.
				LogUtils.error("Settings", ex);
			}			
			
			// Marks the next interaction denied whether or not the store opened, so the prompt is
			// not repeated after this choice.
			RateInformationStorage.setNextInteractionDenied();
			finish();
		}
	};
	
	private View.OnClickListener rateLaterClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			// Unlike the other two buttons, this only postpones the prompt and denies nothing.
			RateInformationStorage.postponeInteraction(60);
			finish();
		}
	};
	
	private View.OnClickListener rateNeverClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			RateInformationStorage.setNextInteractionDenied();
			finish();
		}
	};
}
