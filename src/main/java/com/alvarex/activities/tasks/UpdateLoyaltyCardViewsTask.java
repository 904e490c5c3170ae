/*
 * Reports a loyalty card view to the server through UpdateLoyaltyCardViewsServiceV2 in the
 * background, without UI or result handling. Only run can create and start it, since the
 * constructor is private.
 */
package com.alvarex.activities.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;

import com.alvarex.basis.webservices.enduser.UpdateLoyaltyCardViewsServiceV2;

public class UpdateLoyaltyCardViewsTask extends AsyncTask<String, Integer, Void> {

	private Activity baseActivity;
	private String externalId;
	private boolean isBeaconTriggered = false;

	private UpdateLoyaltyCardViewsTask(Activity activity, String externalId,
			boolean isBeaconTriggered) {
		this.baseActivity = activity;
		this.externalId = externalId;
		this.isBeaconTriggered = isBeaconTriggered;
	}

	@Override
	protected Void doInBackground(String... arg) {
		// The varargs argument is unused; the card's external id and the beacon flag come from the
		// constructor.
		UpdateLoyaltyCardViewsServiceV2.updateViews(this.baseActivity,
				this.externalId, this.isBeaconTriggered);

		return null;
	}

	@SuppressLint("NewApi")
	public static void run(Activity activity, String externalId,
			boolean isBeaconTriggered) {
		UpdateLoyaltyCardViewsTask task = new UpdateLoyaltyCardViewsTask(
				activity, externalId, isBeaconTriggered);
		// Same executor choice as the coupon task: the parallel pool on Honeycomb and later, the
		// default execute() before it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

}
