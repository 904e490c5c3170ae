package com.alvarex.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockFragmentActivity;
import com.alvarex.activities.fragments.CouponRedeemFragment;
import com.alvarex.activities.fragments.CouponRedeemInterface;
import com.alvarex.activities.tasks.UpdateCouponsViewsTask;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.DeleteCouponsService;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;
import com.alvarex.utils.PinUtils;
import com.alvarex.utils.UIComponentsUtils;

import org.springframework.http.ResponseEntity;

/**
 * Shows one of the user's coupons in the redeem fragment and deletes it on request. A deletion
 * returns couponDeletedId with the coupon's list position, so the list can drop that row.
 */
public class CouponRedeemActivity extends AbstractPinSherlockFragmentActivity implements CouponRedeemInterface {

	/* ### 
	 * ### Tokens passed to the activity
	 * ### */
	
	// SERIALIZABLES
	public static final String tokenCoupon = "tokenCoupon";
	
	// Position of coupon on activity that launched this one
	public static final String tokenListPosition = "tokenListPosition";
	
	// Is coming from a triggered beacon action
	public static final String tokenIsBeaconTriggered = "tokenIsBeaconTriggered";
	
	// Ask for the application PIN first (notifications)
	public static final String tokenIsToVerifyPin = "tokenIsToVerifyPin";

	/**
	 * ### 
	 * ### Return feedback
	 * ###
	 */
	public static final int couponDeletedId = 1000;

	private CouponResponse coupon;
	private int listPosition;
	private boolean isBeaconTriggered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_parent_fragment_layout);

		boolean isToVerifyPin = false;
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			coupon = (CouponResponse) extras.getSerializable(tokenCoupon);
			listPosition = extras.getInt(tokenListPosition);
			isBeaconTriggered = extras.getBoolean(tokenIsBeaconTriggered, false);
			isToVerifyPin = extras.getBoolean(tokenIsToVerifyPin, false);
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.coupon_body_fragment, new CouponRedeemFragment());
		transaction.commit();
		
		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), coupon.getTemplate().getIssuerName());
		
		if (isToVerifyPin && PinUtils.isPinEnable()) {
			PinUtils.launchPin(this, PinVerifyActivity.class);
		}
		
		UpdateCouponsViewsTask.run(this, coupon.getInstance().getId(), isBeaconTriggered);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_remove_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		
		if (itemId == android.R.id.home) {
			finish();
		} else if (itemId == R.id.menu_remove_item && AlvaRexApplication.hasActiveInternetConnection(this, true)) {
			AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
			alert_box.setMessage(getResources().getString(R.string.coupon_remove));
			alert_box.setPositiveButton(getResources().getString(R.string.yes), removeCouponClickListener);
			alert_box.setNegativeButton(getResources().getString(R.string.no), null);
			alert_box.show();
		}
		
		return super.onOptionsItemSelected(item);
	}

	private DialogInterface.OnClickListener removeCouponClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			RemoveCouponTask removeTask = new RemoveCouponTask();
			removeTask.execute();
		}
	};

	@Override
	public CouponResponse getCoupon() {
		return coupon;
	}

	/**
	 * Deletes the coupon on the server, then locally, and closes the screen with couponDeletedId.
	 * On failure the screen stays open.
	 */
	private class RemoveCouponTask extends AsyncTask<Void, Void, ResponseEntity<Void>> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, CouponRedeemActivity.this, R.string.loading);
		}

		@Override
		protected ResponseEntity<Void> doInBackground(Void... params) {
			ResponseEntity<Void> result = DeleteCouponsService.deleteCoupons(CouponRedeemActivity.this, coupon.getInstance().getId());
			if (WebServicesUtils.isSuccessResponse(result)) {
				AlvaRexApplication.getInstance().getDb().deleteCoupon(coupon.getInstance().getId());
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResponseEntity<Void> result) {
			progressDialog.dismiss();
			if (WebServicesUtils.isSuccessResponse(result)) {
				AlvaRexApplication.getInstance().popupMessage(CouponRedeemActivity.this, R.string.coupon_deleted_successfully);
				Intent resultIntent = new Intent();
				resultIntent.putExtra(tokenListPosition, listPosition);
				setResult(couponDeletedId, resultIntent);
				finish();
			} else {
				AlvaRexApplication.getInstance().popupMessage(CouponRedeemActivity.this, R.string.error_default_remove_coupon);
			}
		}
	}
}
