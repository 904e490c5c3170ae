/*
 * Runs LoginService.login off the UI thread behind a progress dialog, then routes the user by the
 * resulting status. The status is kept in a field because the task's result type is Void. OK
 * starts push-notification handling, opens HomeActivity, checks for a promo spot and finishes the
 * login activity. UNAUTHORIZED shows an invalid-credentials popup, and any other status shows a
 * generic error.
 */
package com.alvarex.activities.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.alvarex.activities.HomeActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.notifications.PushNotificationsUtilities;
import com.alvarex.implementation.ImplementationUtils;
import com.alvarex.utils.UIComponentsUtils;

import org.springframework.http.HttpStatus;

public class LoginTask extends AsyncTask<Void, Void, Void> {

	private Activity activity;
	private ProgressDialog progressDialog;
	private String password;
	private String email;
	/**
	 * Set in doInBackground and read only in onPostExecute; null until the background step
	 * returns.
	 */
	private HttpStatus response;

	public LoginTask(Activity activity, String email, String password) {
		this.activity = activity;
		this.email = email;
		this.password = password;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		this.progressDialog = UIComponentsUtils.createProgressDialog(
				this.progressDialog, this.activity, R.string.loading_login_user);
	}

	@Override
	protected Void doInBackground(Void... params) {
		this.response = LoginService.login(this.activity, this.email,
				this.password);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		progressDialog.dismiss();
		// Comparing from the constant's side means a null status falls through to the generic
		// error.
		if (HttpStatus.OK.equals(this.response)) {
			PushNotificationsUtilities.handleGCMService();
			// Call HomeActivity
			Intent targetIntent = new Intent(this.activity, HomeActivity.class);

			// start new activity and finish this
			this.activity.startActivity(targetIntent);

			// for implementation: check for access to promospot and start promospotActivity
			ImplementationUtils.havePromoSpot(this.activity);

			// finish this login activity
			this.activity.finish();

		} else if (HttpStatus.UNAUTHORIZED.equals(this.response)) {
			AlvaRexApplication
					.getInstance()
					.popupMessage(this.activity,
							R.string.error_login_invalid_credentials);
		} else
			AlvaRexApplication.getInstance().popupMessage(this.activity,
					R.string.com_alvarex_error_generic);
	}
}
