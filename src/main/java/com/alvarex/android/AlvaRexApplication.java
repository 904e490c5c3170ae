package com.alvarex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.alvarex.activities.InformationActivity;
import com.alvarex.activities.LoginActivity;
import com.alvarex.basis.App;
import com.alvarex.implementation.ImplementationUtils;
import com.alvarex.utils.PinUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * The application: App with the login screen that logout opens, the popups, the connection and
 * Google Play services checks, and the action bar set-ups that the screens share.
 */
public class AlvaRexApplication extends App {

	@Override
	public void onCreate() {
		super.onCreate();
		loginClass = LoginActivity.class;
		PinUtils.watchActivities(this);
	}

	public static AlvaRexApplication getInstance() {
		return (AlvaRexApplication) App.getInstance();
	}

	/**
	 * With showAlert, the lack of a connection is told to the user in a popup.
	 */
	public static boolean hasActiveInternetConnection(Context context, boolean showAlert) {
		boolean connected = hasActiveInternetConnection();
		if (!connected && showAlert) {
			getInstance().popupMessage(context, R.string.error_need_internet_to_access);
		}
		return connected;
	}

	public static boolean isGoogleServicesAvailable() {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(getInstance()) == ConnectionResult.SUCCESS;
	}

	public void popupMessage(Context context, int messageId) {
		popupMessage(context, getString(messageId));
	}

	public void popupMessage(Context context, String message) {
		popupMessage(context, getString(R.string.com_alvarex_information), message);
	}

	/**
	 * Shows the message in an InformationActivity over the current screen; the caller may finish
	 * right after.
	 */
	public void popupMessage(Context context, String title, String message) {
		Intent intent = buildPopupIntent(context, title, message);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Shows the message for a result: requestCode comes back to the fragment's, or without a
	 * fragment the activity's, onActivityResult when the popup closes.
	 */
	public void popupMessage(Activity activity, String title, String message, Fragment fragment, int requestCode) {
		Intent intent = buildPopupIntent(activity, title, message);
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	private Intent buildPopupIntent(Context context, String title, String message) {
		Intent intent = new Intent(context, InformationActivity.class);
		intent.putExtra(InformationActivity.tokenTitle, title);
		intent.putExtra(InformationActivity.tokenDescription, message);
		return intent;
	}

	/**
	 * The back button sends android.R.id.home to the screen, which goes back.
	 */
	public void setActionBarWithBackButton(ActionBar actionBar, String title) {
		actionBar.setTitle(title);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	public void setActionBarWithoutBackButton(ActionBar actionBar, String title) {
		actionBar.setTitle(title);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
	}

	/**
	 * The home button sends android.R.id.home to the home screen, which opens the side menu. The
	 * title is the application's unless the implementation shows its own.
	 */
	public void setHomeActionBar(SherlockFragmentActivity activity) {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		if (!ImplementationUtils.showCustomActionbarTitle(activity, actionBar)) {
			actionBar.setTitle(R.string.com_alvarex_application_name);
		}
	}
}
