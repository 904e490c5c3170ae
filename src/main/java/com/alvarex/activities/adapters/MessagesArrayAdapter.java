/*
 * Shows inbox messages as rows with a title, a sent date and an icon. Unread messages get a bold
 * title and the hover variant of the information icon. Messages tied to a card show a default card
 * image that GetImageTask replaces when the card has an image id. The image view's tag is cleared
 * on every bind and set only when a load starts, so it always matches the current message.
 */
package com.alvarex.activities.adapters;

import android.content.Context;
import android.graphics.Typeface;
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
import com.alvarex.basis.webservices.enduser.resources.InboxMessageResponse;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.List;

public class MessagesArrayAdapter extends ArrayAdapter<InboxMessageResponse> {

	private int resource;
	private LayoutInflater inflater;
	/**
	 * A single value is used for both width and height, so card images load as squares.
	 */
	private int imageSize;	
	
	public MessagesArrayAdapter(Context ctx, int resourceId, List<InboxMessageResponse> listOfMessages) {
		super(ctx, resourceId, listOfMessages);		
		resource = resourceId;
		inflater = LayoutInflater.from(ctx);
		imageSize = UIComponentsUtils.getDimenensionValue(R.dimen.message_list_loyalty_card_image_size);
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final InboxMessageResponse message = getItem(position);
		ViewHolder holder;
		
		if(convertView == null) {
			convertView = inflater.inflate(resource, null);
			holder = new ViewHolder();
			holder.messageTitle = (TextView) convertView.findViewById(R.id.list_messages_row_title);
			holder.messageDate = (TextView) convertView.findViewById(R.id.list_messages_row_date);
			FontManager.setRobotoLight(holder.messageDate);
			holder.image = (ImageView) convertView.findViewById(R.id.list_messages_row_image);
			convertView.setTag(holder);
		} else holder = (ViewHolder) convertView.getTag();
		// The UTC timestamp is parsed in ISO form with a trailing Z and shown as date, hours and
		// minutes.
		holder.messageDate.setText(DateUtils.formatUTCDate(message.getSentDate(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm"));
		holder.messageTitle.setText(message.getTitle());
		// Font style is set on every bind because a reused row may move between read and unread
		// messages.
		FontManager.setRobotoLight(holder.messageTitle, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
		
		// Cleared first so rows without a card image never keep an id from the message shown
		// before.
		holder.image.setTag(null);
		if(TextUtils.isEmpty(message.getCardId())){
			// Messages with no card get the information icon, in its hover variant while unread.
			holder.image.setImageResource(message.isRead() ? R.drawable.information_icon : R.drawable.information_icon_hover);
		} else{
			// Card messages start with the default card image, replaced only when the card has an
			// image id.
			holder.image.setImageResource(R.drawable.loyalty_card_default_image_small);
			if(!TextUtils.isEmpty(message.getCardImageId())){
				holder.image.setTag(message.getCardImageId());
				GetImageTask.RunGetImageTask(getContext(), holder.image, message.getCardImageId(), ImageDefinitionType.CARDTEMPLATE, false, null, imageSize, imageSize, true);
			}			
		}
		return convertView;
	}
	
	private static class ViewHolder {
		TextView messageTitle;
		TextView messageDate;
		ImageView image;
	}
	
}
