/*
 * Opens menu row 103 as a fresh user and checks the payment-method list, a stored-value account's
 * balance, a balance the server refuses and the removal of a method. loadedList waits until the
 * list has loaded its four methods. open taps a row and returns the PaymentMethodActivity it
 * starts, and every test reaches its screen through these two helpers.
 */
package com.alvarex.payments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.PaymentMethodActivity;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.enduser.RemovePaymentInstrumentService;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1 the list of payment methods, J2 a method's detail, balance and removal. */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodsTest {

    private static ListView loadedList(HomeActivity home) throws Exception {
        ListView list = (ListView) home.findViewById(R.id.payment_instruments_list_view);
        // The adapter is filled after the screen opens, so the test polls until four rows exist.
        // Every later position (0, 1, 2) assumes this count and order.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return list;
    }

    private static PaymentMethodActivity open(ListView list, int position) throws Exception {
        // The row view is built fresh through getView, and the position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return AppDriver.startNext(PaymentMethodActivity.class);
    }

    @Test
    public void theMenuListsTheMethodsWithTheirNumbers() throws Exception {
        ListView list = loadedList(PaymentsDriver.openMenu(103));

        View visa = list.getAdapter().getView(0, null, list);
        assertEquals("**** **** **** 4242", ((TextView) visa.findViewById(R.id.card_number)).getText().toString());
        // The row must show the masked card number and use the Visa drawable, compared by the
        // resource id it was created from.
        assertEquals(R.drawable.payment_card_visa, shadowOf(((ImageView) visa.findViewById(R.id.btn_card_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aStoredValueAccountShowsItsBalance() throws Exception {
        PaymentMethodActivity wallet = open(loadedList(PaymentsDriver.openMenu(103)), 2);

        // The balance row starts hidden and turns visible only once the balance arrives, hence the
        // wait.
        AppDriver.waitFor(() -> wallet.findViewById(R.id.payment_instrument_balance).getVisibility() == View.VISIBLE);
        assertEquals("Balance: 50.00 EUR", PaymentsDriver.text(wallet, R.id.payment_instrument_balance));
        assertEquals("**** 0001", PaymentsDriver.text(wallet, R.id.card_number));
    }

    @Test
    public void aBalanceTheServerRefusesLeavesTheRowHidden() throws Exception {
        ListView list = loadedList(PaymentsDriver.openMenu(103));
        // The account is gone on the server (removed elsewhere) while the list still shows it.
        PaymentMethodResponse sva = (PaymentMethodResponse) list.getAdapter().getItem(2);
        // Removing the account through the service before opening it makes the later balance
        // request fail.
        RemovePaymentInstrumentService.remove(list.getContext(), sva.getId());

        PaymentMethodActivity wallet = open(list, 2);

        // Nothing becomes visible on failure, so there is nothing to poll for; settle instead
        // drains the AsyncTasks and the main looper before the row is checked.
        PaymentsDriver.settle();
        assertEquals(View.GONE, wallet.findViewById(R.id.payment_instrument_balance).getVisibility());
    }

    @Test
    public void removingAMethodDropsThatRowFromTheList() throws Exception {
        HomeActivity home = PaymentsDriver.openMenu(103);
        ListView list = loadedList(home);
        PaymentMethodActivity debit = open(list, 1);

        shadowOf(debit).clickMenuItem(R.id.menu_remove_item);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Removal goes through a confirmation dialog, and its positive button does the removal.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(debit::isFinishing);
        // The list changes only after home receives the finished detail screen's result.
        PaymentsDriver.returnTo(home, debit);

        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Visa", ((PaymentMethodResponse) list.getAdapter().getItem(0)).getAlias());
        // Three rows remain and the former third row, Wallet, moves up to position 1, so exactly
        // the tapped row at position 1 was dropped.
        assertEquals("Wallet", ((PaymentMethodResponse) list.getAdapter().getItem(1)).getAlias());
    }
}
