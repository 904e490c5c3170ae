/*
 * Draws location markers from a MapUtilsAbstract, plus an optional user marker, on a
 * SupportMapFragment's GoogleMap, and keeps the camera framed on a LatLngBounds built from them.
 * The constructor applies UI settings and registers listeners. initialize creates bounds and adds
 * the markers, and the my-location listener extends that same bounds, so it relies on initialize
 * having run. boundsIncluded, shared by initialize and the listeners, records that bounds holds at
 * least one point, which LatLngBounds.Builder.build() needs. updateUserLocation clears the map and
 * rebuilds everything through initialize.
 */
package com.alvarex.basis.utils;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alvarex.basis.location.UserLocationMode;
import com.alvarex.basis.location.UserLocationStorage;
import com.alvarex.implementation.ImplementationUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class MapUtils {
    private Activity activity;
	private SupportMapFragment mapFragment;
    private GoogleMap map;
	private LatLng userLocation;
    private LatLngBounds.Builder bounds;
    private boolean allowUserInteraction;
    private MapUtilsAbstract mapUtilsAbstract;
    private Intent listenerIntent;
    private int markerUserTitle;
    private int markerUserIcon;
    private int markerLocationIcon;

    public MapUtils(Activity activity, SupportMapFragment mapFragment, MapUtilsAbstract mapUtilsAbstract, boolean allowUserInteraction,
                    boolean supportListeners, Intent listenerIntent, int markerUserTitle,  int markerUserIcon, int markerLocationIcon) {
        this.activity = activity;
        this.mapFragment = mapFragment;
        this.map = this.mapFragment.getMap();

		// When overrideToLocation() is non-null, neither device tracking nor the stored location
		// is used, so userLocation stays null until updateUserLocation. In device mode the
		// position arrives through onMyLocationChangeListener; otherwise the last stored location
		// becomes the user marker in initialize.
		if(ImplementationUtils.overrideToLocation() == null) {
			if (UserLocationStorage.getLocationMode().equals(UserLocationMode.DeviceLocation)) {
				this.map.setMyLocationEnabled(true);
				this.map.setOnMyLocationChangeListener(onMyLocationChangeListener);
			} else
				this.userLocation = UserLocationStorage.getUserLastKnownLocation();
		}

		this.allowUserInteraction = allowUserInteraction;
        this.mapUtilsAbstract = mapUtilsAbstract;
        this.listenerIntent = listenerIntent;
		this.markerUserTitle = markerUserTitle;
        this.markerUserIcon = markerUserIcon;
        this.markerLocationIcon = markerLocationIcon;

        // One flag enables or disables the zoom controls, every gesture and the my-location button
        // together.
        map.getUiSettings().setZoomControlsEnabled(allowUserInteraction);
        map.getUiSettings().setAllGesturesEnabled(allowUserInteraction);
        map.getUiSettings().setMyLocationButtonEnabled(allowUserInteraction);

        map.setOnCameraChangeListener(onCameraChangeListener);

        // When enabled, both a marker tap and a tap on empty map start listenerIntent.
        if (supportListeners) {
            map.setOnMarkerClickListener(onMarkerClickListener);
            map.setOnMapClickListener(onMapClickListener);
        }
    }
	
	public void initialize() {
		bounds = new LatLngBounds.Builder();

        if (mapUtilsAbstract != null) {
            List<Pair<String, LatLng>> locations = mapUtilsAbstract.getMapLocations();
            if (!ListUtils.isEmpty(locations)) {
                for (Pair<String, LatLng> location : locations) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(location.second);
                    markerOptions.title(location.first);
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(markerLocationIcon));
                    markerOptions.draggable(false);

                    map.addMarker(markerOptions);

                    //include bounds
                    bounds.include(location.second);
                    // Only ever set to true, so it stays true across later updateUserLocation
                    // calls.
                    boundsIncluded = true;
                }
            }
        }

		if (this.userLocation != null) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(userLocation);
			markerOptions.title(activity.getResources().getString(markerUserTitle));
			markerOptions.icon(BitmapDescriptorFactory.fromResource(markerUserIcon));
			markerOptions.draggable(false);

			map.addMarker(markerOptions);

			//include in bounds
			bounds.include(userLocation);
            boundsIncluded = true;

            // newLatLngBounds with padding needs the map view to be laid out, so the first framing
            // waits for a global layout pass, and the listener removes itself so it runs only
            // once. 75 is the padding in pixels.
            final View view = this.mapFragment.getView();
            if (view != null && view.getViewTreeObserver() != null && view.getViewTreeObserver().isAlive()) {
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewTreeObserver observer = view.getViewTreeObserver();
                        if (observer.isAlive())
                            observer.removeGlobalOnLayoutListener(this);

                        //update the map
                        MapUtils.this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 75));
                    }
                });
            }
		}
	}

	/**
	 * Unlike initialize, this moves the camera right away, assuming the view is already laid out.
	 * A non-null location ensures build() has at least one point.
	 */
	public void updateUserLocation(LatLng location) {
		this.userLocation = location;

        if (map != null)
            map.clear();

        this.initialize();
		
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 75));
	}

    private boolean boundsIncluded = false;

	//GoogleMaps Listeners

    private GoogleMap.OnCameraChangeListener onCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // Each camera change snaps back to bounds. With interaction allowed, the listener
            // drops itself after the first change so the user can then pan and zoom freely;
            // otherwise the view stays pinned to the bounds.
            if (boundsIncluded) {
                MapUtils.this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 75));
            }

            if (allowUserInteraction) {
                map.setOnCameraChangeListener(null);
            }
        }
    };

    private GoogleMap.OnMarkerClickListener onMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            activity.startActivity(listenerIntent);
            // Returning true consumes the tap, so the map's default marker behaviour does not run.
            return true;
        }
    };

	/**
	 * Each fix is added to bounds, where earlier fixes remain, and the camera is reframed. With
	 * interaction allowed only the first fix is used, though the my-location layer stays on.
	 */
	private GoogleMap.OnMyLocationChangeListener onMyLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
		@Override
		public void onMyLocationChange(Location location) {
			//include in bounds
			bounds.include(new LatLng(location.getLatitude(), location.getLongitude()));
            boundsIncluded = true;

			//update the map
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 75));
			
			if (allowUserInteraction)
				map.setOnMyLocationChangeListener(null);
		}
	};

    private GoogleMap.OnMapClickListener onMapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            activity.startActivity(listenerIntent);
        }
    };
}
