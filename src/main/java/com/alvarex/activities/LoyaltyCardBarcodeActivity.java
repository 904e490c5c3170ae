package com.alvarex.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvarex.activities.abstracts.AbstractPinActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.images.ImageDefinitionType;
import com.alvarex.basis.utils.NFCWrapper;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.LoyaltyCardPinFlag;
import com.alvarex.utils.LoyaltyCardPinStack;
import com.alvarex.utils.PinUtils;
import com.alvarex.utils.UIComponentsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a card's barcode image, or its number as text, and shares the card number over NFC. It can
 * ask for the PIN at launch and closes if the PIN is not accepted.
 */
public class LoyaltyCardBarcodeActivity extends AbstractPinActivity {
	
	/* 
	 * ### Launch attributes
	 * ### */
	// image barcode ID device
	public static final String tokenBarcodeImageId = "tokenBarcodeImageId";
	
	// Barcode number to show. If empty, display card number
	public static final String tokenBarcodeNumber = "tokenBarcodeNumber";
	
	// Card number to show when barcode is empty
	public static final String tokenCardNumber = "tokenCardNumber";
	
	// Display spaces on UNKNOWN card format
	public static final String tokenCardNumberSpaces = "tokenCardNumberSpaces";
	
	// Whether to ask for the pin on launch
	public static final String tokenIsToVerifyPin = "tokenIsToVerifyPin";
	
	// PIN FLAG
	public static final String tokenLoyaltyCardPinFlag = "tokenLoyaltyCardPinFlag";

	/* ### 
	 * ### Activity Code constants
	 * ### */
	private static final int RETURN_LOYALTY_CARD_PIN = 300;
	
	/* ### 
	 * ### Layout Elements
	 * ### */
	private ImageView imageView;
	private TextView noImageMessage;
	private String barcodeImageId;
	private NFCWrapper nfcWrapper;
	
	/* ### 
	 * ### Attributes
	 * ### */
	private boolean loyaltyCardPinFlagMarked = false;
	private LoyaltyCardPinFlag loyaltyCardPinFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.loyalty_card_barcode_activity);
		
		/*
		 *  Capturing information from Bundle intent 
		 */
		String barcodeNumber = null;
		String cardNumber = null;
		// This default only applies when there are no extras. Once extras exist, getBoolean
		// without a default gives false for a missing key.
		boolean cardNumberSpaces = true;
		boolean isToVerifyPin = false;
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			barcodeImageId = extras.getString(tokenBarcodeImageId);
			barcodeNumber = extras.getString(tokenBarcodeNumber);
			cardNumber = extras.getString(tokenCardNumber);
			cardNumberSpaces = extras.getBoolean(tokenCardNumberSpaces);
			isToVerifyPin = extras.getBoolean(tokenIsToVerifyPin, false);
			// Read with get() and cast; this is null when the key is absent.
			loyaltyCardPinFlag = (LoyaltyCardPinFlag) extras.get(tokenLoyaltyCardPinFlag);
		}

		// ### Set up the UI ### //
		TextView barcodeNumberView = (TextView) this.findViewById(R.id.barcode_number);
		FontManager.setRobotoRegular(barcodeNumberView, Typeface.BOLD);

		// An empty or missing barcode number falls back to the card number.
		barcodeNumber = TextUtils.isEmpty(barcodeNumber) ? cardNumber : barcodeNumber;
		barcodeNumberView.setText(UIComponentsUtils.formatCardNumberUI(barcodeNumber, cardNumberSpaces));
		
		// Set up the no image message
		noImageMessage = (TextView) findViewById(R.id.no_image_message);
		FontManager.setRobotoRegular(noImageMessage, Typeface.BOLD);

		// Fetch the barcode image based on image ID only if exists
		imageView = (ImageView) findViewById(R.id.barcode_image);
		if (!TextUtils.isEmpty(barcodeImageId)) {
			// Deferred through the view's message queue so the task starts after layout.
			// doInBackground uses the view's width and height as the target bitmap size.
			imageView.post(new Runnable() {
				@Override
				public void run() {
					FetchBarcodeImageTask fetchTask = new FetchBarcodeImageTask();
					fetchTask.execute();
				}
			});
		} else {
			imageView.setVisibility(View.GONE);
		}
		
		// ### NFC Sending ### //
		List<Pair<String, String>> nfcMessageFields = new ArrayList<Pair<String,String>>(1);
		// The NFC message carries only the card number, even when a separate barcode number is
		// shown.
		nfcMessageFields.add(new Pair<String, String>("cardNumber", cardNumber));
		
		// Initialize NFCWrapper
		nfcWrapper = new NFCWrapper(this, nfcMessageFields);
		
		/*
		 * ### Launch PIN and lock flag
		 * ### */
		if (isToVerifyPin) {
			// The request code routes the PIN screen's answer to onActivityResult, where any
			// result other than RESULT_OK closes this screen.
			PinUtils.launchPinFromNotification(this, PinVerifyActivity.class, loyaltyCardPinFlag, RETURN_LOYALTY_CARD_PIN);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		nfcWrapper.onActivityResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		nfcWrapper.onActivityPause();
	}

	@Override
	protected void onDestroy() {
		/*
		 * ### Releasing pin lock
		 * ### */
		if (loyaltyCardPinFlagMarked) {
			LoyaltyCardPinStack.getInstance().pop();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RETURN_LOYALTY_CARD_PIN) {
			if (resultCode == RESULT_OK) {
				// The flag of the extras holds the card title and the PIN hash that the PIN screen
				// after idle compares with.
				loyaltyCardPinFlagMarked = LoyaltyCardPinStack.markLoyaltyCardPinFlag(loyaltyCardPinFlag.getCardTitle(), loyaltyCardPinFlag.getCardPin());
			} else {
				finish();
			}
		} 
	}
	
	/**
	 * This task asynchronously gets the
	 * barcode image bitmap from the image manager
	 *
	 */
	private class FetchBarcodeImageTask extends AsyncTask<String, Integer, Bitmap> {
		private ProgressBar progressBar;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar = (ProgressBar) findViewById(R.id.loading_barcode_image);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Bitmap doInBackground(String... arg0) {
			// Read on the worker thread; these are 0 if the view has not been laid out.
			int width = imageView.getWidth();
			int height = imageView.getHeight();
			return AlvaRexApplication.getInstance().getImageManager()
					.getImageBitmap(LoyaltyCardBarcodeActivity.this, 
							ImageDefinitionType.CARDBARCODE,
							barcodeImageId, width, height, null, true);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				imageView.setImageBitmap(result);
			} else {
				noImageMessage.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
			}
			progressBar.setVisibility(View.GONE);
		}
	}
}
