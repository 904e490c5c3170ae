/*
 * Shows coupon lists in a single container that holds a recent, near or top list fragment,
 * starting with recent. Menu items swap the fragment, and onPrepareOptionsMenu marks the list
 * currently shown with an arrow icon. The search view stores a submitted query in
 * currentSearchText and asks the current fragment, through CouponListFragmentInterface, to reload.
 * Clearing the box after a search resets the query to null and reloads again, and fragments read
 * the query through getCurrentSearchText.
 */
package com.alvarex.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.actionbarsherlock.widget.SearchView;
import com.alvarex.activities.abstracts.AbstractPinSherlockFragmentActivity;
import com.alvarex.activities.fragments.CouponListFragmentInterface;
import com.alvarex.activities.fragments.CouponListNearFragment;
import com.alvarex.activities.fragments.CouponListRecentFragment;
import com.alvarex.activities.fragments.CouponListTopFragment;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.implementation.ImplementationUtils;

/**
 * CouponsListActivity class
 */
public class CouponsListActivity extends AbstractPinSherlockFragmentActivity {
    
    /******************************************************************************************************/
    /**                                                                                                  **/
    /**                                                Data                                               **/
    /**                                                                                                  **/
    /******************************************************************************************************/

    private String currentSearchText;
    
	    
    /******************************************************************************************************/
    /**                                                                                                  **/
    /**                                    Activity methods                                              **/
    /**                                                                                                  **/
    /******************************************************************************************************/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature must run before setContentView. It enables the indeterminate
        // progress spinner in the action bar, which is then hidden at the start.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.coupons_all_lists_layout);
        
        setSupportProgressBarIndeterminateVisibility(false);
        
        AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), getResources().getString(R.string.top_bar_offers));
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The recent list is the default each time the activity is created.
        transaction.replace(R.id.all_coupons_body_fragment, new CouponListRecentFragment());
        transaction.commit();
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.menu_coupons_list, menu);
        final MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // Looks up the search plate by ActionBarSherlock's own view id so it can take the app's
        // edit-text background.
        View searchPlate = searchView.findViewById(R.id.abs__search_plate);
        searchPlate.setBackgroundResource(R.drawable.edit_text_selector);
        searchView.setQueryHint(AlvaRexApplication.getInstance().getResources().getString(R.string.com_alvarex_search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Without a connection the query is neither stored nor sent. Returning true marks
                // the submit as handled in both cases.
                if (AlvaRexApplication.hasActiveInternetConnection(CouponsListActivity.this, true)) {
                    // The query is stored before performRequest, so the fragment can read the new
                    // text through getCurrentSearchText while it builds its request.
                    currentSearchText = query;
                    
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.all_coupons_body_fragment);
                    // Every fragment placed in this container has to implement
                    // CouponListFragmentInterface, otherwise this cast fails.
                    CouponListFragmentInterface fragmentInterface = (CouponListFragmentInterface) fragment;
                    fragmentInterface.performRequest();
                }
                
                return true;
            }
            
            
            @Override
            public boolean onQueryTextChange(String newText) {
                // Reloads only when the box becomes empty while a search is active. For example,
                // submitting "pizza" and then clearing the box sets the text to null and reloads
                // once. Plain typing sends no request, and no connection check is made on this
                // path.
                if (TextUtils.isEmpty(newText) && ! TextUtils.isEmpty(currentSearchText)) {
                    currentSearchText = null;
                    
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.all_coupons_body_fragment);
                    CouponListFragmentInterface fragmentInterface = (CouponListFragmentInterface) fragment;
                    fragmentInterface.performRequest();
                }
                
                return true;
            }
        });
        
        return true;
    }
    
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // All three icons are cleared first, so that only the list currently shown ends up with
        // the arrow below.
        MenuItem nearItem = menu.findItem(R.id.near);
        nearItem.setIcon(null);
        
        // When overrideToLocation returns anything non-null, the near option is hidden.
        if (ImplementationUtils.overrideToLocation() != null) {
            nearItem.setVisible(false);
        }
        
        MenuItem recentItem = menu.findItem(R.id.recent);
        recentItem.setIcon(null);
        
        MenuItem topItem = menu.findItem(R.id.top);
        topItem.setIcon(null);
        
        
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.all_coupons_body_fragment);
        
        if (fragment instanceof CouponListRecentFragment) {
            recentItem.setIcon(R.drawable.settings_arrow);
        }
        
        else if (fragment instanceof CouponListNearFragment && nearItem.isVisible()) {
            // Near is marked only while it is visible, so a near fragment whose option is hidden
            // gets no arrow at all.
            nearItem.setIcon(R.drawable.settings_arrow);
        }
        
        else if (fragment instanceof CouponListTopFragment) {
            topItem.setIcon(R.drawable.settings_arrow);
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
	    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        
        if (itemId == android.R.id.home) {
            this.finish();
        }
        
        else {
            // Choosing the list that is already shown leaves nextFragment null, so no transaction
            // runs and the list is not recreated.
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.all_coupons_body_fragment);            
            Fragment nextFragment = null;
            
            if (itemId == R.id.near) {
                if (! (currentFragment instanceof CouponListNearFragment)) {
                    nextFragment = new CouponListNearFragment();
                }
            }
            
            else if (itemId == R.id.recent) {
                if (! (currentFragment instanceof CouponListRecentFragment)) {
                    nextFragment = new CouponListRecentFragment();
                }
            }
            
            else if (itemId == R.id.top) {
                if (! (currentFragment instanceof CouponListTopFragment)) {
                    nextFragment = new CouponListTopFragment();
                }
            }
            
            if (nextFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.all_coupons_body_fragment, nextFragment);
                transaction.commit();
            }
        }

        return super.onOptionsItemSelected(item);
    }
    
    
    /******************************************************************************************************/
    /**                                                                                                  **/
    /**                                           Public Methods                                         **/
    /**                                                                                                  **/
    /******************************************************************************************************/

    public String getCurrentSearchText() {
        // Null until a search is submitted while connected, and reset to null when the box is
        // cleared after a search.
        return currentSearchText;
    }
}
