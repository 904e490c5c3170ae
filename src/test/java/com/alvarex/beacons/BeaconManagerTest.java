/*
 * Exercises BeaconManager.handleBeacon with a scanned beacon of major 100 and a chosen minor,
 * after a login. seen feeds one scan result, runs what was posted to the main looper, and counts
 * the beaconslog rows. log writes back-dated rows straight into that table through the second
 * connection from db, so a test can set how often and how recently a beacon was seen. Whether the
 * app is in front decides what happens. In front, an InformationBeaconActivity popup starts and
 * view taps its View button. Otherwise a notification is posted, and tapped reads the intent it
 * would start. The connection is closed after each test.
 */
package com.alvarex.beacons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.alvarex.AppDriver;
import com.alvarex.activities.CardsListFiltered;
import com.alvarex.activities.CouponRedeemActivity;
import com.alvarex.activities.CouponTemplateActivity;
import com.alvarex.activities.InboxMessagesTest;
import com.alvarex.activities.InformationBeaconActivity;
import com.alvarex.activities.LoyaltyCardActivity;
import com.alvarex.activities.LoyaltyCardAddActivity;
import com.alvarex.activities.LoyaltyCardBarcodeActivity;
import com.alvarex.activities.MessageActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.Database;
import com.alvarex.basis.webservices.enduser.LoyaltyCardAddCardServiceV2;
import com.alvarex.basis.webservices.enduser.SaveCouponService;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceRequest;
import com.alvarex.basis.webservices.enduser.resources.CardTemplateResponse;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;
import com.alvarex.basis.webservices.enduser.resources.InboxMessageResponse;
import com.alvarex.notifications.NotificationType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A beacon seen by the scan (BeaconManager.handleBeacon): when the server is asked about it, and
 * what each action of the server's answer shows: the popup over the open app, or a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Opened lazily by db and closed after each test.
     */
    private SQLiteDatabase database;

    @Test
    public void aBeaconIsAskedAboutOnceInTwoMinutesWithinTheDaysLimits() throws Exception {
        AppDriver.login();
        AppDriver.setAppInFront(false);
        // One sighting three minutes ago; the new sighting adds a second row, and the server's
        // answer becomes a notification.
        log(6, 3, 1);
        assertEquals(2, seen(6, -80));
        AppDriver.waitFor(() -> shadowOf(notifications()).size() == 1);
        // Still 2 after the notification, so handling the answer added no row.
        assertEquals(2, seen(6, -80));

        log(6, 3, 3);
        // Three more old rows make 5. The sighting just now is seconds old, so this repeat adds
        // nothing.
        assertEquals(5, seen(6, -80));

        db().delete("beaconslog", null, null);
        log(9, 3, 20);
        // Twenty sightings of another beacon three minutes ago keep this one from being logged,
        // and the count stays 20.
        assertEquals(20, seen(6, -80));

        db().delete("beaconslog", null, null);
        log(6, 2 * 24 * 60, 5);
        // Five rows two days old leave just one row after the sighting.
        assertEquals(1, seen(6, -80));
    }

    @Test
    public void aMessageBeaconOverTheOpenAppOffersItsMessage() throws Exception {
        AppDriver.login();
        // The user now holds the coffee card, whose name the popup shows as its title.
        InboxMessagesTest.addCoffeeCard();
        AppDriver.setAppInFront(true);

        seen(5, -80);

        InformationBeaconActivity popup = AppDriver.startNext(InformationBeaconActivity.class);
        assertEquals("Coffee Club", text(popup, R.id.info_title));
        Intent message = view(popup, MessageActivity.class);
        assertEquals("Double points today", ((InboxMessageResponse) message.getSerializableExtra("tokenMessage")).getTitle());
        assertTrue(message.getBooleanExtra("tokenIsBeaconTriggered", false));
    }

    @Test
    public void anOfferBeaconOffersTheCouponTemplateOrTheCouponHeld() throws Exception {
        AppDriver.login();
        AppDriver.setAppInFront(true);
        seen(1, -50);
        Intent template = view(AppDriver.startNext(InformationBeaconActivity.class), CouponTemplateActivity.class);
        // Without a held coupon, the offer opens the coupon template.
        assertEquals("cp-display", ((CouponResponse) template.getSerializableExtra("tokenCoupon")).getTemplate().getId());

        AlvaRexApplication.getInstance().getDb().addCoupon(SaveCouponService.save(app, "cp-display", false).getBody());
        AppDriver.setAppInFront(false);
        // A fresh sighting right after another is not asked about, so a back-dated row comes
        // first, here and in the other repeats.
        log(1, 3, 1);
        seen(1, -50);
        // Once the coupon is held, the same offer opens the held coupon to redeem.
        Intent held = tapped(NotificationType.BEACON_OFFER_EVENT, CouponRedeemActivity.class);
        assertEquals("cp-display", ((CouponResponse) held.getSerializableExtra("tokenCoupon")).getTemplate().getId());
    }

    @Test
    public void aCardBeaconOpensTheUsersCardOrTheirCardsOfThatKind() throws Exception {
        AppDriver.login();
        AppDriver.setAppInFront(true);
        seen(3, -80);
        AppDriver.settle();
        // Without a card of that kind, nothing is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        String cardId = InboxMessagesTest.addCoffeeCard();
        log(3, 3, 1);
        seen(3, -80);
        Intent card = view(AppDriver.startNext(InformationBeaconActivity.class), LoyaltyCardActivity.class);
        // With one card, View opens that card.
        assertEquals(cardId, card.getStringExtra("tokenCardId"));

        InboxMessagesTest.addCoffeeCard();
        AppDriver.setAppInFront(false);
        log(3, 3, 1);
        seen(3, -80);
        // With a second coffee card, the notification opens the list of cards of that template
        // instead of one card.
        assertEquals("t-coffee", tapped(NotificationType.BEACON_CARD_EVENT, CardsListFiltered.class).getStringExtra(CardsListFiltered.tokenTemplateId));

        AppDriver.setAppInFront(true);
        // Clearing the log lets the in-front repeat be asked about at once.
        db().delete("beaconslog", null, null);
        seen(3, -80);
        Intent cards = view(AppDriver.startNext(InformationBeaconActivity.class), CardsListFiltered.class);
        assertEquals("t-coffee", cards.getStringExtra(CardsListFiltered.tokenTemplateId));
        assertTrue(cards.getBooleanExtra(CardsListFiltered.tokenIsBeaconTriggered, false));
    }

    @Test
    public void aBarcodeBeaconShowsTheCardsBarcode() throws Exception {
        AppDriver.login();
        CardInstanceRequest books = new CardInstanceRequest();
        books.setCardNumber("12345678");
        books.setExpirationDate("2031-05-01");
        // A card with a number, for the barcode beacon to show.
        LoyaltyCardAddCardServiceV2.createCard(app, "t-books", books, false);
        AppDriver.setAppInFront(false);

        seen(4, -50);

        Intent barcode = tapped(NotificationType.BEACON_CARD_EVENT, LoyaltyCardBarcodeActivity.class);
        assertEquals("12345678", barcode.getStringExtra("tokenCardNumber"));
    }

    @Test
    public void aJoinBeaconOffersTheCardFormOrTheDismissal() throws Exception {
        AppDriver.login();
        AppDriver.setAppInFront(true);
        seen(2, -30);
        InformationBeaconActivity popup = AppDriver.startNext(InformationBeaconActivity.class);
        popup.findViewById(R.id.btn_dismiss).performClick();
        assertTrue(popup.isFinishing());
        // Dismiss finishes the popup without starting anything.
        assertNull(shadowOf(popup).getNextStartedActivity());

        log(2, 3, 1);
        seen(2, -30);
        Intent form = view(AppDriver.startNext(InformationBeaconActivity.class), LoyaltyCardAddActivity.class);
        assertEquals("t-coffee", ((CardTemplateResponse) form.getSerializableExtra("tokenCardTemplate")).getId());
    }

    /** The scan sees beacon 100/minor at the signal; returns the beacon events then logged. */
    private int seen(int minor, int rssi) throws Exception {
        // BeaconParserTest.record builds the advertisement for major 100 and this minor, and the
        // parser turns it into a beacon at the given signal.
        BeaconManager.handleBeacon(app, BeaconParser.parse(BeaconParserTest.record(100, minor), rssi));
        // Idling runs what handleBeacon posted to the main looper before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        return (int) DatabaseUtils.queryNumEntries(db(), "beaconslog");
    }

    /** Logs the beacon as seen that many times, minutesAgo. */
    private void log(int minor, int minutesAgo, int times) {
        ContentValues event = new ContentValues();
        event.put("uuid", BeaconParserTest.UUID);
        event.put("major", "100");
        event.put("minor", String.valueOf(minor));
        event.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - minutesAgo * 60000L)));
        for (int i = 0; i < times; i++) {
            db().insert("beaconslog", null, event);
        }
    }

    /** The app's database file, opened beside the app's own connection. */
    private SQLiteDatabase db() {
        if (database == null) {
            // The app opens its own database before this connection opens the same file.
            AlvaRexApplication.getInstance().getDbSafe();
            database = SQLiteDatabase.openDatabase(app.getDatabasePath(Database.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        }
        return database;
    }

    @After
    public void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }

    /** Taps View on the popup; returns the screen that it starts. */
    private static Intent view(InformationBeaconActivity popup, Class<?> target) {
        popup.findViewById(R.id.btn_view).performClick();
        Intent started = shadowOf(popup).getNextStartedActivity();
        assertEquals(target.getName(), started.getComponent().getClassName());
        assertTrue(popup.isFinishing());
        return started;
    }

    /** The notification of the type, once shown; returns the screen that a tap on it starts. */
    private Intent tapped(NotificationType type, Class<?> target) throws Exception {
        // Notifications use the type's ordinal as id, so there is one slot per type and a later
        // notification of the same type replaces the earlier one.
        AppDriver.waitFor(() -> shadowOf(notifications()).getNotification(type.ordinal()) != null);
        Notification shown = shadowOf(notifications()).getNotification(type.ordinal());
        // getSavedIntent reads the intent inside the PendingIntent without sending it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(target.getName(), tap.getComponent().getClassName());
        return tap;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String text(InformationBeaconActivity popup, int id) {
        return ((android.widget.TextView) popup.findViewById(id)).getText().toString();
    }
}
