package com.alvarex.activities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.alvarex.activities.CouponPurchaseActivity;
import com.alvarex.activities.CouponRedeemLocationsActivity;
import com.alvarex.activities.CouponTemplateInterface;
import com.alvarex.activities.CouponUnlockCodeActivity;
import com.alvarex.activities.PurchasePaymentSelectionActivity;
import com.alvarex.activities.WebViewActivity;
import com.alvarex.activities.tasks.GetImageTask;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.images.ImageDefinitionType;
import com.alvarex.basis.utils.MapUtils;
import com.alvarex.basis.webservices.ScaleMode;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.CouponDownloadService;
import com.alvarex.basis.webservices.enduser.SaveCouponService;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;
import com.alvarex.basis.webservices.enduser.resources.CouponType;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodResponse;
import com.alvarex.basis.webservices.enduser.resources.PriceInformation;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;
import com.google.android.gms.maps.SupportMapFragment;

import org.springframework.http.ResponseEntity;

/**
 * Fragment displaying a coupon template and the action button to save, open, download or purchase it.
 *
 */
public class CouponTemplateFragment extends SherlockFragment {

	/** The parent activity. */
    private Activity parentActivity;
    
    /**
     * The coupon being currently displayed (taken by the parent activity of this fragment through
     * the {@link CouponTemplateInterface} it implements).
     */
    private CouponResponse coupon;
    
    /** This fragment's parent activity, which will display a CouponTemplateFragment. */
    private CouponTemplateInterface couponTemplateInterface;
    
    private MapUtils mapUtils;
    
    // Request codes to identify which activity is returning a result in the onActivityResult method
	private static final int PURCHASE_PAYMENT_METHOD_RETURN = 100;
	private static final int PURCHASE_RETURN = 101;
	private static final int UNLOCK_CODE_RETURN = 102;

    /** {@inheritDoc} */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must implement CouponTemplateInterface; otherwise the cast below
        // throws ClassCastException. The coupon it returns, and its template, are dereferenced
        // throughout without null checks.
        View result = inflater.inflate(R.layout.coupon, container, false);
        parentActivity = getActivity();
        
        couponTemplateInterface = (CouponTemplateInterface) parentActivity;
        coupon = couponTemplateInterface.getCoupon();
               
        // Coupon image
        if (!TextUtils.isEmpty(coupon.getTemplate().getImageId())) {
        	final ImageView couponImage = (ImageView) result.findViewById(R.id.coupon_image);
        	couponImage.setTag(coupon.getTemplate().getImageId());
        	// Posting defers the image request until the view is attached and handled by the UI
        	// thread's queue, rather than starting it during inflation.
        	couponImage.post(new Runnable() {
				@Override
				public void run() {
					GetImageTask.RunGetImageTask(parentActivity, couponImage, coupon.getTemplate().getImageId(),
							ImageDefinitionType.COUPON, false, ScaleMode.FILL_ALL_AREA, true);
				}
			});
        }
        
        // Coupon title
        TextView title = (TextView) result.findViewById(R.id.coupon_title);
        title.setText(coupon.getTemplate().getTitle());
        title.setLinkTextColor(getResources().getColor(R.color.blue_text_link_color));
        FontManager.setRobotoLight(title);
        
        // Coupon expiration date
        TextView expirationDate = (TextView) result.findViewById(R.id.coupon_expiration_date);
        // The first pattern parses the template's validity value and the second formats it for
        // display; an empty result hides the view.
        UIComponentsUtils.setTextOrHideView(expirationDate, UIComponentsUtils.getExpirationDate(
        		coupon.getTemplate().getValidUntil(), "yyyy-MM-dd'T'HH:mm:ss'Z'",
        		"yyyy-MM-dd HH:mm"));
        FontManager.setRobotoLight(expirationDate);
        
        // Provider name
        TextView providerName = (TextView) result.findViewById(R.id.coupon_provider_name);
        UIComponentsUtils.setTextOrHideView(providerName, coupon.getTemplate().getProviderName());
        FontManager.setRobotoLight(providerName);
        
        // Issuer name
        TextView issuerName = (TextView) result.findViewById(R.id.coupon_issuer_name);
        UIComponentsUtils.setTextOrHideView(issuerName, coupon.getTemplate().getIssuerName());
        FontManager.setRobotoLight(issuerName);
        
        // Description
        TextView description = (TextView) result.findViewById(R.id.coupon_description);
        UIComponentsUtils.setTextOrHideView(description,coupon.getDescription());
        description.setLinkTextColor(getResources().getColor(R.color.blue_text_link_color));
        FontManager.setRobotoLight(description);
        
        // Terms and conditions
        TextView termsConditions = (TextView) result.findViewById(R.id.coupon_terms_conditions);
        UIComponentsUtils.setTextOrHideView(termsConditions, coupon.getConditions());
        termsConditions.setLinkTextColor(getResources().getColor(R.color.blue_text_link_color));
        FontManager.setRobotoLight(termsConditions);
        
        // Prices
        if (coupon.getTemplate().getPriceInformation() != null) {
        	
        	// Apply a mask effect on the coupon image to highlight the prices
        	ImageView couponImageMask = (ImageView) result.findViewById(R.id.coupon_image_mask);
        	couponImageMask.setVisibility(View.VISIBLE);
        	
        	// Initial price, struck through
        	TextView initialPrice = (TextView) result.findViewById(R.id.coupon_initial_price);
        	UIComponentsUtils.setStrikethroughText(initialPrice, UIComponentsUtils.getPriceInformation(
        			coupon.getTemplate().getPriceInformation().getInitialPrice(),
        			coupon.getTemplate().getPriceInformation().getCurrency()));
        	FontManager.setRobotoLight(initialPrice);
        	initialPrice.setVisibility(View.VISIBLE);
        	
        	// Final price
    		TextView finalPrice = (TextView) result.findViewById(R.id.coupon_final_price);
    		finalPrice.setText(UIComponentsUtils.getPriceInformation(coupon.getTemplate().getPriceInformation().getFinalPrice(),
        			coupon.getTemplate().getPriceInformation().getCurrency()));
    		FontManager.setRobotoLight(finalPrice);
    		finalPrice.setVisibility(View.VISIBLE);
        
        }
           
        // Button to save coupon, open offer or purchase coupon
        Button actionButton = (Button) result.findViewById(R.id.coupon_save_button);
        actionButton.setOnClickListener(actionButtonOnClickListener);
        FontManager.setRobotoLight(actionButton);
        // Only ONLINE and PURCHASE change the label. Every other type keeps the layout's default
        // text, and all clicks go to the same listener, which branches on type.
        if (CouponType.ONLINE.equals(coupon.getType())) {
        	actionButton.setText(getResources().getString(R.string.com_alvarex_offers_open));
        } else if (CouponType.PURCHASE.equals(coupon.getType())) {
        	actionButton.setText(getResources().getString(R.string.com_alvarex_purchase));
        }
        
        // Map
        RelativeLayout mapLayout = (RelativeLayout) result.findViewById(R.id.coupon_locations_map_layout);
        // The map is hidden first, so it shows only when Google services are available and the
        // coupon has at least one location. mapUtils stays null otherwise.
        mapLayout.setVisibility(View.GONE);
        if (AlvaRexApplication.isGoogleServicesAvailable() && coupon.getLocations() != null && !coupon.getLocations().isEmpty()) {
        	mapLayout.setVisibility(View.VISIBLE);
        	
        	// The map is hosted in a child fragment of this fragment
        	SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.coupon_map_redeem_locations);
        	Intent redeemLocationsIntent = new Intent(parentActivity, CouponRedeemLocationsActivity.class);
        	// Passing the coupon as an extra requires CouponResponse to be Parcelable or
        	// Serializable; the same holds for the purchase extras below.
        	redeemLocationsIntent.putExtra("tokenCoupon", coupon);
        	mapUtils = new MapUtils(parentActivity, mapFragment, coupon, false, true, redeemLocationsIntent,
        			R.string.location_user_position, R.drawable.location_pin_user, R.drawable.location_pin_offers);
        	mapUtils.initialize();
        }
               
        return result;
    }

    /**
     * This listener will retrieve the type of coupon and proceed to open, download, purchase or save it
     * accordingly:
     * <br/>- An online coupon will be opened in a web view.
     * <br/>- A code request coupon will be downloaded.
     * <br/>- An unlock code coupon will ask for the unlock code before being downloaded.
     * <br/>- A purchase coupon will be purchased after confirming the price and selecting a payment method.
     * <br/>- Otherwise, the coupon will be saved.
     */
    private View.OnClickListener actionButtonOnClickListener = new View.OnClickListener() {
		// This listener reads the coupon, parentActivity and couponTemplateInterface when clicked.
		// They are set in onCreateView, which runs before the button can be clicked.
		@Override
		public void onClick(View v) {
			
			// If an internet connection is active, continue the method using web services (otherwise pop-up an alert and stop all execution)
			if (AlvaRexApplication.hasActiveInternetConnection(parentActivity, true)) {
				
				// getType() must not return null: a switch on a null enum throws
				// NullPointerException.
				switch (coupon.getType()) {
				
					case ONLINE: {
						Intent webviewActivityIntent = new Intent(parentActivity, WebViewActivity.class);
						webviewActivityIntent.putExtra("tokenTopBarTitle", coupon.getTemplate().getIssuerName());
				    	webviewActivityIntent.putExtra("tokenUrl", coupon.getUrl());
				    	startActivity(webviewActivityIntent);
					} break;
					
					case CODE_REQUEST: {
						// Plain code requests download with a null unlock code.
						DownloadCouponTask downloadTask = new DownloadCouponTask(null);
						downloadTask.execute();
					} break;
					
					case UNLOCK_CODE_AT_STORE: {
				    	Intent unlockCodeIntent = new Intent(parentActivity, CouponUnlockCodeActivity.class);
				    	// The typed code comes back through onActivityResult under
				    	// UNLOCK_CODE_RETURN and starts the download there.
				    	startActivityForResult(unlockCodeIntent, UNLOCK_CODE_RETURN);
					} break;

					case PURCHASE: {
						// PURCHASE coupons must carry price information; price is dereferenced
						// here without a check.
						final PriceInformation price = coupon.getTemplate().getPriceInformation();
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());            			
						builder.setTitle(coupon.getTemplate().getTitle());
						builder.setMessage(String.format(AlvaRexApplication.getInstance().getResources().getString(R.string.com_alvarex_price_final),
								UIComponentsUtils.getPriceInformation(price.getFinalPrice(), price.getCurrency())));
						builder.setPositiveButton(R.string.com_alvarex_confirm, new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int id) {
								Intent paymentMethodsIntent = new Intent(parentActivity, PurchasePaymentSelectionActivity.class);
								// This is step one of the purchase. The chosen payment method
								// returns under PURCHASE_PAYMENT_METHOD_RETURN, which then starts
								// CouponPurchaseActivity.
								startActivityForResult(paymentMethodsIntent, PURCHASE_PAYMENT_METHOD_RETURN);
							}
						});
						// A null listener only dismisses the dialog, so nothing is purchased.
						builder.setNegativeButton(R.string.com_alvarex_cancel, null);
						builder.show();
					} break;
						
					// Any type not listed above, including unknown ones, is saved through
					// SaveCouponTask.
					default: {
						SaveCouponTask saveTask = new SaveCouponTask();
		    			saveTask.execute();
					} break;
				
				}
			}			
		}
	};
    
    /** {@inheritDoc} */
   @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Payment method selected, proceed to the purchase
		if(requestCode == PURCHASE_PAYMENT_METHOD_RETURN && resultCode == android.app.Activity.RESULT_OK) {
			// On RESULT_OK the returned intent must be non-null and carry extras; otherwise this
			// line throws. A missing payment method is dropped silently by the check below.
			PaymentMethodResponse paymentMethodSelected = (PaymentMethodResponse) data.getExtras().get("tokenPaymentMethod");
			if (AlvaRexApplication.hasActiveInternetConnection(parentActivity, true)) {
    			if (paymentMethodSelected != null && coupon != null) {
    				Intent intent = new Intent(parentActivity, CouponPurchaseActivity.class);
					intent.putExtra("tokenPaymentMethod", paymentMethodSelected);
					intent.putExtra("tokenCoupon", coupon);
					// The beacon flag is forwarded so the purchase is attributed the same way as a
					// save or download.
					intent.putExtra("tokenIsBeaconTriggered", couponTemplateInterface.isBeaconTriggered());
					startActivityForResult(intent, PURCHASE_RETURN);
    			}
			}
		}
		
		// Coupon purchased, display the instantiated coupon
		if(requestCode == PURCHASE_RETURN && resultCode == android.app.Activity.RESULT_OK) {
			// The purchase result must carry the instantiated coupon under "tokenCoupon", which
			// then replaces the template display.
			CouponResponse couponResponse = (CouponResponse) data.getExtras().get("tokenCoupon");
			couponTemplateInterface.couponInstantiated(couponResponse); 
		}
		
		// Unlock code typed, attempt to download the coupon with that code
		if(requestCode == UNLOCK_CODE_RETURN && resultCode == android.app.Activity.RESULT_OK) {
			// getString returns null if the extra is absent, and the download then proceeds
			// without an unlock code.
			String unlockCode = data.getExtras().getString("tokenUnlockCode");
			DownloadCouponTask downloadTask = new DownloadCouponTask(unlockCode);
			downloadTask.execute();
		}
    }
  
    /**
     * This AsyncTask downloads a coupon, optionally using an unlock code.
     */
	private class DownloadCouponTask extends AsyncTask<String, Integer, Pair<ResponseEntity<CouponResponse>, ErrorResponse>> {		
		
		ProgressDialog progressDialog;
		String unlockCode;
		
		public DownloadCouponTask(String unlockCode) {
			this.unlockCode = unlockCode;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();      
	      	// The dialog is created with the UI thread's context and dismissed in onPostExecute on
	      	// both success and failure.
	      	progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, parentActivity, R.string.loading);	           
	    }
	    
		@Override
		protected Pair<ResponseEntity<CouponResponse>, ErrorResponse> doInBackground(String... params) {
			
			// instanceId stays null when the coupon has no instance yet, so the service receives
			// no instance to replace.
			String instanceId = null;
			if (coupon.getInstance() != null) {
				instanceId = coupon.getInstance().getId();
			}
			Pair<ResponseEntity<CouponResponse>, ErrorResponse> result = CouponDownloadService.donwloadCoupon(parentActivity,
					coupon.getTemplate().getId(), instanceId, unlockCode, couponTemplateInterface.isBeaconTriggered());

			// If successful, remove first the coupon to be replaced if an instance existed, then add the new one to the local database
			if (WebServicesUtils.isSuccessResponse(result.first)) {
				
				// The old local entry is removed only when an instance existed before. The id used
				// is the previous instance's id, and it is deleted before the add so only one copy
				// remains stored.
				if (!TextUtils.isEmpty(instanceId)) {
					AlvaRexApplication.getInstance().getDb().deleteCoupon(instanceId);
				}
				
				AlvaRexApplication.getInstance().getDb().addCoupon(result.first.getBody());
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Pair<ResponseEntity<CouponResponse>, ErrorResponse> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (WebServicesUtils.isSuccessResponse(result.first)) {		
				couponTemplateInterface.couponInstantiated(result.first.getBody());
			} else {
				// The server error codes select specific messages (invalid unlock code, no codes
				// left). Any other failure, or a null error body, falls back to the generic
				// download error.
				if (result.second != null && WebServicesUtils.isError(result.second, "90118")) {
					AlvaRexApplication.getInstance().popupMessage(parentActivity, R.string.com_alvarex_coupon_download_error_invalidunlockcode);
				} else if (result.second != null && WebServicesUtils.isError(result.second, "90402")) {
					AlvaRexApplication.getInstance().popupMessage(parentActivity, R.string.com_alvarex_coupon_download_error_nomorecodes);
				} else {
					AlvaRexApplication.getInstance().popupMessage(parentActivity, R.string.error_download_coupon);
				}
			}
		}
    }	
	  
	/**
	 * This AsyncTask saves the coupon on the server and in the local database, then
	 * instantiates it through the CouponTemplateInterface.
	 */
	private class SaveCouponTask extends AsyncTask<String, Integer, ResponseEntity<CouponResponse>> {
		
		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();      
	      	progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, parentActivity, R.string.loading);
			      
	    }
	    
		@Override
		protected ResponseEntity<CouponResponse> doInBackground(String... params) {
			
			// Register the user coupon on the server
			ResponseEntity<CouponResponse> result = SaveCouponService.save(parentActivity,
					coupon.getTemplate().getId(), couponTemplateInterface.isBeaconTriggered());

			// If successful, add the new coupon to the local database
			if (WebServicesUtils.isSuccessResponse(result)) {
				// Only successful saves are stored locally; a failure leaves the local database
				// unchanged.
				AlvaRexApplication.getInstance().getDb().addCoupon(result.getBody());
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(ResponseEntity<CouponResponse> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (WebServicesUtils.isSuccessResponse(result)) {		
				couponTemplateInterface.couponInstantiated(result.getBody());
			} else {
				AlvaRexApplication.getInstance().popupMessage(parentActivity, R.string.error_download_coupon);
			}
		}
    }
}
