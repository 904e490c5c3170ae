/*
 * Starts and stops the device location service on behalf of one caller and wires the caller's
 * callback into it once bound. The service is started only in device location mode.
 * getUserLocation returns the stored last known location in every other mode and null in device
 * mode. Calls come in pairs: startLocationService, then stopLocationService, with the connection
 * flag tracking whether there is a binding to undo.
 */
package com.alvarex.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alvarex.android.AlvaRexApplication;
import com.alvarex.basis.location.LocationService;
import com.alvarex.basis.location.UpdatedLocationInterface;
import com.alvarex.basis.location.UserLocationMode;
import com.alvarex.basis.location.UserLocationStorage;
import com.google.android.gms.maps.model.LatLng;

public class LocationUtils {

    /**
     * Set from bindService's return value and again on connect; stop reads it to skip unbinding
     * when nothing was bound.
     */
    private boolean isLocationServiceConnected = false;
    private Intent locationServiceIntent;
    private UpdatedLocationInterface callback;

    public LocationUtils(UpdatedLocationInterface callback) {
        this.callback = callback;
    }

    public LatLng getUserLocation() {
        LatLng result = null;
        if (!UserLocationMode.DeviceLocation.equals(UserLocationStorage.getLocationMode())) {
            result = UserLocationStorage.getUserLastKnownLocation();
        }
        return result;
    }

    public void startLocationService() {
        if (UserLocationMode.DeviceLocation.equals(UserLocationStorage.getLocationMode())) {
            // The service is both started and bound, so it needs both unbindService and
            // stopService to end; the stored intent is reused for stopService.
            locationServiceIntent = new Intent(AlvaRexApplication.getInstance(), LocationService.class);
            AlvaRexApplication.getInstance().startService(locationServiceIntent);
            isLocationServiceConnected = AlvaRexApplication.getInstance().bindService(locationServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void stopLocationService() {
        // Set once bindService registers the connection. Unbinding a connection that was never
        // registered throws IllegalArgumentException.
        if (isLocationServiceConnected) {
            AlvaRexApplication.getInstance().unbindService(mConnection);
            AlvaRexApplication.getInstance().stopService(locationServiceIntent);
            isLocationServiceConnected = false;
        }
    }

    /**
     * Setting the callback here is how the service learns where to send updates, so no update
     * reaches the caller before this asynchronous connect.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            isLocationServiceConnected = true;
            LocationService locationService = ((LocationService.LocalBinder) service).getService();
            locationService.setCallback(callback);
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };
}
