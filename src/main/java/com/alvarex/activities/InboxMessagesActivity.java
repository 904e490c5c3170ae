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
import com.alvarex.basis.webservices.enduser.InboxMessagesService;
import com.alvarex.basis.webservices.enduser.resources.InboxMessageResponse;
import com.alvarex.basis.webservices.enduser.resources.InboxMessagesResponse;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

/**
 * Inbox list that shows stored messages at once, then loads pages of up to 200 from the server and
 * appends more as the user scrolls to the end.
 */
public class InboxMessagesActivity extends AbstractPinSherlockActivity {
    /**
     * Unique integer to know the origin of the result.
     */
    private static int MESSAGE_RETURN = 100;

    /**
     * The messages list.
     */
    private List<InboxMessageResponse> listOfMessages;

    /**
     * The messages ListView.
     */
    private ListView listView;

    /**
     * The messages adapter.
     */
    private MessagesArrayAdapter adapter;


    // this are the available messages from the server and not
    // the one on db.
    private int serverAvailableMessages = 0;


    // A flag to know if we are currently requesting messages from server.
    private boolean requestingMessages = false;
    private MessagesTask messagesTask;

    /**
     * Click listener for a message click.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // The click position indexes listOfMessages directly, so the adapter must stay bound
            // to this same list.
            final InboxMessageResponse message = listOfMessages.get(position);
            final Intent messageIntent = new Intent(InboxMessagesActivity.this, MessageActivity.class);

            // Add the extras that will receive the Serializable object and position.
            messageIntent.putExtra("tokenMessage", message);
            messageIntent.putExtra("tokenListPosition", position);
            messageIntent.putExtra("tokenAllowGoToCard", true);

            startActivityForResult(messageIntent, MESSAGE_RETURN);

            // Notify the content changes to the adapter
            // so the message color changes.
            if (message.isRead() == false) {
                message.setRead(true);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * OnScrollListener to detect when the end of the list is reached.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // end of the list reached and more messages on the server
            if (!requestingMessages && firstVisibleItem + visibleItemCount >= totalItemCount &&
                    totalItemCount < serverAvailableMessages) {

                messagesTask = new MessagesTask(totalItemCount, false);
                messagesTask.execute();

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView. The spinner is then hidden until a later page
        // load.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.messages_list);
        setSupportProgressBarIndeterminateVisibility(false);

        final TextView noMessages = (TextView) findViewById(R.id.no_messages);
        FontManager.setRobotoLight(noMessages);
        this.listView = (ListView) findViewById(R.id.list_loyalty_card_messages);
        this.listView.setEmptyView(noMessages);
        this.listView.setOnItemClickListener(this.onItemClickListener);
        this.listView.setOnScrollListener(this.onScrollListener);
        // Stored messages fill the list first. The first server page at offset 0 then replaces
        // them because that task erases.
        populateList(true, AlvaRexApplication.getInstance().getDb().getAllMessages(null));

        // Add back button
        AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), getResources().getString(R.string.com_alvarex_messages));

        // Server request
        messagesTask = new MessagesTask(0, true);
        messagesTask.execute();
    }

    @Override
    protected void onDestroy() {
        if (messagesTask != null && messagesTask.progressDialog != null && messagesTask.progressDialog.isShowing()) {
            messagesTask.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /*
         * check:
         * - who initiated the intent
         * - the result code
         */
        if (requestCode == MESSAGE_RETURN && resultCode == MessageActivity.tokenRemoved) {

            int listPosition = data.getExtras().getInt("tokenListPosition");
            this.listOfMessages.remove(listPosition);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Go through the given list and add all the messages to the {@link #listOfMessages}
     * and notify the {@link #adapter} about the new set of information.
     *
     * @param eraseElements If it's going to erase elements.
     * @param messagesToAdd List of messages to add.
     */
    private void populateList(boolean eraseElements, List<InboxMessageResponse> messagesToAdd) {
        // The adapter is created once on this list instance, so later clears and adds only need a
        // notify.
        if (this.listOfMessages == null) {
            this.listOfMessages = new ArrayList<InboxMessageResponse>();
        }

        if (eraseElements) {
            this.listOfMessages.clear();
        }

        if (messagesToAdd != null && !messagesToAdd.isEmpty()) {
            this.listOfMessages.addAll(messagesToAdd);
        }
        if (this.listView.getAdapter() == null) {
            this.adapter = new MessagesArrayAdapter(this, R.layout.messages_list_row, this.listOfMessages);
            this.listView.setAdapter(this.adapter);
        } else {
            this.adapter.notifyDataSetChanged();
        }
    }

    private class MessagesTask extends AsyncTask<String, Integer, ResponseEntity<InboxMessagesResponse>> {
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
            // Set on the UI thread before the request starts, so further onScroll calls during
            // loading do not start a duplicate page.
            requestingMessages = true;
            showProgress();
        }

        @Override
        protected ResponseEntity<InboxMessagesResponse> doInBackground(String... params) {
            return InboxMessagesService.getMessages(InboxMessagesActivity.this, this.currentOffset, 200);
        }

        @Override
        protected void onPostExecute(ResponseEntity<InboxMessagesResponse> result) {


            if (WebServicesUtils.isSuccessResponse(result)) {
                // On failure the list and total stay unchanged, and the flag is still reset so
                // scrolling can retry.
                populateList(this.eraseElements, result.getBody().getElements());
                // The whole accumulated list is saved, not only the new page.
                AlvaRexApplication.getInstance().getDb().addMessages(listOfMessages);
                serverAvailableMessages = result.getBody().getTotal();
            }
            dismissProgress();
            requestingMessages = false;
        }

        private void showProgress() {
            // A blocking dialog is used only while the list is empty. Otherwise the action-bar
            // spinner shows.
            if (listOfMessages == null || listOfMessages.isEmpty()) {
                progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, InboxMessagesActivity.this, R.string.loading);
            } else {
                setSupportProgressBarIndeterminateVisibility(true);
            }
        }

        private void dismissProgress() {
            // Clears whichever indicator showProgress chose.
            if (progressDialog != null) {
                progressDialog.dismiss();
            } else {
                setSupportProgressBarIndeterminateVisibility(false);
            }
        }
    }
}
