package com.alvarex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvarex.activities.abstracts.AbstractPinSherlockFragmentActivity;
import com.alvarex.activities.adapters.LoyaltyCardArrayAdapter;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.utils.PinUtils;

import java.util.List;

/**
 * @class com.alvarex.activities.CardsListFiltered
 * An activity representing a list of Cards. Depending on the received extra parameter from previous activity it will show one category or the other.
 */
public class CardsListFiltered extends AbstractPinSherlockFragmentActivity {

	// Bundle parameter used by CardsListFiltered activity
	public static String tokenTemplateId = "tokenTemplateId";
	// Bundle parameter used by LoyaltyCardActivity in order to know if the beacon action has been executed. (Intent triggered)
	public static String tokenIsBeaconTriggered = "tokenIsBeaconTriggered";
	
	/**
	 *	Private Variables 
	 */
	private List<CardInstanceDAO> listOfCards;
	private LoyaltyCardArrayAdapter adapter;
	private ListView listView;
	private String templateId;
	/* Parameter sent by other activities, indicates if the action of opening this activity came from a beacon trigger or not.*/
	private Boolean isBeaconTriggered;

	/*
	 * UI actions
	 */
	/* Click on a cell */
	private AdapterView.OnItemClickListener cardSelectedClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows are CardInstanceDAO objects supplied by LoyaltyCardArrayAdapter.
			CardInstanceDAO cardInstance=(CardInstanceDAO) parent.getItemAtPosition(position);
			Intent cardActivity=new Intent(CardsListFiltered.this, LoyaltyCardActivity.class);
			// The card id key is a literal here, while the beacon key has the same value as the
			// tokenIsBeaconTriggered constant.
			cardActivity.putExtra("tokenCardId", cardInstance.getCardId());
			// Forwarded as-is. It is still null when this screen was started without extras.
			cardActivity.putExtra("tokenIsBeaconTriggered", isBeaconTriggered);
			startActivity(cardActivity);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.loyalty_cards_filtered_list);
		
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	this.templateId = extras.getString(tokenTemplateId);
        	// A missing flag reads as false. Without any extras the field stays null.
        	this.isBeaconTriggered = extras.getBoolean(tokenIsBeaconTriggered, false);
    		}
		// With no template id the query is skipped and listOfCards stays null. That null is what
		// reaches the adapter below.
		if(!TextUtils.isEmpty(templateId)){
			listOfCards = AlvaRexApplication.getInstance().getDb().getAllCardsForATemplate(templateId);
		}
		listView=(ListView) findViewById(R.id.cards_list_view);
		listView.setOnItemClickListener(cardSelectedClickListener);

		adapter = new LoyaltyCardArrayAdapter(this, R.layout.loyalty_cards_list_row,  listOfCards);
		listView.setAdapter(adapter);

		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), this.getResources().getString(R.string.com_alvarex_tour_title_cards));

		/* If the activity has been opened due to a beacon trigger the app must check if it needs inserting the PIN or not.*/
		if(Boolean.TRUE.equals(isBeaconTriggered)&&PinUtils.isPinEnable())PinUtils.launchPin(this, PinVerifyActivity.class);

	}

}
