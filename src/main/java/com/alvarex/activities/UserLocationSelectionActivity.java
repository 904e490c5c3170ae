/*
 * Lets the user set their location on a map in one of three modes: device position, a long-pressed
 * point, or a typed place name. onCreate restores the stored location and mode, and checking the
 * matching radio button applies each mode's map gestures, search box visibility and location
 * service state. Device updates arrive through updateLocation, long presses through the map
 * listener, and typed searches go to UserCustomLocationSelectionActivity and come back in
 * onActivityResult. Every path ends in defineUserLocation, which updates userLocation and redraws
 * the single marker. On back or home, finishAction saves location and mode, then either finishes
 * at once or first looks up the country and finishes in countryResult.
 */
package com.alvarex.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockFragmentActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.location.UpdatedLocationInterface;
import com.alvarex.basis.location.UserLocationMode;
import com.alvarex.basis.location.UserLocationStorage;
import com.alvarex.location.GetCountryByCoordinates;
import com.alvarex.location.GetCountryByCoordinatesInterface;
import com.alvarex.location.LocationUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class UserLocationSelectionActivity extends AbstractPinSherlockFragmentActivity implements UpdatedLocationInterface, GetCountryByCoordinatesInterface {

    /**
     * Request code for the address search; onActivityResult matches it to tell that result apart.
     */
    private final static int RETURN_USER_CUSTOM_LOCATION_SELECTION = 100;

    private GoogleMap map;

    private UserLocationMode locationMode;
    private LatLng userLocation;
    private LocationUtils locationOnMapUtils;
    private RelativeLayout customLocationLayout;
    private EditText customLocationInput;

    /**
     * The location at entry; finishAction compares the final location with it to decide whether a
     * country lookup is needed.
     */
    private LatLng initialUserKnownLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_location_selection_layout);

        customLocationLayout        = (RelativeLayout) findViewById(R.id.custom_location_layout);
        customLocationInput         = (EditText) customLocationLayout.findViewById(R.id.custom_location_layout_input);
        customLocationInput.setOnEditorActionListener(onEditorActionListener);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        map = mapFragment.getMap();
        map.setOnMapLongClickListener(onMapLongClickListener);

        initialUserKnownLocation = UserLocationStorage.getUserLastKnownLocation();
        // The first view and search results use a fixed zoom of 8, while long presses and device
        // updates keep the current camera zoom.
        defineUserLocation(initialUserKnownLocation, 8.0F);

        locationMode = UserLocationStorage.getLocationMode();
        // Must exist before the radio button is checked below, because the device-location branch
        // of the check listener starts this service.
        locationOnMapUtils = new LocationUtils(this);

        RadioGroup locationRadioGroup = (RadioGroup) findViewById(R.id.location_mode_radio_group);
        locationRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        // RadioGroup.check fires the change listener when the id differs from the one already
        // checked, which applies the restored mode's settings.
        locationRadioGroup.check(getRadioButtonChecked());

        Button geocodingButton = (Button) findViewById(R.id.custon_location_layout_button);
        geocodingButton.setOnClickListener(geocodingOnClickListener);

        AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), getResources().getString(R.string.com_alvarex_location_actionbartitle));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service is resumed only in device mode, while onPause stops it in every mode.
        if (UserLocationMode.DeviceLocation.equals(locationMode)) {
            locationOnMapUtils.startLocationService();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationOnMapUtils.stopLocationService();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the state is saved first; finishing then happens in finishAction or,
        // after a country lookup, in countryResult.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishAction();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home gets the same save-and-finish handling as back before the menu event goes on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finishAction();
        }
        return super.onOptionsItemSelected(item);
    }

    private void finishAction() {
        UserLocationStorage.setUserLastKnownLocation(userLocation);
        UserLocationStorage.setLocationMode(locationMode);
        locationOnMapUtils.stopLocationService();
        // The coordinates are compared as exact doubles, so any move, however small, triggers a
        // lookup; a lookup also runs when no country is stored yet, even if the location is
        // unchanged.
        if (!TextUtils.isEmpty(UserLocationStorage.getCurrentCountry()) && initialUserKnownLocation.latitude == userLocation.latitude && initialUserKnownLocation.longitude == userLocation.longitude) {
            // If it is defined a country and there isn't a difference between the initial and the user defined location, just finish
            finish();
        } else {
            // This activity is passed as the GetCountryByCoordinatesInterface callback, whose
            // countryResult stores the country and finishes.
            GetCountryByCoordinates.run(userLocation, this, new Pair<Activity, Integer>(this, R.string.com_alvarex_location_save_message));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_FIRST_USER from the no-results dialog, or a cancelled search, leaves the location
        // as it was.
        if (requestCode == RETURN_USER_CUSTOM_LOCATION_SELECTION && resultCode == RESULT_OK) {
            Address geocodingAddress = (Address) data.getExtras().get(UserCustomLocationSelectionActivity.tokenCustomLocationUserSelected);
            if (geocodingAddress != null) {
                // Only the coordinates of the chosen Address are kept; the mode stays
                // CustomLocation.
                userLocation = new LatLng(geocodingAddress.getLatitude(), geocodingAddress.getLongitude());
                defineUserLocation(userLocation, 8.0F);
            }
        }
    }

    /**
     * Maps the stored mode to a radio id; DeviceLocation, or any mode not matched below including
     * null, selects the device-location button.
     */
    private int getRadioButtonChecked() {
        int selectionId = R.id.radio_button_device_location;
        if (UserLocationMode.PointOnMap.equals(locationMode)) {
            selectionId = R.id.radio_button_point_on_map;
        } else if (UserLocationMode.CustomLocation.equals(locationMode)) {
            selectionId = R.id.radio_button_custom_location;
        }
        return selectionId;
    }

    /**
     * Clearing the map before adding the marker keeps exactly one pin on screen, and the field
     * always matches that pin.
     */
    private void defineUserLocation(LatLng userLocation, float zoom) {
        this.userLocation = userLocation;
        MarkerOptions marker = new MarkerOptions();
        marker.position(this.userLocation);
        marker.title(getResources().getString(R.string.location_user_position));
        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin_user));
        map.clear();
        map.addMarker(marker);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(this.userLocation, zoom));
    }

    private GoogleMap.OnMapLongClickListener onMapLongClickListener = new GoogleMap.OnMapLongClickListener() {
        @Override
        public void onMapLongClick(LatLng userSelection) {
            // Only point-on-map mode lets a long press move the pin.
            if (!UserLocationMode.PointOnMap.equals(locationMode)) {
                return;
            }
            // Keeps the user's current zoom while moving the pin to the pressed point.
            defineUserLocation(userSelection, map.getCameraPosition().zoom);
        }
    };

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
            if (radioButtonId == R.id.radio_button_device_location) {
                locationMode = UserLocationMode.DeviceLocation;
                // Only this branch saves the mode at once; the other modes are saved when
                // finishAction runs.
                UserLocationStorage.setLocationMode(locationMode);
                customLocationLayout.setVisibility(View.GONE);
                // Gestures and zoom controls are off so that only device updates move the map in
                // this mode.
                map.getUiSettings().setAllGesturesEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);
                locationOnMapUtils.startLocationService();
            } else if (radioButtonId == R.id.radio_button_point_on_map) {
                locationMode = UserLocationMode.PointOnMap;
                customLocationLayout.setVisibility(View.GONE);
                // Point-on-map mode is the only one that lets the user pan and zoom freely before
                // long-pressing.
                map.getUiSettings().setAllGesturesEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(true);
                locationOnMapUtils.stopLocationService();
            } else if (radioButtonId == R.id.radio_button_custom_location) {
                locationMode = UserLocationMode.CustomLocation;
                // The search box is visible only in custom-location mode.
                customLocationLayout.setVisibility(View.VISIBLE);
                map.getUiSettings().setAllGesturesEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);
                locationOnMapUtils.stopLocationService();
            }
        }
    };

    private View.OnClickListener geocodingOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            geoCodingSearch();
        }
    };

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Only the keyboard's search action is handled; returning false for other actions
            // leaves them to default handling.
            if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                geoCodingSearch();
                return true;
            }
            return false;
        }
    };

    private void geoCodingSearch() {
        String searchText = customLocationInput.getText().toString();
        // An empty search shows a message instead of opening the results screen.
        if (!TextUtils.isEmpty(searchText)) {
            Intent userCustomAddressSelectionIntent = new Intent(UserLocationSelectionActivity.this, UserCustomLocationSelectionActivity.class);
            userCustomAddressSelectionIntent.putExtra(UserCustomLocationSelectionActivity.tokenCustomLocationUserInput, searchText);
            startActivityForResult(userCustomAddressSelectionIntent, RETURN_USER_CUSTOM_LOCATION_SELECTION);
        } else {
            AlvaRexApplication.getInstance().popupMessage(UserLocationSelectionActivity.this, R.string.com_alvarex_location_emptycity);
        }
    }

    /**
     * Receives device positions as an UpdatedLocationInterface and moves the pin while keeping the
     * current zoom.
     */
    public void updateLocation(double latitude, double longitude) {
        defineUserLocation(new LatLng(latitude, longitude), map.getCameraPosition().zoom);
    }

    @Override
    public void countryResult(String country, LatLng coordinates) {
        UserLocationStorage.setCurrentCountry(country);
        finish();
    }
}
