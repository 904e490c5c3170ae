/*
 * Turns basket products into list rows that show the name, a price worked out from unit price and
 * quantity, the quantity, a delete button and an image loaded in the background. Recycled rows are
 * reused through a ViewHolder tag. Every bind resets the delete listener and the image. A delete
 * removes the product from the application database by a compound key and also from this adapter's
 * list, so the row disappears at once.
 */
package com.alvarex.activities.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.GetExternalImageService;
import com.alvarex.basis.webservices.enduser.resources.ProductBasket;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.List;

public class BasketProductListArrayAdapter extends
        ArrayAdapter<ProductBasket> {

    /**
     * Keeps the row's views so lookups and font setup happen only when the row is inflated.
     */
    private class ViewHolder {
        public TextView price;
        public TextView name;
        public TextView quantity;
        public ImageView image;
        public Button delete;

    }

    private int resource;

    public BasketProductListArrayAdapter(final Context partContext,
            final int partResource, final List<ProductBasket> listOfProducts) {
        super(partContext, partResource, listOfProducts);
        resource = partResource;

    }

    @Override
    public View getView(final int position, View convertView,
            final ViewGroup parent) {
        final ProductBasket product = getItem(position);
        ViewHolder holder;
        // The delete button and image get no font setup; only the three text fields use the custom
        // font.
        if (convertView == null) {
            final LayoutInflater vi = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(resource, null);

            holder = new ViewHolder();

            holder.name = (TextView) convertView
                    .findViewById(R.id.product_name);
            FontManager.setRobotoRegular(holder.name);

            holder.price = (TextView) convertView
                    .findViewById(R.id.product_price);
            FontManager.setRobotoRegular(holder.price);

            holder.quantity = (TextView) convertView
                    .findViewById(R.id.product_quantity);
            FontManager.setRobotoRegular(holder.quantity);

            holder.image = (ImageView) convertView
                    .findViewById(R.id.product_image);

            holder.delete = (Button) convertView
                    .findViewById(R.id.basket_delete_item);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(product.getPresentationProductName());
        // The price text is built from the unit price together with the integer value of the
        // quantity, and the product's currency.
        holder.price.setText(UIComponentsUtils.getPriceInformation(
                product.getPresentationProductPrice(), product.getQty().intValue(),
                product.getCurrency()));

        UIComponentsUtils.setValue(holder.quantity, product.getQty());

        // A new listener is attached on each bind because a recycled row shows a different
        // product, and the listener must capture the product currently bound to that row.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database key is merchant id, external product id and tag validity joined
                // with no separator, so those three values together identify the stored basket
                // entry.
                AlvaRexApplication
                        .getInstance()
                        .getDb()
                        .removeBasketProduct(
                                product.getMerchantId()
                                        + product.getExternalProductId()
                                        + product.getTagValidity());

                // ArrayAdapter.remove drops the item from the backing list and, with the default
                // notify setting, refreshes the list view.
                BasketProductListArrayAdapter.this.remove(product);
            }
        });

        // Clearing the bitmap and tag first stops a recycled row from showing the previous
        // product's image while a new one loads, or when this product has none.
        holder.image.setImageBitmap(null);
        holder.image.setTag(null);
        if (!TextUtils.isEmpty(product.getProductImageURL())) {
            // The URL goes into the view's tag just before the task is built with only the view as
            // its argument.
            holder.image.setTag(product.getProductImageURL());
            final GetExternalImageService.DownloadImagesTask imageTask = new GetExternalImageService.DownloadImagesTask(
                    holder.image);
            imageTask.execute();
        }

        return convertView;
    }
}
