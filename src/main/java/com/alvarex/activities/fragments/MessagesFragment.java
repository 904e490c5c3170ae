/*
 * Shows inbox messages in a list, first from the local database and then from a web service in
 * pages of 200. onCreateView fills the list from the database and starts a task at offset 0 that
 * replaces the contents on success. Scrolling to the end starts further tasks that append from the
 * current item count until the server's reported total is reached. Each successful page writes the
 * whole list back to the database. listOfMessages is shared by the adapter, the tasks and the
 * removal handler. openedMessage records the tapped message so a removal result can drop the right
 * row.
 */
package com.alvarex.activities.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.MessageActivity;
import com.alvarex.activities.adapters.MessagesArrayAdapter;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.InboxMessagesService;
import com.alvarex.basis.webservices.enduser.resources.InboxMessageResponse;
import com.alvarex.basis.webservices.enduser.resources.InboxMessagesResponse;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

public class MessagesFragment extends SherlockFragment {
		
	/**
	 * Request code used when opening a message; onActivityResult acts only on this code paired
	 * with the removal result.
	 */
	private static int MESSAGE_RETURN = 100;
	/**
	 * Total reported by the server; it stays 0 until the first successful response, so scroll
	 * paging cannot start before then.
	 */
	private int serverAvailableMessages = 0;	
	
	/**
	 * Set in onPreExecute and cleared in onPostExecute or when the view is destroyed, so scrolling
	 * cannot start a second task while one is running.
	 */
	private boolean requestingMessages = false;
	private List<InboxMessageResponse> listOfMessages;
	private MessagesArrayAdapter adapter;
	
	private MessagesTask messagesTask;
	
	private InboxMessageResponse openedMessage;
	
	private ListView listView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.messages_list, container, false);
		
		TextView noMessages = (TextView) result.findViewById(R.id.no_messages);
		
		FontManager.setRobotoLight(noMessages);
		
		// listView must be assigned before populateList runs, because populateList reads its
		// adapter.
		listView = (ListView) result.findViewById(R.id.list_loyalty_card_messages);
		listView.setEmptyView(noMessages);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
		
		// Cached messages are shown immediately with erase true, so the list starts from the
		// database contents only.
		populateList(true, AlvaRexApplication.getInstance().getDb().getAllMessages(null));
		
		// Offset 0 with erase true: a successful server page replaces the cached rows instead of
		// appending to them.
		messagesTask = new MessagesTask(0, true);
		messagesTask.execute();
		
		return result;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Message remove order
		if (requestCode == MESSAGE_RETURN && resultCode == MessageActivity.tokenRemoved) {
            int listPosition = data.getExtras().getInt("tokenListPosition");
            // Reference equality confirms the row at that position is still the same object; after
            // a reload the list holds new objects and the id search below is used.
            if (listPosition < listOfMessages.size() && listOfMessages.get(listPosition) == openedMessage)
                listOfMessages.remove(listPosition);
            else
                // The list was reloaded meanwhile, so the row is found by the message's id.
                for (InboxMessageResponse message : listOfMessages)
                    if (openedMessage != null && message.getId().equals(openedMessage.getId())) {
                        // Removing during the for-each loop is only possible because the loop
                        // breaks right after, which avoids a ConcurrentModificationException.
                        listOfMessages.remove(message);
                        break;
                    }
            adapter.notifyDataSetChanged();
        }
	}
	
	@Override
	public void onDestroyView() {
		// A cancelled AsyncTask does not get onPostExecute, so the dialog or spinner is dismissed
		// here first or it would stay on screen.
		if (messagesTask != null && messagesTask.getStatus() != AsyncTask.Status.FINISHED)
			messagesTask.dismissProgress();
		// Cleared here because a cancelled task never reaches onPostExecute, where the flag is
		// normally reset.
		requestingMessages = false;
		Utils.cancelAsyncTask(messagesTask, true);
		super.onDestroyView();
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			InboxMessageResponse message = (InboxMessageResponse) adapter.getItemAtPosition(position);

			Intent messageIntent = new Intent(getActivity(), MessageActivity.class);
			messageIntent.putExtra("tokenMessage", message);
			// Kept so onActivityResult can find this message again if the list changes while
			// MessageActivity is open.
			openedMessage = message;
			messageIntent.putExtra("tokenListPosition", position);
			messageIntent.putExtra("tokenAllowGoToCard", true);
			startActivityForResult(messageIntent, MESSAGE_RETURN);
			
			if(!message.isRead()) {
				// Marked read only in memory here; it reaches the database the next time a page is
				// saved.
				message.setRead(true);
			
				MessagesFragment.this.adapter.notifyDataSetChanged();
			}
		}
	};
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        
		@Override
        public void onScrollStateChanged(AbsListView view, int scrollState) { }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(!requestingMessages) {
                // Example: 200 items loaded, server total 450, last row visible, so a task starts
                // at offset 200 with erase false; once 450 items are loaded, no more tasks start.
                if(firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount < serverAvailableMessages) {
                    messagesTask = new MessagesTask(totalItemCount, false);
                    messagesTask.execute();
                }
            }
                    
        }
    };
	
	private class MessagesTask extends AsyncTask<String, Integer, ResponseEntity<InboxMessagesResponse>> {

        /**
         * Offset sent to the service; it equals the number of items already loaded when paging.
         */
        private int currentOffset = 0;
        private boolean eraseElements;
        private ProgressDialog progressDialog;

        public MessagesTask(int offset, boolean eraseElements) {            
            this.currentOffset = offset;
            this.eraseElements = eraseElements;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            requestingMessages = true;
            
            showProgress();
        }

        @Override
        protected ResponseEntity<InboxMessagesResponse> doInBackground(String... params) {
            ResponseEntity<InboxMessagesResponse> response = 
                    InboxMessagesService.getMessages(getActivity(), currentOffset, 200);
            
            if(!isCancelled() && WebServicesUtils.isSuccessResponse(response)) {
                // Written on the background thread and read on the UI thread by onScroll; it is
                // only updated when the task is not cancelled and the response succeeds.
                serverAvailableMessages = response.getBody().getTotal();
            }
            
            return response;
        }

        @Override
        protected void onPostExecute(ResponseEntity<InboxMessagesResponse> result) {
            super.onPostExecute(result);
            
            if(!isCancelled() && WebServicesUtils.isSuccessResponse(result)) {
            	populateList(eraseElements, result.getBody().getElements());
            	// Stores the full merged list, not just the page that arrived.
            	AlvaRexApplication.getInstance().getDb().addMessages(listOfMessages);
            }
            
            dismissProgress();
            requestingMessages = false;
           
        }
        
        /**
         * The blocking dialog is used only when nothing is shown yet; with rows already visible,
         * the action bar spinner keeps the list usable.
         */
        private void showProgress() {
        	// if the list already has elements, use indeterminate mode
			if (listOfMessages != null && !listOfMessages.isEmpty()) {
				((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
			}
			// if the list is empty, use loading dialog
			else {
				progressDialog = UIComponentsUtils.createProgressDialog(
						progressDialog, getActivity(), R.string.loading);
			}
        }
        
        private void dismissProgress() {
        	// The task dismisses whichever indicator showProgress chose: the dialog if it created
        	// one, otherwise the action bar spinner.
        	if (progressDialog != null) 
        		progressDialog.dismiss();
			else 
				((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        }
    }
	
	/**
	 * Creates the list on first use, clears it when asked, then appends. The adapter is created
	 * once over this same list instance, so later changes only need notifyDataSetChanged. On a
	 * cleared list with a null or empty page the list ends empty and the empty view shows.
	 */
	private void populateList(boolean eraseElements, List<InboxMessageResponse> messagesToAdd) {

		if (listOfMessages == null) 
			listOfMessages = new ArrayList<InboxMessageResponse>();
		
 		if (eraseElements) 
			listOfMessages.clear();

		if (messagesToAdd != null && !messagesToAdd.isEmpty()) 
			listOfMessages.addAll(messagesToAdd);
		
		// if adapter exists, I can use it
		if (listView.getAdapter() == null) {
			adapter = new MessagesArrayAdapter(getActivity(), R.layout.messages_list_row, listOfMessages);
			listView.setAdapter(adapter);
		} else 
			adapter.notifyDataSetChanged();
	}
}
