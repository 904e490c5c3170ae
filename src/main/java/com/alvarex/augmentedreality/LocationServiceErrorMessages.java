/*
 * Turns a Google Play services ConnectionResult error code into a localized message read from the
 * app's string resources, through one static lookup that needs a Context only to reach those
 * resources.
 */
package com.alvarex.augmentedreality;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.ConnectionResult;

public class LocationServiceErrorMessages {
	
	/**
	 * Don't create.
	 */
	private LocationServiceErrorMessages() {}

	/**
	 * Each listed code maps to its own string resource, so adding a new message means adding both
	 * a case here and a matching string entry.
	 */
	public static String getErrorString(Context mContext, int errorCode) {
		Resources mResources = mContext.getResources();

		switch (errorCode) {
		case ConnectionResult.DEVELOPER_ERROR:
			return mResources.getString(R.string.connection_error_misconfigured);
		case ConnectionResult.INTERNAL_ERROR:
			return mResources.getString(R.string.connection_error_internal);
		case ConnectionResult.INVALID_ACCOUNT:
			return mResources.getString(R.string.connection_error_invalid_account);
		case ConnectionResult.LICENSE_CHECK_FAILED:
			return mResources.getString(R.string.connection_error_license_check_failed);
		case ConnectionResult.NETWORK_ERROR:
			return mResources.getString(R.string.connection_error_network);
		case ConnectionResult.RESOLUTION_REQUIRED:
			return mResources.getString(R.string.connection_error_needs_resolution);
		case ConnectionResult.SERVICE_DISABLED:
			return mResources.getString(R.string.connection_error_disabled);
		case ConnectionResult.SERVICE_INVALID:
			return mResources.getString(R.string.connection_error_invalid);
		case ConnectionResult.SERVICE_MISSING:
			return mResources.getString(R.string.connection_error_missing);
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			return mResources.getString(R.string.connection_error_outdated);
		case ConnectionResult.SIGN_IN_REQUIRED:
			return mResources.getString(R.string.connection_error_sign_in_required);
		// Codes not listed above, such as SUCCESS or any unrecognised value, fall here, so every
		// input code yields some message text.
		default:
			return mResources.getString(R.string.connection_error_unknown);
		}
	}
}
