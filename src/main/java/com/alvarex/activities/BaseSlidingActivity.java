/*
 * Adds a sliding side menu that holds a HomeOptionsFragment to the activities that extend this
 * class. On first creation it places a new fragment in the menu container. After recreation it
 * takes the fragment the manager restored, so optionsFragment is set on both paths.
 */
package com.alvarex.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Window;
import com.alvarex.activities.fragments.HomeOptionsFragment;
import com.alvarex.android.R;
import com.alvarex.basis.Utils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * @class com.alvarex.activities.BaseSlidingActivity
 * Base Sliding activity contains the logic of user panel
 */
public class BaseSlidingActivity extends SlidingFragmentActivity{
	
	protected HomeOptionsFragment optionsFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// indeterminate progress feature
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // set the behind view
		setBehindContentView(R.layout.home_options_behind);
		
		// The progress indicator requested above starts hidden.
		setSupportProgressBarIndeterminateVisibility(false);
		
		// A null bundle means first creation, so a new fragment is added.
		if (savedInstanceState == null) {
			// set the options fragment
			optionsFragment = new HomeOptionsFragment();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.home_options_behind, optionsFragment);
			fragmentTransaction.commit();
		}else{
			// Reuses the restored fragment rather than adding a second copy.
			optionsFragment = (HomeOptionsFragment) getSupportFragmentManager().findFragmentById(R.id.home_options_behind);
		}

		// customize the SlidingMenu
		SlidingMenu slidingMenu = getSlidingMenu();
		// The menu opens from the right when Utils.isRTLEnabled() returns true, and from the left
		// otherwise.
		slidingMenu.setMode(Utils.isRTLEnabled() ? SlidingMenu.RIGHT : SlidingMenu.LEFT);
		slidingMenu.setBehindOffset(90);
		// The menu opens only by dragging from the screen edge.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		
	}
}
