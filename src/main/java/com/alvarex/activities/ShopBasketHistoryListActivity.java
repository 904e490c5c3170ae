/*
 * Loads the user's shopping history in pages of 20 and shows it in a list that grows as the user
 * scrolls to its end. Each GetHistoryTask sets performingRequest before it starts and clears it
 * when its response arrives; the scroll listener reads that flag with availableResults, the total
 * reported by the server, to decide whether to request the next page using the current row count
 * as offset. Successful pages are appended to historyList, which backs a single adapter created on
 * the first response. Tapping a row opens the details screen with that history item as an extra.
 */
package com.alvarex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.activities.adapters.BasketHistoryArrayAdapter;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetShoppingHistoryService;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;
import com.td.fs.android.webservices.enduser.resources.scannshop.ShoppingHistoryItemResponse;
import com.td.fs.android.webservices.enduser.resources.scannshop.ShoppingHistoryResponse;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

public class ShopBasketHistoryListActivity extends AbstractPinSherlockActivity {

    //Instance variables
    private List<ShoppingHistoryItemResponse> historyList;
    /**
     * Created once, on the first successful response, over historyList.
     */
    private BasketHistoryArrayAdapter adapter;
    /**
     * True from a task's onPreExecute until its onPostExecute, so the scroll listener starts no
     * second page request while one is pending.
     */
    private boolean performingRequest;
    /**
     * Stays 0 until the first successful response, which keeps the scroll listener from paging
     * before any total is known.
     */
    private int availableResults;

    private ListView listView;
    /**
     * Holds only the most recent task, which onDestroy checks for a visible dialog.
     */
    private GetHistoryTask historyTask;

    //UI listeners
    private AdapterView.OnItemClickListener itemOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View arg1, int position,
                long id) {
            final ShoppingHistoryItemResponse item = (ShoppingHistoryItemResponse) adapter.getItemAtPosition(position);
            // Intent of history details
            final Intent historyDetails = new Intent(ShopBasketHistoryListActivity.this, ShopBasketHistoryDetailsActivity.class);
            // The details screen reads this back with getSerializable under the same key.
            historyDetails.putExtra(ShopBasketHistoryDetailsActivity.tokenHistoryItem, item);
            startActivity(historyDetails);
        }
    };


    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires when the last visible row reaches the end of what is loaded: with 20 rows
            // loaded and rows 15 to 19 visible, 15 + 5 = 20 >= 20, and with availableResults 45 a
            // task starts at offset 20, the next at 40, and at 45 rows no more requests are made.
            if(!performingRequest && (firstVisibleItem + visibleItemCount) >= totalItemCount){
                // More list elements available in server
                if (totalItemCount < availableResults) {
                    historyTask = new GetHistoryTask(totalItemCount);
                    historyTask.execute();
                }
            }
        }
    };

    //Activity events
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Reset flags and lists
        // Indeterminate progress window feature
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.basket_history_list_layout);
        setSupportProgressBarIndeterminateVisibility(false);
        performingRequest = false;
        // Set the initial count of results
        availableResults = 0;

        // UI initialization: empty list view
        TextView emptyListView = (TextView) findViewById(R.id.basket_history_list_empty);
        FontManager.setRobotoRegular(emptyListView);

        //Listview initialization
        listView = (ListView)findViewById(R.id.list_historic);
        // When the list holds no rows the empty-state text is shown in its place.
        listView.setEmptyView(emptyListView);
        listView.setOnItemClickListener(itemOnClickListener);
        listView.setOnScrollListener(onScrollListener);

        // Request products list
        historyTask = new GetHistoryTask(0);
        historyTask.execute();

        AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), getResources().getString(R.string.com_alvarex_history));

    }

    @Override
    protected void onDestroy() {
        // Only the latest task is checked, so a loading dialog still on screen is dismissed before
        // the activity goes away.
        if (historyTask != null && historyTask.progressDialog != null && historyTask.progressDialog.isShowing()) {
            historyTask.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * One page request: fetches at the given offset off the UI thread, then merges the result and
     * clears the busy flag on the UI thread.
     */
    private class GetHistoryTask extends AsyncTask<String, Integer, ResponseEntity<ShoppingHistoryResponse>> {

        private ProgressDialog progressDialog;
        private int offset;

        public GetHistoryTask(int offset){
            this.offset = offset;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            performingRequest = true;
            showProgress();
        }

        @Override
        protected ResponseEntity<ShoppingHistoryResponse> doInBackground(String... params) {
            // The page size is fixed at 20; the offset is the number of rows already loaded when
            // the task was created.
            return GetShoppingHistoryService.getHistory(getApplicationContext(), offset, 20);
        }

        @Override
        protected void onPostExecute(ResponseEntity<ShoppingHistoryResponse> result) {
            dismissProgress();
            // On failure nothing is added and availableResults keeps its old value, but the flag
            // is still cleared below so a later scroll can try again.
            if (WebServicesUtils.isSuccessResponse(result)) {
                availableResults = result.getBody().getTotal();
                populateList(result.getBody().getElements());
            }
            performingRequest = false;
        }

        /**
         * Shows the waiting progress if it's needed, when:
         * - History list view is empty.
         * - New values will be loaded and there are already values on list view.
         */
        private void showProgress() {
            // While the list is still empty a progress dialog is used; later pages only show the
            // action-bar spinner so the loaded rows stay visible.
            if (historyList != null && !historyList.isEmpty()) {
                // Show "invisible progress" in order to show spinner animation
                setSupportProgressBarIndeterminateVisibility(true);
            } else {
                progressDialog = UIComponentsUtils.createProgressDialog(progressDialog,
                        ShopBasketHistoryListActivity.this, R.string.basket_history_loading);
            }
        }

        /**
         * Dismisses the progress dialog and removes progress animation from action menu
         */
        private void dismissProgress() {            
            // A task that created a dialog keeps it in progressDialog while a spinner-only task
            // leaves the field null, so this check removes whichever indicator that task showed.
            if(progressDialog != null){
                progressDialog.dismiss();
            }else {
                setSupportProgressBarIndeterminateVisibility(false);
            }
        }

    }

    //Utils
    private void populateList(List<ShoppingHistoryItemResponse> elements){
        // Add elements to cached list: keep previous values and add the new ones.
        if (historyList == null) {
            // Created here so that even a first response with no elements yields a list and an
            // adapter.
            historyList = new ArrayList<ShoppingHistoryItemResponse>();
        }
        if (elements != null && !elements.isEmpty()) {
            historyList.addAll(elements);
        }
        // The adapter is built only once, over historyList itself; later pages are appended to
        // that same list and only notifyDataSetChanged is called.
        if(listView.getAdapter() == null){
            adapter = new BasketHistoryArrayAdapter(this, R.layout.basket_history_list_layout_row, historyList);
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }
}
