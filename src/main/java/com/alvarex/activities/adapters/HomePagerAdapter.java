package com.alvarex.activities.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alvarex.activities.fragments.HomeMyFavoriteCardsFragment;
import com.alvarex.activities.fragments.HomeTopCouponsFragment;
import com.alvarex.basis.Utils;

/**
 * This class is used for adapting the home fragments to a ViewPager.
 */
public class HomePagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Both fragments are created once with the adapter; getItem returns these same instances every
	 * time.
	 */
	private HomeTopCouponsFragment homeTopCouponsFragment = new HomeTopCouponsFragment(); 
	private HomeMyFavoriteCardsFragment homeFavoriteCardsFragment = new HomeMyFavoriteCardsFragment();

	/**
	 * Instantiates a new home pager adapter.
	 * 
	 * @param fm the fm
	 */
	public HomePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int position) {

		Fragment result = null;

		// In right-to-left layouts the page order is reversed, so top coupons is at position 0 and
		// favorites at 1.
		if (Utils.isRTLEnabled()) {

			// right to left direction
			switch (position) {
			case 0:
				result = homeTopCouponsFragment;
				break;

			case 1:
				result = homeFavoriteCardsFragment;
				break;
			}
		} else {

			// left to right direction
			switch (position) {
			case 0:
				result = homeFavoriteCardsFragment;
				break;

			case 1:
				result = homeTopCouponsFragment;
				break;
			}
		}

		// Positions other than 0 and 1 return null; getCount keeps the pager at those two.
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		
		// number of tabs
		return 2;
	}
}
