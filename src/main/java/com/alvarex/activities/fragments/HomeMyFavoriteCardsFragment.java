package com.alvarex.activities.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.LoyaltyCardActivity;
import com.alvarex.activities.adapters.LoyaltyCardArrayAdapter;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.utils.ListUtils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetUserCardsServiceV2;
import com.alvarex.basis.webservices.enduser.resources.CardInstancesResponse;
import com.alvarex.utils.FontManager;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

/**
 * Fragment in charge of listing favorite {@link CardInstanceDAO}
 * Holds a {@link ListView} with the favorite cards of the current user
 *
 */
public class HomeMyFavoriteCardsFragment extends Fragment {
	
	/**
	 * Request code for the card screen. onActivityResult reloads the list only for this code
	 * combined with resultCode 1.
	 */
	private final static int CARD_RETURN = 100;
	
	private ListView listView;
	private HomeActivity homeActivity;
	private List<CardInstanceDAO> listOfCards;
	private LoyaltyCardArrayAdapter adapter;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so onScroll never starts a second page
	 * request while one is still running.
	 */
	private boolean requestingCards;
	/**
	 * Total count last reported by the server. It stays 0 until the first successful response, so
	 * onScroll cannot request more pages before then.
	 */
	private int serverAvailableCards;
	
	/**
	 * Called when a card is selected. Opens a {@link LoyaltyCardActivity}
	 */
	private AdapterView.OnItemClickListener cardSelectedClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {				
			CardInstanceDAO cardInstance = (CardInstanceDAO) adapter.getItemAtPosition(position);
			Intent cardActivity = new Intent(getActivity(),
					LoyaltyCardActivity.class);
			cardActivity.putExtra("tokenCardId", cardInstance.getCardId());
			// Started through the parent fragment, so Android delivers the result to the parent
			// fragment's onActivityResult.
			getParentFragment().startActivityForResult(cardActivity, CARD_RETURN);
		}
	};
	
	/**
	 * Called when the "All Cards" button is pressed.
	 * Calls the {@link HomeActivity#switchFragment(int, Fragment)} method with a {@link MyCardsFragment}.
	 */
	private View.OnClickListener allCardsSelectedClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			homeActivity.switchFragment(R.id.home, new MyCardsFragment());
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// Loads the next page only when the last row is visible, no request is running and the
			// list holds fewer rows than the server total.
			if(!requestingCards &&(firstVisibleItem + visibleItemCount >= totalItemCount) && totalItemCount - listView.getHeaderViewsCount() < serverAvailableCards){
				// The count of cards loaded (the item count less the header) is the offset,
				// and erasePrevious false makes the page append to the list instead of replacing it.
				GetFavoriteCardsTask cardsTask = new GetFavoriteCardsTask(totalItemCount - listView.getHeaderViewsCount(), false);
                cardsTask.execute();
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.loyalty_favorite_cards_list, container, false);
		
		// The hosting activity must be a HomeActivity, or this cast fails.
		homeActivity = (HomeActivity) getActivity();
		
		RelativeLayout emptyListLayout = (RelativeLayout) result.findViewById(R.id.no_results_layout);
		TextView noResultsHeader = (TextView) emptyListLayout.findViewById(R.id.no_results_layout_header);
		FontManager.setRobotoRegular(noResultsHeader);
		TextView noResultsMessage = (TextView) emptyListLayout.findViewById(R.id.no_results_layout_body);
		FontManager.setRobotoRegular(noResultsMessage);
		
		Button allCardsButton = (Button) result.findViewById(R.id.cards_button);
		allCardsButton.setText(R.string.com_alvarex_home_pivot_favoritecardsbutton);
		allCardsButton.setOnClickListener(allCardsSelectedClickListener);
		FontManager.setRobotoLight(allCardsButton);
		
		View listViewHeader = View.inflate(getActivity(), R.drawable.home_favorite_cards_list_header, null);
		TextView listViewHeaderText = (TextView) listViewHeader.findViewById(R.id.card_list_header_text);
		FontManager.setRobotoRegular(listViewHeaderText);
		
		listView = (ListView) result.findViewById(R.id.cards_list_view);
		// The header is added as not selectable. Item positions include it, and getItemAtPosition
		// in the click listener resolves them through the list's header-aware adapter.
		listView.addHeaderView(listViewHeader, null, false);
		listView.setEmptyView(emptyListLayout);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(cardSelectedClickListener);
		
		// Shows the locally stored favorites at once, before the server answers.
		populateList(true, AlvaRexApplication.getInstance().getDb().getAllFavoriteCards());

		// Offset 0 with erasePrevious true replaces the local list with the first server page.
		GetFavoriteCardsTask task = new GetFavoriteCardsTask(0, true);
        task.execute();
		
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == CARD_RETURN && resultCode == 1){
			populateList(true, AlvaRexApplication.getInstance().getDb().getAllFavoriteCards());
		}
	}
	
	/**
	 * Handles the adding of the contents of the received list of {@link CardInstanceDAO} to the UI List of {@link CardInstanceDAO}.
	 * If this method was called because of a refresh, the list must be cleared before adding the new contents. (overwriteExistingData true)
	 * 
	 * @param overwriteExistingData whether or not the current list content will be deleted prior to adding the new contents
	 * @param listOfCards The list of {@link CardInstanceDAO} to add
	 */
	private void populateList(boolean overwriteExistingData, List<CardInstanceDAO> listOfCards){	
		// The same list instance is handed to the adapter on the first call. It must be changed in
		// place, never reassigned, or the adapter keeps showing the old list.
		if(this.listOfCards == null){
			this.listOfCards = new ArrayList<CardInstanceDAO>();
		}
		
		if(overwriteExistingData){
			this.listOfCards.clear();
		}
		
		if(!ListUtils.isEmpty(listOfCards)){
			this.listOfCards.addAll(listOfCards);
		}
		
		// The adapter is created only on the first call. Later calls just notify it of the changed
		// list.
		if(listView.getAdapter() == null){				
			adapter = new LoyaltyCardArrayAdapter(getActivity(), R.layout.loyalty_cards_list_row, this.listOfCards);
			listView.setAdapter(adapter);
		} else {
		    adapter.notifyDataSetChanged();
		}
	}
	
	private class GetFavoriteCardsTask extends AsyncTask<Void, Void, ResponseEntity<CardInstancesResponse>> {
		
		private int offset;
		private boolean erasePrevious;
		
		public GetFavoriteCardsTask(int offset, boolean erasePrevious){
			this.offset = offset;
			this.erasePrevious = erasePrevious;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			requestingCards = true;
			homeActivity.setSupportProgressBarIndeterminateVisibility(true);
		}
		
		@Override
		protected ResponseEntity<CardInstancesResponse> doInBackground(
				Void... params) {
			// Requests pages of up to 200 cards, starting at offset.
			return GetUserCardsServiceV2.getUserFavoriteCards(homeActivity, offset, 200, true);
		}
		@Override
		protected void onPostExecute(
				ResponseEntity<CardInstancesResponse> result) {
			super.onPostExecute(result);

			// On failure the list and serverAvailableCards stay unchanged, but the progress
			// indicator is still hidden and the request flag cleared.
			if(WebServicesUtils.isSuccessResponse(result)){
				List<CardInstanceDAO> serverCards = CardInstanceDAO.build(result.getBody().getElements());
				populateList(erasePrevious, serverCards);
				// Stores the whole in-memory list. After an appended page this includes all
				// earlier pages too.
				AlvaRexApplication.getInstance().getDb().updateFavoriteCards(listOfCards);
				// Updated after populateList. onScroll compares the row count against this value
				// to decide whether more pages exist.
				serverAvailableCards = result.getBody().getTotal();
			}
			
			homeActivity.setSupportProgressBarIndeterminateVisibility(false);
			requestingCards = false;
		}
	}
}
