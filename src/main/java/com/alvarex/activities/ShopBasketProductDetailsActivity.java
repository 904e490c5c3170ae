/*
 * Shows one product in a detail screen where the user picks a quantity and saves it to the basket.
 * onCreate reads the product, the starting quantity and an edit flag from the launching intent's
 * extras, fills the views and starts an image download. The up and down arrow listeners change the
 * shared quantity field and redraw both the quantity and the total price. The add or confirm
 * listener writes the product and quantity to the application database, returns RESULT_OK and
 * closes. Cancel and the action bar home item close without saving, so the caller gets Android's
 * default cancelled result.
 */
package com.alvarex.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.GetExternalImageService;
import com.alvarex.basis.webservices.enduser.resources.Product;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

public class ShopBasketProductDetailsActivity extends AbstractPinSherlockActivity {

	/**
	 * Intent extra keys the caller must use; a Product under tokenProduct is required because
	 * onCreate uses it with no null check.
	 */
	public static final String tokenProduct = "tokenProduct";
	public static final String tokenQuantity = "tokenQuantity";
	public static final String tokenEdit = "tokenEdit";
	
	private Product product;
	private TextView quantityView;
	private TextView totalPrice;
	
	/**
	 * Quantity that is shown, priced and finally saved; it starts from the extra (getInt gives 0
	 * when the key is absent) and the arrows keep it at zero or above.
	 */
	private int quantity;
	/**
	 * Only changes the add button's label; saving goes through the same add-or-update call in both
	 * modes.
	 */
	private boolean isEditMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basket_item_detail_layout);
		
		// Without extras the product stays null, so callers must always supply them.
		Bundle b = getIntent().getExtras();
		if ( b != null ) {
			product = (Product) b.get(tokenProduct);
			quantity = getIntent().getExtras().getInt(tokenQuantity);
			isEditMode = getIntent().getExtras().getBoolean(tokenEdit);
		}

		TextView title = (TextView) findViewById(R.id.product_title);
		FontManager.setRobotoRegular(title);
		title.setText(product.getPresentationProductName());
		
		TextView description = (TextView) findViewById(R.id.product_desc);
		FontManager.setRobotoRegular(description);
		description.setText(product.getPresentationProductDescription());
		
		TextView price = (TextView) findViewById(R.id.product_price);
		FontManager.setRobotoRegular(price);
		price.setText(UIComponentsUtils.getPriceInformation(product.getPresentationProductPrice(),product.getCurrency()));
		
		totalPrice = (TextView) findViewById(R.id.product_total_price);
		FontManager.setRobotoRegular(totalPrice);
		// Total is unit price times quantity, e.g. price 2.50 and quantity 3 gives 7.50; the arrow
		// listeners rebuild it the same way after each change.
		totalPrice.setText(UIComponentsUtils.getPriceInformation(product.getPresentationProductPrice(), quantity, product.getCurrency()));
		
		quantityView = (TextView) findViewById(R.id.product_qty);
		FontManager.setRobotoRegular(quantityView);
		UIComponentsUtils.setValue(quantityView, quantity);
				
		ImageView image = (ImageView) findViewById(R.id.product_image);
		// The URL is stored as the view's tag before the download task, which is built from the
		// view alone, is started; with no URL the view is hidden with GONE so it takes no space.
		if ( product.getProductImageURL() != null ) {
			image.setTag(product.getProductImageURL());
			
			GetExternalImageService.DownloadImagesTask imageTask = new GetExternalImageService.DownloadImagesTask(image);
			imageTask.execute();
		} else {
			image.setVisibility(View.GONE);
		}
		
		Button cancelButton = (Button) findViewById(R.id.button_cancel);
		FontManager.setRobotoRegular(cancelButton);
		cancelButton.setOnClickListener(cancelButtonClickListener);
		
		Button addButton = (Button) findViewById(R.id.button_add);
		FontManager.setRobotoRegular(addButton);
		addButton.setOnClickListener(addButtonClickListener);
		
		if ( isEditMode ) {
			addButton.setText(getResources().getString(R.string.com_alvarex_confirm));
		}
		
		ImageView upButton = (ImageView) findViewById(R.id.up_arrow);
		upButton.setOnClickListener(upQuantityButtonClickListener);
		
		ImageView downButton = (ImageView) findViewById(R.id.down_arrow);
		downButton.setOnClickListener(downQuantityButtonClickListener);
		
		AlvaRexApplication.getInstance().setActionBarWithoutBackButton(getSupportActionBar(),getResources().getString(R.string.com_alvarex_details));
	}
	
	/**
	 * Saves whatever quantity is current, including 0, since the down arrow can reach 0.
	 */
	private OnClickListener addButtonClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AlvaRexApplication.getInstance().getDb().addOrUpdateBasketProduct(product, quantity);
			// RESULT_OK lets the caller tell a saved change from a cancel or back press.
			setResult(RESULT_OK);
			finish();
		}
	};
	
	private OnClickListener cancelButtonClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private OnClickListener upQuantityButtonClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			quantity++;
			UIComponentsUtils.setValue(quantityView, quantity);
			totalPrice.setText(UIComponentsUtils.getPriceInformation(product.getPresentationProductPrice(), quantity, product.getCurrency()));
		}
	};
	
	private OnClickListener downQuantityButtonClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Lower bound only: from 1 a tap gives 0 and further taps do nothing, while the up
			// arrow has no upper limit.
			if ( quantity > 0 ) {
				quantity--;
				UIComponentsUtils.setValue(quantityView, quantity);
				totalPrice.setText(UIComponentsUtils.getPriceInformation(product.getPresentationProductPrice(), quantity, product.getCurrency()));
			}
		}
	};
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like cancel: it closes without saving.
        switch (item.getItemId()) {
            case android.R.id.home:
            	finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
