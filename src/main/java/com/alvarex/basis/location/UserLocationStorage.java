/*
 * Keeps the user's location settings in private shared preferences: a saved coordinate pair, the
 * location mode and a country code. getUserLastKnownLocation prefers the device's last fix in
 * DeviceLocation mode, then the saved pair, then fixed defaults. getCurrentCountry prefers an
 * implementation override, then the saved country, then the user's stored country code, then the
 * device locale. Every setter commits synchronously.
 */
package com.alvarex.basis.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import com.alvarex.basis.App;
import com.alvarex.basis.utils.LogUtils;
import com.alvarex.basis.utils.UserStorage;
import com.alvarex.implementation.ImplementationUtils;
import com.google.android.gms.maps.model.LatLng;

public class UserLocationStorage {
	private static final String TAG = "UserLocationStorage";

	private static final String USER_LAST_KNOWN_LOCATION_LATITUDE = "userLastKnownLocationLatitude";
	private static final String USER_LAST_KNOWN_LOCATION_LONGITUDE = "userLastKnownLocationLongitude";
	private static final String USER_LAST_KNOWN_LOCATION_COUNTRY = "userLastKnownLocationCountry";
	private static final String USER_LOCATION_MODE_SELECTED = "userLocationModeSelected";

	/**
	 * Name of the preference file; eraseStorage clears only this file.
	 */
	private static final String USER_LOCATION_STORAGE = "USER_LOCATION_PREFS_NAME";

	// where to set the current position if no previously loaded location, no GPS
	private static final double DEFAULT_LAT = 41.215015;
	/**
	 * Used only when either saved coordinate is missing.
	 */
	private static final double DEFAULT_LNG = -8.622919;

	/**
	 * Used only when reading the locale throws.
	 */
	private static final String COUNTRY_LAST_FALLBACK_VALUE = "PT";

	public static void eraseStorage() {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		// After clearing, the mode reads as DeviceLocation and the country falls through to its
		// later sources.
		editor.clear();
		editor.commit();
	}

	public static LatLng getUserLastKnownLocation() {
		LatLng latLng = null;

		UserLocationMode mode = getLocationMode();

		// In other modes, the device fix is skipped and saved coordinates are used.
		if (UserLocationMode.DeviceLocation.equals(mode)) {
			Location bestLocation = LocationService.getLastKnownLocation();

			// With no device fix, the code falls through to the saved or default coordinates.
			if (bestLocation != null) {
				latLng = new LatLng(bestLocation.getLatitude(), bestLocation.getLongitude());
			}
		}

		if (latLng == null) {
			// try to get last known location
			SharedPreferences settings = getSharedPreferences();

			double lat = DEFAULT_LAT;
			double lng = DEFAULT_LNG;

			String latString = settings.getString(USER_LAST_KNOWN_LOCATION_LATITUDE, "");
			String lngString = settings.getString(USER_LAST_KNOWN_LOCATION_LONGITUDE, "");

			// Both values must be saved. If only one is present, the defaults are used for both.
			if (!TextUtils.isEmpty(latString) && !TextUtils.isEmpty(lngString)) {
				// Written with String.valueOf, so parsing back gives the same double.
				lat = Double.valueOf(latString);
				lng = Double.valueOf(lngString);
			}

			latLng = new LatLng(lat, lng);
		}

		return latLng;
	}

	public static void setUserLastKnownLocation(LatLng latLng) {
		SharedPreferences settings = getSharedPreferences();

		SharedPreferences.Editor editor = settings.edit();
		// Stored as strings; getUserLastKnownLocation parses them back.
		editor.putString(USER_LAST_KNOWN_LOCATION_LATITUDE, String.valueOf(latLng.latitude));
		editor.putString(USER_LAST_KNOWN_LOCATION_LONGITUDE, String.valueOf(latLng.longitude));

		editor.commit();
	}

	public static UserLocationMode getLocationMode() {
		SharedPreferences settings = getSharedPreferences();

		// DeviceLocation is the default when no mode has been stored.
		UserLocationMode mode = UserLocationMode.DeviceLocation;

		String tempModeString = settings.getString(USER_LOCATION_MODE_SELECTED, "");
		if (!TextUtils.isEmpty(tempModeString)) {
			// valueOf needs the exact constant name, as written through name() in setLocationMode.
			mode = UserLocationMode.valueOf(tempModeString);
		}

		return mode;
	}

	public static void setLocationMode(UserLocationMode mode) {
		SharedPreferences settings = getSharedPreferences();

		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USER_LOCATION_MODE_SELECTED, mode.name());

		editor.commit();
	}

	public static void setCurrentCountry(String country) {
		SharedPreferences settings = getSharedPreferences();

		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USER_LAST_KNOWN_LOCATION_COUNTRY, country);

		editor.commit();
	}

	public static String getCurrentCountry() {
		String tempCountryCode = "";
		// set Country from Impl Settings
		if (ImplementationUtils.overrideToLocation() != null) {
			tempCountryCode = ImplementationUtils.overrideToLocation();
		} else {
			SharedPreferences settings = getSharedPreferences();

			tempCountryCode = settings.getString(USER_LAST_KNOWN_LOCATION_COUNTRY, "");

			// A missing key and an empty saved value are treated alike.
			if (TextUtils.isEmpty(tempCountryCode)) {
				// fall back to the country stored for the user
				tempCountryCode = UserStorage.getUserCountryCode();

				if (TextUtils.isEmpty(tempCountryCode)) {
					try {
						// The locale's country can be an empty string, which is returned as is.
						// The fallback applies only when this call throws.
						tempCountryCode = App.getInstance().getResources().getConfiguration().locale.getCountry();
					} catch (Exception ex) {
						LogUtils.error(TAG, ex);
						tempCountryCode = COUNTRY_LAST_FALLBACK_VALUE;
					}
				}
			}
		}

		return tempCountryCode;
	}

	private static SharedPreferences getSharedPreferences() {
		// Opened in private mode for each call; all getters and setters share this one file.
		return App.getInstance().getSharedPreferences(USER_LOCATION_STORAGE,
				Context.MODE_PRIVATE);
	}

}
