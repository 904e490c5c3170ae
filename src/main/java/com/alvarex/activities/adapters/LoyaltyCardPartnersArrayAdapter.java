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
import com.alvarex.basis.webservices.enduser.resources.PartnerMerchantResponse;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.List;

/**
 * Adapter for the partner merchants of a card. Each row shows the merchant name and its image,
 * loaded in the background at the template-list dimensions.
 */
public class LoyaltyCardPartnersArrayAdapter extends ArrayAdapter<PartnerMerchantResponse> {

	private int imageWidth;
	private int imageHeight;
	private final int resource;

	public LoyaltyCardPartnersArrayAdapter(Context context, int resource, List<PartnerMerchantResponse> listOfPartners) {
		super(context, resource, listOfPartners);
		this.resource = resource;
		imageWidth = UIComponentsUtils.getDimenensionValue(R.dimen.loyalty_card_template_list_image_width);
		imageHeight = UIComponentsUtils.getDimenensionValue(R.dimen.loyalty_card_template_list_image_height);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PartnerMerchantResponse partner = getItem(position);
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(resource, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.list_partner_row_image);
			holder.name = (TextView) convertView.findViewById(R.id.list_partner_row_text);
			FontManager.setRobotoRegular(holder.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(partner.getName());
		// A recycled row drops the previous merchant's image and id before the new one loads.
		holder.image.setImageDrawable(null);
		holder.image.setTag(partner.getImageId());
		if (!TextUtils.isEmpty(partner.getImageId())) {
			GetImageTask.RunGetImageTask(getContext(), holder.image, partner.getImageId(), ImageDefinitionType.MERCHANT, false, null, imageWidth, imageHeight, false);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView name;
	}
}
