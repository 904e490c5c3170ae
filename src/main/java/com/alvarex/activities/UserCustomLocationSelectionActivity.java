/*
 * Shows the places that match a search text passed in the launching intent and returns the one the
 * user taps. onCreate reads the text, wires the list click listener and starts GeocodingTask. The
 * task geocodes off the main thread and keeps only addresses that have a locality, a country name
 * and coordinates. It then either fills the list through populateList or shows a no-results
 * dialog. A tap returns that Address under tokenCustomLocationUserSelected with RESULT_OK, while
 * confirming the dialog returns RESULT_FIRST_USER with no data.
 */
package com.alvarex.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvarex.activities.abstracts.AbstractPinActivity;
import com.alvarex.activities.adapters.UserCustomLocationSelectionArrayAdapter;
import com.alvarex.android.R;
import com.alvarex.utils.UIComponentsUtils;

import java.util.ArrayList;
import java.util.List;

public class UserCustomLocationSelectionActivity extends AbstractPinActivity {

    /**
     * Extra key under which the caller passes the search text to geocode.
     */
    public final static String tokenCustomLocationUserInput = "tokenCustomLocationUserInput";

    /**
     * Extra key under which the chosen Address goes back to the caller in the result intent.
     */
    public final static String tokenCustomLocationUserSelected = "tokenCustomLocationUserSelected";

    private UserCustomLocationSelectionArrayAdapter adapter;

    private ListView addresseslistView;

    private String userCustomLocationInput;

    /**
     * Backing list handed to the adapter; the click listener indexes it by list position, so rows
     * and entries stay aligned only while it is changed through populateList.
     */
    private List<Address> geocodingAddresses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_custom_location_selection_layout);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras the input stays null and is still passed to the task; Geocoder
            // rejects a null name with an exception, which doInBackground catches, so the user
            // sees the no-results dialog.
            userCustomLocationInput = bundle.getString(tokenCustomLocationUserInput);
        }

        // find a list view via layout
        addresseslistView = (ListView) findViewById(R.id.custom_locations_list);
        // The listener and list view are set up before the task starts because onPostExecute fills
        // this list view.
        addresseslistView.setOnItemClickListener(onItemClickListener);

        new GeocodingTask(userCustomLocationInput).execute();
    }

    /**
     * Appends to the existing list instead of replacing it, so the adapter always wraps the same
     * list instance. The adapter is created on the first call, and later calls only notify it of
     * the change.
     */
    private void populateList(List<Address> geocodingResults) {
        if (geocodingAddresses == null) {
            geocodingAddresses = new ArrayList<Address>();
        }
        if (geocodingResults != null && !geocodingResults.isEmpty()) {
            geocodingAddresses.addAll(geocodingResults);
        }

        if (adapter == null) {
            adapter = new UserCustomLocationSelectionArrayAdapter(this, R.layout.user_custom_location_selection_layout_row, geocodingAddresses);
            addresseslistView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent resultIntent = new Intent();
            // Address implements Parcelable, so it fits in the extras; the caller reads it back
            // under the same key.
            resultIntent.putExtra(tokenCustomLocationUserSelected, (Parcelable) geocodingAddresses.get(position));
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    };

    private class GeocodingTask extends AsyncTask<Void, Void, List<Address>> {
        private ProgressDialog progressDialog;
        private String location;

        public GeocodingTask(String location) {
            this.location = location;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown before the background work starts and is dismissed in
            // onPostExecute in both outcomes.
            progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, UserCustomLocationSelectionActivity.this, R.string.loading);
        }

        @Override
        protected List<Address> doInBackground(Void... params) {
            // Starts empty so that a failure or no match still yields an empty list, never null.
            List<Address> result = new ArrayList<Address>();
            try {
                Geocoder geocoder = new Geocoder(UserCustomLocationSelectionActivity.this);

                // Asks for at most 10 candidates; for example, 10 returned with 3 lacking a
                // country name leaves 7 in the result.
                List<Address> availableAddresses = geocoder.getFromLocationName(location, 10);
                if (availableAddresses != null && !availableAddresses.isEmpty()) {
                    // collecting the valid addresses only.
                    // Valid: Not empty city name and country name and not empty coordinates
                    for (Address address : availableAddresses) {
                        if (!TextUtils.isEmpty(address.getLocality()) && !TextUtils.isEmpty(address.getCountryName()) && address.hasLatitude() && address.hasLongitude()) {
                            result.add(address);
                        }
                    }
                }
            } catch (Exception ex) {
                // A failure such as a geocoder I/O error is only printed, and the empty result
                // then leads to the no-results dialog.
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Address> result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result != null && !result.isEmpty()) {
                populateList(result);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(UserCustomLocationSelectionActivity.this);
                builder.setTitle(R.string.com_alvarex_information);
                builder.setMessage(R.string.com_alvarex_location_noresults);
                builder.setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // RESULT_FIRST_USER tells the caller nothing was chosen; the
                                // caller acts only on RESULT_OK, so the location stays unchanged.
                                setResult(RESULT_FIRST_USER);
                                finish();
                            }
                        });
                builder.show();
            }
        }
    }
}
