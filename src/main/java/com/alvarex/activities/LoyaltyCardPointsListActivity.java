package com.alvarex.activities;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.activities.adapters.LoyaltyCardPointsArrayAdapter;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.enduser.resources.Points;
import com.alvarex.utils.FontManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Lists the points of a card, one row per batch with its expiry. The card screen passes them as
 * the Gson JSON of the card's list of points.
 */
public class LoyaltyCardPointsListActivity extends AbstractPinSherlockActivity {

	public static final String tokenCardPoints = "tokenCardPoints";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyalty_card_points_list);

		List<Points> points = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A card without points gives the JSON "null", and the adapter shows no rows for it.
			points = new Gson().fromJson(extras.getString(tokenCardPoints), new TypeToken<List<Points>>(){}.getType());
		}

		TextView emptyList = (TextView) findViewById(R.id.points_list_empty);
		FontManager.setRobotoRegular(emptyList);

		ListView listView = (ListView) findViewById(R.id.points_list_view);
		listView.setEmptyView(emptyList);
		listView.setAdapter(new LoyaltyCardPointsArrayAdapter(this, R.layout.loyalty_card_points_list_row, points));

		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), getResources().getString(R.string.card_details_btn_points));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
