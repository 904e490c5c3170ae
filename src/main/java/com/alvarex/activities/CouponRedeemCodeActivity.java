package com.alvarex.activities;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvarex.activities.abstracts.AbstractPinActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.images.ImageDefinitionType;
import com.alvarex.basis.webservices.enduser.UpdateNumberOfUses;
import com.alvarex.basis.webservices.enduser.resources.CouponType;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

/**
 * Activity used to display the redeem code of a coupon, and its barcode for BARCODE coupons, to
 * the cashier. Opening it uses the coupon once.
 */
public class CouponRedeemCodeActivity extends AbstractPinActivity {

	public static final String tokenCouponId = "tokenCouponId";
	public static final String tokenBarcodeImageId = "tokenBarcodeImageId";
	public static final String tokenRedeemCode = "tokenRedeemCode";
	public static final String tokenProviderName = "tokenProviderName";
	/**
	 * The name() of the coupon instance's CouponType.
	 */
	public static final String tokenCouponType = "tokenCouponType";
	
	private ImageView barcodeImage;
	private TextView noImage;
	private String barcodeImageId;
	private String couponId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupon_redeem_code_layout);
		
		// Extract parameters passed in Intent
		final Bundle bundle = getIntent().getExtras();
		couponId = bundle.getString(tokenCouponId);
		barcodeImageId = bundle.getString(tokenBarcodeImageId);
		String couponType = bundle.getString(tokenCouponType);
		
		TextView providerName = (TextView) findViewById(R.id.title);
		FontManager.setRobotoRegular(providerName, Typeface.BOLD);
		UIComponentsUtils.setTextOrHideView(providerName, bundle.getString(tokenProviderName));
		TextView description = (TextView) findViewById(R.id.description);
		FontManager.setRobotoRegular(description);
		TextView number = (TextView) findViewById(R.id.number);
		FontManager.setRobotoRegular(number, Typeface.BOLD);
		UIComponentsUtils.setTextOrHideView(number, bundle.getString(tokenRedeemCode));
		
		noImage = (TextView) findViewById(R.id.no_image_message);
		FontManager.setRobotoRegular(noImage);
		barcodeImage = (ImageView) findViewById(R.id.barcode_image);
		
		// Only barcode coupons show an image; the others show their code alone.
		if (CouponType.BARCODE.name().equals(couponType)) {
			if (!TextUtils.isEmpty(barcodeImageId)) {
				// Posted so the barcode is fetched at the size of the laid out view.
				barcodeImage.post(new Runnable() {
	
					@Override
					public void run() {
						FetchBarcodeImageTask task = new FetchBarcodeImageTask();
						task.execute();
					}
				});
			} else {
				noImage.setVisibility(View.VISIBLE);
				findViewById(R.id.barcode_layout).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.barcode_layout).setVisibility(View.GONE);
		}
		
		if (savedInstanceState == null) {
			new UpdateNumberOfUsesTask().execute();
		}
	}
	
	/**
	 * Fetches the coupon barcode image through the image manager. Without it, a "No image" message
	 * is displayed.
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
			int width = barcodeImage.getWidth();
			int height = barcodeImage.getHeight();
			
			return AlvaRexApplication.getInstance().getImageManager().getImageBitmap(CouponRedeemCodeActivity.this, ImageDefinitionType.COUPONBARCODE, barcodeImageId, width, height, null, true);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			
			if (result != null) {
				barcodeImage.setImageBitmap(result);
			} else {
				noImage.setVisibility(View.VISIBLE);
				barcodeImage.setVisibility(View.GONE);
			}
			
			progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reports the use of the coupon in the background. The result is ignored.
	 */
	private class UpdateNumberOfUsesTask extends AsyncTask<String, Integer, Void> {
		
		@Override
		protected Void doInBackground(String... params) {
			new UpdateNumberOfUses().updateNumberOfUses(couponId, 1, CouponRedeemCodeActivity.this);
			return null;
		}
	}
}
