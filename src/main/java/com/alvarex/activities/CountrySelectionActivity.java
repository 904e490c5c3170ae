package com.alvarex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvarex.activities.abstracts.AbstractPinActivity;
import com.alvarex.activities.adapters.CountryListArrayAdapter;
import com.alvarex.android.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * @class com.alvarex.activities.CountrySelectionActivity
 * Activity creates a list of countries and returns the selection.
 * Needs extra from where it is called with indicator of which country is selected.
 * Uses CountryListArrayAdapter
 *
 */
public class CountrySelectionActivity extends AbstractPinActivity {

	/* Bundle parameters used by parent activity */
	public static final String tokenCountrySelected="tokenSelection";
	
	/**
	 * OnItemClickListener
	 */
	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Returns the selected Pair representing country data: DisplayNameCountry < > ISO Code
			Pair<String, String> country=(Pair<String, String>) parent.getItemAtPosition(position);
			// Only the ISO code (second) goes back to the caller, under the same key the caller
			// uses to pass the current selection in.
			Intent returnIntent=new Intent();
		    returnIntent.putExtra(tokenCountrySelected,country.second);
		    setResult(RESULT_OK, returnIntent);  
		    finish();
		};
		}; 
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.element_list_selection_layout);

		// The device locale's country is the default selection. Extras, when present, replace it.
		String currentSelection=Locale.getDefault().getCountry();
		// Get values sent by another activity
		Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	     currentSelection=extras.getString(tokenCountrySelected);
	    }
		// Locale.getISOCountries gives two-letter codes. They are turned into sorted display pairs
		// before reaching the adapter.
		CountryListArrayAdapter adapter=new CountryListArrayAdapter(this, R.layout.element_selection_layout_row, sortCountryCodes(Arrays.asList(Locale.getISOCountries())),currentSelection);
		ListView listView=(ListView) findViewById(R.id.country_list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		// Select the currently chosen country
		Locale locale=new Locale(Locale.getDefault().getLanguage(), currentSelection);
		// The pair must equal one built in sortCountryCodes, with the same display name from the
		// same language and the same code. Otherwise getPosition does not find it.
		Pair<String, String> defaultSelection=new Pair<String, String>(locale.getDisplayCountry(),currentSelection);
		listView.setSelection(adapter.getPosition(defaultSelection));
	}
	
	/**
	 * To create a readable list of Countries. Private method.
	 * Order by DisplayName Ascending.
	 * @param countryCodes 
	 * @return orderedCountryCodes
	 */
	private List<Pair<String,String>> sortCountryCodes(List<String> countryCodes) {
		// Sized for every code, but it can end up shorter, because codes sharing a display name
		// collapse into one entry.
		List<Pair<String,String>> result=new ArrayList<Pair<String, String>>(countryCodes.size());
		// Keyed by display name, so for a repeated name only the last code put survives. Its own
		// ordering is not kept.
		TreeMap<String, String> auxiliar=new TreeMap<String, String>();
	 	for (Iterator<String> iterator = countryCodes.iterator(); iterator.hasNext();) {
			String currentCode=iterator.next();
			Locale countryLocale=new Locale(Locale.getDefault().getLanguage(), currentCode);
		    auxiliar.put(countryLocale.getDisplayCountry(), currentCode);
		}
	 	List<String> sortDisplayNames=new ArrayList<String>(auxiliar.keySet());
	 	// The Collator re-sorts by locale rules rather than TreeMap's character-code order, so
	 	// accented names like "É…" fall among "E" instead of after "Z".
	 	Collections.sort(sortDisplayNames, Collator.getInstance(Locale.getDefault()));
	 	for (Iterator<String> iterator =  sortDisplayNames.iterator(); iterator.hasNext();) {
			String key=iterator.next();
			// Each pair is (display name, ISO code), the shape the click listener and the adapter
			// expect.
			result.add(new Pair<String,String>(key,auxiliar.get(key)));
		}
		return result;
	}

}
