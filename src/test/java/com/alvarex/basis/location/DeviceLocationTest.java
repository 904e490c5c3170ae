/*
 * Checks LocationService and UserLocationStorage against Robolectric's LocationManager shadow. fix
 * builds a Location at a fixed longitude with the chosen provider, latitude, time and accuracy, so
 * the latitude alone tells which fix got through. On creation the service listens to both the GPS
 * and network providers. Each fix is weighed against the best one accepted so far before the
 * callback is called, and destroying the service removes its listeners. The storage gives the last
 * location by mode, either from device fixes or from a stored point, and gives the country from a
 * stored value, else the logged-in user, else the device locale.
 */
package com.alvarex.basis.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alvarex.AppDriver;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** Which device fix counts, and which location and country the app then works with. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLocationTest {

    private static Location fix(String provider, double latitude, long time, float accuracy) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(-8.6);
        fix.setTime(time);
        fix.setAccuracy(accuracy);
        return fix;
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void onlyAFixThatBeatsTheBestOneReachesTheListener() {
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class).create();
        LocationService service = controller.get();
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(service));
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(service));
        final List<Double> heard = new ArrayList<Double>();
        // The callback records only the latitude, so the expected list names the fixes that
        // passed.
        service.setCallback((lat, lng) -> heard.add(lat));
        long now = System.currentTimeMillis();
        String gps = LocationManager.GPS_PROVIDER, network = LocationManager.NETWORK_PROVIDER;

        // The first fix has nothing to compare against and is taken.
        service.onLocationChanged(fix(gps, 1, now, 50));
        // Newer but 250 m less accurate, from another provider: kept out.
        service.onLocationChanged(fix(network, 2, now + 1000, 300));
        // Newer, 50 m less accurate, same provider: taken.
        service.onLocationChanged(fix(gps, 3, now + 2000, 100));
        // More than 10 s older, however accurate: kept out.
        service.onLocationChanged(fix(network, 4, now - 20000, 5));
        // Older, but more accurate: taken.
        service.onLocationChanged(fix(network, 5, now + 1000, 20));
        // More than 10 s newer, however inaccurate: taken.
        service.onLocationChanged(fix(network, 6, now + 20000, 5000));

        // Each fix is weighed against the last one taken. Fix 4 is 22 s older than fix 3, so it is
        // dropped. Fix 6 is 19 s newer than fix 5, beyond the 10 s window, so its 5000 m accuracy
        // does not matter.
        assertEquals(Arrays.asList(1.0, 3.0, 5.0, 6.0), heard);
        controller.destroy();
        // Destroying the service removes its listeners from every provider.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theDeviceModeTakesTheBetterLastFixAndTheOthersTheStoredPoint() {
        // With nothing stored and no fixes, the storage returns a built-in default point.
        assertEquals(new LatLng(41.215015, -8.622919), UserLocationStorage.getUserLastKnownLocation());
        UserLocationStorage.setUserLastKnownLocation(new LatLng(42.24, -8.72));
        assertEquals(new LatLng(42.24, -8.72), UserLocationStorage.getUserLastKnownLocation());

        long now = System.currentTimeMillis();
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 41.1, now - 60000, 10));
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 41.2, now, 500));
        // In device mode, the network fix is 60 s newer than the GPS one. It is picked over the
        // more accurate GPS fix, and the longitude comes from fix.
        assertEquals(new LatLng(41.2, -8.6), UserLocationStorage.getUserLastKnownLocation());

        // In custom mode the stored point is returned and device fixes are ignored.
        UserLocationStorage.setLocationMode(UserLocationMode.CustomLocation);
        assertEquals(new LatLng(42.24, -8.72), UserLocationStorage.getUserLastKnownLocation());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void theCountryIsTheStoredOneElseTheUsersElseTheDevices() throws Exception {
        // With no stored country and no login, the fr-rFR qualifier's device locale gives FR.
        assertEquals("FR", UserLocationStorage.getCurrentCountry());
        AppDriver.login();
        // After login, the user's country wins over the device's.
        assertEquals("ES", UserLocationStorage.getCurrentCountry());
        UserLocationStorage.setCurrentCountry("PT");
        // A stored country wins over both the user's and the device's.
        assertEquals("PT", UserLocationStorage.getCurrentCountry());
    }
}
