package com.alvarex.basis.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds a ViewPager, declared as its child in the layout, narrower than itself, and shows the
 * neighbouring pages beside the current one. Swipes on those pages move the pager too.
 */
public class PagerContainer extends FrameLayout {

	private ViewPager pager;

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The neighbouring pages lie outside the pager's bounds.
		setClipChildren(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		pager = (ViewPager) getChildAt(0);
		pager.setClipChildren(false);
	}

	public ViewPager getViewPager() {
		return pager;
	}

	/**
	 * Touches beside the pager, on the neighbouring pages, are handed to it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pager.onTouchEvent(event);
	}
}
