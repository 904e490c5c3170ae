/*
 * Builds list rows for the user's coupons, choosing a row background and an expiry label from the
 * state of the coupon instance and its template. Every instance check guards against null, so a
 * coupon without an instance can only appear as valid or expired. Rows are recycled through a
 * ViewHolder in the view tag, so each call rewrites the background, texts, visibility, colors and
 * image. The image size is read from dimension resources in the constructor and sent to
 * GetImageTask together with the template's image id.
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
import com.alvarex.basis.utils.DateUtils;
import com.alvarex.basis.webservices.ScaleMode;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.List;

/**
 * This class implements an array adapter for coupons.
 */
public class CouponsArrayAdapter extends ArrayAdapter<CouponResponse> {
	/**
	 * Width and height passed to GetImageTask for every row. They are read once from the coupon
	 * template dimension resources.
	 */
	private int imageWidth;
	private int imageHeight;
	private final int resource;

	/**
	 * Instantiates a new coupons array adapter.
	 *
	 * @param context the context
	 * @param resource the resource
	 * @param listOfCoupons the list of coupons
	 */
	public CouponsArrayAdapter(Context context, int resource, List<CouponResponse> listOfCoupons) {
		super(context, resource, listOfCoupons);
		this.resource = resource;
		imageWidth = UIComponentsUtils.getDimenensionValue(R.dimen.coupon_templates_image_width);
		imageHeight = UIComponentsUtils.getDimenensionValue(R.dimen.coupon_templates_image_height);
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// coupon object
		CouponResponse coupon = getItem(position);
		ViewHolder holder;

		// inflate this item as java view
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(resource, null);

			holder = new ViewHolder();

			// The row container whose background shows the coupon state. It only needs a
			// background, so it is held as a plain View.
			holder.state = convertView.findViewById(R.id.list_coupons_row);
			holder.couponTitle = (TextView) convertView.findViewById(R.id.list_coupons_cell_title);
			FontManager.setRobotoRegular(holder.couponTitle);

			holder.couponTitleSpliter = (TextView) convertView.findViewById(R.id.list_coupons_cell_splitter);
			FontManager.setRobotoRegular(holder.couponTitleSpliter);
			
			holder.couponDesc = (TextView) convertView.findViewById(R.id.list_coupons_cell_desc);
			FontManager.setRobotoRegular(holder.couponDesc);
			
			holder.couponExpDate = (TextView) convertView.findViewById(R.id.list_coupons_cell_expire_date);
			FontManager.setRobotoRegular(holder.couponExpDate);
			
			holder.couponState = (TextView) convertView.findViewById(R.id.list_coupons_cell_state);
			FontManager.setRobotoRegular(holder.couponState);
			// The state label is always red, so its color is set once at inflation rather than on
			// every bind.
			holder.couponState.setTextColor(getContext().getResources().getColor(R.color.red));
			
			holder.couponProviderName = (TextView) convertView.findViewById(R.id.list_coupons_cell_provider_name);
			FontManager.setRobotoRegular(holder.couponProviderName);

			holder.imageCoupon = (ImageView) convertView.findViewById(R.id.list_coupons_cell_image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// update UI
		if (coupon.getInstance() != null && coupon.getInstance().isCanceled()) {
			holder.state.setBackgroundResource(R.drawable.coupon_list_row_background_canceled);
		} else if (coupon.getTemplate().isExpired()) {// You can't use the coupon if they are expired, even if they have been used
			holder.state.setBackgroundResource(R.drawable.coupon_list_row_background_expired);
		} else if (coupon.getInstance() != null && (coupon.getInstance().isUsed() || coupon.getInstance().isRedeemed())) {
			holder.state.setBackgroundResource(R.drawable.coupon_list_row_background_used);
		} else {
			holder.state.setBackgroundResource(R.drawable.coupon_list_row_background_valid);
		}

		// Coupon title is Coupon Issuer Name/Provider Name

		holder.couponTitle.setText(coupon.getTemplate().getIssuerName());
		holder.couponDesc.setText(coupon.getTemplate().getTitle());

		// With no provider name, the text is cleared and the splitter hidden. This keeps a
		// recycled row from showing a leftover name or a separator with nothing after it.
		if (TextUtils.isEmpty(coupon.getTemplate().getProviderName())) {
			holder.couponProviderName.setText(null);
			holder.couponTitleSpliter.setVisibility(View.GONE);
		} else {
			holder.couponProviderName.setText(coupon.getTemplate().getProviderName());
			holder.couponTitleSpliter.setVisibility(View.VISIBLE);
		}
		// The valid-until value is read as a UTC timestamp with a literal Z and shown as
		// year-month-day followed by hours and minutes.
		holder.couponExpDate.setText(DateUtils.formatUTCDate(coupon.getTemplate().getValidUntil(),
				"yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm"));
		
		// This uses the same canceled-or-expired condition as the background choice. Used or
		// redeemed coupons keep the normal date color and get no state label.
		if ((coupon.getInstance() != null && coupon.getInstance().isCanceled()) || coupon.getTemplate().isExpired()) {
			holder.couponExpDate.setTextColor(getContext().getResources().getColor(R.color.red));
			holder.couponState.setVisibility(View.VISIBLE);
			// When a coupon is both canceled and expired, the canceled text wins, matching the
			// background order above.
			holder.couponState.setText(coupon.getInstance() != null && coupon.getInstance().isCanceled() ? R.string.coupon_state_canceled : R.string.com_alvarex_expired);
		} else {
			holder.couponExpDate.setTextColor(getContext().getResources().getColor(R.color.coupon_list_row_expiration_date));
			holder.couponState.setVisibility(View.GONE);
		}

		// The placeholder is set first so a recycled row does not keep the previous coupon's
		// picture while a new image is requested. The tag is always set to the template's image
		// id, even when that id is empty.
		holder.imageCoupon.setImageResource(R.drawable.default_coupon);
		holder.imageCoupon.setTag(coupon.getTemplate().getImageId());

		if (!TextUtils.isEmpty(coupon.getTemplate().getImageId())) {
			GetImageTask.RunGetImageTask(getContext(), holder.imageCoupon,
					coupon.getTemplate().getImageId(),
					ImageDefinitionType.COUPON, false, ScaleMode.FILL_ALL_AREA,
					imageWidth, imageHeight, true);
		}

		return convertView;
	}

	/**
	 * The Class ViewHolder.
	 */
	private static class ViewHolder {
		
		View state;
		
		/** The coupon title. */
		TextView couponTitle;

		TextView couponTitleSpliter;		

		TextView couponDesc;

		TextView couponProviderName;

		TextView couponExpDate;

		TextView couponState;
		
		/** The coupon image. */
		ImageView imageCoupon;		
	}	
}
