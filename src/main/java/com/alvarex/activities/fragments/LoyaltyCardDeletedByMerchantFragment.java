/*
 * Displays a card that its merchant has deleted: the card image, a title and message, and a button
 * that asks the hosting LoyaltyCardActivity to remove the card. It reads the card from that
 * activity in onCreateView, so it must be attached to a LoyaltyCardActivity whose card is already
 * available. It also sets the action bar title to the program name with a back button and adds a
 * remove-item menu.
 */
package com.alvarex.activities.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.LoyaltyCardActivity;
import com.alvarex.activities.tasks.GetImageTask;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.images.ImageDefinitionType;
import com.alvarex.basis.webservices.enduser.resources.CardDefinitionType;
import com.alvarex.utils.FontManager;

/**
 * Fragment shown when the {@link CardInstanceDAO} was deleted by the merchant.
 * Shows the card image and a button that removes the card.
 *
 */
public class LoyaltyCardDeletedByMerchantFragment extends SherlockFragment {
	
	private LoyaltyCardActivity cardActivity;
	
	private View.OnClickListener actionButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			cardActivity.removeCard();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.loyalty_card_deleted_by_merchant_fragment, container, false);
		
		cardActivity = (LoyaltyCardActivity) getActivity();
		// Final so the posted Runnable below can read it.
		final CardInstanceDAO cardDAO = cardActivity.getCard();
		
		// No image request is made when the card has no image id; the view keeps its layout
		// default.
		if(!TextUtils.isEmpty(cardDAO.getCardImageId())){
			final ImageView cardImage = (ImageView) result.findViewById(R.id.btn_card_image);		
			// Posting runs the load on a later pass of the UI thread's message queue instead of
			// during onCreateView.
			cardImage.post(new Runnable() {
				@Override
				public void run() {
					// The tag records which image id this view was asked to show.
					cardImage.setTag(cardDAO.getCardImageId());
					// Cards whose definition type is NEW_LOYALTY_PROGRAM load their image as
					// PRIVATECARD; every other type, including null, uses CARDTEMPLATE.
					ImageDefinitionType imageDefinitionType = CardDefinitionType.NEW_LOYALTY_PROGRAM.equals(cardDAO.getCardDefinitionType()) ? ImageDefinitionType.PRIVATECARD : ImageDefinitionType.CARDTEMPLATE;
					GetImageTask.RunGetImageTask(cardActivity, cardImage, cardDAO.getCardImageId(), imageDefinitionType, true);
				}
			});
		}
		
		Button action = (Button) result.findViewById(R.id.btn_reject_card);
		action.setOnClickListener(actionButtonListener);
		FontManager.setRobotoRegular(action);
		
		TextView title = (TextView) result.findViewById(R.id.card_reject_title);
		FontManager.setRobotoRegular(title);
		
		TextView message = (TextView) result.findViewById(R.id.info_message);
		FontManager.setRobotoRegular(message);
		
		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSherlockActivity().getSupportActionBar(), cardDAO.getProgramName());

		// Without this call onCreateOptionsMenu is never invoked and the remove-item menu does not
		// appear.
		setHasOptionsMenu(true);
		
		return result;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.menu_remove_item, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the action bar home item is handled here; every item, including home, is also
		// passed on to the superclass.
		if(item.getItemId() == android.R.id.home){
			// Finishes the activity when the action bar home button is pressed
			cardActivity.finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
