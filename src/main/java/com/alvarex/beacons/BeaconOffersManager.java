/*
 * Handles a beacon whose action is an offer. If the user already holds a coupon built from the
 * offered template, that coupon is shown; otherwise the template is fetched from the server and
 * shown. Stored coupons are filtered by template id against the response's object id, and the
 * first one left is used. Both display paths take an isTemplate flag: a notification for a fetched
 * template opens CouponTemplateActivity, and one for an owned coupon opens CouponRedeemActivity.
 * As with messages, an active application gets a pop-up and an inactive one a status bar
 * notification.
 */
package com.alvarex.beacons;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.alvarex.activities.CouponRedeemActivity;
import com.alvarex.activities.CouponTemplateActivity;
import com.alvarex.activities.InformationBeaconActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetCouponDetailsService;
import com.alvarex.basis.webservices.enduser.resources.BeaconResponse;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;
import com.alvarex.notifications.NotificationType;
import com.alvarex.notifications.NotificationUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.http.ResponseEntity;

public class BeaconOffersManager {
	
	/**
	 * Request the offer template
	 * @param context
	 * @param beacon
	 */
	public static void handleGetOfferBeacon(Context context, BeaconResponse beacon) {		
		// check if the user already has the selected offer
		ArrayList<CouponResponse> couponResponses = AlvaRexApplication.getInstance().getDb().getCoupons();
		// Removal goes through the iterator because removing from an ArrayList during a for-each
		// loop throws ConcurrentModificationException; every coupon whose template id compares
		// unequal to the object id is dropped.
		Iterator<CouponResponse> iter = couponResponses.iterator();
		while (iter.hasNext()) {
			if (iter.next().getTemplate().getId().compareTo(beacon.getObjectId()) != 0)
				iter.remove();
		}
		
		// If several owned coupons share the template, only the first is shown, with isTemplate
		// false.
		if (couponResponses.size() > 0) {
			if (Utils.isApplicationActive(context))
				launchAPopupNotification(context, beacon, couponResponses.get(0), false);
			else
				launchAStatusBarNotification(context, beacon, couponResponses.get(0), false);
		}
		else {
			// No matching local coupon exists, so the template is requested asynchronously and
			// shown only if the request succeeds.
			new GetOfferTemplate(context, beacon).execute("");		
		}
	}
	
	private static void launchAPopupNotification(Context context, BeaconResponse beacon, CouponResponse coupon, Boolean isTemplate) {
		Intent intent = new Intent(context, InformationBeaconActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(InformationBeaconActivity.tokenTitle, beacon.getTitle());
		intent.putExtra(InformationBeaconActivity.tokenDescription, beacon.getDescription());
		intent.putExtra(InformationBeaconActivity.tokenBeaconAction, beacon.getAction());
		intent.putExtra(InformationBeaconActivity.tokenOfferObject, coupon);
		// False for an owned coupon, true for a fetched template.
		intent.putExtra(InformationBeaconActivity.tokenOfferIsTemplate, isTemplate);
		context.startActivity(intent);
	}
	
	private static void launchAStatusBarNotification(Context context, BeaconResponse beacon, CouponResponse coupon, Boolean isTemplate) {
		Intent couponIntent;
		if (isTemplate) {
			couponIntent = new Intent(context, CouponTemplateActivity.class);
			couponIntent.putExtra("tokenCoupon", coupon);
			couponIntent.putExtra("tokenIsVerifyPin", true);
		}
		else {
			couponIntent = new Intent(context, CouponRedeemActivity.class);
			couponIntent.putExtra("tokenCoupon", coupon);
			couponIntent.putExtra("tokenIsToVerifyPin", true);
		}
		couponIntent.putExtra("tokenIsBeaconTriggered", true);
		couponIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		NotificationUtils.showNotification(context, NotificationType.BEACON_OFFER_EVENT, beacon.getTitle(), beacon.getDescription(), couponIntent);
	}
	
	private static class GetOfferTemplate extends AsyncTask<String, Integer, ResponseEntity<CouponResponse>> {

		Context context;
		BeaconResponse beacon;
		
		public GetOfferTemplate(Context context, BeaconResponse beacon) {
			this.context = context;
			this.beacon = beacon;
		}
		
		@Override
		protected ResponseEntity<CouponResponse> doInBackground(String... params) {
			return GetCouponDetailsService.getCouponDetails(context, beacon.getObjectId(), null, true);
		}

		@Override
		protected void onPostExecute(ResponseEntity<CouponResponse> result) {
			Intent couponsActivityIntent = new Intent(context, CouponTemplateActivity.class);
			couponsActivityIntent.putExtra("tokenCoupon", result.getBody());
			couponsActivityIntent.putExtra("tokenIsBeaconTriggered", true);
			
			// Only a successful reply is shown, and it is always treated as a template, so
			// isTemplate is passed as true.
			if (WebServicesUtils.isSuccessResponse(result)) {
				if (Utils.isApplicationActive(context))
					launchAPopupNotification(context, beacon, result.getBody(), true);
				else
					launchAStatusBarNotification(context, beacon, result.getBody(), true);
			}
		}
	}
}
