/*
 * Binds each coupon template in the list to a row showing the issuer, the title and a picture.
 * When price data exists, the row also shows a struck-through initial price, a final price and a
 * mask over the image. Rows are inflated once and then recycled through a ViewHolder kept in the
 * view's tag, so getView rewrites every field that can differ between items. The image size comes
 * from dimension resources read once in the constructor and is passed to GetImageTask for every
 * row that has an image id.
 */
package com.alvarex.activities.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvarex.activities.tasks.GetImageTask;
import com.alvarex.android.R;
import com.alvarex.basis.images.ImageDefinitionType;
import com.alvarex.basis.webservices.ScaleMode;
import com.alvarex.basis.webservices.enduser.resources.CouponTemplateResponse;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.List;

public class CouponTopListArrayAdapter extends ArrayAdapter<CouponTemplateResponse> {

	/** The int resource. */
	private final int resource;
	/**
	 * Target width and height handed to GetImageTask for every row. They are read once in the
	 * constructor from the top-list dimension resources, so changing those resources needs a new
	 * adapter.
	 */
	private int imageWidth;
	private int imageHeight;
	
	/**
	 * Instantiates a new listview adapter.
	 * 
	 * @param context
	 *            the context
	 * @param resource
	 *            the resource
	 * @param listOfCoupons
	 *            the list of coupons
	 */
	public CouponTopListArrayAdapter(Context context, int resource,
			List<CouponTemplateResponse> listOfCoupons) {
		super(context, resource, listOfCoupons);
		// Stored so that getView can inflate the same row layout itself for new rows.
		this.resource = resource;
		
		imageWidth = UIComponentsUtils.getDimenensionValue(R.dimen.coupon_templates_top_image_width);
		imageHeight = UIComponentsUtils.getDimenensionValue(R.dimen.coupon_templates_top_image_height);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// coupon template object
		CouponTemplateResponse coupon = getItem(position);
		ViewHolder holder;

		// inflate this item as java view
		if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated with a null parent, so the root layout parameters from the
            // XML are not resolved against the list.
            convertView = layoutInflater.inflate(resource, null);

			// Views are looked up and fonts applied only here, on first inflation. Recycled rows
			// reach the same view references through the tag and skip this setup.
			holder = new ViewHolder();
			holder.couponTitle = (TextView) convertView
					.findViewById(R.id.top_coupon_list_row_title);
			FontManager.setRobotoLight(holder.couponTitle);

			holder.couponText = (TextView) convertView
					.findViewById(R.id.top_coupon_list_row_text);
			FontManager.setRobotoLight(holder.couponText);
			
			holder.couponImage = (ImageView) convertView
					.findViewById(R.id.top_coupon_list_row_image);
			holder.couponImagePriceMask = (ImageView) convertView
					.findViewById(R.id.top_coupon_list_row_image_price_mask);

			holder.initialPrice = (TextView) convertView
					.findViewById(R.id.coupon_initial_price);
			FontManager.setRobotoLight(holder.initialPrice);

			holder.finalPrice = (TextView) convertView
					.findViewById(R.id.coupon_final_price);
			FontManager.setRobotoLight(holder.finalPrice);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		
		holder.couponTitle.setText(coupon.getIssuerName());
		holder.couponText.setText(coupon.getTitle());

		// The placeholder and a cleared tag are set before anything else because a recycled view
		// still holds the previous coupon's picture and id. Without this, a coupon with no image
		// id would show another coupon's picture.
		holder.couponImage.setImageResource(R.drawable.default_coupon);
		holder.couponImage.setTag(null);
		
 		if (!TextUtils.isEmpty(coupon.getImageId())) {
			// The tag is set to this coupon's image id just before GetImageTask is started with
			// the same view and id.
			holder.couponImage.setTag(coupon.getImageId());			

			GetImageTask.RunGetImageTask(getContext(), holder.couponImage,
					coupon.getImageId(),ImageDefinitionType.COUPON, false,
					ScaleMode.FILL_ALL_AREA, imageWidth, imageHeight, true);
		}

		// Both price labels and the mask are shown or hidden together. A recycled row that had
		// prices therefore loses all three when this coupon has no price information.
		if (coupon.getPriceInformation() != null) {
			// The initial price is formatted with the coupon's currency and drawn struck through.
			// The final price below uses the same currency.
			UIComponentsUtils.setStrikethroughText(holder.initialPrice, UIComponentsUtils.getPriceInformation(coupon.getPriceInformation().getInitialPrice(), coupon.getPriceInformation().getCurrency()));
			holder.initialPrice.setVisibility(View.VISIBLE);
			
			holder.finalPrice.setText(UIComponentsUtils.getPriceInformation(coupon.getPriceInformation().getFinalPrice(), coupon.getPriceInformation().getCurrency()));
			holder.finalPrice.setVisibility(View.VISIBLE);
			
			holder.couponImagePriceMask.setVisibility(View.VISIBLE);
		} else {
			holder.initialPrice.setVisibility(View.GONE);	
			holder.finalPrice.setVisibility(View.GONE);
			
			holder.couponImagePriceMask.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * The Class ViewHolder.
	 */
	private static class ViewHolder {

		/** The coupon title. */
		TextView couponTitle;

		/** The coupon text. */
		TextView couponText;

		TextView initialPrice;

		TextView finalPrice;
				
		/** The coupon image. */
		ImageView couponImage;

		ImageView couponImagePriceMask;
	}
}
