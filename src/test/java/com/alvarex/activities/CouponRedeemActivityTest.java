/*
 * Builds CouponRedeemActivity from an intent holding a coupon saved for a new user and checks what
 * it shows: the provider and title, the state line of a redeemed, canceled or expired coupon, and
 * the code screen that a tap opens. The state test changes flags only on the local coupon object,
 * so the server's copy is left as saved. When the coupon is opened as a notification does, the
 * user is sent to PIN verification first.
 */
package com.alvarex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.enduser.SaveCouponService;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;
import com.alvarex.utils.PinUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One of the user's coupons: its details and state, the tap that shows the code, the PIN asked first. */
@RunWith(RobolectricTestRunner.class)
public class CouponRedeemActivityTest {

    private CouponResponse coupon;

    /**
     * Runs before each test with a new user, so each test gets its own unredeemed coupon that it
     * can alter.
     */
    @Before
    public void saveACoupon() {
        AppDriver.login();
        coupon = SaveCouponService.save(RuntimeEnvironment.getApplication(), "cp-barcode", false).getBody();
    }

    @Test
    public void aCouponShowsItsDetailsAndATapShowsItsCode() throws Exception {
        CouponRedeemActivity screen = open(coupon, false);

        assertEquals("Grill House", screen.getSupportActionBar().getTitle());
        assertEquals("Two burgers for the price of one", text(screen, R.id.coupon_instance_details_title));
        assertEquals(screen.getString(R.string.coupon_redeem_tap_to_use), text(screen, R.id.coupon_instance_details_information));

        // The tap starts the code screen; its intent carries the instance id, redeem code, barcode
        // image id, provider name and coupon type that the code screen needs.
        screen.findViewById(R.id.coupon_instance_layout).performClick();
        Intent code = CouponsDriver.next();
        assertEquals(CouponRedeemCodeActivity.class.getName(), code.getComponent().getClassName());
        assertEquals(coupon.getInstance().getId(), code.getStringExtra(CouponRedeemCodeActivity.tokenCouponId));
        assertEquals("2900000012345", code.getStringExtra(CouponRedeemCodeActivity.tokenRedeemCode));
        assertEquals(coupon.getInstance().getBarcodeImageId(), code.getStringExtra(CouponRedeemCodeActivity.tokenBarcodeImageId));
        assertEquals("Grill House", code.getStringExtra(CouponRedeemCodeActivity.tokenProviderName));
        assertEquals("BARCODE", code.getStringExtra(CouponRedeemCodeActivity.tokenCouponType));
    }

    @Test
    public void aRedeemedCanceledOrExpiredCouponSaysSoAndCannotBeUsed() throws Exception {
        // Each state is set on the same object before a new activity is built from it. The
        // previous state's flag is cleared first, so only one state holds at a time.
        coupon.getInstance().setRedeemed(true);
        CouponRedeemActivity redeemed = open(coupon, false);
        assertEquals(redeemed.getString(R.string.coupon_state_redeemed), text(redeemed, R.id.coupon_instance_details_state));
        assertEquals(View.GONE, redeemed.findViewById(R.id.coupon_instance_details_information).getVisibility());
        // A redeemed or expired coupon gets no click listener, so its code cannot be shown; a
        // canceled one does get one, and it shows the cancel message.
        assertFalse(redeemed.findViewById(R.id.coupon_instance_layout).hasOnClickListeners());

        coupon.getInstance().setRedeemed(false);
        coupon.getInstance().setCanceled(true);
        coupon.getInstance().setCanceledMessage("The restaurant has closed.");
        CouponRedeemActivity canceled = open(coupon, false);
        assertEquals(canceled.getString(R.string.coupon_state_canceled), text(canceled, R.id.coupon_instance_details_state));
        canceled.findViewById(R.id.coupon_instance_layout).performClick();
        assertEquals("The restaurant has closed.", CouponsDriver.popup());

        coupon.getInstance().setCanceled(false);
        coupon.getTemplate().setExpired(true);
        CouponRedeemActivity expired = open(coupon, false);
        assertEquals(expired.getString(R.string.com_alvarex_expired), text(expired, R.id.coupon_instance_details_state));
        assertFalse(expired.findViewById(R.id.coupon_instance_layout).hasOnClickListeners());
    }

    @Test
    public void fromANotificationThePinIsAskedFirst() throws Exception {
        // A PIN is stored first, so there is one for PinVerifyActivity to check.
        PinUtils.storePin("2468");

        open(coupon, true);

        assertEquals(PinVerifyActivity.class.getName(), CouponsDriver.next().getComponent().getClassName());
    }

    /** Opens the coupon as My coupons does, or as a notification does (PIN asked, new task). */
    private static CouponRedeemActivity open(CouponResponse coupon, boolean fromNotification) {
        // The extras use the keys that My coupons sets; tokenListPosition 0 places the coupon
        // first in that list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponRedeemActivity.class)
                .putExtra("tokenCoupon", coupon).putExtra("tokenListPosition", 0);
        if (fromNotification) {
            // With tokenIsToVerifyPin set, the activity starts PIN verification before the coupon
            // can be used.
            intent.putExtra("tokenIsToVerifyPin", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return Robolectric.buildActivity(CouponRedeemActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
