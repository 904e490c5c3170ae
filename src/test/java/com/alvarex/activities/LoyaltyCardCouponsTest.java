/*
 * Checks the coupon screens of one loyalty card against the app's services and its local database.
 * The @Before step creates a card, opens its coupon list with the card id as an extra, and waits
 * for exactly two rows, so every test starts from that list. tap finds a row by its offer id,
 * clicks it and returns the coupon screen it started. text reads a TextView on any screen. A
 * finished coupon screen's result is not delivered to the list automatically, so the removal test
 * passes it with receiveResult before it checks the rows.
 */
package com.alvarex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.activities.fragments.CouponRedeemFragment;
import com.alvarex.activities.fragments.CouponTemplateFragment;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.enduser.GetLoyaltyCouponsService;
import com.alvarex.basis.webservices.enduser.LoyaltyCardAddCardServiceV2;
import com.alvarex.basis.webservices.enduser.resources.CardFieldContent;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceRequest;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;
import com.alvarex.utils.LoyaltyCardPinFlag;
import com.alvarex.utils.LoyaltyCardPinStack;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A loyalty card's coupons: the list, one coupon shown or obtained, and one removed. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyCardCouponsTest {

    private String cardId;
    private LoyaltyCardCouponsListActivity coupons;
    private ListView list;

    @Before
    public void openTheCardsCoupons() throws Exception {
        AppDriver.login();
        CardInstanceRequest request = new CardInstanceRequest();
        CardFieldContent name = new CardFieldContent();
        name.setFieldId("494950");
        name.setContent("Ana Lima");
        request.setFields(Collections.singletonList(name));
        // The request carries one field, id 494950. The id in createCard's body is the key for the
        // list screen's extra and for the database and server lookups below.
        cardId = LoyaltyCardAddCardServiceV2.createCard(RuntimeEnvironment.getApplication(), "t-coffee", request, false).getBody().getCardId();
        // as the card's coupons button opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoyaltyCardCouponsListActivity.class).putExtra("tokenCardId", cardId);
        coupons = Robolectric.buildActivity(LoyaltyCardCouponsListActivity.class, intent).setup().get();
        list = (ListView) coupons.findViewById(R.id.list);
        // Tests rely on these two rows: one with offer cp-club-price and one with
        // cp-club-birthday.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
    }

    @Test
    public void theCardsCouponsAreListedAndATapShowsOne() throws Exception {
        LoyaltyCardCouponActivity coupon = tap("cp-club-price");

        assertTrue(coupon.getSupportFragmentManager().findFragmentById(R.id.coupon_body_fragment) instanceof CouponRedeemFragment);
        assertEquals("Members' price on cappuccino", text(coupon, R.id.coupon_instance_details_title));
        assertEquals("2.50 EUR", text(coupon, R.id.coupon_final_price));
    }

    @Test
    public void aCouponToAskForIsObtainedOnItsScreen() throws Exception {
        LoyaltyCardCouponActivity coupon = tap("cp-club-birthday");
        assertTrue(coupon.getSupportFragmentManager().findFragmentById(R.id.coupon_body_fragment) instanceof CouponTemplateFragment);

        // Saving the template coupon swaps the body fragment to the redeem one. The test waits for
        // both the new fragment and its information view, so it does not assume the swap is done
        // when performClick returns.
        coupon.findViewById(R.id.coupon_save_button).performClick();
        AppDriver.waitFor(() -> coupon.getSupportFragmentManager().findFragmentById(R.id.coupon_body_fragment) instanceof CouponRedeemFragment
                && coupon.findViewById(R.id.coupon_instance_details_information) != null);

        assertEquals(coupon.getString(R.string.coupon_redeem_tap_to_use), text(coupon, R.id.coupon_instance_details_information));
        // The redeem code the screen now holds must equal the code of the first coupon stored
        // locally for the card.
        String code = coupon.getCoupon().getInstance().getRedeemCode();
        assertEquals(code, AlvaRexApplication.getInstance().getDb().getLoyaltyCardCoupons(cardId).get(0).getInstance().getRedeemCode());
    }

    @Test
    public void aCouponRemovedOnItsScreenLeavesTheList() throws Exception {
        LoyaltyCardCouponActivity coupon = tap("cp-club-price");

        shadowOf(coupon).clickMenuItem(R.id.menu_remove_item);
        CouponsDriver.confirm();
        assertEquals(coupon.getString(R.string.coupon_deleted_successfully), CouponsDriver.popup());
        assertTrue(coupon.isFinishing());
        // The coupon screen's result code and intent are passed to the list by hand, and the row
        // checks below depend on this delivery.
        shadowOf(coupons).receiveResult(coupon.getIntent(), shadowOf(coupon).getResultCode(), shadowOf(coupon).getResultIntent());

        assertEquals(1, list.getCount());
        assertEquals("cp-club-birthday", ((CouponResponse) list.getItemAtPosition(0)).getTemplate().getId());
        assertEquals(1, AlvaRexApplication.getInstance().getDb().getLoyaltyCardCoupons(cardId).size());
        // The server is asked for page 0 with up to 200 coupons, and its total must agree with the
        // local count of 1.
        assertEquals(1, GetLoyaltyCouponsService.getLoyalityCoupons(RuntimeEnvironment.getApplication(), cardId, 0, 200).getBody().getTotal());
    }

    @Test
    public void fromANotificationTheCardPinIsAskedWhileTheCouponIsOpen() throws Exception {
        // This is the instance id of the coupon in the first row. The notification extras open
        // that coupon directly, without the list.
        String couponId = ((CouponResponse) list.getItemAtPosition(0)).getInstance().getId();
        LoyaltyCardPinFlag flag = new LoyaltyCardPinFlag();
        flag.setCardTitle("Bean There Coffee Club");
        flag.setCardPin("hash-of-the-card-pin");
        // as the notification of an expiring card coupon opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoyaltyCardCouponActivity.class).putExtra("tokenCouponId", couponId)
                .putExtra("tokenIsFromNotification", true).putExtra("tokenLoyaltyCardPinFlag", flag).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup runs the activity through create, start and resume. The PIN screen must be started
        // during that, with the flag's PIN hash as its tokenPin extra.
        ActivityController<LoyaltyCardCouponActivity> coupon = Robolectric.buildActivity(LoyaltyCardCouponActivity.class, intent).setup();

        Intent pin = CouponsDriver.next();
        assertEquals(LoyaltyCardVerifyPinAfterIdleActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("hash-of-the-card-pin", pin.getStringExtra(LoyaltyCardVerifyPinAfterIdleActivity.tokenPin));
        // The flag's card title is on the shared PIN stack while the coupon screen is open.
        // Destroying the screen empties the stack again, as the null peek at the end checks.
        assertEquals("Bean There Coffee Club", LoyaltyCardPinStack.getInstance().peek().getCardTitle());

        coupon.pause().stop().destroy();
        assertNull(LoyaltyCardPinStack.getInstance().peek());
    }

    /** Taps the row of the coupon of that offer and opens the screen that the tap starts. */
    private LoyaltyCardCouponActivity tap(String templateId) throws Exception {
        for (int i = 0; i < list.getCount(); i++) {
            if (templateId.equals(((CouponResponse) list.getItemAtPosition(i)).getTemplate().getId())) {
                // The position is passed as both position and row id. There is no break, so every
                // row whose offer id matches is clicked.
                list.performItemClick(null, i, i);
            }
        }
        // Whatever screen the click started is returned as a LoyaltyCardCouponActivity.
        return AppDriver.startNext(LoyaltyCardCouponActivity.class);
    }

    private static String text(android.app.Activity screen, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // screen has no view with that id.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
