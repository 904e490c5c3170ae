/*
 * Base screen for an order ticket. onCreate inflates the layout whose id is held in layout_2,
 * finds the order fields and column labels, and sets the Roboto regular font on each. The order
 * fields are kept in protected fields for subclasses to fill. The static helper maps an order
 * status to the string resource shown for it.
 */
package com.alvarex.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.view.Window;
import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.enduser.resources.MerchantOrderStatus;
import com.alvarex.utils.FontManager;

public class ShopBasketTicketAbstractActivity extends AbstractPinSherlockActivity {

    protected TextView orderIdTextView;
    protected TextView orderDate;
    protected TextView taxPrice;
    protected TextView shippingCost;
    protected TextView totalPrice;
    protected TextView orderStatus;
    /**
     * Used as the content view in onCreate, so a subclass must assign it before calling
     * super.onCreate; as an int field it is 0 until assigned.
     */
    protected int layout_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView. The indeterminate progress
        // indicator is then hidden until a subclass shows it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(layout_2);
        setSupportProgressBarIndeterminateVisibility(false);

        orderIdTextView = (TextView) findViewById(R.id.basket_order_id);
        FontManager.setRobotoRegular(orderIdTextView);

        orderDate = (TextView) findViewById(R.id.basket_order_date);
        FontManager.setRobotoRegular(orderDate);

        // Column labels are only styled here and not kept as fields.
        TextView unitColumnLabel = (TextView) findViewById(R.id.units_column_label);
        FontManager.setRobotoRegular(unitColumnLabel);

        TextView nameColumnLabel = (TextView) findViewById(R.id.name_column_label);
        FontManager.setRobotoRegular(nameColumnLabel);

        TextView totalColumnLabel = (TextView) findViewById(R.id.total_column_label);
        FontManager.setRobotoRegular(totalColumnLabel);

        TextView taxLabel = (TextView) findViewById(R.id.tax_label);
        FontManager.setRobotoRegular(taxLabel);

        taxPrice = (TextView) findViewById(R.id.basket_tax_price);
        FontManager.setRobotoRegular(taxPrice);

        TextView shippingCostLabel = (TextView) findViewById(R.id.basket_shipping_cost_label);
        FontManager.setRobotoRegular(shippingCostLabel);

        shippingCost = (TextView) findViewById(R.id.basket_shipping_cost_price);
        FontManager.setRobotoRegular(shippingCost);

        TextView totalLabel = (TextView) findViewById(R.id.total_label);
        FontManager.setRobotoRegular(totalLabel);

        totalPrice = (TextView) findViewById(R.id.basket_total_price);
        FontManager.setRobotoRegular(totalPrice);

        TextView statusLabel = (TextView) findViewById(R.id.order_status_label);
        FontManager.setRobotoRegular(statusLabel);

        orderStatus = (TextView) findViewById(R.id.order_status);
        FontManager.setRobotoRegular(orderStatus);
    }

    /**
     * Starts from the unknown-status string and overrides it for the five listed statuses; for
     * example, SHIPPED yields the shipped string, and any other value keeps unknown. A null status
     * throws NullPointerException at the switch.
     */
    public static int getOrderStatusContentResource(MerchantOrderStatus orderStatus) {
        int resource = R.string.com_alvarex_scanandshop_order_status_unknown;
        switch (orderStatus) {
            case DELIVERED:
                resource = R.string.com_alvarex_scanandshop_order_status_delivered;
                break;
            case BEING_PROCESSED:
                resource = R.string.com_alvarex_scanandshop_order_status_processing;
                break;
            case DELIVERY_FAILED:
                resource = R.string.com_alvarex_scanandshop_order_status_delivered_failed;
                break;
            case PENDING:
                resource = R.string.com_alvarex_scanandshop_order_status_pending;
                break;
            case SHIPPED:
                resource = R.string.com_alvarex_scanandshop_order_status_shipped;
                break;
            default:
                break;
        }
        return resource;
    }

}
