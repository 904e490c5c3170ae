/*
 * Drives the store overlay from three inputs that arrive independently of each other. The camera
 * preview starts only once both the opened camera and the preview surface exist. Accelerometer and
 * magnetometer readings are turned into a heading and a pitch on every sensor event, and
 * AugmentedView is redrawn whenever stores and a position are both known. The first usable
 * position starts a single background load of the stores, and touches are matched against each
 * store's visibility and screen centre. onResume acquires the camera, sensors and location
 * updates, and onPause releases them, so the camera is reopened on every resume.
 */
package com.alvarex.augmentedreality;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alvarex.augmentedreality.webservices.Store;
import com.alvarex.basis.location.LocationService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The augmented reality view: the camera preview with a box over each nearby store, placed from
 * the device position and orientation. Touching the box of a store with a loyalty card opens the
 * card. A child fragment: its parent fragment must implement AugmentedRealityInterface.
 */
public class AugmentedMain extends Fragment implements SurfaceHolder.Callback, SensorEventListener, LocationListener {

	private static final String TAG = "AugmentedMain";
	/**
	 * How often, and after how many meters, the position is updated.
	 */
	private static final long LOCATION_INTERVAL_UPDATE = 1000L;
	private static final float LOCATION_MIN_DISTANCE_UPDATE = 10F;
	/**
	 * Half the size of the box AugmentedView draws around a store's centre.
	 */
	private static final float TOUCH_HALF_WIDTH = 110;
	private static final float TOUCH_HALF_HEIGHT = 60;

	/**
	 * The parent fragment, cast in onCreateView; a parent that does not implement the interface
	 * fails there with a ClassCastException.
	 */
	private AugmentedRealityInterface callback;
	private AugmentedView augmentedView;
	private SurfaceHolder previewHolder;
	/**
	 * The surface may be created before or after onResume opens the camera, so startPreview checks
	 * both this flag and the camera.
	 */
	private boolean previewSurfaceReady = false;
	private Camera camera;
	private SensorManager sensorManager;
	private LocationManager locationManager;
	/**
	 * Kept across pauses, so onResume falls back to the last known fixes only while no update has
	 * ever arrived.
	 */
	private Location location;
	/**
	 * Loaded once, for the first position: AugmentedView needs the same stores in the same order
	 * on every call.
	 */
	private ArrayList<StoreData> stores;
	/**
	 * Prevents a second GetStoresTask while one is running; it is set and cleared on the UI thread
	 * in onPreExecute and onPostExecute.
	 */
	private boolean isRequestingStores = false;
	/**
	 * The latest reading of each sensor, cloned because the event's array may be reused; both are
	 * needed before a rotation matrix can be built.
	 */
	private float[] gravity;
	private float[] geomagnetic;
	/**
	 * Buffers that getRotationMatrix and getOrientation refill on every event.
	 */
	private final float[] rotation = new float[9];
	private final float[] orientation = new float[3];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.augmented_main_fragment, container, false);
		callback = (AugmentedRealityInterface) getParentFragment();

		augmentedView = (AugmentedView) view.findViewById(R.id.augmented_view);
		augmentedView.setBackgroundColor(callback.getLayoutBackgroundColor());
		augmentedView.setTextColor(callback.getLayoutTextColor());
		augmentedView.setDistanceColor(callback.getLayoutTextColor());
		augmentedView.setOnTouchListener(storeTouchListener);

		SurfaceView preview = (SurfaceView) view.findViewById(R.id.augmented_camera_preview);
		previewHolder = preview.getHolder();
		previewHolder.addCallback(this);

		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// Throws a RuntimeException when the camera is busy or not permitted, and returns null
			// without a back camera; in either case the screen runs without a preview.
			camera = Camera.open();
		} catch (RuntimeException ex) {
			Log.e(TAG, "Camera not available", ex);
		}
		if (camera != null) {
			augmentedView.updateCameraAngles(camera);
			// 90 degrees turns the camera image upright for a portrait screen.
			camera.setDisplayOrientation(90);
			startPreview();
		}

		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);

		// The warning does not stop the requests below, and fixes from either provider go to
		// onLocationChanged.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Toast.makeText(getActivity(), R.string.not_able_to_use_location_services, Toast.LENGTH_LONG).show();
		}
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL_UPDATE, LOCATION_MIN_DISTANCE_UPDATE, this);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL_UPDATE, LOCATION_MIN_DISTANCE_UPDATE, this);
		// A last GPS fix is preferred over the network one, and either lets requestStores start at
		// once.
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		requestStores();
	}

	@Override
	public void onPause() {
		// Stops redraws and store requests while paused; nulling the camera makes startPreview
		// skip until onResume opens it again.
		sensorManager.unregisterListener(this);
		locationManager.removeUpdates(this);

		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	// ###############################################
	// #######         CAMERA PREVIEW         ########
	// ###############################################

	/**
	 * Starts once both the camera and the preview surface are there, whichever comes last.
	 */
	private void startPreview() {
		if (camera != null && previewSurfaceReady) {
			try {
				camera.setPreviewDisplay(previewHolder);
				camera.startPreview();
			} catch (IOException ex) {
				Log.e(TAG, "Camera preview not available", ex);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		previewSurfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		previewSurfaceReady = false;
		if (camera != null) {
			camera.stopPreview();
		}
	}

	// ###############################################
	// #######           ORIENTATION          ########
	// ###############################################

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			gravity = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values.clone();
		}

		// getRotationMatrix returns false when the readings cannot give an orientation, for
		// example in free fall, and that event is skipped.
		if (gravity != null && geomagnetic != null && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			SensorManager.getOrientation(rotation, orientation);
			// Azimuth as a heading from 0 to 360; pitch is about -90 with the device held upright.
			float heading = ((float) Math.toDegrees(orientation[0]) + 360) % 360;
			float vertical = (float) Math.toDegrees(orientation[1]);

			// Nothing is drawn until the first store load has finished.
			if (stores != null && location != null) {
				augmentedView.displayOnScreen(stores, heading, vertical, location, callback);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// ###############################################
	// #######            LOCATION            ########
	// ###############################################

	@Override
	public void onLocationChanged(Location newLocation) {
		// Every new fix is used for placing stores, but requestStores loads nothing more once
		// stores is set.
		location = newLocation;
		requestStores();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	private void requestStores() {
		// After a successful load, no further load is made for this fragment instance; a null
		// result leaves stores null, so the next fix or resume tries again.
		if (stores == null && !isRequestingStores && location != null) {
			GetStoresTask getStoresTask = new GetStoresTask(location);
			getStoresTask.execute();
		}
	}

	/**
	 * Asks the host for the stores around the position and turns them into StoreData. On failure
	 * the stores stay null, and the next position asks again.
	 */
	private class GetStoresTask extends AsyncTask<Void, Void, ArrayList<StoreData>> {

		private Location storesLocation;

		public GetStoresTask(Location storesLocation) {
			this.storesLocation = storesLocation;
		}

		@Override
		protected void onPreExecute() {
			isRequestingStores = true;
		}

		@Override
		protected ArrayList<StoreData> doInBackground(Void... params) {
			ArrayList<StoreData> result = null;
			// The coordinates and the search radius are passed as strings; this runs off the UI
			// thread, as getStores requires.
			List<Store> storesList = callback.getStores(String.valueOf(storesLocation.getLatitude()), String.valueOf(storesLocation.getLongitude()),
					String.valueOf(LocationService.LOCATION_SEARCH_RANGE));
			if (storesList != null) {
				result = new ArrayList<StoreData>(storesList.size());
				for (Store store : storesList) {
					// Built through the constructor, which sets the store's Location.
					result.add(new StoreData(store.getId(), store.getName(), store.getLatitude(), store.getLongitude(), store.getImageId(),
							store.getLoyaltyCardId(), store.getPoints(), store.getLoyaltyCouponsTotal()));
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<StoreData> result) {
			// Runs on the UI thread, so stores never changes while touch or sensor code is reading
			// it.
			stores = result;
			isRequestingStores = false;
		}
	}

	// ###############################################
	// #######             TOUCH              ########
	// ###############################################

	private View.OnTouchListener storeTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only a release counts as a tap; returning true for every event keeps the view
			// receiving the rest of each gesture.
			if (event.getAction() == MotionEvent.ACTION_UP && stores != null) {
				for (StoreData store : stores) {
					// When boxes overlap, the first matching store in list order wins. Example:
					// with a centre at (300, 500), a release at (390, 540) gives 90 < 110 and 40 <
					// 60, a hit; one at (420, 500) gives 120, a miss.
					if (store.getVisible() && store.getLoyaltyCardId() != null
							&& Math.abs(event.getX() - store.getCenterX()) < TOUCH_HALF_WIDTH
							&& Math.abs(event.getY() - store.getCenterY()) < TOUCH_HALF_HEIGHT) {
						callback.startLoyalty(store.getLoyaltyCardId());
						return true;
					}
				}
			}
			return true;
		}
	};
}
