/*
 * Checks the map of a card merchant's stores and the maps of where an offer can be redeemed. The
 * Robolectric config puts GeocoderAnswers in place of the geocoder. Each test either fixes the
 * user's location as a point on the map with pointOnMap, or drives device mode by binding the
 * location service and sending a GPS fix. Markers are read through MapProbe as "title @ lat,lng"
 * strings, so every assertion compares an ordered marker list. coffeeCard and openStores create a
 * card and open its stores screen, one after the other.
 */
package com.alvarex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alvarex.AppDriver;
import com.alvarex.android.R;
import com.alvarex.basis.location.UserLocationMode;
import com.alvarex.basis.location.UserLocationStorage;
import com.alvarex.basis.webservices.enduser.GetCouponDetailsService;
import com.alvarex.basis.webservices.enduser.LoyaltyCardAddCardServiceV2;
import com.alvarex.basis.webservices.enduser.resources.CardFieldContent;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceRequest;
import com.alvarex.location.GeocoderAnswers;
import com.alvarex.location.MapProbe;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The maps of a card's merchant stores and of where an offer is redeemed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderAnswers.class)
public class StoreAndOfferMapsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static void pointOnMap(double latitude, double longitude, String country) {
        // Sets the three stored values the screens read: the mode, the point and the country code
        // that the store list is expected to keep to.
        UserLocationStorage.setLocationMode(UserLocationMode.PointOnMap);
        UserLocationStorage.setUserLastKnownLocation(new LatLng(latitude, longitude));
        UserLocationStorage.setCurrentCountry(country);
    }

    /** A card of the coffee merchant, which has stores in Portugal and Spain. */
    private String coffeeCard() {
        CardFieldContent name = new CardFieldContent();
        name.setFieldId("494950");
        name.setContent("Ana");
        CardInstanceRequest request = new CardInstanceRequest();
        request.setFields(Arrays.asList(name));
        // The service returns the new card's id, which openStores passes on. The card's template
        // t-coffee is the merchant whose stores are mapped.
        return LoyaltyCardAddCardServiceV2.createCard(app, "t-coffee", request, false).getBody().getCardId();
    }

    /** Opened as the card screen's stores button does. */
    private LoyaltyCardMerchantStoresActivity openStores(String cardId) {
        Intent intent = new Intent(app, LoyaltyCardMerchantStoresActivity.class).putExtra("tokenCardId", cardId);
        return Robolectric.buildActivity(LoyaltyCardMerchantStoresActivity.class, intent).setup().get();
    }

    private static GoogleMap map(FragmentActivity screen, int id) {
        // getMap returns the fragment's GoogleMap at once, so the tests can read markers without a
        // callback.
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(id)).getMap();
    }

    @Test
    public void theCardsStoresInTheUsersCountryAreMarkedNearestFirst() throws Exception {
        AppDriver.login();
        pointOnMap(41.15, -8.61, "PT");
        GoogleMap map = map(openStores(coffeeCard()), R.id.map_merchant_stores_locations);

        // From 41.15,-8.61 the Boavista store lies 0.0079 degrees north and 0.0191 west, nearer
        // than Maia at 0.0653 north, so Boavista comes first. The user's marker follows the
        // stores, and no Spanish store appears.
        AppDriver.waitFor(() -> !MapProbe.markers(map).isEmpty());
        assertEquals(Arrays.asList("Bean There Boavista @ 41.1579,-8.6291", "Bean There Maia @ 41.2153,-8.622", "You are here @ 41.15,-8.61"),
                MapProbe.markers(map));
    }

    @Test
    public void inDeviceModeTheStoresAreThoseOfTheCountryWhereTheDeviceIs() throws Exception {
        AppDriver.login();
        UserLocationStorage.setCurrentCountry("PT");
        AppDriver.bindLocationService();
        GeocoderAnswers.answer = Arrays.asList(GeocoderAnswers.address("Vigo", "ES", "Spain", 42.24, -8.72));
        LoyaltyCardMerchantStoresActivity screen = openStores(coffeeCard());
        // The test waits for the service bind and runs queued main-thread work before it sends the
        // fix. The fix carries the current time as its timestamp.
        AppDriver.waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.24);
        fix.setLongitude(-8.72);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        GoogleMap map = map(screen, R.id.map_merchant_stores_locations);
        AppDriver.waitFor(() -> !MapProbe.markers(map).isEmpty());
        // The device's own position is the map's my-location layer, not a marker.
        assertEquals(Arrays.asList("Bean There Vigo @ 42.237,-8.721"), MapProbe.markers(map));
        // The geocoder's answer for the fix changes the stored country from PT to ES, and only the
        // Vigo store is marked.
        assertEquals("ES", UserLocationStorage.getCurrentCountry());
    }

    @Test
    public void storesThatCannotBeHadAreToldInAnErrorPopup() throws Exception {
        AppDriver.login();
        pointOnMap(41.15, -8.61, "PT");
        // card-unknown was never created, so the stores lookup fails. A generic error popup starts
        // and the map keeps no markers.
        LoyaltyCardMerchantStoresActivity screen = openStores("card-unknown");

        InformationActivity popup = AppDriver.startNext(InformationActivity.class);
        assertEquals(app.getString(R.string.com_alvarex_error_generic), popup.getIntent().getStringExtra(InformationActivity.tokenDescription));
        assertEquals(Collections.emptyList(), MapProbe.markers(map(screen, R.id.map_merchant_stores_locations)));
    }

    @Test
    public void tappingAnOffersMapOpensTheMapOfWhereItIsRedeemed() throws Exception {
        AppDriver.login();
        pointOnMap(41.15, -8.61, "PT");
        Intent intent = new Intent(app, CouponTemplateActivity.class)
                .putExtra("tokenCoupon", GetCouponDetailsService.getCouponDetails(app, "cp-display", null, false).getBody());
        CouponTemplateActivity offer = Robolectric.buildActivity(CouponTemplateActivity.class, intent).setup().get();
        Fragment body = offer.getSupportFragmentManager().findFragmentById(R.id.coupon_body_fragment);
        // The small map is a child fragment of the offer body, so it is found through the body's
        // child fragment manager, not the activity's.
        SupportMapFragment small = (SupportMapFragment) body.getChildFragmentManager().findFragmentById(R.id.coupon_map_redeem_locations);
        // A click on the small map at 41.2,-8.6 opens the full redeem-locations screen.
        MapProbe.click(small.getMap(), new LatLng(41.2, -8.6));

        CouponRedeemLocationsActivity screen = AppDriver.startNext(CouponRedeemLocationsActivity.class);
        // These markers are not in distance order. Simao Bolivar, 0.0653 degrees north of the
        // point, is listed before Boavista, 0.0079 north.
        assertEquals(Arrays.asList("Rua Simao Bolivar 12 @ 41.2153,-8.622", "Avenida da Boavista 1200 @ 41.1579,-8.6291", "You are here @ 41.15,-8.61"),
                MapProbe.markers(map(screen, R.id.map_coupon_redeem_locations)));
    }

    @Test
    public void inDeviceModeTheFirstFixOfTheMyLocationLayerJoinsTheOffersInView() throws Exception {
        AppDriver.login();
        Intent intent = new Intent(app, CouponRedeemLocationsActivity.class)
                .putExtra("tokenCoupon", GetCouponDetailsService.getCouponDetails(app, "cp-textcode", null, false).getBody());
        CouponRedeemLocationsActivity screen = Robolectric.buildActivity(CouponRedeemLocationsActivity.class, intent).setup().get();
        GoogleMap map = map(screen, R.id.map_coupon_redeem_locations);
        // Before any fix arrives, only the offer's single redeem location is marked.
        assertEquals(Arrays.asList("Rua Simao Bolivar 12 @ 41.2153,-8.622"), MapProbe.markers(map));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.1953);
        fix.setLongitude(-8.602);
        MapProbe.myLocationChange(map, fix);
        // The camera centres between the marker and the first fix: (41.2153 + 41.1953) / 2 =
        // 41.2053 and (-8.622 + -8.602) / 2 = -8.612.
        assertEquals(new LatLng(41.2053, -8.612), map.getCameraPosition().target);
        fix.setLatitude(40.0);
        MapProbe.myLocationChange(map, fix);
        // A second fix at latitude 40.0 leaves the camera where the first fix put it, so only the
        // first fix moves the view.
        assertEquals(new LatLng(41.2053, -8.612), map.getCameraPosition().target);
    }
}
