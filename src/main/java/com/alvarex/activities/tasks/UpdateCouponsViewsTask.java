/*
 * Reports one more view of a coupon instance to the server in the background, with no UI and no
 * result handling. The constructor is private, so run is the only way to start the task.
 */
package com.alvarex.activities.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;

import com.alvarex.basis.webservices.enduser.UpdateNumberOfViewsService;

public class UpdateCouponsViewsTask extends AsyncTask<String, Integer, Void> {

	private Activity baseActivity;
	private String instanceId;
	private boolean isBeaconTriggered = false;

	private UpdateCouponsViewsTask(Activity activity, String instanceId,
			boolean isBeaconTriggered) {
		this.baseActivity = activity;
		this.instanceId = instanceId;
		this.isBeaconTriggered = isBeaconTriggered;
	}

	@Override
	protected Void doInBackground(String... arg) {
		// The count sent is always 1, one view per call.
		UpdateNumberOfViewsService.updateNumberOfViews(this.baseActivity,
				this.instanceId, 1, this.isBeaconTriggered);

		return null;
	}

	@SuppressLint("NewApi")
	public static void run(Activity activity, String instanceId,
			boolean isBeaconTriggered) {
		UpdateCouponsViewsTask task = new UpdateCouponsViewsTask(activity,
				instanceId, isBeaconTriggered);
		// From Honeycomb on, the thread pool keeps this report from waiting behind other serially
		// executed tasks.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}
}
