/*
 * Runs periodic Bluetooth LE scans and passes every parsed beacon to BeaconManager. onCreate gets
 * the adapter and schedules a Timer task every 25 seconds. When Bluetooth is on and the account is
 * active, the task posts handleTick to a Handler, which starts a scan and schedules it to stop 5
 * seconds later. The scan callback parses each record and logs parse failures.
 */
package com.alvarex.beacons;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.alvarex.basis.utils.AccountStatus;
import com.alvarex.basis.utils.LogUtils;
import com.alvarex.basis.utils.UserStorage;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class BeaconService extends Service {
	private static final long SCAN_FREQUENCY = 25000;
	private static final long SCAN_PERIOD = 5000;

	private boolean isScanning;
	private Handler timerHandler;
	private Timer timer;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// Created in onCreate, so this Handler posts to the service's main thread, and handleTick
		// runs there rather than on the Timer thread.
		timerHandler = new Handler();
		timer = new Timer();
		// Delay 0 runs the first check immediately, which is why the adapter is assigned before
		// scheduling.
		timer.schedule(timerTask, 0, SCAN_FREQUENCY);
	}
	
	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}


	/**
	 * Task that triggers a beacon scan when Bluetooth is enabled and the account is active
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			LogUtils.debug("BeaconService", "TimerTask.run");
			
			if (adapter != null && adapter.isEnabled() && UserStorage.getAccountStatus() == AccountStatus.ACTIVE) {
				timerHandler.post(
						new Runnable() {
						 public void run() {
							 handleTick();
						 }
					 });
			}
		}
	};
	
	private void handleTick() {
		// stop scanning after a fixed period (SCAN_PERIOD)
		if (!isScanning) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			        adapter.stopLeScan(scanCallback);
			        isScanning = false;
			    }
			}, SCAN_PERIOD);
			
			isScanning = true;
			adapter.startLeScan(scanCallback);
		}
	}
	
	// Device scan callback.
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, final int rssi, byte[] scanRecord) {
			try {
				Beacon beacon = BeaconParser.parse(scanRecord, rssi);
				BeaconManager.handleBeacon(BeaconService.this, beacon);
			} catch (BeaconException e) {
				// log the error and the error stack trace
				LogUtils.error(e.getClass().getName(), e);
			}
		}
	};
	
	private BluetoothAdapter adapter;
}
