/*
 * Shows the order summary for a checkout the server has already started, and drives the steps
 * after it: editing buyer details, choosing a payment method, confirming, and showing the ticket.
 * onCreate takes the checkout response and merchant id from intent extras, warns when fewer
 * products were validated than are in the local basket, and adds one row per validated product.
 * Each started screen has its own request code, and onActivityResult picks the next step from it;
 * the edit step runs InitialCheckoutTask again, whose answer comes back through notifyResult and
 * replaces the stored response. The back key, action bar home and the cancel button all send a
 * cancel request in the background and close once it returns.
 */
package com.alvarex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.tasks.InitialCheckoutNotifierInterface;
import com.alvarex.activities.tasks.InitialCheckoutTask;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.Utils;
import com.alvarex.basis.utils.DateUtils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.CancelCheckoutService;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodResponse;
import com.alvarex.basis.webservices.enduser.resources.ProductBasket;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;
import com.td.fs.android.webservices.enduser.resources.scannshop.Address;
import com.td.fs.android.webservices.enduser.resources.scannshop.InitiateCheckoutResponse;
import com.td.fs.android.webservices.enduser.resources.scannshop.OrderProduct;
import com.td.fs.android.webservices.enduser.resources.scannshop.OrderProductWithDetails;
import com.td.fs.android.webservices.enduser.resources.scannshop.PurchaseUserInformation;
import com.td.fs.android.webservices.enduser.resources.scannshop.ShoppingHistoryItemResponse;

import java.util.ArrayList;
import java.util.Calendar;

import org.springframework.http.ResponseEntity;

/**
 * The order id, date, total, tax and shipping views and layout_2 are inherited from the ticket
 * base class.
 */
public class ShopBasketPurchaseActivity extends ShopBasketTicketAbstractActivity implements InitialCheckoutNotifierInterface {

	public static final String tokenMerchantId = "tokenMerchantId";
	public static final String tokenInitiateCheckoutResponse = "tokenInitiate";
	
	/**
	 * Distinct request codes; onActivityResult matches on them, and for the ticket code it ignores
	 * the result code entirely.
	 */
	private static final int RETURN_SHOP_BASKET_EDIT = 200;
	private static final int RETURN_PAYMENT_METHOD_SELECTION = 201;
	private static final int RETURN_SHOP_CONFIRMATION = 202;
	private static final int RETURN_PURCHASE_TICKET = 203;
	
	/**
	 * Current checkout state; notifyResult replaces it with a fresh response but first copies the
	 * user information over from the old one.
	 */
	private InitiateCheckoutResponse initiateCheckoutResponse;
	
	/**
	 * Stays empty only when no extras arrive; if the bundle lacks the key, getString yields null
	 * instead.
	 */
	private String externalMerchantId = "";
	
	private TextView name;
	private TextView address;
	private TextView tin;
	
	private CheckBox years;
	private CheckBox terms;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate runs, so the value is in place for anything the base
		// class does there.
		layout_2 = R.layout.basket_purchase_details;
		super.onCreate(savedInstanceState);
		
		Bundle b = getIntent().getExtras();
		
		if ( b != null ) {
			initiateCheckoutResponse = (InitiateCheckoutResponse) b.getSerializable(tokenInitiateCheckoutResponse);
			externalMerchantId = b.getString(tokenMerchantId);
		}
		
		// The response extra must be present, since it is used here before any null check.
		orderIdTextView.setText(initiateCheckoutResponse.getOrderId());
		// Order date is the device's current time in its default time zone, not a time from the
		// server.
		orderDate.setText(DateUtils.format (Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm", Calendar.getInstance().getTimeZone()));
		ArrayList<ProductBasket> basketProductList = AlvaRexApplication.getInstance().getDb().getAllBasketProducts();
		//check for souldOut products
		int soldOutCount = 0;
		if(initiateCheckoutResponse != null && initiateCheckoutResponse.getValidatedProducts() != null){
			// Counts only basket rows the server dropped, e.g. 5 basket rows and 3 validated
			// products give 2 and the plural message with 2; a kept product with a reduced
			// quantity is not counted here but shown in red below.
			soldOutCount = basketProductList.size() - initiateCheckoutResponse.getValidatedProducts().size();
		}
		if(soldOutCount > 0){
			String messageToVisualize;
			if(soldOutCount == 1){
				messageToVisualize = getResources().getString(R.string.basket_product_not_available);
			} else {
				messageToVisualize = String.format(getResources().getString(R.string.basket_products_not_available), soldOutCount);
			}
			AlvaRexApplication.getInstance().popupMessage(ShopBasketPurchaseActivity.this, messageToVisualize);
		}

		
		LinearLayout listOfProducts = (LinearLayout)findViewById(R.id.list_purchase_products);
		// A null validated list is treated as empty, so no rows are added.
		for(OrderProductWithDetails product : initiateCheckoutResponse.getValidatedProducts() != null ? initiateCheckoutResponse.getValidatedProducts() : new ArrayList<OrderProductWithDetails>()){
			LayoutInflater inflater = LayoutInflater.from(this);
			LinearLayout layoutView = (LinearLayout) inflater.inflate(R.layout.basket_list_purchase_row, null);
            TextView productName = (TextView) layoutView.findViewById(R.id.list_name);
            FontManager.setRobotoRegular(productName);
            productName.setText(product.getProductName());
            TextView productQuantity = (TextView) layoutView.findViewById(R.id.list_units);
            FontManager.setRobotoRegular(productQuantity);

            //if is sold out, paint red the product quantity
            int productQtyInt = Integer.valueOf(product.getQuantity()); 
            for(ProductBasket pb : basketProductList){
            	// A basket row matches by product id and by tag validity against expiration date;
            	// if the matched row asked for a different quantity, e.g. 4 in the basket but 2
            	// validated, the 2 is painted red.
            	if( pb.getExternalProductId().equals(product.getId()) && 
            			pb.getTagValidity().equals(product.getExpirationDate())
            			&& pb.getQty().intValue() != productQtyInt ){
            		productQuantity.setTextColor(Color.RED);
            	}
            }
            productQuantity.setText(String.valueOf(productQtyInt));
            
            TextView productPrice = (TextView) layoutView.findViewById(R.id.list_total);
            FontManager.setRobotoRegular(productPrice);
            // Row price is unit price times the validated quantity, not the quantity from the
            // basket.
            productPrice.setText(UIComponentsUtils.getPriceInformation(product.getPrice(), productQtyInt, product.getCurrency()));
			
			listOfProducts.addView(layoutView);
		}
		
		
		// Totals come from the server response and are set only when at least one product was
		// validated; otherwise these views keep their previous text.
		if (initiateCheckoutResponse.getValidatedProducts() != null && !initiateCheckoutResponse.getValidatedProducts().isEmpty()) {
			
			totalPrice.setText(UIComponentsUtils.getPriceInformation(initiateCheckoutResponse.getTotalAmount(), initiateCheckoutResponse.getCurrency()));
			taxPrice.setText(UIComponentsUtils.getPriceInformation(initiateCheckoutResponse.getTaxes(), initiateCheckoutResponse.getCurrency()));
			shippingCost.setText(UIComponentsUtils.getPriceInformation(initiateCheckoutResponse.getShippingCost(), initiateCheckoutResponse.getCurrency()));
		}
		
		name = (TextView) findViewById(R.id.name);
		FontManager.setRobotoRegular(name);
		
		address = (TextView) findViewById(R.id.order_address);
		FontManager.setRobotoRegular(address);
		
		tin = (TextView) findViewById(R.id.tin);
		FontManager.setRobotoRegular(tin);
		
		years = (CheckBox) findViewById(R.id.checkBox_years);
		FontManager.setRobotoRegular(years);
		
		terms = (CheckBox) findViewById(R.id.checkBox_terms);
		FontManager.setRobotoRegular(terms);
		
		ImageView btnEditName = (ImageView) findViewById(R.id.btn_edit_name);
		btnEditName.setOnClickListener(editOnClickListener);
		
		ImageView btnEditAddress = (ImageView) findViewById(R.id.btn_edit_address);
		btnEditAddress.setOnClickListener(editOnClickListener);
		
		ImageView btnEditTIM = (ImageView) findViewById(R.id.btn_edit_tim);
		btnEditTIM.setOnClickListener(editOnClickListener);
		
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		FontManager.setRobotoRegular(btnCancel);
		btnCancel.setOnClickListener(cancelClickListener);
		
		Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
		FontManager.setRobotoRegular(btnConfirm);
		btnConfirm.setOnClickListener(confirmClickListener);
		
		// Also called from notifyResult, so it must rely only on the current response.
		populateViews();
		
		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), getResources().getString(R.string.com_alvarex_basket));
	}
	
	private void populateViews() {
		PurchaseUserInformation userInformation = initiateCheckoutResponse.getUserInformation();
		orderIdTextView.setText(initiateCheckoutResponse.getOrderId());
		name.setText(UIComponentsUtils.getUserName(userInformation.getName(), userInformation.getSurname()));
		address.setText(UIComponentsUtils.getAddressInformation(initiateCheckoutResponse.getShippingAddress()));
		tin.setText(userInformation.getFiscalNumber());
	}

	/**
	 * All three edit icons open the same screen, which receives name, surname, fiscal number and
	 * address together.
	 */
	private OnClickListener editOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startEditinformationActivity();
		}
	};
	
	private OnClickListener cancelClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			cancelCheckout();
		}
	};
	
	private OnClickListener confirmClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both boxes are needed; when both are unchecked only the age message appears, because
			// the age check comes first.
			if (years.isChecked() && terms.isChecked()) {
				final PurchaseUserInformation userInformation = initiateCheckoutResponse.getUserInformation();
				// Any missing name, surname or fiscal number sends the user to the edit screen
				// instead of payment selection.
				if (TextUtils.isEmpty(userInformation.getName())
						|| TextUtils.isEmpty(userInformation.getSurname())
						|| TextUtils.isEmpty(userInformation.getFiscalNumber())) {
					startEditinformationActivity();
				} else {
					// Payment selection starts only if the connection check passes; otherwise this
					// click does nothing more.
					if (AlvaRexApplication.hasActiveInternetConnection(ShopBasketPurchaseActivity.this, true)) {
						Intent intent = new Intent(ShopBasketPurchaseActivity.this, PurchasePaymentSelectionActivity.class);
						startActivityForResult(intent, RETURN_PAYMENT_METHOD_SELECTION);
					}
				}
			} else if(!years.isChecked()) {
				AlvaRexApplication.getInstance().popupMessage(ShopBasketPurchaseActivity.this, R.string.basket_confirm_age);
			}else if(!terms.isChecked()) {
				AlvaRexApplication.getInstance().popupMessage(ShopBasketPurchaseActivity.this, R.string.basket_accept_terms);
			}
		}
	};
	
	/**
	 * Asks the server to cancel this order for the merchant, then closes the screen whatever the
	 * response was; the result is not examined.
	 */
	private class CancelCheckoutTask extends AsyncTask<String, Integer, ResponseEntity<Void>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setSupportProgressBarIndeterminateVisibility(true);
		}
		
		@Override
		protected ResponseEntity<Void> doInBackground(String... params) {
			return CancelCheckoutService.cancelPurchase(ShopBasketPurchaseActivity.this, externalMerchantId, initiateCheckoutResponse.getOrderId());
		}
		
		@Override
		protected void onPostExecute(ResponseEntity<Void> result) {
			super.onPostExecute(result);
			setSupportProgressBarIndeterminateVisibility(false);
			finish();
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	cancelCheckout();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, so the screen closes only when the cancel
		// task finishes.
		if ( keyCode == android.view.KeyEvent.KEYCODE_BACK ) {
			cancelCheckout();
			
			return true;
		} else {
			return super.onKeyDown(keyCode, event);	
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The edited details are written into the current response, then the checkout is started
		// again with the same validated products and the address returned by the edit screen.
		if ( requestCode == RETURN_SHOP_BASKET_EDIT && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null ) {
			PurchaseUserInformation userInformation = initiateCheckoutResponse.getUserInformation();
			userInformation.setName(Utils.getBundleString(data.getExtras(), "tokenName"));
			userInformation.setSurname(Utils.getBundleString(data.getExtras(), "tokenSurname"));
			userInformation.setFiscalNumber(Utils.getBundleString(data.getExtras(), "tokenFiscalNumber"));
			initiateCheckoutResponse.setUserInformation(userInformation);
			
			ArrayList<OrderProduct> orderList = new ArrayList<OrderProduct>();
			for ( OrderProductWithDetails details : initiateCheckoutResponse.getValidatedProducts() ) {
				// Rebuilds each order line from the validated data, parsing its string quantity
				// again.
				OrderProduct orderProduct = new OrderProduct(details.getId(), Integer.valueOf(details.getQuantity()), details.getExpirationDate());
				orderList.add(orderProduct);
			}
			
			InitialCheckoutTask initialCheckout= new InitialCheckoutTask(this, this, externalMerchantId, (Address)data.getExtras().get("tokenAddress"), orderList);
			initialCheckout.execute();
		} else if ( requestCode == RETURN_PAYMENT_METHOD_SELECTION && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null ) {
			PaymentMethodResponse paymentMethodResponse = (PaymentMethodResponse) data.getExtras().get("tokenPaymentMethod"); 
			
			Intent intentConfirmation = new Intent(ShopBasketPurchaseActivity.this, ShopBasketPurchaseConfirmationActivity.class);
			intentConfirmation.putExtra("tokenInitialCheckout", initiateCheckoutResponse);
			intentConfirmation.putExtra("tokenPaymentMethod", paymentMethodResponse);
			intentConfirmation.putExtra("tokenMerchantId", externalMerchantId);
			startActivityForResult(intentConfirmation, RETURN_SHOP_CONFIRMATION);
		} else if( requestCode == RETURN_SHOP_CONFIRMATION && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null){
			// The ticket screen is started first, and the local basket is deleted at once without
			// waiting for that screen to return.
			ShoppingHistoryItemResponse shoppingHistoryItemResponse = (ShoppingHistoryItemResponse) data.getExtras().get("tokenHistoryItem");
			Intent intentToPurchaseHistoryTicket = new Intent(this, ShopBasketHistoryDetailsActivity.class);
			intentToPurchaseHistoryTicket.putExtra("tokenHistoryItem", shoppingHistoryItemResponse);
			startActivityForResult(intentToPurchaseHistoryTicket, RETURN_PURCHASE_TICKET);
			//if user choose to display the QRTicket clean the basket and get back to product list
			AlvaRexApplication.getInstance().getDb().deleteBasket();
		} else if ( requestCode == RETURN_PURCHASE_TICKET ) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Fields are sent as null when the response or its user information is missing; the extra keys
	 * match those read back in onActivityResult.
	 */
	private void startEditinformationActivity() {
		Intent intentEditInformation = new Intent(ShopBasketPurchaseActivity.this, ShopBasketInformationActivity.class);
		String name = null;
		String surname = null;
		String fiscalNumber = null;
		Address address = null;
		
		if (initiateCheckoutResponse != null) {
			address = initiateCheckoutResponse.getShippingAddress();
			if (initiateCheckoutResponse.getUserInformation() != null) {
				PurchaseUserInformation userInformation = initiateCheckoutResponse.getUserInformation();
				name = userInformation.getName();
				surname = userInformation.getSurname();
				fiscalNumber = userInformation.getFiscalNumber();
			}
		}
		
		intentEditInformation.putExtra("tokenName", name);
		intentEditInformation.putExtra("tokenSurname", surname);
		intentEditInformation.putExtra("tokenFiscalNumber", fiscalNumber);
		intentEditInformation.putExtra("tokenAddress", address);
		startActivityForResult(intentEditInformation, RETURN_SHOP_BASKET_EDIT);
	}
	
	private void cancelCheckout() {
		CancelCheckoutTask cancelCheckoutTask = new CancelCheckoutTask();
		cancelCheckoutTask.execute();
	}

	@Override
	public void notifyResult(ResponseEntity<InitiateCheckoutResponse> result) {
		// On failure a generic error is shown and the screen closes without sending a cancel
		// request.
		if (!WebServicesUtils.isSuccessResponse(result)) {
			AlvaRexApplication.getInstance().popupMessage(this, R.string.com_alvarex_error_generic);
			finish();
		}else {
			final InitiateCheckoutResponse newInitiateResponse = result.getBody();
			// The new body gets the user information edited locally, so those edits survive the
			// refresh.
			newInitiateResponse.setUserInformation(initiateCheckoutResponse.getUserInformation());
			initiateCheckoutResponse = newInitiateResponse; 
			populateViews();	
		}
	}
}
