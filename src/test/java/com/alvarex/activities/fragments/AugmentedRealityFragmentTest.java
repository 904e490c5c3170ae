/*
 * Checks the augmented reality screen against a real rendering. The camera gets fixed view angles,
 * the shadow sensor manager gets an accelerometer and a magnetometer, and the last known GPS fix
 * is set so that one store lies due west. The first case opens the screen from the side menu,
 * feeds readings that point the phone at that store until its box is drawn, and then touches the
 * box to open the user's card. A second case leaves the screen while a card is being fetched and
 * checks that no card screen starts; a third checks which stores the range search returns.
 */
package com.alvarex.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alvarex.AppDriver;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.InboxMessagesTest;
import com.alvarex.activities.LoyaltyCardActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.augmentedreality.webservices.Store;
import com.alvarex.basis.location.LocationService;
import com.alvarex.basis.webservices.enduser.LoyaltyCardAddCardServiceV2;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The stores around the user drawn over the camera, and the card of a touched store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AugmentedRealityFragmentTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The phone held 10 degrees back from upright (pitch -80), its camera facing the azimuth. */
    private static void pointPhoneAt(SensorManager sensors, double azimuth) {
        // The tilt is 10 degrees from upright, and the field is a horizontal north part of 20 plus
        // a downward part of 40.
        double a = Math.toRadians(azimuth), tilt = Math.toRadians(10), north = 20, down = 40;
        // Gravity lies along +y and leans 10 degrees into +z: about 9.66 on y and 1.70 on z.
        float[] gravity = {0, (float) (9.81 * Math.cos(tilt)), (float) (9.81 * Math.sin(tilt))};
        // The north part is turned by the azimuth around the vertical, then the pair is tilted the
        // same way as gravity; at azimuth 0 this gives about (0, -35.9, -26.6).
        float[] field = {(float) (-north * Math.sin(a)), (float) (north * Math.cos(a) * Math.sin(tilt) - down * Math.cos(tilt)),
                (float) (-north * Math.cos(a) * Math.cos(tilt) - down * Math.sin(tilt))};
        // Every listed sensor gets one event: the accelerometer gets gravity, and any other sensor
        // (here the magnetometer) gets the field.
        for (Sensor sensor : sensors.getSensorList(Sensor.TYPE_ALL)) {
            float[] values = sensor.getType() == Sensor.TYPE_ACCELEROMETER ? gravity : field;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
        }
    }

    /** Robolectric keeps these parameters for the camera that the screen opens next. */
    private static void giveTheCameraItsViewAngles() {
        Camera camera = Camera.open();
        camera.getParameters().set("horizontal-view-angle", "60");
        camera.getParameters().set("vertical-view-angle", "40");
        // Releasing the camera leaves it free for the screen to open.
        camera.release();
    }

    @Test
    public void touchingTheBoxOfAStoreWithTheUsersCardOpensTheCard() throws Exception {
        AppDriver.login();
        // The user's card at the burger store, which the touch should open; its id is checked
        // later on the started intent.
        String cardId = LoyaltyCardAddCardServiceV2.createCard(app, "t-burger", new CardInstanceRequest(), false).getBody().getCardId();
        // A card of a store out of view, whose box must not answer the touch.
        InboxMessagesTest.addCoffeeCard();
        giveTheCameraItsViewAngles();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are added before the screen opens, so they are in the list when it looks
        // for sensors.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // East of the Grill House, which lies due west (bearingTo gives about -90); every other
        // store lies east.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.182);
        here.setLongitude(-8.680);
        // The screen's own position comes from this last known GPS fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Location grillHouse = new Location("store");
        // Same latitude, 0.009 degrees further west, so the bearing from here is close to due
        // west.
        grillHouse.setLatitude(41.182);
        grillHouse.setLongitude(-8.689);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView options = (ListView) home.findViewById(R.id.home_options_list);
        // Clicks the side menu row whose view id is 109, which HomeActivityTest maps to
        // AugmentedRealityFragment; each row is built with getView so its id can be read.
        for (int i = 0; i < options.getCount(); i++) {
            View row = options.getAdapter().getView(i, null, options);
            if (row.getId() == 109) {
                options.performItemClick(row, i, i);
            }
        }
        // The fragment is added after the click, so its view is looked up only once it exists.
        AppDriver.waitFor(() -> home.findViewById(R.id.augmented_view) != null);
        View view = home.findViewById(R.id.augmented_view);
        // An off-screen bitmap the size of the view receives its drawing, so pixels can be read
        // back.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // Facing the store puts its box in the middle across and at a quarter down (pitch -80 in a
        // 40 degree view); the box reaches 110 px left of that point, the merchant image 100 px.
        float x = view.getWidth() / 2f, y = view.getHeight() / 4f;
        // The readings and a redraw are repeated on every poll, so the check passes once the
        // screen has taken in the orientation and drawn its boxes.
        AppDriver.waitFor(() -> {
            // bearingTo returns degrees from -180 to 180; adding 360 and taking the remainder maps
            // about -90 to 270, the azimuth the readings point at.
            pointPhoneAt(sensors, (here.bearingTo(grillHouse) + 360) % 360);
            view.draw(new Canvas(screen));
            // 105 px to the left lies between the image edge at 100 and the box edge at 110, so a
            // cyan pixel there means the box itself is drawn.
            return screen.getPixel((int) x - 105, (int) y) == Color.CYAN;
        });

        long now = SystemClock.uptimeMillis();
        // A single up event, with equal down and event times, at the point where the store's box
        // was found.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));

        // The home screen may have asked for a rating first.
        final Intent[] started = new Intent[1];
        // Started intents are taken one at a time until the card screen turns up; the one-slot
        // array lets the lambda hand the matched intent out.
        AppDriver.waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(LoyaltyCardActivity.class.getName()));
        assertEquals(cardId, started[0].getStringExtra("tokenCardId"));
        // Opening the card also keeps a copy of it in the local database.
        assertNotNull(AlvaRexApplication.getInstance().getDb().getCard(cardId));
    }

    @Test
    public void leavingTheScreenWhileTheCardIsFetchedOpensNothing() throws Exception {
        AppDriver.login();
        String cardId = LoyaltyCardAddCardServiceV2.createCard(app, "t-burger", new CardInstanceRequest(), false).getBody().getCardId();
        giveTheCameraItsViewAngles();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AugmentedRealityFragment screen = new AugmentedRealityFragment();
        // The fragment is put in place directly rather than through the menu, and the pending
        // transaction is run so it is attached before startLoyalty.
        home.switchFragment(R.id.home, screen);
        home.getSupportFragmentManager().executePendingTransactions();

        // Starts fetching the card, then replaces the screen with an empty fragment before
        // settle() is called.
        screen.startLoyalty(cardId);
        home.switchFragment(R.id.home, new Fragment());
        home.getSupportFragmentManager().executePendingTransactions();
        AppDriver.settle();

        // The card still reaches the local database.
        assertNotNull(AlvaRexApplication.getInstance().getDb().getCard(cardId));
        // Drains every intent started from home; none of them may be for the card screen.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertNotEquals(LoyaltyCardActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void theStoresAskedForAreThoseWithinTheSearchRangeInKilometres() throws Exception {
        AppDriver.login();
        List<String> names = new ArrayList<String>();
        // Coordinates and range are passed as strings; the range is the app's
        // LOCATION_SEARCH_RANGE constant.
        for (Store store : new AugmentedRealityFragment().getStores("41.215015", "-8.622919", String.valueOf(LocationService.LOCATION_SEARCH_RANGE))) {
            names.add(store.getName());
        }

        // Boavista lies 6 km away, Vigo 114 km.
        assertEquals(true, names.contains("Bean There Boavista"));
        assertEquals(false, names.contains("Bean There Vigo"));
    }
}
