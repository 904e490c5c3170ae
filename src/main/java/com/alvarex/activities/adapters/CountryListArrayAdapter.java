package com.alvarex.activities.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvarex.android.R;
import com.alvarex.utils.FontManager;

import java.util.List;

/**
 * Each pair is (display name, value). The second element is what gets compared with the selected
 * country.
 */
public class CountryListArrayAdapter extends
        ArrayAdapter<Pair<String, String>> {

    private class ViewHolder {
        TextView name;
    }

    private int resource;

    // the selected element on the currently open alertDialog
    private String selectedElement;

    // the currently highlighted country blue color
    private int blueColor;

    // the rest of the items color => black
    private int blackColor;

    public CountryListArrayAdapter(final Context ctx, final int listRes,
            final List<Pair<String, String>> items, final String country) {

        super(ctx, listRes, items);

        // Fixed for the adapter's lifetime; null or empty highlights no row.
        selectedElement = country;

        resource = listRes;
        // Colors are resolved once here rather than on every row bind.
        blueColor = getContext().getResources().getColor(
                R.color.list_element_selected_color);
        blackColor = getContext().getResources().getColor(R.color.black);

    }

    /**
     * Every bind sets the text color explicitly, blue for the row whose value equals the selected
     * country and black otherwise, so recycled rows never keep a stale highlight.
     */
    @Override
    public View getView(final int position, View convertView,
            final ViewGroup parent) {

        // the current pair - the element details to be displayed
        final Pair<String, String> pair = getItem(position);

        ViewHolder holder;

        if (convertView == null) {
            final LayoutInflater li = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = li.inflate(resource, null);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);

            // apply the text style
            FontManager.setRobotoRegular(holder.name);

            // set the item to the holder
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // set the item name
        holder.name.setText(pair.first);

        // if the current item is the selected one then use a different color
        // for its text
        holder.name
                .setTextColor(!TextUtils.isEmpty(selectedElement)
                        && TextUtils.equals(selectedElement, pair.second) ? blueColor
                        : blackColor);

        return convertView;
    }

}
