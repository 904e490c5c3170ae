/*
 * Checks the wallet's transaction history from both sides of a money transfer, and for a paid shop
 * order. transfer() makes the receiver, then the sender, and pays, leaving the sender logged in;
 * loadedList waits until the home screen's history holds exactly one entry before a test reads it.
 * The sender sees the transfer as minus in the payment colour and the receiver sees it as plus in
 * the refund colour, each naming the other by user id. A shop order shows no counterpart.
 */
package com.alvarex.payments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.activities.FinancialTransactionDetailActivity;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.tasks.LoginService;
import com.alvarex.android.R;
import com.alvarex.basis.utils.UserStorage;
import com.alvarex.basis.webservices.enduser.MoneyTransferService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J3 the transaction history, J4 a transaction's detail. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

    /**
     * Set by transfer(). friend is the receiver's login, used to address the transfer and to log
     * back in; the two ids are what UserStorage reports right after each login.
     */
    private String friend;
    private String friendId;
    private String userId;

    /** A paid transfer of 12.50 EUR from a fresh user to a fresh friend; the sender stays logged in. */
    private void transfer() throws Exception {
        friend = AppDriver.login();
        friendId = UserStorage.getUserId();
        // The second login makes the sender the current user, so the transfer is paid from this
        // account. Swapping the two logins would swap the roles.
        AppDriver.login();
        userId = UserStorage.getUserId();
        // Billing must answer paid or the transfer is declined. The finally switches it back even
        // when the call throws.
        AppDriver.setBillingPaid(true);
        try {
            MoneyTransferService.transfer(RuntimeEnvironment.getApplication(), friend, "12.50", "Lunch");
        } finally {
            AppDriver.setBillingPaid(false);
        }
    }

    private static ListView loadedList(HomeActivity home) throws Exception {
        ListView list = (ListView) home.findViewById(R.id.payments_history_list_view);
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return list;
    }

    @Test
    public void theSenderSeesTheTransferAsAPaymentToTheFriend() throws Exception {
        transfer();
        ListView list = loadedList(PaymentsDriver.openHome(107));

        View row = list.getAdapter().getView(0, null, list);
        TextView amount = (TextView) row.findViewById(R.id.amount);
        assertEquals("-12.50 EUR", amount.getText().toString());
        assertEquals(list.getResources().getColor(R.color.payment), amount.getCurrentTextColor());
        assertEquals("To " + friendId, ((TextView) row.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void theReceiverSeesItsDetailAsMoneyFromTheSender() throws Exception {
        transfer();
        // Switches to the receiver. This relies on AppDriver.login having registered the friend
        // with this password.
        LoginService.login(RuntimeEnvironment.getApplication(), friend, "secret1");
        ListView list = loadedList(PaymentsDriver.openHome(107));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        FinancialTransactionDetailActivity detail = AppDriver.startNext(FinancialTransactionDetailActivity.class);

        assertEquals("+12.50 EUR", PaymentsDriver.text(detail, R.id.amount));
        assertEquals(detail.getResources().getColor(R.color.refund), ((TextView) detail.findViewById(R.id.amount)).getCurrentTextColor());
        assertEquals(userId, PaymentsDriver.text(detail, R.id.direction_value));
        assertEquals("Lunch", PaymentsDriver.text(detail, R.id.description_value));
    }

    @Test
    public void aPaidBasketIsAPaymentWithoutCounterpart() throws Exception {
        AppDriver.login();
        ShopData.paidOrder();
        ListView list = loadedList(PaymentsDriver.openHome(107));

        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.title).getVisibility());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        FinancialTransactionDetailActivity detail = AppDriver.startNext(FinancialTransactionDetailActivity.class);
        assertEquals("-10.55 EUR", PaymentsDriver.text(detail, R.id.amount));
        assertEquals(View.GONE, detail.findViewById(R.id.direction_value).getVisibility());
    }
}
