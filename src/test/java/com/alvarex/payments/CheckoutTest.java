/*
 * Walks the basket checkout across its screens with the app's activities run by Robolectric, for
 * J9, J10 and J11. Helpers chain the steps: review() logs in and fills the basket, checkout() goes
 * from home through the address dialog and buyer form to the purchase review, and pay() confirms
 * the review, picks a card in the carousel and confirms the payment. Between screens,
 * AppDriver.startNext starts the next activity and PaymentsDriver.returnTo hands a finished
 * screen's result back to its caller. Popups are read through PaymentsDriver.popup. The home
 * activity is kept in a field so that later steps can deliver results back to it.
 */
package com.alvarex.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.IframePaymentActivity;
import com.alvarex.activities.PurchasePaymentSelectionActivity;
import com.alvarex.activities.ShopBasketHistoryDetailsActivity;
import com.alvarex.activities.ShopBasketInformationActivity;
import com.alvarex.activities.ShopBasketPurchaseActivity;
import com.alvarex.activities.ShopBasketPurchaseConfirmationActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.utils.PagerContainer;
import com.alvarex.basis.webservices.enduser.CancelCheckoutService;
import com.alvarex.basis.webservices.enduser.GetPaymentInstrumentsService;
import com.alvarex.basis.webservices.enduser.RemovePaymentInstrumentService;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodResponse;
import com.td.fs.android.webservices.enduser.resources.scannshop.InitiateCheckoutResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.springframework.http.HttpStatus;

/** J9 the checkout review, J10 choosing the payment method, J11 paying the basket by card or payment page. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Set by checkout() and by the test that opens home again; returned to at the end of the
     * paid-order test.
     */
    private HomeActivity home;

    /** The address dialog that a failed checkout shows, once the progress dialog is gone. */
    private static AlertDialog addressDialog() throws Exception {
        // A ProgressDialog is also an AlertDialog, so the wait skips it and stops at the first
        // other dialog shown.
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Checks out a basket of 2 olive oils and 1 tin of sardines for a fresh user. */
    private ShopBasketPurchaseActivity review() throws Exception {
        // Two product rows, two olive oils and one tin of sardines, are what give the 18.83 EUR
        // total asserted later.
        AppDriver.login();
        ShopData.putInBasket(ShopData.OLIVE_OIL, 2);
        ShopData.putInBasket(ShopData.SARDINES, 1);
        return checkout();
    }

    /** Checks out the basket for a user whose address the server does not know yet: typing buyer and address once. */
    private ShopBasketPurchaseActivity checkout() throws Exception {
        home = PaymentsDriver.openHome(105);
        home.findViewById(R.id.btn_checkout).performClick();
        // The positive button leads to the buyer form; idling lets the activity start it queues
        // take place before startNext looks for it.
        addressDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShopBasketInformationActivity form = AppDriver.startNext(ShopBasketInformationActivity.class);
        fillBuyer(form);
        // Returning the finished form to home lets home go on to start the purchase review.
        PaymentsDriver.returnTo(home, form);
        return AppDriver.startNext(ShopBasketPurchaseActivity.class);
    }

    private static void fillBuyer(ShopBasketInformationActivity form) {
        type(form, R.id.name_value, "Ana");
        type(form, R.id.surname_value, "Silva");
        type(form, R.id.tin_value, "123456789");
        type(form, R.id.address_value, "Rua Nova 1");
        type(form, R.id.city_value, "Porto");
        type(form, R.id.postal_code_value, "4000-001");
        form.findViewById(R.id.confirm).performClick();
    }

    private static void confirmWith(ShopBasketPurchaseActivity purchase, boolean adult, boolean terms) {
        ((CheckBox) purchase.findViewById(R.id.checkBox_years)).setChecked(adult);
        ((CheckBox) purchase.findViewById(R.id.checkBox_terms)).setChecked(terms);
        purchase.findViewById(R.id.btn_confirm).performClick();
    }

    /** Confirms the order and taps the card with the given number in the carousel. */
    private static ShopBasketPurchaseConfirmationActivity pay(ShopBasketPurchaseActivity purchase, String cardNumber) throws Exception {
        confirmWith(purchase, true, true);
        PurchasePaymentSelectionActivity selection = AppDriver.startNext(PurchasePaymentSelectionActivity.class);
        ViewPager pager = ((PagerContainer) selection.findViewById(R.id.carroucel_pager_container)).getViewPager();
        // The carousel fills its pages asynchronously; four pages are the payment methods the test
        // account has here.
        AppDriver.waitFor(() -> pager.getChildCount() == 4);
        // Every page is checked, and a tap on the matching card image picks that method; if none
        // matches, the result check below fails.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View card = pager.getChildAt(i);
            if (cardNumber.equals(((TextView) card.findViewById(R.id.card_number)).getText().toString())) {
                card.findViewById(R.id.btn_card_image).performClick();
            }
        }
        // The selection screen must end with RESULT_OK, and returning it to the purchase screen
        // starts the confirmation screen.
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        PaymentsDriver.returnTo(purchase, selection);
        ShopBasketPurchaseConfirmationActivity confirmation = AppDriver.startNext(ShopBasketPurchaseConfirmationActivity.class);
        assertEquals(cardNumber, PaymentsDriver.text(confirmation, R.id.card_number));
        assertEquals("18.83 EUR", PaymentsDriver.text(confirmation, R.id.tr_amount));
        confirmation.findViewById(R.id.confirm_purchase).performClick();
        return confirmation;
    }

    @Test
    public void checkoutAsksTheAddressOnceAndShowsThePricedOrder() throws Exception {
        ShopBasketPurchaseActivity purchase = review();

        // Order ids on the review begin with "order-", unlike the "TRK-" ids of a paid ticket.
        assertTrue(PaymentsDriver.text(purchase, R.id.basket_order_id).startsWith("order-"));
        // Rows are one per product, not per unit: three items in the basket give two rows.
        assertEquals(2, ((LinearLayout) purchase.findViewById(R.id.list_purchase_products)).getChildCount());
        assertEquals("18.83 EUR", PaymentsDriver.text(purchase, R.id.basket_total_price));
        assertEquals("3.50 EUR", PaymentsDriver.text(purchase, R.id.basket_shipping_cost_price));
        assertEquals("Ana Silva", PaymentsDriver.text(purchase, R.id.name));
        // The address line joins street, city and postal code from the form with a country code
        // that the form does not type.
        assertEquals("Rua Nova 1 Porto 4000-001 US", PaymentsDriver.text(purchase, R.id.order_address));
    }

    @Test
    public void productsTheShopCannotSellAreReported() throws Exception {
        AppDriver.login();
        ShopData.putInBasket(ShopData.COFFEE_BEANS, 3);
        // The sardine line comes from ShopData.with with "p-gone", and checkout must report one
        // product as no longer available.
        ShopData.putInBasket(ShopData.with(ShopData.SARDINES, 3, "p-gone"), 1);

        ShopBasketPurchaseActivity purchase = checkout();

        assertEquals("One product of your basket is no longer available.", PaymentsDriver.popup());
        // Only 2 beans are in stock: the row shows 2, in red, against the 3 in the basket.
        TextView units = (TextView) ((LinearLayout) purchase.findViewById(R.id.list_purchase_products)).getChildAt(0).findViewById(R.id.list_units);
        assertEquals("2", units.getText().toString());
        assertEquals(Color.RED, units.getCurrentTextColor());
    }

    @Test
    public void confirmWantsBothBoxesAndTheBuyerDataWhichReprisesTheOrder() throws Exception {
        ShopBasketPurchaseActivity first = review();
        // Back cancels the order; the server now knows the address but not the buyer.
        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.waitFor(first::isFinishing);
        home = PaymentsDriver.openHome(105);
        // The second checkout skips the address dialog and goes straight to the review, since the
        // address is now known.
        home.findViewById(R.id.btn_checkout).performClick();
        ShopBasketPurchaseActivity purchase = AppDriver.startNext(ShopBasketPurchaseActivity.class);
        String order = PaymentsDriver.text(purchase, R.id.basket_order_id);

        // Each box left unticked brings its own popup and nothing else starts; only with both
        // ticked does the missing buyer data open the form.
        confirmWith(purchase, false, true);
        assertEquals("Please confirm that you are 18 years old or older.", PaymentsDriver.popup());
        confirmWith(purchase, true, false);
        assertEquals("Please accept the terms and conditions.", PaymentsDriver.popup());
        confirmWith(purchase, true, true);
        ShopBasketInformationActivity form = AppDriver.startNext(ShopBasketInformationActivity.class);
        // The form comes back with the known city filled in.
        assertEquals("Porto", PaymentsDriver.text(form, R.id.city_value));
        fillBuyer(form);
        PaymentsDriver.returnTo(purchase, form);

        // The buyer's name reaches the review asynchronously; the order id then differs from the
        // one seen before, so a new order was made.
        AppDriver.waitFor(() -> "Ana Silva".equals(PaymentsDriver.text(purchase, R.id.name)));
        assertEquals("123456789", PaymentsDriver.text(purchase, R.id.tin));
        assertFalse(order.equals(PaymentsDriver.text(purchase, R.id.basket_order_id)));
    }

    @Test
    public void backCancelsTheOrderOnTheServer() throws Exception {
        ShopBasketPurchaseActivity purchase = review();
        String order = PaymentsDriver.text(purchase, R.id.basket_order_id);

        purchase.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        AppDriver.waitFor(purchase::isFinishing);
        // A second cancel of the same order is answered with CONFLICT, which shows the back key
        // already closed it on the server.
        assertEquals(HttpStatus.CONFLICT, CancelCheckoutService.cancelPurchase(purchase, "m-shop", order).getStatusCode());
    }

    @Test
    public void theCarouselHandsBackTheTappedMethodAndADeclinedCardKeepsThePaymentOpen() throws Exception {
        ShopBasketPurchaseConfirmationActivity confirmation = pay(review(), "**** **** **** 4242");

        // A card ending in 4242 is declined, and the confirmation screen stays open so that
        // another payment can be tried.
        assertEquals("Something went wrong. Please try again later.", PaymentsDriver.popup());
        assertFalse(confirmation.isFinishing());
    }

    @Test
    public void withoutPaymentMethodsTheSelectionCloses() throws Exception {
        AppDriver.login();
        // Only the first page, of up to twenty methods, is removed; the selection screen then
        // finds none.
        for (PaymentMethodResponse method : GetPaymentInstrumentsService.getPaymentMethods(RuntimeEnvironment.getApplication(), 0, 20, true).getBody().getElements()) {
            RemovePaymentInstrumentService.remove(RuntimeEnvironment.getApplication(), method.getId());
        }

        PurchasePaymentSelectionActivity selection = Robolectric.buildActivity(PurchasePaymentSelectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PurchasePaymentSelectionActivity.class)).setup().get();

        assertEquals("You have no payment method for this purchase.", PaymentsDriver.popup());
        assertTrue(selection.isFinishing());
    }

    @Test
    public void aPaidCardOrderEndsOnItsTicketWithTheBasketEmptied() throws Exception {
        ShopBasketPurchaseActivity purchase = review();
        ShopBasketPurchaseConfirmationActivity confirmation;
        // The billing flag is set back in finally so that a failing payment leaves no paid state
        // for later tests.
        AppDriver.setBillingPaid(true);
        try {
            confirmation = pay(purchase, "**** **** **** 5454");
            assertEquals("The payment has been made.", PaymentsDriver.popup());
        } finally {
            AppDriver.setBillingPaid(false);
        }
        PaymentsDriver.returnTo(purchase, confirmation);

        // Once paid, the confirmation starts the ticket screen, whose order id begins with "TRK-"
        // and which shows the buyer's fiscal number.
        ShopBasketHistoryDetailsActivity ticket = AppDriver.startNext(ShopBasketHistoryDetailsActivity.class);
        assertTrue(PaymentsDriver.text(ticket, R.id.basket_order_id).startsWith("TRK-"));
        assertEquals("123456789", PaymentsDriver.text(ticket, R.id.fiscal_number_value));
        assertTrue(AlvaRexApplication.getInstance().getDb().getAllBasketProducts().isEmpty());
        // Closing the ticket gives the purchase screen RESULT_OK, and passing that back to home
        // leaves its basket list empty.
        ticket.findViewById(R.id.button_ok).performClick();
        PaymentsDriver.returnTo(purchase, ticket);
        assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
        PaymentsDriver.returnTo(home, purchase);
        assertEquals(0, ((ListView) home.findViewById(R.id.basket_list)).getAdapter().getCount());
    }

    /** Goes through the payment page to the given address, as its links do. */
    private static IframePaymentActivity leavePaymentPage(String which) throws Exception {
        // The address comes from the page's own intent extra named by which, and is passed to the
        // web view's client as a link tap would pass it.
        IframePaymentActivity page = AppDriver.startNext(IframePaymentActivity.class);
        WebView web = (WebView) page.findViewById(R.id.iframe_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getIntent().getStringExtra(which));
        return page;
    }

    @Test
    public void aDeclinedPaymentPageEndsThePaymentCancelled() throws Exception {
        ShopBasketPurchaseConfirmationActivity confirmation = pay(review(), "PayPal");
        IframePaymentActivity page = leavePaymentPage("return-url");
        // The page itself ends with RESULT_OK; the refusal only appears once its result reaches
        // the confirmation screen.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        PaymentsDriver.returnTo(confirmation, page);

        assertEquals("The purchase could not be completed.", PaymentsDriver.popup());
        // The purchase fails: the confirmation closes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirmation).getResultCode());
        assertTrue(confirmation.isFinishing());
    }

    @Test
    public void thePaymentPagesBackArrowLeavesThePage() throws Exception {
        pay(review(), "PayPal");
        IframePaymentActivity page = AppDriver.startNext(IframePaymentActivity.class);

        // android.R.id.home is the action bar's up arrow.
        shadowOf(page).clickMenuItem(android.R.id.home);

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void anOrderClosedMeanwhileCannotOpenThePaymentPage() throws Exception {
        ShopBasketPurchaseActivity purchase = review();
        // The order is read from the review's intent extra, and the fourth payment method listed
        // is taken as the payment-page method used by the other tests.
        InitiateCheckoutResponse order = (InitiateCheckoutResponse) purchase.getIntent().getSerializableExtra("tokenInitiate");
        PaymentMethodResponse payPal = GetPaymentInstrumentsService.getPaymentMethods(purchase, 0, 20, true).getBody().getElements().get(3);
        // Cancelling the order before the confirmation screen exists makes its payment start
        // against an order the server has closed.
        CancelCheckoutService.cancelPurchase(purchase, "m-shop", order.getOrderId());
        Intent intent = new Intent(purchase, ShopBasketPurchaseConfirmationActivity.class).putExtra("tokenInitialCheckout", order)
                .putExtra("tokenPaymentMethod", payPal).putExtra("tokenMerchantId", "m-shop");
        ShopBasketPurchaseConfirmationActivity confirmation = Robolectric.buildActivity(ShopBasketPurchaseConfirmationActivity.class, intent).setup().get();

        confirmation.findViewById(R.id.confirm_purchase).performClick();

        assertEquals("The purchase could not be completed.", PaymentsDriver.popup());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirmation).getResultCode());
    }
}
