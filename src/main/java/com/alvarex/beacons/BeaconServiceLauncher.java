package com.alvarex.beacons;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alvarex.basis.utils.LogUtils;

/**
 * This class listen to system intended to launch the BeaconService after that the Bluetooth is enabled.
 * Refer to BeaconService for learning more about data used and stored.
 *
 */
@SuppressLint("NewApi")
public class BeaconServiceLauncher extends BroadcastReceiver {
	
	/**
	 * Starts BeaconService only on devices that support Bluetooth Low Energy and have it switched
	 * on.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.debug("BeaconServiceLauncher", "onReceived called");
		
		// The Bluetooth Low Energy APIs used here (BluetoothManager and LE scanning) exist only
		// from API level 18.
		if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// check if Bluetooth Low energy is available on current device
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter adapter = bluetoothManager.getAdapter();
				// check if the Bluetooth is enabled
				if (adapter != null && adapter.isEnabled()) {				    
					Intent beaconService = new Intent(context, BeaconService.class);
					context.startService(beaconService);
				}
			}
			else {
				LogUtils.debug("BeaconServiceLauncher", "BLE feature is not available");
			}
		}
		else {
			// Bluetooth low energy can only works on Android 4.3 or bigger and if its API level is greater or equal to 18 
			// (or if its build version is bigger than 4.3)
			LogUtils.debug("BeaconServiceLauncher", "Device does not satisfy required API level");
		}
	}
}
