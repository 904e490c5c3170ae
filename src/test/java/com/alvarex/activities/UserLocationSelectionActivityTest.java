/*
 * Checks the screen where the user sets a location in one of three modes: the device's GPS
 * position, a point long-pressed on the map, or an address typed and looked up. Each test sets
 * GeocoderAnswers.answer to decide what address lookups return, then opens the screen, acts on it
 * and presses back. Leaving stores the mode, point and country in UserLocationStorage, and the
 * tests read them after waiting for the screen to finish. The typed-address path starts a search
 * screen, and its result must be delivered to the location screen by hand.
 */
package com.alvarex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.android.R;
import com.alvarex.basis.location.LocationService;
import com.alvarex.basis.location.UserLocationMode;
import com.alvarex.basis.location.UserLocationStorage;
import com.alvarex.location.GeocoderAnswers;
import com.alvarex.location.MapProbe;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The user's location: device position, a point pressed on the map, or a typed address. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderAnswers.class)
public class UserLocationSelectionActivityTest {

    /** Opens the screen from the home screen's location item, as a logged-in user. */
    private static UserLocationSelectionActivity open() throws Exception {
        AppDriver.login();
        AppDriver.bindLocationService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_location);
        // The home screen's location menu item starts the screen, and startNext returns that
        // started screen.
        return AppDriver.startNext(UserLocationSelectionActivity.class);
    }

    private static GoogleMap map(UserLocationSelectionActivity screen) {
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static void back(Activity screen) {
        // Only the key-down event is sent. Leaving through back is what makes the screen store the
        // chosen mode and point.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aPointPressedOnTheMapIsStoredWithItsCountry() throws Exception {
        GeocoderAnswers.answer = Arrays.asList(GeocoderAnswers.address("Vigo", "ES", "Spain", 42.24, -8.72));
        UserLocationSelectionActivity screen = open();

        ((RadioButton) screen.findViewById(R.id.radio_button_point_on_map)).performClick();
        // The radio button switches to point mode first. The long press then places the single
        // marker on the pressed point.
        MapProbe.longPress(map(screen), new LatLng(42.24, -8.72));
        assertEquals(Arrays.asList("You are here @ 42.24,-8.72"), MapProbe.markers(map(screen)));
        back(screen);

        AppDriver.waitFor(screen::isFinishing);
        assertEquals(UserLocationMode.PointOnMap, UserLocationStorage.getLocationMode());
        assertEquals(new LatLng(42.24, -8.72), UserLocationStorage.getUserLastKnownLocation());
        // The country comes from the geocoder's answer for the pressed point, ES for Vigo.
        assertEquals("ES", UserLocationStorage.getCurrentCountry());
    }

    @Test
    public void inDeviceModeTheFixMovesThePinAndLeavingStopsTheService() throws Exception {
        GeocoderAnswers.answer = Arrays.asList(GeocoderAnswers.address("Porto", "PT", "Portugal", 41.15, -8.61));
        UserLocationSelectionActivity screen = open();
        // Device mode is the one checked when the screen opens from home after the service is
        // bound.
        assertTrue(((RadioButton) screen.findViewById(R.id.radio_button_device_location)).isChecked());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.15);
        fix.setLongitude(-8.61);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The wait ends when the single marker sits on the fix's coordinates.
        AppDriver.waitFor(() -> MapProbe.markers(map(screen)).equals(Arrays.asList("You are here @ 41.15,-8.61")));
        back(screen);

        AppDriver.waitFor(screen::isFinishing);
        assertEquals(UserLocationMode.DeviceLocation, UserLocationStorage.getLocationMode());
        assertEquals("PT", UserLocationStorage.getCurrentCountry());
        // Leaving in device mode stops LocationService, which the shadow records as the next
        // stopped service.
        assertEquals(LocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aTypedAddressIsLookedUpAndTheChosenOneStored() throws Exception {
        // The first answer has no locality and the second is Vigo. Only Vigo becomes a row, yet
        // the first answer's country, FR, is the one stored at the end.
        GeocoderAnswers.answer = Arrays.asList(GeocoderAnswers.address(null, "FR", "France", 45.0, 1.0),
                GeocoderAnswers.address("Vigo", "ES", "Spain", 42.24, -8.72));
        UserLocationSelectionActivity screen = open();
        ((RadioButton) screen.findViewById(R.id.radio_button_custom_location)).performClick();
        // Custom mode shows the input layout. The button that submits it has the id
        // custon_location_layout_button as it stands.
        assertTrue(screen.findViewById(R.id.custom_location_layout).isShown());
        ((EditText) screen.findViewById(R.id.custom_location_layout_input)).setText("Vigo");
        screen.findViewById(R.id.custon_location_layout_button).performClick();

        UserCustomLocationSelectionActivity search = AppDriver.startNext(UserCustomLocationSelectionActivity.class);
        // The typed text reaches the search screen unchanged as its tokenCustomLocationUserInput
        // extra.
        assertEquals("Vigo", search.getIntent().getStringExtra(UserCustomLocationSelectionActivity.tokenCustomLocationUserInput));
        ListView list = (ListView) search.findViewById(R.id.custom_locations_list);
        AppDriver.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        // A row reads as the locality, a comma and space, then the country name.
        assertEquals("Vigo, Spain", row.getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The search screen's RESULT_OK and its result intent are delivered by hand, and the
        // marker then moves to the chosen address.
        shadowOf(screen).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals(Arrays.asList("You are here @ 42.24,-8.72"), MapProbe.markers(map(screen)));
        back(screen);

        AppDriver.waitFor(screen::isFinishing);
        assertEquals(UserLocationMode.CustomLocation, UserLocationStorage.getLocationMode());
        assertEquals(new LatLng(42.24, -8.72), UserLocationStorage.getUserLastKnownLocation());
        // The first address with a country code gives the country.
        assertEquals("FR", UserLocationStorage.getCurrentCountry());
    }

    @Test
    public void aSearchWithoutTextOrResultsLeavesTheLocationAsItWas() throws Exception {
        // With a null answer, the lookup finds no address.
        GeocoderAnswers.answer = null;
        UserLocationSelectionActivity screen = open();
        ((RadioButton) screen.findViewById(R.id.radio_button_custom_location)).performClick();
        screen.findViewById(R.id.custon_location_layout_button).performClick();
        // An empty input never starts the search. The next started activity is the information
        // popup with the empty-city text.
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getString(R.string.com_alvarex_location_emptycity), popup.getStringExtra(InformationActivity.tokenDescription));

        ((EditText) screen.findViewById(R.id.custom_location_layout_input)).setText("Nowhere");
        screen.findViewById(R.id.custon_location_layout_button).performClick();
        UserCustomLocationSelectionActivity search = AppDriver.startNext(UserCustomLocationSelectionActivity.class);
        // The progress dialog of the lookup comes first.
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog noResults = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(search.getString(R.string.com_alvarex_location_noresults), shadowOf(noResults).getMessage().toString());
        noResults.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(search::isFinishing);
        // Dismissing the no-results dialog ends the search with RESULT_FIRST_USER and no data, so
        // the location screen receives a null intent.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(search).getResultCode());
        shadowOf(screen).receiveResult(search.getIntent(), Activity.RESULT_FIRST_USER, null);
        // The marker stays at a position this test never sets, the one the screen showed before
        // the search.
        assertEquals(Arrays.asList("You are here @ 41.215015,-8.622919"), MapProbe.markers(map(screen)));
    }

    @Test
    public void leavingAnUnchangedPointKeepsTheStoredCountryWithoutALookup() throws Exception {
        AppDriver.login();
        UserLocationStorage.setLocationMode(UserLocationMode.PointOnMap);
        UserLocationStorage.setUserLastKnownLocation(new LatLng(41.15, -8.61));
        UserLocationStorage.setCurrentCountry("PT");
        GeocoderAnswers.answer = Arrays.asList(GeocoderAnswers.address("Vigo", "ES", "Spain", 42.24, -8.72));
        // The screen is built directly rather than through open, so no location service is bound.
        // The stored point mode checks the matching radio button.
        UserLocationSelectionActivity screen = Robolectric.buildActivity(UserLocationSelectionActivity.class).setup().get();
        assertTrue(((RadioButton) screen.findViewById(R.id.radio_button_point_on_map)).isChecked());

        back(screen);

        // Back finishes the screen with no wait. Had the point been looked up, the geocoder's Vigo
        // answer would have stored ES.
        assertTrue(screen.isFinishing());
        assertEquals("PT", UserLocationStorage.getCurrentCountry());
    }

    @Test
    public void aPointWithoutCountryFallsBackToTheUsersCountry() throws Exception {
        // The only answer has neither a country code nor a country name.
        GeocoderAnswers.answer = Arrays.asList(GeocoderAnswers.address("Sea", null, null, 40.0, -20.0));
        UserLocationSelectionActivity screen = open();
        ((RadioButton) screen.findViewById(R.id.radio_button_point_on_map)).performClick();
        MapProbe.longPress(map(screen), new LatLng(40.0, -20.0));
        back(screen);

        AppDriver.waitFor(screen::isFinishing);
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("USER_LOCATION_PREFS_NAME", Context.MODE_PRIVATE)
                .getString("userLastKnownLocationCountry", null));
        // The stored country preference stays empty, yet getCurrentCountry still returns ES, so
        // the getter falls back when nothing is stored.
        assertEquals("ES", UserLocationStorage.getCurrentCountry());
    }
}
