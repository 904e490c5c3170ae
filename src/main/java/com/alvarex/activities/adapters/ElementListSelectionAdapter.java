/*
 * Shows a list of strings, coloring the one equal to the preselected element in link blue and all
 * others black. The selection is fixed when the adapter is constructed, and rows are recycled
 * through a ViewHolder that holds the single text view.
 */
package com.alvarex.activities.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvarex.android.R;
import com.alvarex.utils.FontManager;

import java.util.List;

public class ElementListSelectionAdapter extends ArrayAdapter<String> {

	private int resource;
	private int blueColor;
	private int blackColor;
	private String selectedElement;

	public ElementListSelectionAdapter(Context context, int resource,
			List<String> elements, String selectedElement) {
		super(context, resource, elements);

		this.selectedElement = selectedElement;
		this.resource = resource;

		// Both colors are resolved once from resources, so getView only has to choose between two
		// ints.
		this.blueColor = getContext().getResources().getColor(
				R.color.blue_text_link_color);
		this.blackColor = getContext().getResources().getColor(
				R.color.black);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String elementText = getItem(position);
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(resource, null);

			holder = new ViewHolder();

			holder.element = (TextView) convertView
					.findViewById(R.id.name);

			FontManager.setRobotoRegular(holder.element);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.element.setText(elementText);
		// Highlighting needs a non-empty selection that matches the item exactly, so an empty or
		// null selection highlights nothing, not even an empty item. The color is set on every
		// call because a recycled row may still carry the highlight from a previous item.
		holder.element.setTextColor((!TextUtils.isEmpty(selectedElement) && TextUtils
				.equals(selectedElement, elementText)) ? blueColor : blackColor);

		return convertView;
	}

	private class ViewHolder {
		TextView element;
	}
}
