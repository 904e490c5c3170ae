/*
 * Drives the home screen's send-money form under Robolectric and checks three outcomes: a declined
 * transfer, a paid transfer and the form's validation. fill types the fields and taps send, and
 * send adds the confirmation screen's checks and its continue tap. Each test then reads the popup
 * and hands the finished screen's result back to home through PaymentsDriver.returnTo.
 */
package com.alvarex.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.alvarex.AppDriver;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.MoneyTransferConfirmActivity;
import com.alvarex.activities.fragments.HomeFragment;
import com.alvarex.activities.fragments.MoneyTransferFragment;
import com.alvarex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5 sending money to another user: the form, its confirmation and the transfer. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferTest {

    /**
     * All three inputs are set on every call, so a field meant to be empty is passed as "". The
     * send tap triggers either a validation popup or the confirmation screen.
     */
    private static void fill(HomeActivity home, String destination, String amount, String message) {
        ((EditText) home.findViewById(R.id.money_destination_input)).setText(destination);
        ((EditText) home.findViewById(R.id.money_amount_input)).setText(amount);
        ((EditText) home.findViewById(R.id.money_message_input)).setText(message);
        home.findViewById(R.id.btn_send_money).performClick();
    }

    private static MoneyTransferConfirmActivity send(HomeActivity home, String destination) throws Exception {
        fill(home, destination, "12.50", "Lunch");
        MoneyTransferConfirmActivity confirm = AppDriver.startNext(MoneyTransferConfirmActivity.class);
        // The confirmation screen shows the destination as the issuer name and the message in
        // double quotes.
        assertEquals(destination, PaymentsDriver.text(confirm, R.id.issuer_name));
        assertEquals("\"Lunch\"", PaymentsDriver.text(confirm, R.id.description));
        confirm.findViewById(R.id.continue_purchase).performClick();
        return confirm;
    }

    @Test
    public void aDeclinedTransferReportsTheErrorAndKeepsTheForm() throws Exception {
        // This first login's user becomes the recipient, because openMenu then logs in a fresh
        // user who sends.
        String friend = AppDriver.login();
        HomeActivity home = PaymentsDriver.openMenu(106);

        MoneyTransferConfirmActivity confirm = send(home, friend);

        assertEquals("The money could not be sent.", PaymentsDriver.popup());
        // A failed transfer finishes the confirmation screen with RESULT_CANCELED, and passing
        // that to home keeps the transfer form shown.
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm).getResultCode());
        PaymentsDriver.returnTo(home, confirm);
        assertTrue(PaymentsDriver.content(home) instanceof MoneyTransferFragment);
    }

    @Test
    public void aPaidTransferGoesBackHome() throws Exception {
        String friend = AppDriver.login();
        HomeActivity home = PaymentsDriver.openMenu(106);
        // Billing is set to paid only here, and the finally block switches it off even when an
        // assertion fails.
        AppDriver.setBillingPaid(true);
        try {
            MoneyTransferConfirmActivity confirm = send(home, friend);

            assertEquals("The money has been sent.", PaymentsDriver.popup());
            PaymentsDriver.returnTo(home, confirm);
        } finally {
            AppDriver.setBillingPaid(false);
        }
        // This is polled rather than asserted, since home need not have switched fragments when
        // returnTo returns.
        AppDriver.waitFor(() -> PaymentsDriver.content(home) instanceof HomeFragment);
    }

    @Test
    public void theFormWantsEveryFieldAndAnAmountWithAtMostTwoDecimals() throws Exception {
        HomeActivity home = PaymentsDriver.openMenu(106);

        fill(home, "friend@mail.example", "10", "");
        assertEquals("Please fill in all the fields.", PaymentsDriver.popup());
        // "1.505" has three decimals, ".5" has no digit before the point and "0.00" is zero.
        // Passing amount as the assertion message names whichever one was accepted.
        for (String amount : new String[] {"1.505", ".5", "0.00"}) {
            fill(home, "friend@mail.example", amount, "Lunch");
            assertEquals(amount, "Please enter a valid amount.", PaymentsDriver.popup());
        }
        fill(home, "friend@mail.example", "7.5", "Lunch");
        // "7.5" reaches the confirmation screen exactly as typed, not padded to two decimals.
        assertEquals("7.5", AppDriver.startNext(MoneyTransferConfirmActivity.class).getIntent().getStringExtra("tokenAmount"));
    }
}
