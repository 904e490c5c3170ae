/*
 * Drives the purchase of the offer cp-purchase through real screens and the server that the app's
 * services reach: the offer's purchase button, a price dialog, the payment carousel, then the
 * confirmation, whose result goes back to the offer. Activities built by Robolectric pass no
 * results to each other, so each result is handed back with receiveResult. The other two tests
 * build the confirmation straight from an intent, for a card or an iframe method. They check that
 * a failed payment leaves the wallet empty.
 */
package com.alvarex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.enduser.GetCouponDetailsService;
import com.alvarex.basis.webservices.enduser.GetPaymentInstrumentsService;
import com.alvarex.basis.webservices.enduser.GetSubscriberCoupons;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Buying an offer: price confirmation, payment method, then a card or an iframe payment. */
@RunWith(RobolectricTestRunner.class)
public class CouponPurchaseActivityTest {

    /**
     * Each test runs as a newly registered user, so wallet() starts empty and no test sees another
     * test's coupons.
     */
    @Before
    public void logIn() {
        AppDriver.login();
    }

    @Test
    public void buyingAnOfferPaysAndShowsTheBoughtCoupon() throws Exception {
        // A plain activity serves as the screen that the offer is opened from, so the offer has a
        // caller to return to.
        Activity offers = Robolectric.buildActivity(Activity.class).setup().get();
        CouponTemplateActivity offer = CouponsDriver.openOffer(offers, "cp-purchase");
        assertEquals(offer.getString(R.string.com_alvarex_purchase), text(offer, R.id.coupon_save_button));

        offer.findViewById(R.id.coupon_save_button).performClick();
        // The click opens the price dialog, whose message holds the offer's price and currency;
        // the same 9.90 EUR is checked again on the confirmation.
        assertEquals("Final price: 9.90 EUR", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        CouponsDriver.confirm();
        PurchasePaymentSelectionActivity selection = AppDriver.startNext(PurchasePaymentSelectionActivity.class);
        // The carousel fills only once the payment methods have loaded in the background, so the
        // card is looked up until it appears.
        AppDriver.waitFor(() -> card(selection, "**** **** **** 4242") != null);
        card(selection, "**** **** **** 4242").findViewById(R.id.btn_card_image).performClick();
        // Tapping the card sets the selection's result; the offer is handed that result directly,
        // and it then starts the confirmation.
        shadowOf(offer).receiveResult(selection.getIntent(), shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());

        CouponPurchaseActivity purchase = AppDriver.startNext(CouponPurchaseActivity.class);
        assertEquals("9.90 EUR", text(purchase, R.id.tr_amount));
        // Billing pays only around this click. The finally block sets it back to decline even if
        // an assertion fails, so the declined-card test still sees a declined charge.
        AppDriver.setBillingPaid(true);
        try {
            purchase.findViewById(R.id.confirm_purchase).performClick();
            assertEquals(purchase.getString(R.string.success_payment_message), CouponsDriver.popup());
        } finally {
            AppDriver.setBillingPaid(false);
        }
        assertTrue(purchase.isFinishing());
        // Once the confirmation's result is returned, the offer shows the bought coupon with the
        // purchased state.
        shadowOf(offer).receiveResult(purchase.getIntent(), shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());

        CouponResponse bought = CouponTemplateActivityTest.redeemView(offer);
        assertEquals(offer.getString(R.string.coupon_redeem_purchased), text(offer, R.id.coupon_instance_details_state));
        // The bought instance must be in the local database and also first in the wallet read from
        // the server.
        assertNotNull(AlvaRexApplication.getInstance().getDb().getCouponByInstanceId(bought.getInstance().getId()));
        assertEquals(bought.getInstance().getId(), wallet().get(0).getInstance().getId());
    }

    @Test
    public void aDeclinedCardLeavesTheConfirmationOpenAndBuysNothing() throws Exception {
        // Billing is not changed here, so the charge is declined, the state that the first test
        // restores.
        CouponPurchaseActivity purchase = confirmation("CREDIT_CARD");

        purchase.findViewById(R.id.confirm_purchase).performClick();

        assertEquals(purchase.getString(R.string.error_coupon_purchase), CouponsDriver.popup());
        assertFalse(purchase.isFinishing());
        assertTrue(wallet().isEmpty());
    }

    @Test
    public void anIframePaymentLeftOrDeclinedBuysNothing() throws Exception {
        CouponPurchaseActivity purchase = confirmation("IFRAME");

        // the payment page is left with back: the confirmation stays
        Intent page = payOnPage(purchase);
        // RESULT_CANCELED with no data is what the confirmation gets when the page is left with
        // back; it shows the error and stays open for another try.
        shadowOf(purchase).receiveResult(page, Activity.RESULT_CANCELED, null);
        assertEquals(purchase.getString(R.string.error_coupon_purchase), CouponsDriver.popup());
        assertFalse(purchase.isFinishing());

        // the page comes back to its return address, and the server declines the payment
        page = payOnPage(purchase);
        // A copy of the page intent with its own RETURN_URL echoed back makes the result look like
        // the page reached its return address. The server's decline then closes the confirmation
        // with RESULT_CANCELED.
        Intent back = new Intent(page).putExtra(IframePaymentActivity.RETURN_URL, page.getStringExtra(IframePaymentActivity.RETURN_URL));
        shadowOf(purchase).receiveResult(page, Activity.RESULT_OK, back);
        assertEquals(purchase.getString(R.string.error_coupon_purchase), CouponsDriver.popup());
        assertTrue(purchase.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
        assertTrue(wallet().isEmpty());
    }

    /** Confirms and returns the payment page that the confirmation opens. */
    private static Intent payOnPage(CouponPurchaseActivity purchase) throws Exception {
        purchase.findViewById(R.id.confirm_purchase).performClick();
        Intent page = CouponsDriver.next();
        assertEquals(IframePaymentActivity.class.getName(), page.getComponent().getClassName());
        assertNotNull(page.getStringExtra(IframePaymentActivity.IFRAME_URL));
        return page;
    }

    /** The confirmation as the offer opens it, for the user's payment method of the given type. */
    private static CouponPurchaseActivity confirmation(String type) {
        PaymentMethodResponse method = null;
        // Keeps the last method whose type name equals the given one; if none matches, the extra
        // put below is null.
        for (PaymentMethodResponse m : GetPaymentInstrumentsService.getPaymentMethods(RuntimeEnvironment.getApplication(), 0, 20, true)
                .getBody().getElements()) {
            method = type.equals(m.getType().name()) ? m : method;
        }
        // The extras use the same keys that the offer sets, with the coupon details read straight
        // from the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponPurchaseActivity.class)
                .putExtra("tokenPaymentMethod", method)
                .putExtra("tokenCoupon", GetCouponDetailsService.getCouponDetails(RuntimeEnvironment.getApplication(), "cp-purchase", null, false).getBody())
                .putExtra("tokenIsBeaconTriggered", false);
        return Robolectric.buildActivity(CouponPurchaseActivity.class, intent).setup().get();
    }

    /** The carousel page of the payment method with that number. */
    private static View card(PurchasePaymentSelectionActivity selection, String number) {
        ViewPager pager = ((com.alvarex.basis.utils.PagerContainer) selection.findViewById(R.id.carroucel_pager_container)).getViewPager();
        // Returns null while the pager is missing or has no page with that number, which is the
        // condition the first test polls on.
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            if (number.equals(((TextView) pager.getChildAt(i).findViewById(R.id.card_number)).getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static java.util.List<CouponResponse> wallet() {
        // Reads the user's coupons from the server, not the local database, so an empty list means
        // nothing was bought.
        return GetSubscriberCoupons.getCoupons(RuntimeEnvironment.getApplication(), 0, 200, false).getBody().getElements();
    }
}
