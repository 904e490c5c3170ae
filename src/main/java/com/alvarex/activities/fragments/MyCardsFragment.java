/*
 * Shows the user's cards in a list, first from the local database and then from a paged web
 * service call that runs in the background. listOfCards is the master list: populateList fills it
 * in place, and the "all" view shows that same list, while group filters and searches build
 * separate lists on new adapters. Scrolling to the end asks for the next page only while the "all"
 * group is selected and no search text is set. After each successful page the merged list is
 * written back to the database. Returns from the card screens with result code 1 reload the list
 * from the database.
 */
package com.alvarex.activities.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.LoyaltyCardActivity;
import com.alvarex.activities.LoyaltyCardTemplateListActivity;
import com.alvarex.activities.adapters.LoyaltyCardArrayAdapter;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.Utils;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetUserCardsServiceV2;
import com.alvarex.basis.webservices.enduser.resources.CardInstancesResponse;
import com.alvarex.implementation.ImplementationUtils;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.InboxUnreadMessagesUtil;
import com.alvarex.utils.LoyaltyCardGroup;
import com.alvarex.utils.UIComponentsUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

public class MyCardsFragment extends SherlockFragment{
	private ListView cardsListView;
    /**
     * Request codes for the card detail and template list screens; onActivityResult treats both
     * the same way.
     */
    private static final int CARD_RETURN = 100;
    private static final int CARD_ADDED = 101;
	/**
	 * Created in populateList and then cleared and refilled in place, so an adapter built on this
	 * list object sees the changes after notifyDataSetChanged.
	 */
	private List<CardInstanceDAO> listOfCards;
	private HomeActivity homeActivity;
	private LoyaltyCardArrayAdapter adapter;
	/**
	 * Drives the check icons in onPrepareOptionsMenu and whether scrolling may load more pages.
	 */
	private LoyaltyCardGroup selectedGroup;
    /**
     * True from onPreExecute to the end of onPostExecute of GetCardsTask; the scroll listener
     * checks it so it does not start another page while one runs.
     */
    private boolean requestingCards;
    /**
     * Total reported by the server; it stays 0 until the first successful response, so no paging
     * happens before then.
     */
    private int serverAvailableCards;
	/**
	 * Null or empty means no search is active.
	 */
	private String currentSearchText;
	private View.OnClickListener cardTemplatesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The template list opens only when a connection is available; its result returns as
			// CARD_ADDED.
			if(AlvaRexApplication.hasActiveInternetConnection(getActivity(), true)){
				Intent cardTemplatesIntent = new Intent(homeActivity, LoyaltyCardTemplateListActivity.class);
				startActivityForResult(cardTemplatesIntent, CARD_ADDED);	
			}
		}
	};

	private AdapterView.OnItemClickListener cardSelectedClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> item, View view, int position, long arg3) {
			// The footer is added as not selectable, so clicks come only from card rows.
			final CardInstanceDAO cardInstance = (CardInstanceDAO) item.getItemAtPosition(position);

			final Intent cardActivity = new Intent(getActivity(), LoyaltyCardActivity.class); 
			cardActivity.putExtra("tokenCardId", cardInstance.getCardId());
              startActivityForResult(cardActivity, CARD_RETURN);
		}
	};
    
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Nothing to do here...
        }
              
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The item count includes the footer, so this fires once the footer comes into view,
            // for example first visible 0, 10 visible, total 10.
            if(!requestingCards && firstVisibleItem + visibleItemCount >= totalItemCount) {
                // The last item came to the screen due to the scroll, now download next page
                if(totalItemCount - cardsListView.getFooterViewsCount() < serverAvailableCards && 
                ( LoyaltyCardGroup.ALL.equals(selectedGroup) && TextUtils.isEmpty(currentSearchText))) {
                    // The next page starts after the cards loaded (the item count also holds the
                    // footer) and is appended (erasePrevious false) rather than replacing them.
                    GetCardsTask cardsTask = new GetCardsTask(totalItemCount - cardsListView.getFooterViewsCount(), false);
                    // Example: with 200 cards and one footer, totalItemCount is 201, so if the
                    // server reported 350 cards the next page starts at offset 200; once 350 are
                    // loaded, 350 < 350 fails and paging stops.
                    cardsTask.execute();
                }
            }
        }
    };
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View result = inflater.inflate(R.layout.loyalty_cards_list, container, false);
		// The host activity must be a HomeActivity, or this cast throws.
		homeActivity = (HomeActivity) getActivity();
		
		selectedGroup = LoyaltyCardGroup.ALL;
		// Needed so the menu callbacks below are called for this fragment.
		setHasOptionsMenu(true);
		
		final TextView emptyList = (TextView) result.findViewById(R.id.loyalty_list_empty);
		FontManager.setRobotoRegular(emptyList);
		final Button cardTemplatesButton = (Button) result.findViewById(R.id.cards_button);
		cardTemplatesButton.setOnClickListener(cardTemplatesClickListener);
		FontManager.setRobotoLight(cardTemplatesButton);

		cardsListView = (ListView)result.findViewById(R.id.cards_list_view);
		cardsListView.setEmptyView(emptyList);
		cardsListView.setOnItemClickListener(cardSelectedClickListener);
		cardsListView.setOnScrollListener(onScrollListener);
        
        // An empty, non-selectable footer whose height comes from the button height dimension; it
        // counts in totalItemCount, which is why the paging code subtracts getFooterViewsCount.
        RelativeLayout fakeFooterLayout = new RelativeLayout(getActivity());
        fakeFooterLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
                                                          UIComponentsUtils.getDimenensionValue(R.dimen.home_my_cards_list_button_height)));
        
        cardsListView.addFooterView(fakeFooterLayout, null, false);
        
		// Shows cached cards at once; the list view has no adapter yet, so populateList creates
		// one bound to listOfCards.
		populateList(true, AlvaRexApplication.getInstance().getDb().getAllCards());

		// Then fetches the first server page from offset 0, replacing the cached cards on success.
		GetCardsTask cardsTask = new GetCardsTask(0, true);
        cardsTask.execute();
	
		return result;
	}


	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		// Removes items already in the menu before this fragment inflates its own set.
		menu.clear();
		inflater.inflate(R.menu.menu_my_loyalty_cards, menu);
		final MenuItem inboxMenuItem = menu.findItem(R.id.menu_inbox);
		
		Button inboxButton = (Button) inboxMenuItem.getActionView().findViewById(R.id.top_bar_inbox_icon);
		inboxButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Sends the custom button's click through the menu, as if the inbox item itself
				// were selected.
				menu.performIdentifierAction(inboxMenuItem.getItemId(), 0);
			}
			
		});
		
		final int unreadMessages = InboxUnreadMessagesUtil.getInstance().getUnreadMessages();
		View inboxView = inboxMenuItem.getActionView();
		TextView inboxIconNotification = (TextView) inboxView.findViewById(R.id.top_bar_inbox_icon_notification);
		inboxIconNotification.setText(String.valueOf(unreadMessages));
		// The badge is hidden when there are no unread messages.
		inboxIconNotification.setVisibility((unreadMessages > 0) ? View.VISIBLE : View.GONE);
		
		final MenuItem locationMenuItem = menu.findItem(R.id.menu_location);
		final MenuItem filterMenuItem = menu.findItem(R.id.menu_filter);
		
		final MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
		final SearchView searchView =  (SearchView) searchMenuItem.getActionView();
		
		View searchViewEditText = searchView.findViewById(R.id.abs__search_plate);
		searchViewEditText.setBackgroundResource(R.drawable.edit_text_selector);
		
		searchView.setQueryHint(AlvaRexApplication.getInstance().getResources().getString(R.string.com_alvarex_search));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {	
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Filters the whole master list on program name, merchant name and keywords,
				// ignoring the selected group. The result is a new list, and a set search text
				// also blocks paging.
				currentSearchText = query;
				List<CardInstanceDAO> cardList = new ArrayList<CardInstanceDAO>();
				
				for(CardInstanceDAO card: listOfCards) {
					if(Utils.textContains(card.getProgramName(), query) 
					|| Utils.textContains(card.getMerchantName(), query)
					|| Utils.textContains(card.getKeywords(), query)) {
						cardList.add(card);
					}
				}
				adapter = new LoyaltyCardArrayAdapter(getActivity(), R.layout.loyalty_cards_list_row, cardList);
				cardsListView.setAdapter(adapter);
				
				return true;
			}	
			@Override
			public boolean onQueryTextChange(String newText) {
				// Typing does not filter; only clearing the field after a submitted search
				// restores the group view.
				if(TextUtils.isEmpty(newText)) {
					if(!TextUtils.isEmpty(currentSearchText)) {
						// Old search was erased. Show the normal list.
						currentSearchText = null;
						showCardListByGroup();
					}
				}
				return true;
			}
		});
		searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Other items are hidden while the search field is open. On collapse the filter
				// item comes back only if card filtering is enabled.
				inboxMenuItem.setVisible(false);
				locationMenuItem.setVisible(false);
				filterMenuItem.setVisible(false);
				return true;
			}
			
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				inboxMenuItem.setVisible(true);
				locationMenuItem.setVisible(true);
				filterMenuItem.setVisible(ImplementationUtils.isCardFilterEnable());
				return true;
			}	
		});
		
	}


	@Override
	public void onPrepareOptionsMenu(final Menu menu) {

		super.onPrepareOptionsMenu(menu);

		// The filter menu is removed entirely when card filtering is disabled.
		if(!ImplementationUtils.isCardFilterEnable()){
			menu.findItem(R.id.menu_filter).setVisible(false);
		}

		MenuItem allMenuItem = menu.findItem(R.id.menu_cards_all);
		// Marks the selected group with the arrow icon; the invalidate calls in
		// onOptionsItemSelected rerun this.
		UIComponentsUtils.setMenuItemIcon(allMenuItem, R.drawable.settings_arrow, LoyaltyCardGroup.ALL.equals(selectedGroup));
		
		MenuItem loyaltyMenuItem = menu.findItem(R.id.menu_cards_loyalty);
		UIComponentsUtils.setMenuItemIcon(loyaltyMenuItem, R.drawable.settings_arrow, LoyaltyCardGroup.LOYALTY.equals(selectedGroup));
		
		MenuItem bankMenuItem = menu.findItem(R.id.menu_cards_bank);
		UIComponentsUtils.setMenuItemIcon(bankMenuItem, R.drawable.settings_arrow, LoyaltyCardGroup.BANK.equals(selectedGroup));
		
		MenuItem otherMenuItem = menu.findItem(R.id.menu_cards_other);
		UIComponentsUtils.setMenuItemIcon(otherMenuItem, R.drawable.settings_arrow, LoyaltyCardGroup.OTHER.equals(selectedGroup));
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		
		// Only the "all" group restores the scroll listener; the others remove it, so filtered
		// lists never load more pages.
		if(item.getItemId() == R.id.menu_cards_all) {
			selectedGroup = LoyaltyCardGroup.ALL;
			showCardListByGroup();
			homeActivity.supportInvalidateOptionsMenu();
            cardsListView.setOnScrollListener(onScrollListener);
		} else if(item.getItemId() == R.id.menu_cards_loyalty) {
			cardsListView.setOnScrollListener(null);
			selectedGroup = LoyaltyCardGroup.LOYALTY;
			showCardListByGroup();
			homeActivity.supportInvalidateOptionsMenu();
		} else if(item.getItemId() == R.id.menu_cards_bank) {
			cardsListView.setOnScrollListener(null);
			selectedGroup = LoyaltyCardGroup.BANK;
			showCardListByGroup();
			homeActivity.supportInvalidateOptionsMenu();
		} else if(item.getItemId() == R.id.menu_cards_other) {
			cardsListView.setOnScrollListener(null);
			selectedGroup = LoyaltyCardGroup.OTHER;
			showCardListByGroup();
			homeActivity.supportInvalidateOptionsMenu();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds a new list of the cards whose group type matches, so later reloads of listOfCards do
	 * not reach it.
	 */
	private List<CardInstanceDAO> getCardsByGroupType(LoyaltyCardGroup group) {
		List<CardInstanceDAO> result = new ArrayList<CardInstanceDAO>();
		for(CardInstanceDAO card: listOfCards) {
			if(group.isEqual(card.getGroupType())) {
				result.add(card);
			}
		}
		return result;
	}
	
	/**
	 * Always sets a new adapter. For ALL it wraps listOfCards itself; otherwise it wraps a
	 * filtered copy. Search text is not applied here.
	 */
	private void showCardListByGroup() {
		
		List<CardInstanceDAO> cardList;
		if(LoyaltyCardGroup.ALL.equals(selectedGroup)) {
			cardList = listOfCards;
		} else {
			cardList = getCardsByGroupType(selectedGroup);
		}
		adapter = new LoyaltyCardArrayAdapter(getActivity(), R.layout.loyalty_cards_list_row, cardList);
		cardsListView.setAdapter(adapter);
	}
	
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The card list changed, reload it from the local database
        if( (requestCode == CARD_RETURN || requestCode == CARD_ADDED) && resultCode == 1) {
        	if(TextUtils.isEmpty(currentSearchText)) {
        		// With no search, the database cards replace the master list's contents in place.
        		populateList(true, AlvaRexApplication.getInstance().getDb().getAllCards());
        		// A group list is a copy, which the reload above does not change.
        		if(!LoyaltyCardGroup.ALL.equals(selectedGroup)) {
        			showCardListByGroup();
        		}
        	} else {
        		// During a search, listOfCards is reassigned to the database list and the same
        		// three-field filter as onQueryTextSubmit is run on it.
        		listOfCards = AlvaRexApplication.getInstance().getDb().getAllCards();
				List<CardInstanceDAO> cardList = new ArrayList<CardInstanceDAO>();
				
				for(CardInstanceDAO card: listOfCards) {
					if(Utils.textContains(card.getProgramName(), currentSearchText) 
					|| Utils.textContains(card.getMerchantName(), currentSearchText)
					|| Utils.textContains(card.getKeywords(), currentSearchText)) {
						cardList.add(card);
					}
				}
				adapter = new LoyaltyCardArrayAdapter(getActivity(), R.layout.loyalty_cards_list_row, cardList);
				cardsListView.setAdapter(adapter);
        	}
        }
    }
	
	/**
	 * With erasePreviousContent true and a null or empty cardList, the master list ends up empty.
	 * An adapter is created only when the list view has none; later calls notify whatever adapter
	 * the field holds.
	 */
	private void populateList(boolean erasePreviousContent, final List<CardInstanceDAO> cardList) {
		
        if(listOfCards == null) {
        	listOfCards = new ArrayList<CardInstanceDAO>();
        }

        if(erasePreviousContent) {
            listOfCards.clear();
        }
        
		if(cardList != null && !cardList.isEmpty()) {
			listOfCards.addAll(cardList);
		}

		if(cardsListView.getAdapter() == null) {
			adapter = new LoyaltyCardArrayAdapter(getActivity(), R.layout.loyalty_cards_list_row, listOfCards);
			cardsListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread, so the shared fields they touch need no
	 * locking; only doInBackground runs on a worker thread.
	 */
	private class GetCardsTask extends AsyncTask<String, Integer, ResponseEntity<CardInstancesResponse>>{
		
		private List<CardInstanceDAO> cardList;
		private ProgressDialog progressDialog;
		/**
		 * False appends the page to the master list; true replaces its contents.
		 */
		private boolean erasePrevious = false;
        private int offset = 0;
		
        public GetCardsTask(int offset, boolean erasePrevious) {
            this.erasePrevious = erasePrevious;
            this.offset = offset;
        }
        
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the request so scrolling during the download does not start another page.
			requestingCards = true;
			showProgress();
		}

		@Override
		protected ResponseEntity<CardInstancesResponse> doInBackground(String... params) {
			// Asks for up to 200 cards from the offset. cardList is set only on a successful
			// response.
			final ResponseEntity<CardInstancesResponse> response = GetUserCardsServiceV2.getUserCards(getActivity(), offset, 200, true);
			if(WebServicesUtils.isSuccessResponse(response)){
				cardList =  CardInstanceDAO.build(response.getBody().getElements());
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(ResponseEntity<CardInstancesResponse> result) {
			super.onPostExecute(result);
			// On failure the list and total stay as they were, but the progress indicator and the
			// flag are still reset.
			if(WebServicesUtils.isSuccessResponse(result)){
				populateList(erasePrevious, cardList);
                serverAvailableCards = result.getBody().getTotal();
                // Writes the whole merged list back to the database, not just the new page.
                AlvaRexApplication.getInstance().getDb().updateLoyaltyCards(listOfCards);
			}
			dismissProgress();
            requestingCards = false;
		}
		
		/**
		 * Uses the action bar spinner when cards are already shown, and a progress dialog when the
		 * list is empty.
		 */
		private void showProgress() {
			if(listOfCards!=null && !listOfCards.isEmpty()){
				homeActivity.setSupportProgressBarIndeterminateVisibility(true);
			}else{
				progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, getActivity(), R.string.loyalty_card_getting_cards);
			}
		}
		
		/**
		 * Chooses what to hide by whether showProgress created a dialog.
		 */
		private void dismissProgress() {
			if(progressDialog!=null) {
				progressDialog.dismiss();
			} else {
				homeActivity.setSupportProgressBarIndeterminateVisibility(false);
			}
		}
	}
}
