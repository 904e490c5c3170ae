/*
 * Lists point entries, each row showing the point count coloured by whether it has expired and a
 * "valid till" label with a formatted expiration date or "-". The adapter keeps its own reference
 * to the list and reads rows and the count from it directly instead of through ArrayAdapter's
 * copy.
 */
package com.alvarex.activities.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvarex.android.R;
import com.alvarex.basis.utils.DateUtils;
import com.alvarex.basis.webservices.enduser.resources.Points;
import com.alvarex.utils.FontManager;

import java.util.List;

public class LoyaltyCardPointsArrayAdapter extends ArrayAdapter<Points> {
	
	/**
	 * Both colours are resolved once in the constructor from the points_expired and points_valid
	 * resources, not on each bind.
	 */
	private int red;
	private int blue;
	private int resource;
	private LayoutInflater inflater;
	/**
	 * Held so getView and getCount use the same list; a null list gives a count of zero.
	 */
	private List<Points> points;
	
	public LoyaltyCardPointsArrayAdapter(Activity context, int resource, List<Points> points) {
		super(context, resource, points);
		this.resource = resource;
		this.points = points;
		inflater = LayoutInflater.from(context);
		red = context.getResources().getColor(com.alvarex.android.R.color.points_expired);
		blue = context.getResources().getColor(com.alvarex.android.R.color.points_valid);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Points pi = points.get(position);
		ViewHolder holder;
		
		if(convertView == null) {
			convertView = inflater.inflate(resource, null);
			holder = new ViewHolder();
			holder.pointsExpirationLabel = (TextView) convertView.findViewById(R.id.points_expiration_label);
			FontManager.setRobotoRegular(holder.pointsExpirationLabel);
			holder.pointsExpirationValue = (TextView) convertView.findViewById(R.id.points_expiration_value);
			FontManager.setRobotoRegular(holder.pointsExpirationValue);
			holder.pointsNumber = (TextView) convertView.findViewById(R.id.points_number);
			FontManager.setRobotoRegular(holder.pointsNumber);
			// The points label only gets its font here; its text is never changed per row.
			holder.pointsLabel = (TextView) convertView.findViewById(R.id.points_label);
			FontManager.setRobotoRegular(holder.pointsLabel);
			convertView.setTag(holder);
		} else holder = (ViewHolder) convertView.getTag();
		holder.pointsNumber.setText(String.valueOf(pi.getPoints()));
		
		// Colour is set on every bind because a reused row may have shown an entry with the other
		// state.
		holder.pointsNumber.setTextColor(pi.isExpired() ? red : blue);

		// Without a date the label is still shown and the value reads "-".
		if(TextUtils.isEmpty(pi.getExpirationDate())){
			holder.pointsExpirationLabel.setText(getContext().getResources().getString(R.string.com_alvarex_valid_till));
			holder.pointsExpirationValue.setText("-");
		} else {
			holder.pointsExpirationLabel.setText(getContext().getResources().getString(R.string.com_alvarex_valid_till));
			// Input and output patterns are the same, so the UTC date string is parsed and
			// reformatted as yyyy-MM-dd.
			holder.pointsExpirationValue.setText(DateUtils.formatUTCDate(pi.getExpirationDate(), "yyyy-MM-dd", "yyyy-MM-dd"));
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// Guards against a null list, which would otherwise fail on size().
		return points == null ? 0 : points.size();
	}
	
	private static class ViewHolder {
		TextView pointsExpirationLabel;
		TextView pointsExpirationValue;
		TextView pointsNumber;
		TextView pointsLabel;
	}
}
