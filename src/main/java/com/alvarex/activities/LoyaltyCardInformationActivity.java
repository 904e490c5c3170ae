/*
 * Shows a loyalty card's details as a list of title and text rows, taken from the
 * CardInformationDAO passed in the launching intent. onCreate collects the non-empty fields into
 * label/value pairs in a fixed order, then shows either the row list or an empty-state view.
 * populateInformationViews inflates one row per pair into informationViews. Each row's arrow opens
 * LoyaltyCardDetailInformationActivity with that row's title and text.
 */
package com.alvarex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.enduser.resources.CardTemplateExtraInfo;
import com.alvarex.utils.CardInformationDAO;
import com.alvarex.utils.FontManager;

import java.util.ArrayList;

public class LoyaltyCardInformationActivity extends AbstractPinSherlockActivity {

	/**
	 * Extras key for the CardInformationDAO; the value is read back with Bundle.get and cast, so
	 * callers must store an object of that type under this key.
	 */
	public static final String tokenCardInformation = "tokenCardInformation";

	/**
	 * Container that rows are appended to; assigned only in the non-empty branch of onCreate, just
	 * before populateInformationViews uses it.
	 */
	private LinearLayout informationViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyalty_card_info);

		// Label/value pairs in display order: merchant, description, every extra-info entry, then
		// terms and conditions.
		ArrayList<Pair<String, String>> information = new ArrayList<Pair<String, String>>();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			CardInformationDAO cardInformationDAO = (CardInformationDAO) extras.get(tokenCardInformation);

			String merchant = cardInformationDAO.getMerchant();
			// TextUtils.isEmpty treats null and "" alike, so a missing field produces no row
			// rather than a blank one.
			if (!TextUtils.isEmpty(merchant)) {
				information.add(new Pair<String, String>(getResources().getString(R.string.com_alvarex_merchant), merchant));
			}
			String description = cardInformationDAO.getDescription();
			if (!TextUtils.isEmpty(description)) {
				information.add(new Pair<String, String>(getResources().getString(R.string.loyalty_coupon_description), description));
			}

			// extra info fields
			if (cardInformationDAO.getExtraInfo() != null && !cardInformationDAO.getExtraInfo().isEmpty()) {
				// Extra-info entries are added as given, with no emptiness check on their label or
				// value.
				for (CardTemplateExtraInfo extraInfo : cardInformationDAO.getExtraInfo()) {
					information.add(new Pair<String, String>(extraInfo.getLabel(), extraInfo.getValue()));
				}
			}

			String termsAndConditions = cardInformationDAO.getTermsAndConditions();
			if (!TextUtils.isEmpty(termsAndConditions)) {
				information.add(new Pair<String, String>(getResources().getString(
						R.string.loyalty_coupon_conditions), termsAndConditions));
			}
		}

		TextView emptyView = (TextView) findViewById(R.id.list_empty);
		FontManager.setRobotoRegular(emptyView);

		View layoutBody = findViewById(R.id.layout_body);

		// With no extras, or with every field empty and no extra info, the list stays empty and
		// only the empty-state text is shown.
		if (information.isEmpty()) {
			layoutBody.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);

		} else {
			layoutBody.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			// Looked up here, before populateInformationViews, which appends to this field without
			// looking it up itself.
			informationViews = (LinearLayout) findViewById(R.id.info_layout);

			populateInformationViews(information);
		}

		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(),
				getResources().getString(R.string.com_alvarex_information));
	}

	/**
	 * Method that will be called to handle the event of clicking on the option
	 * items in the top of the screen (icons on the upper right, triple dot
	 * menu, etc).
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up) icon closes the screen; the event still goes on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	private void populateInformationViews(ArrayList<Pair<String, String>> information) {
		LayoutInflater inflater = LayoutInflater.from(this);

		for (final Pair<String, String> detail : information) {
			// Inflated with no parent and appended to informationViews at the end of the loop
			// body.
			View layoutRow = inflater.inflate(R.layout.loyalty_card_info_row, null);

			TextView title = (TextView) layoutRow.findViewById(R.id.info_title);
			FontManager.setRobotoRegular(title);
			title.setText(detail.first);

			TextView description = (TextView) layoutRow.findViewById(R.id.info_description);
			FontManager.setRobotoRegular(description);
			description.setLinkTextColor(AlvaRexApplication.getInstance().getResources()
					.getColor(R.color.blue_text_link_color));
			description.setText(detail.second);

			View detailsButton = layoutRow.findViewById(R.id.row_arrow);
			// detail is final so the anonymous listener can capture it; each row's arrow opens the
			// detail screen with that row's own pair.
			detailsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent detailIntent = new Intent(LoyaltyCardInformationActivity.this,
							LoyaltyCardDetailInformationActivity.class);
					// The detail screen gets the label under "tokenTitle" and the text under
					// "tokenContent".
					detailIntent.putExtra("tokenTitle", detail.first);
					detailIntent.putExtra("tokenContent", detail.second);
					startActivity(detailIntent);
				}

			});

			informationViews.addView(layoutRow);
		}
	}
}
