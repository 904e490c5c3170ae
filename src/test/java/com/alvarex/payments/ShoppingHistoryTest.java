/*
 * Checks that a paid order shows in the shopping history with its merchant, units and total, and
 * that tapping it opens a ticket with the track id, status, buyer, address and product line. The
 * order comes from ShopData.paidOrder, so each expected value follows from its 3 sardines, its
 * buyer and its address.
 */
package com.alvarex.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.ShopBasketHistoryDetailsActivity;
import com.alvarex.activities.ShopBasketHistoryListActivity;
import com.alvarex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12 the shopping history and an order's ticket. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingHistoryTest {

    @Test
    public void theHistoryListsAPaidOrderAndOpensItsTicket() throws Exception {
        AppDriver.login();
        ShopData.paidOrder();
        HomeActivity home = PaymentsDriver.openHome(105);

        home.findViewById(R.id.btn_history).performClick();
        ShopBasketHistoryListActivity history = AppDriver.startNext(ShopBasketHistoryListActivity.class);
        ListView list = (ListView) history.findViewById(R.id.list_historic);
        // The history loads after the activity starts. Waiting for one row keeps the reads below
        // from finding no adapter.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Corner Market", ((TextView) row.findViewById(R.id.tr_merchant)).getText().toString());
        assertEquals("03", ((TextView) row.findViewById(R.id.tr_units_value)).getText().toString());
        // This is 3 × 2.35 plus shipping, as the order's total amount.
        assertEquals("10.55 EUR", ((TextView) row.findViewById(R.id.tr_amount)).getText().toString());

        list.performItemClick(row, 0, 0);
        ShopBasketHistoryDetailsActivity ticket = AppDriver.startNext(ShopBasketHistoryDetailsActivity.class);
        // The ticket shows the track id made when the order was paid, not the order id.
        assertTrue(PaymentsDriver.text(ticket, R.id.basket_order_id).startsWith("TRK-"));
        assertEquals("Processing", PaymentsDriver.text(ticket, R.id.order_status));
        assertEquals("Ana", PaymentsDriver.text(ticket, R.id.name_value));
        assertEquals("Rua Nova 1 Porto 4000-001 PT", PaymentsDriver.text(ticket, R.id.address_value));
        LinearLayout products = (LinearLayout) ticket.findViewById(R.id.list_purchase_products);
        // The product line alone: 3 × 2.35 = 7.05, without shipping.
        assertEquals("7.05 EUR", ((TextView) products.getChildAt(0).findViewById(R.id.list_total)).getText().toString());
    }
}
