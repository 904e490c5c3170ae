/*
 * Shows terms-and-conditions text passed in the launching intent under tokenTermsAndConditions,
 * with accept and reject buttons; accept finishes with RESULT_OK, while reject finishes without
 * setting a result, so the caller gets the default RESULT_CANCELED.
 */
package com.alvarex.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvarex.activities.abstracts.AbstractPinActivity;
import com.alvarex.android.R;
import com.alvarex.utils.FontManager;

/**
 * This activity represent the terms and conditions screeen.
 *
 */
public class TermsAndConditionsActivity extends AbstractPinActivity {
	
	/**
	 * Intent extra key under which the caller puts the terms text.
	 */
	public final static String tokenTermsAndConditions =  "tokenTermsAndConditions";
	 
	private View.OnClickListener acceptClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setResult(RESULT_OK);
			finish();			
		}
	};
	
	private View.OnClickListener rejectClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_conditions_layout);
			
		// The caller must start this screen with extras holding the terms text; getExtras returns
		// null when the intent carries none.
		final Bundle extras = getIntent().getExtras();
		TextView title = (TextView) findViewById(R.id.title);
        FontManager.setRobotoRegular(title, Typeface.BOLD);
		TextView termsAndConditionsValue = (TextView) findViewById(R.id.terms_and_conditions);
		FontManager.setRobotoRegular(termsAndConditionsValue);
		termsAndConditionsValue.setText(extras.getString(tokenTermsAndConditions));
		// Colours any links inside the terms text; the text itself is set as given.
		termsAndConditionsValue.setLinkTextColor(getResources().getColor(R.color.blue_text_link_color));
		
		Button button = (Button) findViewById(R.id.accept_button);
		FontManager.setRobotoRegular(button);
		button.setOnClickListener(acceptClickListener);
		
		button = (Button) findViewById(R.id.reject_button);
		FontManager.setRobotoRegular(button);
		button.setOnClickListener(rejectClickListener);
	}
}
