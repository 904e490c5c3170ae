/*
 * Robolectric tests for an offer screen, opened from a plain launcher activity the way the offer
 * lists open it. They cover saving an offer, removing the saved coupon, a code request with and
 * without codes left, the unlock code typed at the store, and an online offer that opens a web
 * page. A saved coupon is checked in three places: the redeem view on screen, the local database
 * and the server's wallet. The helpers wait for the redeem fragment, drive the unlock screen and
 * hand its result back to the offer screen.
 */
package com.alvarex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.activities.fragments.CouponRedeemFragment;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.enduser.GetSubscriberCoupons;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An offer (coupon template): save, code request, unlock code at the store, online offer, removal. */
@RunWith(RobolectricTestRunner.class)
public class CouponTemplateActivityTest {

    /**
     * Plain activity that stands in as the screen from which openOffer starts the offer, as the
     * offer lists do.
     */
    private Activity offers;

    @Before
    public void logIn() {
        AppDriver.login();
        offers = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void savingAnOfferPutsItInTheWalletAndShowsItReadyToRedeem() throws Exception {
        CouponTemplateActivity offer = CouponsDriver.openOffer(offers, "cp-display");
        // The remove item stays hidden until the offer is saved; the last check in this test shows
        // it once a coupon exists.
        assertFalse(CouponsDriver.menu(offer).findItem(R.id.menu_remove_item).isVisible());

        offer.findViewById(R.id.coupon_save_button).performClick();
        CouponResponse saved = redeemView(offer);

        assertEquals(offer.getString(R.string.com_alvarex_myoffers_justshowoffer), text(offer, R.id.coupon_instance_details_information));
        // The local database links the new coupon instance back to the template it came from.
        assertEquals("cp-display", db().getCouponByInstanceId(saved.getInstance().getId()).getTemplate().getId());
        assertEquals(1, wallet().size());
        assertTrue(CouponsDriver.menu(offer).findItem(R.id.menu_remove_item).isVisible());
    }

    @Test
    public void removingTheSavedCouponTakesItOffServerAndPhone() throws Exception {
        CouponTemplateActivity offer = CouponsDriver.openOffer(offers, "cp-barcode");
        offer.findViewById(R.id.coupon_save_button).performClick();
        CouponResponse saved = redeemView(offer);

        // Removing asks for confirmation; the screen finishes only after the positive button is
        // pressed.
        shadowOf(offer).clickMenuItem(R.id.menu_remove_item);
        CouponsDriver.confirm();
        AppDriver.waitFor(offer::isFinishing);

        // The coupon is gone both from the local database and from the server's wallet.
        assertNull(db().getCouponByInstanceId(saved.getInstance().getId()));
        assertTrue(wallet().isEmpty());
    }

    @Test
    public void aCodeRequestGivesTheUserACodeToShow() throws Exception {
        CouponTemplateActivity offer = CouponsDriver.openOffer(offers, "cp-code");

        offer.findViewById(R.id.coupon_save_button).performClick();
        CouponResponse coupon = redeemView(offer);

        assertTrue(coupon.getInstance().getRedeemCode().startsWith("BOOK5-"));
        assertNotNull(db().getCouponByInstanceId(coupon.getInstance().getId()));
        offer.findViewById(R.id.coupon_instance_layout).performClick();
        // next returns the intent of the code screen without creating the screen, so the extras
        // can be read directly.
        Intent code = CouponsDriver.next();
        assertEquals(CouponRedeemCodeActivity.class.getName(), code.getComponent().getClassName());
        assertEquals(coupon.getInstance().getRedeemCode(), code.getStringExtra(CouponRedeemCodeActivity.tokenRedeemCode));
    }

    @Test
    public void aCodeRequestWithNoCodesLeftSaysSo() throws Exception {
        CouponTemplateActivity offer = CouponsDriver.openOffer(offers, "cp-soldout");

        offer.findViewById(R.id.coupon_save_button).performClick();

        // With no codes left, the error popup appears and no coupon reaches the wallet.
        assertEquals(offer.getString(R.string.com_alvarex_coupon_download_error_nomorecodes), CouponsDriver.popup());
        assertTrue(wallet().isEmpty());
    }

    @Test
    public void theUnlockCodeFromTheStoreGetsTheCoupon() throws Exception {
        CouponTemplateActivity offer = CouponsDriver.openOffer(offers, "cp-unlock");

        typeUnlockCode(offer, "2468");
        CouponResponse coupon = redeemView(offer);

        assertEquals("cp-unlock", wallet().get(0).getTemplate().getId());
        assertEquals(offer.getString(R.string.coupon_redeem_tap_to_use), text(offer, R.id.coupon_instance_details_information));
        assertNotNull(db().getCouponByInstanceId(coupon.getInstance().getId()));
    }

    @Test
    public void anEmptyOrWrongUnlockCodeIsRefused() throws Exception {
        CouponTemplateActivity offer = CouponsDriver.openOffer(offers, "cp-unlock");
        offer.findViewById(R.id.coupon_save_button).performClick();
        CouponUnlockCodeActivity unlock = AppDriver.startNext(CouponUnlockCodeActivity.class);

        // An empty code is refused inside the unlock screen itself, which stays open.
        unlock.findViewById(R.id.btn_ok).performClick();
        assertEquals(unlock.getString(R.string.com_alvarex_coupons_download_error_invalidcoderequest), CouponsDriver.popup());
        assertFalse(unlock.isFinishing());

        // A second unlock screen is started; it accepts "1357" and finishes, but the offer screen
        // then gets the refusal and shows its own error.
        typeUnlockCode(offer, "1357");
        assertEquals(offer.getString(R.string.com_alvarex_coupon_download_error_invalidunlockcode), CouponsDriver.popup());
        assertTrue(wallet().isEmpty());
    }

    @Test
    public void anOnlineOfferOpensItsPage() throws Exception {
        CouponTemplateActivity offer = CouponsDriver.openOffer(offers, "cp-online");
        // An online offer's button is labelled as opening it instead of saving.
        assertEquals(offer.getString(R.string.com_alvarex_offers_open), text(offer, R.id.coupon_save_button));

        offer.findViewById(R.id.coupon_save_button).performClick();
        WebViewActivity page = AppDriver.startNext(WebViewActivity.class);

        assertEquals("Page Turner Books", page.getSupportActionBar().getTitle());
        assertEquals("https://www.walletapp.example/offers/online-bookshop",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** Clicks the offer's button, types the code in the unlock screen and hands its result back. */
    private static void typeUnlockCode(CouponTemplateActivity offer, String code) throws Exception {
        offer.findViewById(R.id.coupon_save_button).performClick();
        CouponUnlockCodeActivity unlock = AppDriver.startNext(CouponUnlockCodeActivity.class);
        ((EditText) unlock.findViewById(R.id.unlock_text)).setText(code);
        unlock.findViewById(R.id.btn_ok).performClick();
        // The unlock screen must finish with a result before that result can be handed back.
        assertTrue(unlock.isFinishing());
        // Robolectric does not route a finished screen's result back on its own, so the offer
        // screen's onActivityResult gets it by hand here.
        shadowOf(offer).receiveResult(unlock.getIntent(), shadowOf(unlock).getResultCode(), shadowOf(unlock).getResultIntent());
    }

    /** Waits until the offer shows the user's coupon (the redeem view) and returns that coupon. */
    static CouponResponse redeemView(CouponTemplateActivity offer) throws Exception {
        // Requiring the title view as well as the fragment means the redeem layout is in place,
        // not only the fragment attached.
        AppDriver.waitFor(() -> offer.getSupportFragmentManager().findFragmentById(R.id.coupon_body_fragment) instanceof CouponRedeemFragment
                && offer.findViewById(R.id.coupon_instance_details_title) != null);
        return offer.getCoupon();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<CouponResponse> wallet() {
        // The whole wallet as the server lists it now, used for counts and emptiness.
        return GetSubscriberCoupons.getCoupons(RuntimeEnvironment.getApplication(), 0, 200, false).getBody().getElements();
    }

    private static com.alvarex.basis.database.Database db() {
        return AlvaRexApplication.getInstance().getDb();
    }
}
