/*
 * Lists the email addresses a loyalty card is shared with; each row shows one address and a remove
 * button. Pressing the button calls unshare on the owning LoyaltyCardShareListActivity with the
 * address shown in that row, so removing is left entirely to the activity.
 */
package com.alvarex.activities.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvarex.activities.LoyaltyCardShareListActivity;
import com.alvarex.android.R;
import com.alvarex.utils.FontManager;

import java.util.List;

public class LoyaltyCardShareListAdapter extends ArrayAdapter<String> {
	
	/**
	 * Typed as the share list activity rather than a plain Context so the remove button can call
	 * its unshare method.
	 */
	private LoyaltyCardShareListActivity activity;
	private int resource;
	private LayoutInflater inflater;
	
	public LoyaltyCardShareListAdapter(LoyaltyCardShareListActivity activity, int resource, List<String> emailsList) {
		super(activity, resource, emailsList);
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.resource = resource;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String shareEmail = getItem(position);
		ViewHolder holder;
		
		if(convertView == null) {
			convertView = inflater.inflate(resource, null);
			holder = new ViewHolder();
			holder.shareText = (TextView) convertView.findViewById(R.id.share_button);
			FontManager.setRobotoRegular(holder.shareText);
			holder.removeShareButton = (ImageView) convertView.findViewById(R.id.remove_share_button);
			convertView.setTag(holder);
		} else holder = (ViewHolder) convertView.getTag();
		holder.shareText.setText(shareEmail);
		// The listener is rebuilt on each bind so a reused row's button removes the address it now
		// shows, not the one it was created for.
		holder.removeShareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.unshare(shareEmail);
			}
		});
		return convertView;
	}
	
	private static class ViewHolder {
		TextView shareText;
		ImageView removeShareButton;
	}

}
