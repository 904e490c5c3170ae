/*
 * Robolectric tests for the screen that shows a saved coupon's code to the cashier. Each test
 * saves a coupon for the logged-in user through SaveCouponService, opens the coupon screen with it
 * in the "tokenCoupon" extra, and clicks the coupon to start the code screen. The tests then check
 * the code text, whether the barcode or a no-image message shows, and read the wallet back from
 * the server to see the use recorded.
 */
package com.alvarex.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.enduser.GetSubscriberCoupons;
import com.alvarex.basis.webservices.enduser.SaveCouponService;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The code shown to the cashier: the code, the barcode of BARCODE coupons, and the use counted. */
@RunWith(RobolectricTestRunner.class)
public class CouponRedeemCodeActivityTest {

    @Before
    public void logIn() {
        // Every test saves and reads coupons as a user, so the login must happen before each one.
        AppDriver.login();
    }

    @Test
    public void theCodeIsShownAndTheCouponCountsAsUsed() throws Exception {
        CouponRedeemActivity coupon = redeemScreen(save("cp-textcode"));

        // Clicking the coupon's instance layout makes the coupon screen start the code screen;
        // startNext then builds that started activity.
        coupon.findViewById(R.id.coupon_instance_layout).performClick();
        CouponRedeemCodeActivity code = AppDriver.startNext(CouponRedeemCodeActivity.class);

        assertEquals("COOKIE-2468", text(code, R.id.number));
        assertEquals("Bean There Coffee", text(code, R.id.title));
        // A coupon with only a text code has no barcode, so the barcode layout stays hidden.
        assertEquals(View.GONE, code.findViewById(R.id.barcode_layout).getVisibility());
        // Polls the server's wallet until its first coupon reports redeemed; the test saves a
        // single coupon, so index 0 is that one.
        AppDriver.waitFor(() -> wallet().getInstance().isRedeemed());
    }

    @Test
    public void aBarcodeCouponShowsItsBarcodeOrSaysThereIsNone() throws Exception {
        CouponResponse barcode = save("cp-barcode");
        CouponRedeemCodeActivity code = codeScreen(barcode);
        ImageView image = (ImageView) code.findViewById(R.id.barcode_image);
        // The barcode image arrives some time after the screen opens, so the test waits for a
        // drawable before checking the no-image message.
        AppDriver.waitFor(() -> image.getDrawable() != null);
        assertEquals(View.GONE, code.findViewById(R.id.no_image_message).getVisibility());

        // Clearing the image id on the same response and opening both screens again reaches the
        // no-image case without a second save.
        barcode.getInstance().setBarcodeImageId(null);
        code = codeScreen(barcode);
        assertEquals(View.VISIBLE, code.findViewById(R.id.no_image_message).getVisibility());
        assertEquals(View.GONE, code.findViewById(R.id.barcode_layout).getVisibility());
        // With no barcode image, the number field still shows the coupon's code.
        assertEquals("2900000012345", text(code, R.id.number));
    }

    /** The code screen as the coupon screen opens it. */
    private static CouponRedeemCodeActivity codeScreen(CouponResponse coupon) throws Exception {
        redeemScreen(coupon).findViewById(R.id.coupon_instance_layout).performClick();
        return AppDriver.startNext(CouponRedeemCodeActivity.class);
    }

    private static CouponRedeemActivity redeemScreen(CouponResponse coupon) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponRedeemActivity.class).putExtra("tokenCoupon", coupon);
        return Robolectric.buildActivity(CouponRedeemActivity.class, intent).setup().get();
    }

    private static CouponResponse save(String templateId) {
        // getBody is the saved coupon as the server returned it, ready to go in the coupon
        // screen's extra.
        return SaveCouponService.save(RuntimeEnvironment.getApplication(), templateId, false).getBody();
    }

    private static CouponResponse wallet() {
        return GetSubscriberCoupons.getCoupons(RuntimeEnvironment.getApplication(), 0, 200, false).getBody().getElements().get(0);
    }

    private static String text(android.app.Activity screen, int id) {
        // Throws ClassCastException if the id does not belong to a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
