/*
 * Shows one past order taken from the launching intent: header values go into views inherited from
 * ShopBasketTicketAbstractActivity, then one inflated row per product is appended to a linear
 * layout, then buyer name, shipping address and fiscal number are filled in. The layout id is
 * handed to the superclass before its onCreate runs, and every view lookup and inherited view use
 * happens after that call. The screen closes from either the OK button or the action-bar home
 * item, both of which call finish.
 */
package com.alvarex.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.utils.DateUtils;
import com.alvarex.basis.webservices.enduser.resources.HistoryProduct;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;
import com.td.fs.android.webservices.enduser.resources.scannshop.ShoppingHistoryItemResponse;

public class ShopBasketHistoryDetailsActivity extends ShopBasketTicketAbstractActivity {
    //Intent constant
    public static final String tokenHistoryItem = "tokenHistoryItem";
    //Instance variables
    private ShoppingHistoryItemResponse historyItem;
    //UI listeners

    private View.OnClickListener okButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    //Activity events
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id must be in place before super.onCreate runs right after, since this
        // subclass makes no setContentView call of its own.
        super.layout_2 = R.layout.basket_history_details_layout;

        super.onCreate(savedInstanceState);

        // The order arrives under tokenHistoryItem, put there by the history list screen, and
        // every view below is filled from historyItem.
        final Bundle extras = getIntent().getExtras();
        if(extras!=null){
            historyItem = (ShoppingHistoryItemResponse)extras.getSerializable(tokenHistoryItem);
        }

        //Header information
        orderIdTextView.setText(historyItem.getOrderTrackId());

        final String orderDateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        // The first pattern matches the purchase date as stored, with literal T and Z around the
        // time; the second is the displayed form, which keeps date, hours and minutes and drops
        // the seconds.
        String orderDateString = DateUtils.formatUTCDate(historyItem.getPurchaseDate(), orderDateFormat, "yyyy-MM-dd HH:mm");
        orderDate.setText(orderDateString);

        taxPrice.setText(historyItem.getTaxes());
        shippingCost.setText(historyItem.getShippingCost());
        totalPrice.setText(historyItem.getTotalAmount());
        // The status text comes from a static lookup in the base class that maps the order status
        // to the content shown.
        orderStatus.setText(ShopBasketTicketAbstractActivity.getOrderStatusContentResource(historyItem.getOrderStatus()));

        //Product list
        LinearLayout listOfProducts = (LinearLayout) findViewById(R.id.list_purchase_products);
        // Rows appear in the order getProductList returns them; an empty product list leaves the
        // product area with no rows.
        for(HistoryProduct product : historyItem.getProductList()){
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout productView = (LinearLayout) inflater.inflate(R.layout.basket_list_purchase_row, null);

            // Write the product name
            TextView productName = (TextView) productView.findViewById(R.id.list_name);
            FontManager.setRobotoRegular(productName);
            productName.setText(product.getProductName());

            // Write the final product price (incl. quantity)
            TextView productPrice = (TextView) productView.findViewById(R.id.list_total);
            FontManager.setRobotoRegular(productPrice);
            // The row total is built from unit price, quantity as an int and currency, so the
            // figure shown covers the whole quantity rather than one unit.
            productPrice.setText(UIComponentsUtils.getPriceInformation(product.getPrice(), Integer.valueOf(product.getQuantity()).intValue(), product.getCurrency()));

            // Write the product quantity
            TextView productQty = (TextView) productView.findViewById(R.id.list_units);
            FontManager.setRobotoRegular(productQty);
            productQty.setText(String.valueOf(product.getQuantity()));
            listOfProducts.addView(productView);
        }

        //User information
        TextView nameLabel = (TextView)findViewById(R.id.name_label);
        FontManager.setRobotoRegular(nameLabel);
        TextView nameValue = (TextView)findViewById(R.id.name_value);
        FontManager.setRobotoRegular(nameValue);
        nameValue.setText(historyItem.getUserInformation().getName());

        TextView addressLabel = (TextView)findViewById(R.id.address_label);
        FontManager.setRobotoRegular(addressLabel);
        TextView addressValue = (TextView)findViewById(R.id.address_value);
        FontManager.setRobotoRegular(addressValue);
        // The address line is formatted from the shipping address, while name and fiscal number
        // come from the separate user-information object.
        addressValue.setText(UIComponentsUtils.getAddressInformation(historyItem.getShippingAddress()));

        TextView fiscalNumberLabel = (TextView)findViewById(R.id.fiscal_number_label);
        FontManager.setRobotoRegular(fiscalNumberLabel);
        TextView fiscalNumberValue = (TextView)findViewById(R.id.fiscal_number_value);
        FontManager.setRobotoRegular(fiscalNumberValue);
        fiscalNumberValue.setText(historyItem.getUserInformation().getFiscalNumber());

        // OK button
        Button okButton = (Button) findViewById(R.id.button_ok);
        FontManager.setRobotoRegular(okButton);
        okButton.setOnClickListener(okButtonClickListener);

        // The action bar gets a back button and the same history title as the list screen that
        // opens this one.
        AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), getResources().getString(R.string.com_alvarex_history));


    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        int id = item.getItemId();
        // Home finishes the activity but still falls through to super, so the returned value is
        // whatever the superclass reports.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
