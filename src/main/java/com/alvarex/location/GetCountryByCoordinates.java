/*
 * Looks up a country code for a coordinate pair off the main thread with the platform Geocoder. It
 * hands the code, with the original coordinates, to a callback on the UI thread. run builds a new
 * GetCountryTask per request; the task can show a progress dialog before the lookup and dismisses
 * it afterwards. The result is null when no candidate address carries a country code or the
 * geocoder throws, so callers must accept a null country.
 */
package com.alvarex.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.alvarex.basis.App;
import com.alvarex.basis.utils.LogUtils;
import com.alvarex.utils.UIComponentsUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class GetCountryByCoordinates {

    private static class GetCountryTask extends AsyncTask<Void, Void, String> {
        private GetCountryByCoordinatesInterface callback;
        private LatLng coordinates;
        private ProgressDialog progressDialog;
        private Activity activity;
        private Integer progressResource;

        /**
         * A null pair leaves both activity and resource null, so no dialog is shown.
         */
        public GetCountryTask(LatLng coordinates, GetCountryByCoordinatesInterface callback, Pair<Activity, Integer> progressResources) {
            this.coordinates = coordinates;
            this.callback = callback;
            this.activity = progressResources != null ? progressResources.first : null;
            this.progressResource = progressResources != null ? progressResources.second : null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the resource id gates the dialog; the activity is not checked here.
            if(progressResource != null) {
                progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, activity, progressResource);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                Geocoder geocoder = new Geocoder(App.getInstance());
                // Asks for at most three candidate addresses; the geocoder can return null or an
                // empty list when nothing matches.
                List<Address> availableAddresses = geocoder.getFromLocation(coordinates.latitude,coordinates.longitude, 3);
                if(availableAddresses != null) {
                    // first address that carries a country code wins
                    for(Address address : availableAddresses) {
                        if(address != null && !TextUtils.isEmpty(address.getCountryCode())) {
                            result = address.getCountryCode();
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure, such as the geocoder's IOException when the network is unavailable,
                // is logged and leaves result null.
                LogUtils.error("GetCountryByCoordinates", ex);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // progressDialog stays null when no resource id was given, hence the check.
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            // Runs on the UI thread after the dialog is gone; callback is dereferenced without a
            // null check.
            callback.countryResult(result, coordinates);
        }
    }

    @SuppressLint("NewApi")
    public static void run(LatLng coordinates, GetCountryByCoordinatesInterface callback, Pair<Activity, Integer> progressResources) {
        GetCountryTask task = new GetCountryTask(coordinates, callback, progressResources);
        // From Honeycomb on, execute() runs tasks one at a time on a shared thread, so the thread
        // pool lets this lookup run alongside other tasks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

}
