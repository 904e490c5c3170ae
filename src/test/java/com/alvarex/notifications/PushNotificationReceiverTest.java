/*
 * Feeds push messages to the app as GCM broadcasts and checks what each notification type posts.
 * push() sends the broadcast and runs the main looper; shown() fetches the notification by the
 * ordinal of its type, checks its title and text, and returns the intent a tap would start, whose
 * target and extras each test then asserts. Several tests also check the flags kept in
 * PushNotificationsStorage and the cards and coupons stored in the app's database, reached through
 * db(). The last test turns push on and off from the settings screen and waits for the
 * registration id to appear and then vanish.
 */
package com.alvarex.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.alvarex.AppDriver;
import com.alvarex.activities.CouponRedeemActivity;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.InboxMessagesTest;
import com.alvarex.activities.LoginActivity;
import com.alvarex.activities.LoyaltyCardActivity;
import com.alvarex.activities.LoyaltyCardCouponActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.Database;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.notifications.PushNotificationsStorage;
import com.alvarex.basis.webservices.enduser.GetLoyaltyCouponsService;
import com.alvarex.basis.webservices.enduser.SaveCouponService;
import com.alvarex.basis.webservices.enduser.resources.CardContentFeature;
import com.alvarex.basis.webservices.enduser.resources.CardFeature;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push arrives as the GCM broadcast that the manifest's receiver takes; each type posts its notification. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aMessagePushLeadsThroughTheLoginScreenToTheInbox() throws Exception {
        // The tap goes to LoginActivity; running that activity with the tap's intent must then
        // start HomeActivity on fragment 104.
        AppDriver.login();
        push("SUBSCRIBER_TENANT_MESSAGE_ADDED", null);

        Intent tap = shown(NotificationType.PUSH_NOTIFICATION_SUBSCRIBER_TENANT_MESSAGE_ADDED, LoginActivity.class);
        Robolectric.buildActivity(LoginActivity.class, tap).setup();
        assertEquals(104, AppDriver.nextStarted(HomeActivity.class).getIntExtra("tokenOpenFragmentId", 0));

        // The V2 loyalty message uses the same route, so its tap carries the same fragment id 104.
        push("SUBSCRIBER_LOYALTY_MESSAGE_ADDED_V2", null);
        assertEquals(104, shown(NotificationType.PUSH_NOTIFICATION_SUBSCRIBER_LOYALTY_MESSAGE_ADDED_V2, LoginActivity.class)
                .getIntExtra("tokenOpenFragmentId", 0));
    }

    @Test
    public void aNewCardPushOpensTheCardsAndFlagsThem() {
        // No login is needed here: the card push is shown, and opens fragment 102, without a
        // signed-in user.
        push("SUBSCRIBER_CARD_ADDED", null);

        assertEquals(102, shown(NotificationType.PUSH_NOTIFICATION_SUBSCRIBER_CARD_ADDED, LoginActivity.class).getIntExtra("tokenOpenFragmentId", 0));
        assertTrue(PushNotificationsStorage.isNewSubscriberCardNotificationActive());
    }

    @Test
    public void aNewOfferPushNeedsACardOfOneOfItsTemplates() {
        AppDriver.login();
        String cardId = InboxMessagesTest.addCoffeeCard();
        // Coupons content is set to false first, so the later read-back of true can only come from
        // handling the push.
        setCouponsContent(cardId, false);

        // extraInfo is a comma-separated list of template ids; the coffee card matches one of the
        // two, so the tap opens that card.
        push("SUBSCRIBER_LOYALTY_OFFER_CREATED", "t-other,t-coffee");

        assertEquals(cardId, shown(NotificationType.PUSH_NOTIFICATION_SUBSCRIBER_LOYALTY_OFFER_CREATED, LoyaltyCardActivity.class).getStringExtra("tokenCardId"));
        assertTrue(PushNotificationsStorage.isLoyaltyCouponNotificationActive(cardId));
        assertTrue(setCouponsContent(cardId, null));

        // No stored card is of the t-books template, and the count of notifications stays at one.
        push("SUBSCRIBER_LOYALTY_OFFER_CREATED", "t-books");
        assertEquals(1, shadowOf(notifications()).size());
    }

    @Test
    public void anExpiringCardOfferPushOpensThatCoupon() {
        AppDriver.login();
        String cardId = InboxMessagesTest.addCoffeeCard();
        // The card's coupons come from the coupons service, first page of up to ten, and are
        // stored so the push can find the first one by its id.
        List<CouponResponse> coupons = GetLoyaltyCouponsService.getLoyalityCoupons(app, cardId, 0, 10).getBody().getElements();
        db().updateLoyaltyCoupons(coupons, cardId);
        String couponId = coupons.get(0).getInstance().getId();

        push("SUBSCRIBER_LOYALTY_OFFER_EXPIRING", couponId);

        assertEquals(couponId, shown(NotificationType.PUSH_NOTIFICATION_SUBSCRIBER_LOYALTY_OFFER_EXPIRING, LoyaltyCardCouponActivity.class).getStringExtra("tokenCouponId"));
    }

    @Test
    public void anExpiringOfferPushOpensTheCouponHeldOrElseTheCoupons() {
        AppDriver.login();
        // With the coupon cp-display not held, the tap falls back to LoginActivity on fragment
        // 101.
        push("SUBSCRIBER_TRANSVERSAL_OFFER_EXPIRING", "cp-display");
        assertEquals(101, shown(NotificationType.PUSH_NOTIFICATION_SUBSCRIBER_TRANSVERSAL_OFFER_EXPIRING, LoginActivity.class).getIntExtra("tokenOpenFragmentId", 0));

        // Once the coupon is saved and stored, the same push opens CouponRedeemActivity with that
        // coupon.
        db().addCoupon(SaveCouponService.save(app, "cp-display", false).getBody());
        push("SUBSCRIBER_TRANSVERSAL_OFFER_EXPIRING", "cp-display");
        Intent tap = shown(NotificationType.PUSH_NOTIFICATION_SUBSCRIBER_TRANSVERSAL_OFFER_EXPIRING, CouponRedeemActivity.class);
        assertEquals("cp-display", ((CouponResponse) tap.getSerializableExtra("tokenCoupon")).getTemplate().getId());
        assertTrue(PushNotificationsStorage.isTransversalOfferExpiringNotificationActive());
    }

    @Test
    public void aPointsPushRefreshesTheCardAndTellsTheOpenCardScreen() throws Exception {
        AppDriver.login();
        String cardId = InboxMessagesTest.addCoffeeCard();
        // The card is deleted locally so that finding it in the database afterwards shows the push
        // fetched it again.
        db().deleteCard(cardId);
        AppDriver.setAppInFront(true);

        push("SUBSCRIBER_LOYALTY_ACCRUE_POINTS", cardId);
        // The refresh runs off the main thread, so the test waits for the notification instead of
        // reading it at once.
        AppDriver.waitFor(() -> shadowOf(notifications()).size() == 1);

        assertEquals(cardId, shown(NotificationType.PUSH_NOTIFICATION_SUBSCRIBER_LOYALTY_ACCRUE_POINTS, LoyaltyCardActivity.class).getStringExtra("tokenCardId"));
        assertEquals(cardId, db().getCard(cardId).getCardId());
        // getBroadcastIntents keeps every broadcast sent during the test, the GCM push among them,
        // so the refresh is taken at index 1.
        Intent refresh = shadowOf((android.app.Application) app).getBroadcastIntents().get(1);
        assertEquals("com.alvarex.android.loyalty.card.refresh", refresh.getAction());
        assertEquals(cardId, refresh.getStringExtra("tokenCardId"));
    }

    @Test
    public void nothingIsShownWhenPushIsOffOrThePushIsUnknown() {
        // An unknown type posts nothing; then, with push turned off, a known type posts nothing
        // either.
        push("NO_SUCH_TYPE", null);
        PushNotificationsStorage.setPushNotificationEnabled(false);
        push("SUBSCRIBER_CARD_ADDED", null);

        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void theSettingsSwitchRegistersAndUnregistersTheDevice() throws Exception {
        AppDriver.login();
        // Home opens on fragment 104; the settings entry is the last item of the menu, and
        // clicking it needs a main-looper idle before its views exist.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("tokenOpenFragmentId", 104)).setup().get();
        ListView menu = (ListView) home.findViewById(R.id.home_options_list);
        int settings = menu.getAdapter().getCount() - 1;
        menu.performItemClick(menu.getAdapter().getView(settings, null, menu), settings, settings);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ToggleButton push = (ToggleButton) home.findViewById(R.id.settings_push_notification_button);
        assertTrue(push.isChecked());

        // Switching off and then on makes the screen register again; the registration id arrives
        // asynchronously, hence the wait.
        push.setChecked(false);
        push.setChecked(true);
        AppDriver.waitFor(() -> !PushNotificationsStorage.getPushRegistrationId().isEmpty());
        // Switching off clears the registration id and stores push as disabled.
        push.setChecked(false);
        AppDriver.waitFor(() -> PushNotificationsStorage.getPushRegistrationId().isEmpty());
        assertFalse(PushNotificationsStorage.isPushNotificationEnabled());
    }

    private void push(String type, String extraInfo) {
        // The action and category are the ones the manifest's receiver answers to;
        // notificationTitle is prefixed with "News " so that shown() can recognise it in the
        // content text.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.alvarex.android")
                .putExtra("notificationType", type).putExtra("extraInfo", extraInfo).putExtra("notificationTitle", "News " + type));
        // Delivery happens on the main looper, so it is idled before the caller looks for
        // notifications.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The notification shown for the type: its texts, and the intent that a tap starts. */
    private Intent shown(NotificationType type, Class<?> target) {
        // Fails with a null notification if nothing was posted for the type, since the lookup is
        // by the type's ordinal.
        Notification n = shadowOf(notifications()).getNotification(type.ordinal());
        assertEquals(app.getString(R.string.push_notification_title), shadowOf(n).getContentTitle().toString());
        assertTrue(shadowOf(n).getContentText().toString().startsWith("News "));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(target.getName(), tap.getComponent().getClassName());
        return tap;
    }

    /** Sets (unless null) and returns whether the stored card shows content behind its coupons button. */
    private static boolean setCouponsContent(String cardId, Boolean content) {
        // The card is read from the database; when content is given, the feature is updated on
        // this copy and written back.
        CardInstanceDAO card = db().getCard(cardId);
        if (content != null) {
            card.updateCardFeature(CardContentFeature.build(CardFeature.LOYALTY_COUPONS, content));
            db().updateCardFeatures(cardId, card.getCardFeatures());
        }
        // The value returned is the LOYALTY_COUPONS feature's flag from that copy, or false if the
        // card has no such feature.
        for (CardContentFeature feature : card.getCardFeatures()) {
            if (feature.getFeature() == CardFeature.LOYALTY_COUPONS) {
                return feature.isHasContents();
            }
        }
        return false;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * getDbSafe on the application's single instance gives the database shared with the code under
     * test.
     */
    private static Database db() {
        return AlvaRexApplication.getInstance().getDbSafe();
    }
}
