/*
 * Turns shopping history records into list rows and reuses recycled rows through a ViewHolder
 * stored in each row's tag. For each record it shows the merchant, the order id in the item-name
 * field, the total number of units padded to two digits, the purchase date cut down to a day, and
 * the total price in a fixed price color.
 */
package com.alvarex.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.utils.DateUtils;
import com.alvarex.basis.webservices.enduser.resources.HistoryProduct;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;
import com.td.fs.android.webservices.enduser.resources.scannshop.ShoppingHistoryItemResponse;

import java.util.List;

public class BasketHistoryArrayAdapter extends
        ArrayAdapter<ShoppingHistoryItemResponse> {

    /**
     * Keeps the row's views so findViewById and font setup run only when a row is first inflated.
     */
    private class ViewHolder {
        TextView merchantName;
        TextView itemName;
        TextView units;
        TextView date;
        TextView price;
    }

    /**
     * Layout id passed to the constructor and inflated for every new row.
     */
    private int resource;

    public BasketHistoryArrayAdapter(final Context partContext,
            final int partResource,
            final List<ShoppingHistoryItemResponse> listOfHistory) {
        super(partContext, partResource, listOfHistory);
        resource = partResource;
    }

    @Override
    public View getView(final int position, View convertView,
            final ViewGroup parent) {
        final ShoppingHistoryItemResponse history = getItem(position);
        ViewHolder holder;

        // A null convertView means no recycled row is available, so one is built and its holder is
        // attached as the tag.
        if (convertView == null) {
            final LayoutInflater vi = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(resource, null);

            holder = new ViewHolder();

            holder.date = (TextView) convertView.findViewById(R.id.tr_date);
            FontManager.setRobotoRegular(holder.date);

            holder.merchantName = (TextView) convertView
                    .findViewById(R.id.tr_merchant);
            FontManager.setRobotoRegular(holder.merchantName);

            holder.itemName = (TextView) convertView
                    .findViewById(R.id.tr_item_name);
            FontManager.setRobotoRegular(holder.itemName);

            holder.units = (TextView) convertView
                    .findViewById(R.id.tr_units_value);
            FontManager.setRobotoRegular(holder.units);

            holder.price = (TextView) convertView.findViewById(R.id.tr_amount);
            FontManager.setRobotoRegular(holder.price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.merchantName.setText(history.getMerchantName());
        holder.itemName.setText(history.getOrderId());

        int numberUnits = 0;
        // Adds up the parsed quantity of every product; quantities "2" and "3" give 5, an empty
        // product list gives 0, and a non-numeric quantity throws NumberFormatException.
        for (final HistoryProduct prod : history.getProductList()) {
            numberUnits += Integer.parseInt(prod.getQuantity());
        }

        String unitsValue = "";
        // Pads to two digits: 5 becomes "05", 0 becomes "00" and 12 stays "12".
        if (numberUnits < 10) {
            unitsValue = "0" + numberUnits;
        } else {
            unitsValue = String.valueOf(numberUnits);
        }

        holder.units.setText(unitsValue);

        // Parses the stored UTC timestamp pattern and keeps only the year, month and day.
        holder.date.setText(DateUtils.formatUTCDate(
                history.getPurchaseDate(),
                "yyyy-MM-dd'T'HH:mm:ss'Z'",
                "yyyy-MM-dd"));

        holder.price.setText(UIComponentsUtils.getPriceInformation(
                history.getTotalAmount(), history.getCurrency()));
        // The color is reapplied on every bind, so every row ends up with the same price color
        // whether it was recycled or new.
        holder.price.setTextColor(AlvaRexApplication.getInstance()
                .getResources().getColor(R.color.scan_and_shop_price));

        return convertView;
    }
}
