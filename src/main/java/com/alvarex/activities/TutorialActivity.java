/*
 * Runs a three-page swipeable tour whose page order is reversed when right-to-left layout is
 * enabled, so reading order stays offers, cards, inbox in either direction. The pager adapter
 * builds each page from the shared pages list, the page-change listener toggles the two arrow
 * images and the start button, and the arrow listeners step the pager one item in the direction
 * that matches the layout. isFromSettings, read once in onCreate, decides whether leaving goes to
 * HomeActivity, whether the action bar has a back button and whether the back key is honoured.
 */
package com.alvarex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.Utils;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.TourPage;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity represent the slide animation tour for card mobili application.
 */
public class TutorialActivity extends AbstractPinSherlockActivity {

    /**
     * Boolean intent extra key; true means the tour was opened from settings rather than as the
     * first-run flow.
     */
    public static final String isFromSettingsToken = "isFromSettingsToken";

    private boolean isFromSettings;

    private ViewPager tutorialPager;

    private ImageView endIndicator;

    private ImageView startIndicator;

    private Button startButton;

    /**
     * Filled in onCreate before the adapter is attached; the adapter, the page-change listener and
     * the last-page check all read its size and order.
     */
    private List<TourPage> pages;

    /**
     * Keeps the arrows and the start button in step with the page shown, mirroring the indices in
     * right-to-left mode because the page list is reversed there.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            // The last page in reading order is index 0 in right-to-left mode and index size-1 (2)
            // otherwise; there both arrows hide and only the start button shows.
            if ((Utils.isRTLEnabled() && position == 0) || (!Utils.isRTLEnabled() && position == pages.size() - 1)) {
                startIndicator.setVisibility(View.INVISIBLE);
                endIndicator.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.VISIBLE);
            } else {
                // Worked for three pages in left-to-right mode: index 0 hides the start arrow and
                // shows the end arrow, index 1 shows both. In right-to-left mode index 2 hides the
                // start arrow and shows the end arrow, index 1 shows both.
                startIndicator.setVisibility((Utils.isRTLEnabled() && position < 2) || (!Utils.isRTLEnabled() && position > 0) ? View.VISIBLE : View.INVISIBLE);
                endIndicator.setVisibility((Utils.isRTLEnabled() && position > 0) || (!Utils.isRTLEnabled() && position < 2) ? View.VISIBLE : View.INVISIBLE);
                startButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * From the first-run flow it opens HomeActivity with CLEAR_TOP before finishing; from settings
     * it only finishes, returning to the screen that opened the tour.
     */
    private View.OnClickListener startButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (!isFromSettings) {
                final Intent intent = new Intent(TutorialActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // if is this activity, it goes back to the first one...
                startActivity(intent);
            }

            finish();
        }
    };

    /**
     * In right-to-left mode the pages are reversed, so moving toward the start means a higher
     * index; otherwise a lower one.
     */
    private View.OnClickListener leftArrowOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (Utils.isRTLEnabled()) {
                tutorialPager.setCurrentItem(tutorialPager.getCurrentItem() + 1, true);
            } else {
                tutorialPager.setCurrentItem(tutorialPager.getCurrentItem() - 1, true);
            }
        }
    };

    /**
     * Mirror of the start arrow: toward the end is a lower index in right-to-left mode and a
     * higher one otherwise.
     */
    private View.OnClickListener rightArrowOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (Utils.isRTLEnabled()) {
                tutorialPager.setCurrentItem(tutorialPager.getCurrentItem() - 1, true);
            } else {
                tutorialPager.setCurrentItem(tutorialPager.getCurrentItem() + 1, true);
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);

        // Stays false when the intent has no extras, which selects the first-run behaviour.
        isFromSettings = false;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isFromSettings = extras.getBoolean(isFromSettingsToken);
        }

        pages = new ArrayList<TourPage>(3);

        // Reversed order so that swiping in the right-to-left direction still shows offers first.
        if (Utils.isRTLEnabled()) {
            pages.add(TourPage.createPage(R.drawable.tour_page_3, R.string.com_alvarex_tour_title_inbox, R.string.com_alvarex_tour_description_inbox));
            pages.add(TourPage.createPage(R.drawable.tour_page_2, R.string.com_alvarex_tour_title_cards, R.string.com_alvarex_tour_description_cards));
            pages.add(TourPage.createPage(R.drawable.tour_page_1, R.string.com_alvarex_tour_title_offers, R.string.com_alvarex_tour_description_offers));
        } else {
            pages.add(TourPage.createPage(R.drawable.tour_page_1, R.string.com_alvarex_tour_title_offers, R.string.com_alvarex_tour_description_offers));
            pages.add(TourPage.createPage(R.drawable.tour_page_2, R.string.com_alvarex_tour_title_cards, R.string.com_alvarex_tour_description_cards));
            pages.add(TourPage.createPage(R.drawable.tour_page_3, R.string.com_alvarex_tour_title_inbox, R.string.com_alvarex_tour_description_inbox));
        }

        tutorialPager = (ViewPager) findViewById(R.id.tutorial_pager);
        MyPagerAdapter adapter = new MyPagerAdapter();

        tutorialPager.setAdapter(adapter);
        // Attached before setCurrentItem below, so the right-to-left jump to the last index goes
        // through the listener.
        tutorialPager.setOnPageChangeListener(onPageChangeListener);

        // 3 items, keep them all in memory
        tutorialPager.setOffscreenPageLimit(adapter.getCount());

        startIndicator = (ImageView) findViewById(R.id.arrow_start);
        startIndicator.setOnClickListener(leftArrowOnClickListener);

        endIndicator = (ImageView) findViewById(R.id.arrow_end);
        endIndicator.setOnClickListener(rightArrowOnClickListener);

        startButton = (Button) findViewById(R.id.tour_get_started);

        FontManager.setRobotoRegular(startButton);
        startButton.setOnClickListener(startButtonOnClickListener);

        if (Utils.isRTLEnabled()) {
            // put pager on the last item
            tutorialPager.setCurrentItem(2);
        }
        
        // A back button only makes sense when there is a settings screen to return to; the
        // first-run tour gets a plain action bar.
        if(isFromSettings)
        {
        	AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), getResources().getString(R.string.tutorial_title));
        }
        else
        {
        	AlvaRexApplication.getInstance().setActionBarWithoutBackButton(getSupportActionBar(), getResources().getString(R.string.tutorial_title));
        }
    }
    
    /**
     * The action-bar home item closes the tour; the event is still passed to the superclass
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) { 
        switch (item.getItemId()) {
        case android.R.id.home:
        	this.finish();
            break;
        default:
        	break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = true;
        // Back is consumed (returns true) unless the tour was opened from settings, so the
        // first-run tour can only be left with the start button. Repeated back events are ignored;
        // other keys go to the superclass.
        if ((keyCode != KeyEvent.KEYCODE_BACK) || ((event.getRepeatCount() == 0) && isFromSettings)) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Private inner class for extending {@link PagerAdapter}.
     * 
     */
    private class MyPagerAdapter extends PagerAdapter {

        /**
         * Inflates a fresh page for each position from the shared pages list, adds it to the
         * container and returns the view itself as the page key, which isViewFromObject then
         * compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            TourPage page = pages.get(position);

            RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.tutorial_page_layout, null);

            ImageView img = (ImageView) layout.findViewById(R.id.tutorial_image);
            img.setImageResource(page.getImageResource());

            TextView title = (TextView) layout.findViewById(R.id.tutorial_page_title);
            FontManager.setRobotoLight(title);
            title.setText(page.getTitleResource());

            TextView desc = (TextView) layout.findViewById(R.id.tutorial_page_desc);
            FontManager.setRobotoLight(desc);
            desc.setText(page.getDescResource());

            container.addView(layout);

            return (layout);
        }

        /**
         * Removes the page view that instantiateItem added; the key passed in is that same view.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {

            container.removeView((View) view);
        }

        /**
         * Three, matching the pages built in onCreate; also used as the off-screen limit.
         */
        @Override
        public int getCount() {

            return pages.size();
        }

        /**
         * Page keys are the views themselves, so identity comparison is enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {

            return (view == object);
        }
    }
}
