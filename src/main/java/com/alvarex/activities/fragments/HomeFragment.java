package com.alvarex.activities.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.adapters.HomePagerAdapter;
import com.alvarex.android.R;
import com.alvarex.basis.Utils;
import com.alvarex.utils.UIComponentsUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * This fragment represents the home screen of the AlvaRex application. It
 * displays the home carousel pages.
 */
public class HomeFragment extends Fragment {

	/** The ViewPager that will host the carousel pages. */
	private ViewPager homePager;

	/** The adapter that will generate the pages of the ViewPager dynamically. */
	private HomePagerAdapter adapter;
	
	/** {@inheritDoc} */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is built on the child fragment manager, so the carousel pages are nested in
        // this fragment.
        View result = inflater.inflate(R.layout.home_layout, container, false);
		
        adapter = new HomePagerAdapter(getChildFragmentManager());
		homePager = (ViewPager) result.findViewById(R.id.home_pager);
		homePager.setOnPageChangeListener(pageChangeListener);
		// The listener is attached before the adapter, so it is already in place for page
		// selections that follow.
		homePager.setAdapter(adapter);
		
		// Apply the margin between items as specified in the resources
		homePager.setPageMargin(UIComponentsUtils.getDimenensionValue(R.dimen.home_carousel_page_margin));
		
		// For RTL languages, the first page is displayed at the right of the device instead of the left
		if (Utils.isRTLEnabled()) {
			// In right-to-left layouts the pager starts on page 1 instead of 0.
			homePager.setCurrentItem(1);
		}
		
		return result;
    }
    
    /** {@inheritDoc} */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Results go only to the page shown when the result arrives; if the user has changed page
    	// meanwhile, a different page receives it. This requires onCreateView to have run.
    	Fragment currentFragment = adapter.getItem(homePager.getCurrentItem());
    	currentFragment.onActivityResult(requestCode, resultCode, data);
    }
    
    /** The listener that will define the behavior of the sliding menu according to the current item. */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        
    	/** {@inheritDoc} */
		@Override
        public void onPageSelected(int position) {
            // The host must be HomeActivity, or the cast throws ClassCastException.
            SlidingMenu slidingMenu = ((HomeActivity) getActivity()).getSlidingMenu();
            
    		// The touch mode of the sliding menu depends on the current item and on the layout direction
            if (Utils.isRTLEnabled()) {
            	if (position == 0) {
					slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				} else {
					slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				}
        	} else {
        		if (position == 0) {
        			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        		}
        		else {
        			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        		}
        	}
            
        }
   
		/** {@inheritDoc} */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Do nothing
        }
   
		/** {@inheritDoc} */
        @Override
        public void onPageScrollStateChanged(int state) {
            // Do nothing
        }		
    };
}
