/*
 * Shows card templates as rows with the template name and a small thumbnail. Each bind resets the
 * thumbnail to a default image, stores the template's image id in the image view's tag and, when
 * that id is not empty, starts GetImageTask.RunGetImageTask with a size read once from dimension
 * resources. The inflater is fetched from the system service only when a new row has to be
 * created.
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
import com.alvarex.basis.webservices.enduser.resources.CardTemplateResponse;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.List;

public class LoyaltyCardTemplatesArrayAdapter extends ArrayAdapter<CardTemplateResponse> {
		
	/**
	 * Thumbnail size passed to every image load, read once from dimension resources.
	 */
	private int imageWidth;
	private int imageHeight;
	private final int resource;
	
	public LoyaltyCardTemplatesArrayAdapter(Context context, int resource, List<CardTemplateResponse> listOfCardTemplate) {
		super(context, resource, listOfCardTemplate);
		this.resource = resource;
		imageWidth = UIComponentsUtils.getDimenensionValue(R.dimen.loyalty_card_template_list_image_width);
		imageHeight = UIComponentsUtils.getDimenensionValue(R.dimen.loyalty_card_template_list_image_height);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CardTemplateResponse cardTemplate = getItem(position);
		ViewHolder holder;
		
        if (convertView == null) {
            // Obtained from the context on each new row instead of being stored, as the other
            // adapters do.
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(resource, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.list_template_row_image);
			holder.title = (TextView) convertView.findViewById(R.id.list_template_row_text);
			FontManager.setRobotoRegular(holder.title);
			convertView.setTag(holder);			
        } else {
			holder = (ViewHolder) convertView.getTag();
		}
        holder.title.setText(cardTemplate.getName());
		// Reset before any load so a reused row does not show the previous template's image while
		// the new one is fetched.
		holder.image.setImageResource(R.drawable.loyalty_card_default_image_small);
		// The tag is replaced even when the id is empty, so a row never keeps the previous
		// template's id.
		holder.image.setTag(cardTemplate.getImageId());
		// With a null or empty image id no load starts and the default image stays.
		if (!TextUtils.isEmpty(cardTemplate.getImageId())) {
			GetImageTask.RunGetImageTask(getContext(), holder.image, cardTemplate.getImageId(), ImageDefinitionType.CARDTEMPLATE, false, null, imageWidth, imageHeight, false);
		}
        return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView title;
	}
}
