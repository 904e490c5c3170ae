/*
 * Fills home menu rows with a title, an icon and an optional notification badge, and gives each
 * row view the menu item's view id. The badge appears only when the row's id matches one of three
 * menu entries and that entry's flag in PushNotificationsStorage is active. Rows are recycled
 * through a ViewHolder in the view tag.
 */
package com.alvarex.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvarex.android.R;
import com.alvarex.basis.notifications.PushNotificationsStorage;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.HomeMenuData;

import java.util.List;

public class HomeOptionsAdapter extends ArrayAdapter<HomeMenuData> {

	private int resource;
	
	public HomeOptionsAdapter(Context context, int resource, List<HomeMenuData> elements) {
		super(context, resource, elements);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		HomeMenuData menuData = getItem(position);
		ViewHolder viewHolder;
		
		if (itemView == null) {
			itemView = LayoutInflater.from(getContext()).inflate(resource, null);
			
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView)itemView.findViewById(R.id.row_title);
			FontManager.setRobotoLight(viewHolder.title);
			
			viewHolder.icon = (ImageView)itemView.findViewById(R.id.row_icon);
			viewHolder.notification = (ImageView)itemView.findViewById(R.id.row_notification);	
			
			itemView.setTag(viewHolder);
		} else{
			viewHolder = (ViewHolder)itemView.getTag();
		}
		
		// The row view takes the menu item's id on every bind, because a recycled view may carry
		// another item's id.
		itemView.setId(menuData.getViewId());
		viewHolder.title.setText(menuData.getText());
		viewHolder.icon.setImageResource(menuData.getIcon());	
		
		// menu ids: 101 transversal offers expiring, 102 new subscriber card, 104 inbox
		boolean showNotification = false;
		// Each id is paired with its own flag. For example, row 104 shows the badge only when
		// unread inbox messages are flagged, and any other id never shows one.
		if (menuData.getViewId() == 101 && PushNotificationsStorage.isTransversalOfferExpiringNotificationActive()) {
			showNotification = true;
		} else if (menuData.getViewId() == 102 && PushNotificationsStorage.isNewSubscriberCardNotificationActive()) {
			showNotification = true;
		} else if (menuData.getViewId() == 104 && PushNotificationsStorage.isInboxUnreadMessagesNotificationActive()) {
			showNotification = true;
		}
		// Visibility is set in both cases so that a recycled row drops a badge left over from its
		// previous item.
		viewHolder.notification.setVisibility(showNotification ? View.VISIBLE : View.GONE);
		
		return itemView;
	}
	
	private class ViewHolder{
		private TextView title;
		private ImageView icon;
		private ImageView notification;
	}
}
