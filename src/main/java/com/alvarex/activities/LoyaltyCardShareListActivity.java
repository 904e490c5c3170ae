package com.alvarex.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.activities.adapters.LoyaltyCardShareListAdapter;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.LoyaltyCardGetShareListServiceV2;
import com.alvarex.basis.webservices.enduser.LoyaltyCardRemoveShareListServiceV2;
import com.alvarex.basis.webservices.enduser.LoyaltyCardShareServiceV2;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;
import com.alvarex.basis.webservices.enduser.resources.LoyaltyCardShareListResponse;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

/**
 * Activity used to display the accounts a wallet card is shared with.
 *
 */
public class LoyaltyCardShareListActivity extends AbstractPinSherlockActivity {
	
	public static final String tokenCardId = "tokenCardId";
	
	private CardInstanceDAO card;
	
	private List<String> shareList;
	private LoyaltyCardShareListAdapter adapter;
	
	private ListView listView;
	private EditText addShareEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyalty_card_share_list_layout);
		
		// Initialization of database Card access
		card = AlvaRexApplication.getInstance().getDb().getCard(getIntent().getExtras().getString(tokenCardId));
		
		// Initialization of Views
		this.listView = (ListView) findViewById(R.id.share_list);
		TextView emptyView = (TextView) findViewById(R.id.no_results);
		FontManager.setRobotoRegular(emptyView);
		listView.setEmptyView(emptyView);
		
		addShareEditText = (EditText) findViewById(R.id.add_share_edit);
		FontManager.setRobotoRegular(addShareEditText);
		addShareEditText.setOnEditorActionListener(shareEditorActionListener);
		
		ImageView addButton = (ImageView) findViewById(R.id.add_button);
		addButton.setOnClickListener(addClickListener);
		
		// check the rules of sharing the wallet card
		if (!card.isShareAllowed()) {
			addShareEditText.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			
			TextView shareForbiddenReason = (TextView) findViewById(R.id.add_share_forbidden_reason);
			FontManager.setRobotoRegular(shareForbiddenReason);
			shareForbiddenReason.setText(card.getShareForbiddenCardReason());
			shareForbiddenReason.setVisibility(View.VISIBLE);
		}
		
		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), getResources().getString(R.string.com_alvarex_shares));
		
		GetShareListTask task = new GetShareListTask();
		task.execute();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen; the item is still passed to super afterwards.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Adds a list of shares to the current list and sets the adapter if none available.
	 * @param shares to add
	 */
	private void populate(List<String> shares) {
		// Created lazily because the first call can come either from the list fetch or from a
		// successful share.
		if (shareList == null) {
			shareList = new ArrayList<String>();
		}
		
		// Null or empty input still reaches the adapter setup below, so the first call always
		// attaches an adapter.
		if (shares != null && !shares.isEmpty()) {
			shareList.addAll(shares);
		}
		
		// The adapter is created once from shareList; after that, changes are only signalled, so
		// they must be made to this same list object and shareList must never be reassigned.
		if (listView.getAdapter() == null) {
			adapter = new LoyaltyCardShareListAdapter(this, R.layout.loyalty_card_share_list_layout_row, shareList);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Callback method used to remove from wallet card sharing.
	 * @param email: user reference to remove from
	 */
	public void unshare(final String email) {
		// Check the sharing rules
		if (card.isUnshareCardAllowed()) {
			// Internet connection required for this operation
			if (AlvaRexApplication.hasActiveInternetConnection(this, true)) {
				RemoveShareListTask task = new RemoveShareListTask(email);
				task.execute();
			}
		} else {
			AlvaRexApplication.getInstance().popupMessage(this, card.getUnshareForbiddenCardReason());
		}
	}
	
	/**
	 * Listener for keyboard events on the EditText used to share the card.
	 */
	private TextView.OnEditorActionListener shareEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			
			// if the user presses Done, share the current email
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				// Returning true consumes the Done action; any other action returns false so its
				// default handling still runs.
				shareCardAction();
				handled = true;
			}
			
			return handled;
		}
	};

	/**
	 * Callback used upon pressing the share button.
	 */
	private View.OnClickListener addClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			shareCardAction();
		}
	};
	
	/**
	 * Method called upon share request of a card. It checks the rules of sharing a wallet card:
	 * 		1) checks if the card can be shared.
	 * 		2) checks that a user reference was entered
	 */
	private void shareCardAction() {
		// Checked again even though the input is hidden when sharing is forbidden, because both
		// the Done key and the add button lead here.
		if (card.isShareAllowed()) {
			final String recipient = addShareEditText.getText().toString();

			if (!TextUtils.isEmpty(recipient)) { // TODO: check that the user reference is a valid email
				if (AlvaRexApplication.hasActiveInternetConnection(LoyaltyCardShareListActivity.this, true)) {
					ShareTask task = new ShareTask();
					task.execute();
				}
			} else {
				AlvaRexApplication.getInstance().popupMessage(this, R.string.register_error_invalid_email);
			}
		} else {
			AlvaRexApplication.getInstance().popupMessage(this, card.getShareForbiddenCardReason());
		}
	}
	
	/**
	 * Asynchronous task that share a wallet card.
	 *
	 */
	private class ShareTask extends AsyncTask<Void, Void, Pair<ResponseEntity<Void>, ErrorResponse>> {

		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, LoyaltyCardShareListActivity.this, R.string.loading);
		
		}
		
		@Override
		protected Pair<ResponseEntity<Void>, ErrorResponse> doInBackground(final Void... params) {
			return LoyaltyCardShareServiceV2.share(LoyaltyCardShareListActivity.this, card.getCardId(), addShareEditText.getText().toString());
		}
		
		@Override
		protected void onPostExecute(Pair<ResponseEntity<Void>, ErrorResponse> result) {
			super.onPostExecute(result);

			// Dismissed before the result is examined, so it closes on success and on failure
			// alike.
			progressDialog.dismiss();
			
			if (WebServicesUtils.isSuccessResponse(result.first)) {
				AlvaRexApplication.getInstance().popupMessage(LoyaltyCardShareListActivity.this, R.string.com_alvarex_loyalty_card_share_success);
				
				List<String> newShares = new ArrayList<String>(1);
				// Read before the field is cleared below; swapping the two steps would add an
				// empty entry. The new share is appended locally instead of fetching the list
				// again.
				newShares.add(addShareEditText.getText().toString());
				populate(newShares);
				addShareEditText.setText("");
			} else {
				// shows specific error when sharing the wallet card
				if (WebServicesUtils.isError(result.second, "90216")) {
					AlvaRexApplication.getInstance().popupMessage(LoyaltyCardShareListActivity.this, R.string.com_alvarex_loyalty_card_share_error_alreadyshared);
				} else if (WebServicesUtils.isError(result.second, "90218")) {
					AlvaRexApplication.getInstance().popupMessage(LoyaltyCardShareListActivity.this, R.string.com_alvarex_loyalty_card_share_error_invaliduser);
				} else {
					AlvaRexApplication.getInstance().popupMessage(LoyaltyCardShareListActivity.this, R.string.com_alvarex_error_generic);
				}
			}
		}
	}
	
	/**
	 * Asynchronous task that un-shares a number of users with the current wallet card.
	 * 
	 */
	private class RemoveShareListTask extends AsyncTask<Void, Void, ResponseEntity<Void>> {

		private List<String> unshareList;
		private ProgressDialog progressDialog;
		
		public RemoveShareListTask(final String shared) {
			// One address per task; the service takes a list, so it is wrapped in a one-element
			// list.
			unshareList = new ArrayList<String>(1);
			unshareList.add(shared);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, LoyaltyCardShareListActivity.this, R.string.loading);
		}
		
		@Override
		protected ResponseEntity<Void> doInBackground(final Void... params) {
			return LoyaltyCardRemoveShareListServiceV2.removeShareList(LoyaltyCardShareListActivity.this, card.getCardId(), unshareList);
		}
		
		@Override
		protected void onPostExecute(ResponseEntity<Void> result) {
			super.onPostExecute(result);
			
			progressDialog.dismiss();
			
			if (WebServicesUtils.isSuccessResponse(result)) {
				// The local list changes only after the server confirms. removeAll drops every
				// entry equal to the removed address.
				shareList.removeAll(unshareList);
				adapter.notifyDataSetChanged();
				
				AlvaRexApplication.getInstance().popupMessage(LoyaltyCardShareListActivity.this, R.string.com_alvarex_loyalty_card_share_unshare_success);
			} else {
				AlvaRexApplication.getInstance().popupMessage(LoyaltyCardShareListActivity.this, R.string.com_alvarex_error_generic);
			}
		}
	}
	
	/**
	 * Task to retrieve the list of shares from the AlvaRex server for the current card.
	 *
	 */
	private class GetShareListTask extends AsyncTask<Void, Void, ResponseEntity<LoyaltyCardShareListResponse>> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, LoyaltyCardShareListActivity.this, R.string.loading);
		}
		
		@Override
		protected ResponseEntity<LoyaltyCardShareListResponse> doInBackground(final Void... params) {
			return LoyaltyCardGetShareListServiceV2.getShareList(LoyaltyCardShareListActivity.this, card.getCardId());
		}
		
		@Override
		protected void onPostExecute(ResponseEntity<LoyaltyCardShareListResponse> result) {
			super.onPostExecute(result);

			progressDialog.dismiss();
			
			// On failure nothing is populated, so no adapter is attached until a later successful
			// share calls populate.
			if (WebServicesUtils.isSuccessResponse(result)) {
				populate(result.getBody().getElements());
			}
		}
	}
}
