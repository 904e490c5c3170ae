package com.alvarex.activities;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Activity used to display the Loyalty Card Reward barcode requested by the user.
 *
 */
public class LoyaltyCardPunchRewardInformation extends AbstractPinActivity {

	public static final String tokenTitle = "tokenTitle";
	public static final String tokenDescription = "tokenDescription";
	public static final String tokenCode = "tokenCode";
	/**
	 * Keys of the Intent extras read in onCreate; the extras bundle is used without a null check,
	 * so callers must always pass one.
	 */
	public static final String tokenBarcodeImageId = "tokenBarcodeImageId";
	
	private ImageView barcodeImage;
	private TextView noImage;
	private String barcodeImageId;
	private NFCWrapper nfcWrapper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loyalty_card_punch_reward_redeem_layout);
		
		// Extract parameters passed in Intent
		final Bundle bundle = getIntent().getExtras();
		// The same code is shown in the number field and sent over NFC as redeemCode, so both
		// always match.
		String code = bundle.getString(tokenCode);
		barcodeImageId = bundle.getString(tokenBarcodeImageId);
		
		// Setup the text fields with the parameters supplied
		TextView title = (TextView) findViewById(R.id.title);
		FontManager.setRobotoRegular(title, Typeface.BOLD);
		title.setText(bundle.getString(tokenTitle));
		TextView description = (TextView) findViewById(R.id.description);
		FontManager.setRobotoRegular(description);
		description.setText(bundle.getString(tokenDescription));
		TextView number = (TextView) findViewById(R.id.number);
		FontManager.setRobotoRegular(number, Typeface.BOLD);
		number.setText(code);
		
		// Retrieve the barcode image
		noImage = (TextView) findViewById(R.id.no_image_message);
		FontManager.setRobotoRegular(noImage);
		barcodeImage = (ImageView) findViewById(R.id.barcode_image);
		// Posting to the view delays the fetch until after layout; before that getWidth and
		// getHeight return 0, and the task sizes the barcode from them.
		barcodeImage.post(new Runnable() {

			@Override
			public void run() {
				FetchBarcodeImageTask task = new FetchBarcodeImageTask();
				task.execute();
			}
		});
		
		// setup the NFC message with the redeemCode, enabled while the activity is resumed
        List<Pair<String, String>> nfcMessageFields = new ArrayList<Pair<String, String>>(1);
        nfcMessageFields.add(new Pair<String, String>("redeemCode", code));
        nfcWrapper = new NFCWrapper(this, nfcMessageFields);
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
	
	/**
	 * Task that fetches the reward barcode image through the image manager.
	 * If the barcode is available, it is set as the source of the ImageView "barcodeImage".
	 * If the barcode is unavailable, a "No image" message is displayed.
	 *
	 */
	private class FetchBarcodeImageTask extends AsyncTask<String, Integer, Bitmap> {
		
		private ProgressBar progressBar;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressBar = (ProgressBar) findViewById(R.id.loading_image);
			progressBar.setVisibility(View.VISIBLE);
			
		}
		
		@Override
		protected Bitmap doInBackground(final String... params) {
			// Read off the UI thread; the size is only valid because the task starts from the
			// posted runnable, after the view has been measured.
			int width = barcodeImage.getWidth();
			int height = barcodeImage.getHeight();
			
			return AlvaRexApplication.getInstance().getImageManager().getImageBitmap(LoyaltyCardPunchRewardInformation.this, ImageDefinitionType.PUNCHREWARDBARCODE, barcodeImageId, width, height, null, true);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			
			// A null bitmap means no barcode: the message replaces the image view. The progress
			// bar below is hidden in both cases.
			if (result != null) {
				barcodeImage.setImageBitmap(result);
			} else {
				noImage.setVisibility(View.VISIBLE);
				barcodeImage.setVisibility(View.GONE);
			}
			
			progressBar.setVisibility(View.GONE);
		}
	}
}
