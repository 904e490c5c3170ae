/*
 * Waits up to thirty seconds for a device location fix and its country, then reports one country
 * and coordinate pair to the caller. In device location mode run starts a background task that
 * binds the location service with this object as its callback and sleeps. updateLocation sends
 * each fix to a country lookup, and countryResult stores the answer and cancels the task. The
 * timeout and cancellation both lead to finishMethod, which unbinds, hides the dialog and reports.
 * In other modes, or if no lookup finishes in time, the stored country and last known location
 * read at construction are reported.
 */
package com.alvarex.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.alvarex.android.R;
import com.alvarex.basis.location.UpdatedLocationInterface;
import com.alvarex.basis.location.UserLocationMode;
import com.alvarex.basis.location.UserLocationStorage;
import com.alvarex.basis.utils.LogUtils;
import com.alvarex.utils.UIComponentsUtils;
import com.google.android.gms.maps.model.LatLng;

public class WaitLocationUtil implements UpdatedLocationInterface, GetCountryByCoordinatesInterface {
    private static final String TAG = "WaitLocationUtil";
    private Activity activity;
    private WaitLocationTask waitLocationTask;
    private WaitLocationUtilInterface callback;
    private LocationUtils locationUtils;
    /**
     * Replaced by each lookup result, even one whose country is null.
     */
    private Pair<String, LatLng> userLocation;

    private class WaitLocationTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = UIComponentsUtils.createProgressDialog(progress, activity, R.string.com_alvarex_location_updating_device);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                locationUtils = new LocationUtils(WaitLocationUtil.this);
                locationUtils.startLocationService();
                // waits for a location fix; the task is cancelled early once a country is resolved
                Thread.sleep(30000);
            } catch (Exception ex) {
                LogUtils.error(TAG, ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // AsyncTask calls exactly one of onPostExecute or onCancelled, so finishMethod runs
            // once per task.
            finishMethod();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            finishMethod();
        }

        private void finishMethod() {
            locationUtils.stopLocationService();
            progress.dismiss();
            // May report a null country when the last lookup failed; it is passed on unchanged.
            callback.waitLocationUtilResult(userLocation.first, userLocation.second);
        }
    }

    public WaitLocationUtil(Activity activity, WaitLocationUtilInterface callback) {
        this.activity = activity;
        this.callback = callback;
        this.userLocation = new Pair<String, LatLng>(UserLocationStorage.getCurrentCountry(), UserLocationStorage.getUserLastKnownLocation());
    }

    @SuppressLint("NewApi")
    public void run() {
        if (UserLocationMode.DeviceLocation.equals(UserLocationStorage.getLocationMode())) {
            waitLocationTask = new WaitLocationTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                waitLocationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                waitLocationTask.execute();
            }
        } else {
            // Outside device mode the callback fires synchronously, before run returns.
            callback.waitLocationUtilResult(userLocation.first, userLocation.second);
        }
    }

    public void updateLocation(double lat, double lon) {
        // No progress resources, so the lookup shows no dialog; each fix starts its own lookup.
        GetCountryByCoordinates.run(new LatLng(lat, lon), this, null);
    }

    public void countryResult(String currentCountry, LatLng coordinates) {
        userLocation = new Pair<String, LatLng>(currentCountry, coordinates);
        // cancel(true) interrupts the sleeping thread; the catch logs the interruption and
        // onCancelled then reports the value stored above.
        waitLocationTask.cancel(true);
    }
}
