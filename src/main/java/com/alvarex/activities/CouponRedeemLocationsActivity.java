/*
 * Shows a map of the places where a coupon can be redeemed. onCreate reads the coupon passed in
 * the launching intent, looks up the map fragment declared in the layout and hands both to a
 * MapUtils helper, which it then initializes. The action bar gets a back button, and
 * onOptionsItemSelected closes the screen when that button is pressed.
 */
package com.alvarex.activities;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockFragmentActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.utils.MapUtils;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * CouponRedeemLocationsActivity class
 */
public class CouponRedeemLocationsActivity extends AbstractPinSherlockFragmentActivity {
    
    
    /******************************************************************************************************/
    /**                                                                                                  **/
    /**                                          Constants                                               **/
    /**                                                                                                  **/
    /******************************************************************************************************/
    
    
    public static final String tokenCoupon = "tokenCoupon";
    
    
    /******************************************************************************************************/
    /**                                                                                                  **/
    /**                                               Data                                               **/
    /**                                                                                                  **/
    /******************************************************************************************************/

    
    private CouponResponse coupon;
    /**
     * Owns the map setup for this screen and is created once in each onCreate, after the coupon
     * and the fragment are known.
     */
    private MapUtils mapUtils;
    
	    
    /******************************************************************************************************/
    /**                                                                                                  **/
    /**                                    Activity methods                                              **/
    /**                                                                                                  **/
    /******************************************************************************************************/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_locations_layout);
        
        // The coupon is optional here: when the intent has no extras the field stays null and is
        // still handed to MapUtils as is.
        Bundle extras = getIntent().getExtras();
        
        if (extras != null) {
            // extras.get returns an Object, so the value stored under tokenCoupon has to be a
            // CouponResponse for this cast to succeed.
            coupon = (CouponResponse) extras.get(tokenCoupon);
        }
        
        // The fragment is declared in coupon_locations_layout, so this lookup only works after
        // setContentView above has inflated it.
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_coupon_redeem_locations);
         
        // The string and the two drawables supply the label for the user's own position and the
        // pins for the user and for offers; the booleans and the null are handed over unchanged
        // for MapUtils to read.
        mapUtils = new MapUtils(this, fragment, coupon, true, false, null, R.string.location_user_position, R.drawable.location_pin_user, R.drawable.location_pin_offers);
        // initialize has to run after the constructor, once the helper holds the fragment and the
        // coupon.
        mapUtils.initialize();
        
        AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), getResources().getString(R.string.com_alvarex_location));
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes this screen rather than opening a parent screen; the event
        // still reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        
        return super.onOptionsItemSelected(item);
    }
}
