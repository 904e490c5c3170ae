/*
 * Fetches one coupon's details off the UI thread and, on success, opens CouponTemplateActivity
 * with the coupon body, with a progress dialog shown during the request. onPreExecute shows the
 * dialog. doInBackground calls GetCouponDetailsService with the ids and beacon flag given to the
 * constructor. onPostExecute dismisses the dialog before branching on the result. The Activity
 * passed in serves as request context, dialog owner and launcher of the next screen.
 */
package com.alvarex.activities.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.alvarex.activities.CouponTemplateActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetCouponDetailsService;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;
import com.alvarex.utils.UIComponentsUtils;

import org.springframework.http.ResponseEntity;

public class GetAndShowCouponDetailsTask extends AsyncTask<String, Integer, ResponseEntity<CouponResponse>> {

	private Activity baseActivity;
	private ProgressDialog progressDialog;
	private String templateId;
	private String instanceId;
	private boolean isBeaconTriggered = false;

	public GetAndShowCouponDetailsTask(Activity activity, String templateId,
			String instanceId, boolean isBeaconTriggered) {
		this.baseActivity = activity;
		this.templateId = templateId;
		this.instanceId = instanceId;
		this.isBeaconTriggered = isBeaconTriggered;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = UIComponentsUtils.createProgressDialog(
				this.progressDialog, this.baseActivity, R.string.loading);
	}

	@Override
	protected ResponseEntity<CouponResponse> doInBackground(String... strings) {

		// The varargs strings are ignored; all request data comes from the constructor fields.
		return GetCouponDetailsService.getCouponDetails(this.baseActivity,
				this.templateId, this.instanceId, this.isBeaconTriggered);
	}

	@Override
	protected void onPostExecute(ResponseEntity<CouponResponse> response) {
		super.onPostExecute(response);
		this.progressDialog.dismiss();

		if (WebServicesUtils.isSuccessResponse(response)) {

			Intent couponsActivityIntent = new Intent(this.baseActivity,
					CouponTemplateActivity.class);

			// The coupon body travels to the next screen under the extra key "tokenCoupon".
			couponsActivityIntent.putExtra("tokenCoupon", response.getBody());
			this.baseActivity.startActivity(couponsActivityIntent);
		} else {

			// Any result that isn't a success, whatever its cause, shows the unreachable-server
			// message.
			AlvaRexApplication
					.getInstance()
					.popupMessage(this.baseActivity,
							R.string.error_unreachable_server);

		}
	}

}
