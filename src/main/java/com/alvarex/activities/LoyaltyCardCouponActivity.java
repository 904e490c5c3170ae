/*
 * Shows one coupon, looked up in the local database by the instance ID passed in the extras, in
 * either a template fragment or a redeem fragment. The fragments reach the shared coupon through
 * getCoupon, and couponInstantiated swaps in the redeem view with a new coupon. When launched from
 * a notification it pushes the card's PIN flag, if one was passed, onto LoyaltyCardPinStack before
 * asking for the PIN, and pops it in onDestroy. The delete menu item asks for confirmation,
 * deletes on the server and then locally in the background, and finishes with couponDeletedId and
 * the list position.
 */
package com.alvarex.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockFragmentActivity;
import com.alvarex.activities.fragments.CouponRedeemFragment;
import com.alvarex.activities.fragments.CouponRedeemInterface;
import com.alvarex.activities.fragments.CouponTemplateFragment;
import com.alvarex.activities.tasks.UpdateCouponsViewsTask;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.DeleteCouponsService;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;
import com.alvarex.basis.webservices.enduser.resources.CouponType;
import com.alvarex.utils.LoyaltyCardPinFlag;
import com.alvarex.utils.LoyaltyCardPinStack;
import com.alvarex.utils.PinUtils;
import com.alvarex.utils.UIComponentsUtils;

import org.springframework.http.ResponseEntity;

public class LoyaltyCardCouponActivity extends AbstractPinSherlockFragmentActivity implements CouponTemplateInterface, CouponRedeemInterface {

	/* ### 
	 * ### Tokens passed to the activity
	 * ### */
	
	// SERIALIZABLES
	public static final String tokenLoyaltyCardPinFlag = "tokenLoyaltyCardPinFlag";
	
	// Coupon ID to load
	public static final String tokenCouponId = "tokenCouponId";
	
	// Position of coupon on activity that launched this one
	public static final String tokenCouponListPosition = "tokenCouponListPosition";

	// Is coming from a received push notification
	public static final String tokenIsFromNotification = "tokenIsFromNotification";
	
	// Is coming from a triggered beacon action
	public static final String tokenIsBeaconTriggered = "tokenIsBeaconTriggered";

	/**
	 * ### 
	 * ### Return feedback
	 * ###
	 */
	public static final int couponDeletedId = 1000;

	/* ### 
	 * ### Coupon response
	 * ### */
	private CouponResponse couponResponse;
	
	/* ### 
	 * ### Position of coupon in list
	 * ### */
	private int couponListPosition;
	
	/**
	 * Read from the extras, exposed to the fragments through isBeaconTriggered() and passed to
	 * UpdateCouponsViewsTask.
	 */
	private boolean isBeaconTriggered = false;
	/**
	 * Set only when this activity pushed a flag itself, so onDestroy pops exactly what onCreate
	 * pushed and never another screen's flag.
	 */
	private boolean loyaltyCardPinFlagMarked;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_parent_fragment_layout);
		loyaltyCardPinFlagMarked = false;

		/*
		 * REGION FOR RECEIVED PARAMETERS
		 * ###################### */
		boolean isFromNotification = false;
		LoyaltyCardPinFlag loyaltyCardPinFlag = null;
		Bundle extras = this.getIntent().getExtras();
		
		if (extras != null) {
			// Defaults to 0 when the extra is absent.
			couponListPosition = extras.getInt(tokenCouponListPosition);
			String couponId = extras.getString(tokenCouponId);
			// Precondition: the extras must carry the ID of a coupon stored locally, because
			// couponResponse is dereferenced below without a null check.
			couponResponse = AlvaRexApplication.getInstance().getDb().getCouponByInstanceId(couponId);
			isFromNotification = extras.getBoolean(tokenIsFromNotification);
			loyaltyCardPinFlag = (LoyaltyCardPinFlag) extras.get(tokenLoyaltyCardPinFlag);
			isBeaconTriggered = extras.getBoolean(tokenIsBeaconTriggered, false);
		}

		/*
		 * INITIALIZING VIEW
		 * ###################### */
		Fragment fragmentTarget = null;
		CouponType couponType = couponResponse.getInstance().getType();

		// Expired, canceled or not PURCHASE / CODE_REQUEST / UNLOCK_CODE_AT_STORE coupons go straight to the redeem view
		if (couponResponse.getTemplate().isExpired() || couponResponse.getInstance().isCanceled() ||
				(!(CouponType.PURCHASE.equals(couponType) || CouponType.CODE_REQUEST.equals(couponType) || CouponType.UNLOCK_CODE_AT_STORE.equals(couponType)))){
			// For example, an unexpired, uncanceled PURCHASE coupon skips this branch, while any
			// other type, or an expired one, lands here.
			fragmentTarget = new CouponRedeemFragment();
		} else {
			// Only an unexpired, uncanceled PURCHASE, CODE_REQUEST or UNLOCK_CODE_AT_STORE coupon
			// starts here. couponInstantiated later replaces it with the redeem view.
			fragmentTarget = new CouponTemplateFragment();
		}
		
		if (fragmentTarget != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.coupon_body_fragment, fragmentTarget);
			transaction.commit();
		}
		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), couponResponse.getTemplate().getIssuerName());
		
		/*
		 * ### If launched from notification, lock the pin flag
		 * ### and ask for pin.
		 * ### */
		if (isFromNotification) {
			// Without a flag the PIN screen is still shown, but nothing is pushed and
			// loyaltyCardPinFlagMarked stays false.
			if (loyaltyCardPinFlag != null) {
				LoyaltyCardPinStack.getInstance().push(loyaltyCardPinFlag);
				loyaltyCardPinFlagMarked = true;
			}
			PinUtils.launchPinFromNotification(this, PinVerifyActivity.class, loyaltyCardPinFlag, 0);
		}
		
		UpdateCouponsViewsTask.run(this, couponResponse.getInstance().getId(), isBeaconTriggered);
	}
	
	@Override
	protected void onDestroy() {
		/*
		 * ### Releasing pin lock
		 * ### */
		if (loyaltyCardPinFlagMarked) {
			// Balances the push in onCreate.
			LoyaltyCardPinStack.getInstance().pop();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_remove_item, menu);
		// Returning true makes the remove item appear in the action bar.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_remove_item: {
			// Show alert dialog to confirm deletion of coupon
			if (AlvaRexApplication.hasActiveInternetConnection(this, true)) {
				AlertDialog.Builder alert_box = new AlertDialog.Builder(this); 
				alert_box.setMessage(getResources().getString(R.string.coupon_remove));  
				alert_box.setPositiveButton(getResources().getString(R.string.yes), removeCouponClickListener);
				// A null listener just dismisses the dialog and leaves the coupon untouched.
				alert_box.setNegativeButton(getResources().getString(R.string.no), null);
				alert_box.show();	
			}
			break;
		}
		case android.R.id.home:
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The button index passed to onClick is ignored; this listener is attached only to the
	 * positive button.
	 */
	private DialogInterface.OnClickListener removeCouponClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			RemoveCouponTask removeTask = new RemoveCouponTask();
			removeTask.execute();
		}
	};

	@Override
	public CouponResponse getCoupon() {
		return couponResponse;
	}

	@Override
	public void couponInstantiated(CouponResponse couponResponse) {
		// Stored before the fragment swap so that getCoupon already returns the instantiated
		// coupon when the new redeem fragment is attached.
		this.couponResponse = couponResponse;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.coupon_body_fragment, new CouponRedeemFragment());
		transaction.commit();
	}
	
	@Override
	public boolean isBeaconTriggered() {
		return isBeaconTriggered;
	}

	public class RemoveCouponTask extends AsyncTask<Void, Void, ResponseEntity<Void>> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, LoyaltyCardCouponActivity.this, R.string.loading);
		}

		@Override
		protected ResponseEntity<Void> doInBackground(Void... params) {
			// The server delete runs first. The local row is removed only on success, so a failed
			// call leaves the local copy as it was.
			ResponseEntity<Void> result = DeleteCouponsService.deleteCoupons(LoyaltyCardCouponActivity.this, couponResponse.getInstance().getId());
			if (WebServicesUtils.isSuccessResponse(result)) {
				AlvaRexApplication.getInstance().getDb().deleteLoyaltyCoupon(couponResponse.getInstance().getId());
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResponseEntity<Void> result) {
			progressDialog.dismiss();
			if (WebServicesUtils.isSuccessResponse(result)) {
				AlvaRexApplication.getInstance().popupMessage(LoyaltyCardCouponActivity.this, R.string.coupon_deleted_successfully);
				Intent resultIntent = new Intent();
				resultIntent.putExtra(tokenCouponListPosition, couponListPosition);
				// Uses the custom code couponDeletedId (1000) instead of RESULT_OK, with the list
				// position the launcher passed in, so the caller can tell a deletion apart and
				// know which entry it was.
				setResult(couponDeletedId, resultIntent);
				finish();
			} else {
				// On failure the activity stays open, so the user can try the delete again.
				AlvaRexApplication.getInstance().popupMessage(LoyaltyCardCouponActivity.this, R.string.error_default_remove_coupon);
			}
		}
	}

}
