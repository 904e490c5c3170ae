/*
 * Hosts a coupon screen that starts with a template view and switches to a redeem view once the
 * coupon has been instantiated. The coupon arrives serialized in the intent extras, and the
 * fragments share it through getCoupon. couponInstantiated, reached through
 * CouponTemplateInterface, stores the new coupon, swaps in CouponRedeemFragment and rebuilds the
 * menu so the remove action appears. Removal asks for confirmation first and then runs
 * RemoveCouponTask, which deletes the coupon on the server and, only on success, from the local
 * database before closing the screen.
 */
package com.alvarex.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockFragmentActivity;
import com.alvarex.activities.fragments.CouponRedeemFragment;
import com.alvarex.activities.fragments.CouponRedeemInterface;
import com.alvarex.activities.fragments.CouponTemplateFragment;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.DeleteCouponsService;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;
import com.alvarex.utils.PinUtils;
import com.alvarex.utils.UIComponentsUtils;

import org.springframework.http.ResponseEntity;

/**
 * CouponTemplateActivity class
 */
public class CouponTemplateActivity extends AbstractPinSherlockFragmentActivity implements CouponTemplateInterface, CouponRedeemInterface {
    
    
    /******************************************************************************************************/
    /**                                                                                                  **/
    /**                                          Constants                                               **/
    /**                                                                                                  **/
    /******************************************************************************************************/
    
    
    public static final String tokenCoupon = "tokenCoupon";
    /**
     * Both boolean extras are read with a default of false, so a caller that omits them gets no
     * beacon flag and no PIN check.
     */
    public static final String tokenIsBeaconTriggered = "tokenIsBeaconTriggered";
    public static final String tokenIsToVerifyPin = "tokenIsVerifyPin";
    
    
    /******************************************************************************************************/
    /**                                                                                                  **/
    /**                                               Data                                               **/
    /**                                                                                                  **/
    /******************************************************************************************************/

    
    private CouponResponse coupon;
    
    /**
     * Stays false while the template fragment is shown and becomes true once the redeem fragment
     * replaces it. onPrepareOptionsMenu uses it to decide whether the remove group is visible.
     */
    boolean redeemCouponInstantiated;
    /**
     * Fragments read this value through isBeaconTriggered(); it stays false when the intent lacks
     * the extra.
     */
    boolean isBeaconTriggered = false;
    
    
    /******************************************************************************************************/
    /**                                                                                                  **/
    /**                                    Activity methods                                              **/
    /**                                                                                                  **/
    /******************************************************************************************************/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_parent_fragment_layout);
        
        redeemCouponInstantiated = false;
        
        boolean isToVerifyPin = false;
        Bundle extras = getIntent().getExtras();
        
        if (extras != null) {
            // Read with getSerializable, so the CouponResponse travels through the bundle as a
            // Serializable object.
            coupon = (CouponResponse) extras.getSerializable(tokenCoupon);
            isBeaconTriggered = extras.getBoolean(tokenIsBeaconTriggered, false);
            isToVerifyPin = extras.getBoolean(tokenIsToVerifyPin, false);
        }
        
        
        // set fragment body
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The template fragment is always placed first. commit is asynchronous, so the fragment
        // attaches after onCreate returns, and by then the coupon field is already set for
        // getCoupon to return.
        transaction.replace(R.id.coupon_body_fragment, new CouponTemplateFragment());
        transaction.commit();
        
        // coupon and its template are dereferenced here, so the intent has to carry a coupon. The
        // issuer name becomes the action bar title.
        AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), coupon.getTemplate().getIssuerName());
        
        // PIN verification starts only when the caller asked for it and PinUtils reports that PIN
        // is enabled.
        if (isToVerifyPin && PinUtils.isPinEnable()) {
            PinUtils.launchPin(this, PinVerifyActivity.class);
        }
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getSupportMenuInflater();
        // The remove item is always inflated; whether it shows is decided afterwards in
        // onPrepareOptionsMenu.
        menuInflater.inflate(R.menu.menu_remove_item, menu);
        
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The remove group stays hidden until a coupon instance exists, because RemoveCouponTask
        // needs coupon.getInstance().getId().
        UIComponentsUtils.setMenuGroupVisible(menu, R.id.menu_remove_group, redeemCouponInstantiated);
        
        return true;
    }
    
    	    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        
        if (itemId == android.R.id.home) {
            this.finish();
        }
        
        else if (itemId == R.id.menu_remove_item && AlvaRexApplication.hasActiveInternetConnection(this, true)) {
            // Removal needs the network, so the confirmation dialog opens only when the
            // connectivity check passes. The No button has a null listener, so it just closes the
            // dialog.
            AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
            alert_box.setMessage(getResources().getString(R.string.coupon_remove));
            alert_box.setPositiveButton(getResources().getString(R.string.yes), removeCouponClickListener);
            alert_box.setNegativeButton(getResources().getString(R.string.no), null);
            alert_box.show();
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    
    /**
     * Each confirmation creates a new RemoveCouponTask, because an AsyncTask instance can be
     * executed only once.
     */
    private DialogInterface.OnClickListener removeCouponClickListener = new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            RemoveCouponTask removeTask = new RemoveCouponTask();
            removeTask.execute(new Void[0]);        
        }
    };
    
    
    /**
     * A non-static inner class, so it can read the activity's coupon field and finish the activity
     * when done.
     */
    public class RemoveCouponTask extends AsyncTask<Void, Void, ResponseEntity<Void>> {
        
        private ProgressDialog progressDialog; 
        
        
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request. The dialog it creates is dismissed in
            // onPostExecute whatever the result.
            progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, CouponTemplateActivity.this, R.string.loading);
        }

        @Override
        protected ResponseEntity<Void> doInBackground(Void... params) {
            // Runs on a background thread and sends the delete request for this coupon instance's
            // id.
            return DeleteCouponsService.deleteCoupons(CouponTemplateActivity.this, coupon.getInstance().getId());
        }
        
        
        @Override
        protected void onPostExecute(ResponseEntity<Void> result) {
            progressDialog.dismiss();
            
            // The local database row is deleted only after the server reports success. On failure
            // both copies remain, the screen stays open and an error popup is shown.
            if (WebServicesUtils.isSuccessResponse(result)) {
                AlvaRexApplication.getInstance().getDb().deleteCoupon(coupon.getInstance().getId());    
                CouponTemplateActivity.this.finish();
            }
            
            else {
                AlvaRexApplication.getInstance().popupMessage(CouponTemplateActivity.this, R.string.error_default_remove_coupon);
            }
        }
    }
    
    
    /***********************************************************************************************************/
    /**                                                                                                       **/
    /**                                   CouponTemplateInterface Methods                                     **/
    /**                                                                                                       **/
    /***********************************************************************************************************/
    

    @Override
    public CouponResponse getCoupon() {
        // Before couponInstantiated runs this returns the coupon from the intent; afterwards it
        // returns the instantiated response.
        return coupon;
    }
    
    
    @Override
    public void couponInstantiated(CouponResponse couponResponse) {
        // The field is updated before the fragments are swapped, so CouponRedeemFragment finds the
        // instantiated coupon when it reads getCoupon.
        this.coupon = couponResponse;
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.coupon_body_fragment, new CouponRedeemFragment());
        transaction.commit();
        
        // The flag is set before supportInvalidateOptionsMenu, because the invalidation makes
        // onPrepareOptionsMenu run again and that call reads the flag to show the remove group.
        redeemCouponInstantiated = true;
        supportInvalidateOptionsMenu();
    }
    
    
    /***********************************************************************************************************/
    /**                                                                                                       **/
    /**                                   CouponTemplateInterface Methods                                     **/
    /**                                                                                                       **/
    /***********************************************************************************************************/
    @Override
    public boolean isBeaconTriggered() {
        return isBeaconTriggered;
    }
}
