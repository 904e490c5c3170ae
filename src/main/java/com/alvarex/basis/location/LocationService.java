package com.alvarex.basis.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.alvarex.basis.App;
import com.alvarex.basis.utils.LogUtils;

public class LocationService extends Service implements LocationListener {
	private static final String TAG = "LocationService";
	/**
	 * Defines how often should be refreshed the current location.
	 */
	private static final long LOCATION_INTERVAL_UPDATE = 1000L;
	/**
	 * Alter the location only if was moved at least this amount of meters (this is for location loop).
	 */
	private static final float LOCATION_MIN_DISTANCE_UPDATE = 10F;

	public static final int LOCATION_SEARCH_RANGE = 50;

	/**
	 * Defines the time interval for a location to be considered significant.
	 */
	private static final int LOCATION_SIGNIFICANT_UPDATE_INTERVAL_TIME = 10000;

	private final IBinder mBinder = new LocalBinder();
	private LocationManager mLocationManager;
	private Location bestLocation;
	private UpdatedLocationInterface updateLocationCallback;

	/**
	 * Class for clients to access. Because we know this service always runs in the same process as its clients, we
	 * don't need to deal with IPC.
	 */
	public class LocalBinder extends Binder {
		public LocationService getService() {
			return LocationService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Both providers report to this service, and the single removeUpdates call in onDestroy
		// unregisters both.
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// subscribe for GPS and NETWORK location updates
		mLocationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER,
				LOCATION_INTERVAL_UPDATE,
				LOCATION_MIN_DISTANCE_UPDATE,
				this);
		mLocationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER,
				LOCATION_INTERVAL_UPDATE,
				LOCATION_MIN_DISTANCE_UPDATE,
				this);

		// Either last known fix may be null. getBetterLocation returns the other one, or null when
		// both are missing.
		bestLocation = getBetterLocation(mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER),
				mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));

		LogUtils.debug(TAG, "Created");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.debug(TAG, "Received start id " + startId + ": " + intent);

		// If we get killed, after returning from here, restart
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		LogUtils.debug(TAG, "Destroied");

		mLocationManager.removeUpdates(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onLocationChanged(Location location) {
		LogUtils.debug(TAG, "New location is available!");

		if (bestLocation == null) {
			bestLocation = location;
		} else {
			// The new fix can lose to the current one, in which case bestLocation stays unchanged.
			bestLocation = getBetterLocation(location, bestLocation);
		}

		if (this.updateLocationCallback != null) {
			boolean updateCallback = false;
			// Identity check, true only when the fix just received became the best one. A fix that
			// loses therefore never reaches the callback.
			if (bestLocation == location) {
				updateCallback = true;
			}

			if (updateCallback) {
				this.updateLocationCallback.updateLocation(bestLocation.getLatitude(), bestLocation.getLongitude());
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {}

	public Location getBestLocation() {
		return this.bestLocation;
	}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	protected static Location getBetterLocation(Location newLocation, Location currentBestLocation) {
		if (currentBestLocation == null) {
			// we do not have already any location, use new location one
			return newLocation;
		} else {
			if (newLocation == null) {
				// but we have the other location
				return currentBestLocation;
			}
		}
		// get only the latest location
		long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > LOCATION_SIGNIFICANT_UPDATE_INTERVAL_TIME;
		boolean isSignificantlyOlder = timeDelta < -LOCATION_SIGNIFICANT_UPDATE_INTERVAL_TIME;
		boolean isNewer = timeDelta > 0;

		// if it's been more than significant update interval time since the current location,
		// than get as accurate location as possible (use new one)
		if (isSignificantlyNewer) {
			return newLocation;
		} else if (isSignificantlyOlder) {
			// if the new location is significantly older, use the old
			return currentBestLocation;
		}

		// Check whether the new location better than the current one
		int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(newLocation.getProvider(), currentBestLocation.getProvider());

		// use the new location if:
		// 1. it is more accurate
		// 2. the new one is newer than the old one, and is not less accurate
		// 3. the new one is newer than the old one, is not much less accurate and is from the same provider
		if (isMoreAccurate || (isNewer && !isLessAccurate) || (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)) {
			return newLocation;
		}

		// otherwise keep the current one
		return currentBestLocation;
	}

	/** Checks whether two providers are the same */
	private static boolean isSameProvider(String provider1, String provider2) {
		// TextUtils.equals treats two null providers as equal.
		return TextUtils.equals(provider1, provider2);
	}

	public void setCallback(UpdatedLocationInterface callback) {
		this.updateLocationCallback = callback;
	}

	/**
	 * Reads cached fixes only and does not wait for a new one. Returns null when neither provider
	 * has a fix.
	 */
	public static Location getLastKnownLocation() {
		LocationManager locationManager = (LocationManager) App.getInstance().getSystemService(
				Context.LOCATION_SERVICE);
		Location lastLocationOfGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location lastLocationOfNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		return LocationService.getBetterLocation(lastLocationOfGPS, lastLocationOfNetwork);
	}
}
