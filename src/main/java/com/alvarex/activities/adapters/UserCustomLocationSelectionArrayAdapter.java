package com.alvarex.activities.adapters;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvarex.utils.FontManager;

import java.util.List;

/**
 * Adapter for the addresses that the geocoder found. The row is a single TextView with the
 * address lines, or with the city and the country when the address has no lines.
 */
public class UserCustomLocationSelectionArrayAdapter extends ArrayAdapter<Address> {

	private final int resource;

	public UserCustomLocationSelectionArrayAdapter(Context context, int resource, List<Address> addresses) {
		super(context, resource, addresses);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Address address = getItem(position);

		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(resource, null);
			FontManager.setRobotoRegular((TextView) convertView);
		}
		((TextView) convertView).setText(getAddressText(address));

		return convertView;
	}

	private String getAddressText(Address address) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (i > 0) {
				text.append(", ");
			}
			text.append(address.getAddressLine(i));
		}
		if (text.length() == 0) {
			text.append(address.getLocality()).append(", ").append(address.getCountryName());
		}
		return text.toString();
	}
}
