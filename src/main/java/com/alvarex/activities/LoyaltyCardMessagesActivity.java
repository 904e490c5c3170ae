/*
 * Lists one loyalty card's inbox messages with paging and keeps a local copy in the app database.
 * onCreate first fills the list from the database, then GetCardMessagesTask fetches the first page
 * of 10 from offset 0 and replaces it. Scrolling to the end fetches the next page at offset equal
 * to the current row count, while the server's reported total is larger. Tapping a row opens
 * MessageActivity and marks the message read; a removal result deletes that row. onDestroy writes
 * the list back to the database.
 */
package com.alvarex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.activities.adapters.MessagesArrayAdapter;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetLoyaltyCardMessagesService;
import com.alvarex.basis.webservices.enduser.resources.InboxMessageResponse;
import com.alvarex.basis.webservices.enduser.resources.InboxMessagesResponse;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

public class LoyaltyCardMessagesActivity extends AbstractPinSherlockActivity {

	public static final String tokenCardId = "tokenCardId";

	/**
	 * Built over cardMessages itself, so changes to that list followed by notifyDataSetChanged
	 * show up in the view.
	 */
	private MessagesArrayAdapter adapter;
	private ListView listView;

	private String cardId;
	/**
	 * Created once in populateList and then only cleared or extended, so the adapter keeps
	 * referring to the same list.
	 */
	private List<InboxMessageResponse> cardMessages;
	private GetCardMessagesTask messagesTask;

	/**
	 * True from a task's onPreExecute until the end of its onPostExecute; while set, onScroll
	 * starts no other page request.
	 */
	private boolean performingRequest;

	/**
	 * Total reported by the last successful response; it starts at 0, so onScroll requests no page
	 * before the first response arrives.
	 */
	private int totalAvailable;

	/**
	 * Request code that ties MessageActivity's result back to onActivityResult.
	 */
	private static int MESSAGE_RETURN = 100;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes cardMessages directly, since the adapter shows that list in the
			// same order.
			InboxMessageResponse message = cardMessages.get(position);
			Intent messageIntent = new Intent(LoyaltyCardMessagesActivity.this, MessageActivity.class);
			messageIntent.putExtra("tokenMessage", message);
			// The position is passed so that a removal result can say which row to drop.
			messageIntent.putExtra("tokenListPosition", position);
			messageIntent.putExtra("tokenAllowGoToCard", false);
			startActivityForResult(messageIntent, MESSAGE_RETURN);

			// The read flag is set locally right away; the view is refreshed only when the flag
			// actually changed.
			if (!message.isRead()) {
				message.setRead(true);
				adapter.notifyDataSetChanged();
			}
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: first visible 5 plus 6 visible reaches total 10, the end of the list; with
			// totalAvailable 25, a page is requested from offset 10 and appended.
			if (!performingRequest && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
				if (totalItemCount < totalAvailable) {
					messagesTask = new GetCardMessagesTask(false, totalItemCount);
					messagesTask.execute();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.messages_list);
		setSupportProgressBarIndeterminateVisibility(false);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			cardId = extras.getString(tokenCardId);
		}

		TextView emptyView = (TextView) findViewById(R.id.no_messages);
		FontManager.setRobotoRegular(emptyView);

		listView = (ListView) findViewById(R.id.list_loyalty_card_messages);

		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(onScrollListener);

		// get card messages
		populateList(true, AlvaRexApplication.getInstance().getDb().getAllMessages(cardId));

		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(),
				getResources().getString(R.string.com_alvarex_messages));

		// The first server page, offset 0, replaces the cached list once it arrives.
		messagesTask = new GetCardMessagesTask(true, 0);
		messagesTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog still showing from an unfinished request, so it does not outlive the
		// activity.
		if (messagesTask != null && messagesTask.progressDialog != null && messagesTask.progressDialog.isShowing()) {
			messagesTask.progressDialog.dismiss();
		}
		// Saves the current list, including read flags changed here and any pages appended by
		// scrolling.
		AlvaRexApplication.getInstance().getDb().addMessages(cardMessages);
		super.onDestroy();
	}

	private void populateList(boolean erasePrevious, List<InboxMessageResponse> messages) {
		if (cardMessages == null) {
			cardMessages = new ArrayList<InboxMessageResponse>();
		}

		if (erasePrevious) {
			cardMessages.clear();
		}

		// A null or empty page leaves the list as it is after the optional clear.
		if (messages != null && !messages.isEmpty()) {
			cardMessages.addAll(messages);
		}

		// The adapter is created on the first call only; later calls just refresh it.
		if (listView.getAdapter() == null) {
			adapter = new MessagesArrayAdapter(LoyaltyCardMessagesActivity.this, R.layout.messages_list_row,
					cardMessages);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Method that will be called to handle the event of clicking on the option
	 * items in the top of the screen (icons on the upper right, triple dot
	 * menu, etc).
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MESSAGE_RETURN) {
			if (resultCode == MessageActivity.tokenRemoved) {
				// Relies on MessageActivity returning the same "tokenListPosition" extra that was
				// sent with the message.
				int listPosition = data.getExtras().getInt("tokenListPosition");
				cardMessages.remove(listPosition);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class GetCardMessagesTask extends AsyncTask<String, Integer, ResponseEntity<InboxMessagesResponse>> {

		private ProgressDialog progressDialog;

		private int offset;
		private boolean erasePrevious;

		public GetCardMessagesTask(boolean erasePrevious, int offset) {
			this.offset = offset;
			this.erasePrevious = erasePrevious;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			performingRequest = true;
			showProgress();
		}

		@Override
		protected ResponseEntity<InboxMessagesResponse> doInBackground(String... arg0) {
			// Requests 10 messages starting at offset.
			return GetLoyaltyCardMessagesService.getMessages(LoyaltyCardMessagesActivity.this, cardId, offset,
					10);
		}

		@Override
		protected void onPostExecute(ResponseEntity<InboxMessagesResponse> result) {
			super.onPostExecute(result);
			dismissProgress();

			// On failure the list and totalAvailable are left unchanged, but performingRequest is
			// still reset below, so a later scroll can try again.
			if (WebServicesUtils.isSuccessResponse(result)) {
				totalAvailable = result.getBody().getTotal();
				populateList(erasePrevious, result.getBody().getElements());
			}
			performingRequest = false;
		}

		private void showProgress() {
			// If rows are already shown, only the action bar spinner runs; otherwise a progress
			// dialog covers the empty screen.
			if (cardMessages != null && !cardMessages.isEmpty()) {
				setSupportProgressBarIndeterminateVisibility(true);
			} else {
				progressDialog = UIComponentsUtils.createProgressDialog(progressDialog,
						LoyaltyCardMessagesActivity.this, R.string.getting_messages);
			}
		}

		private void dismissProgress() {
			// progressDialog is non-null only if showProgress created it, which tells which
			// indicator to hide.
			if (progressDialog != null) {
				progressDialog.dismiss();
			} else {
				setSupportProgressBarIndeterminateVisibility(false);
			}
		}
	}
}
