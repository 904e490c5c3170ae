/*
 * Builds the top part of a punch-card loyalty screen from the card held by the host activity. It
 * shows an expired label, a header and a grid of punches. The header shows the merchant image, or
 * the merchant name if there is no image, plus a button that opens the barcode or card-number
 * screen. Tapping a grid cell that carries a reward opens one of two screens: the reward detail
 * screen if the reward is achieved and not redeemed, or else a general information screen.
 * cardActivity is set in onCreateView and read by both click listeners, so the view must be
 * created before any click arrives.
 */
package com.alvarex.activities.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.alvarex.activities.InformationActivity;
import com.alvarex.activities.LoyaltyCardActivity;
import com.alvarex.activities.LoyaltyCardBarcodeActivity;
import com.alvarex.activities.LoyaltyCardPunchRewardInformation;
import com.alvarex.activities.adapters.PunchCardAdapter;
import com.alvarex.activities.tasks.GetImageTask;
import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.images.ImageDefinitionType;
import com.alvarex.basis.webservices.enduser.resources.PunchCardResponse;
import com.alvarex.basis.webservices.enduser.resources.PunchCardRewardResponse;
import com.alvarex.utils.FontManager;

public class LoyaltyCardValidFragmentTopPunch extends SherlockFragment { 
	
	private LoyaltyCardActivity cardActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		final View result = inflater.inflate(R.layout.loyalty_card_valid_fragment_top_punch, container, false);
		
		// The cast throws ClassCastException if the fragment is hosted by any other activity; both
		// listeners depend on this field being set here.
		cardActivity = (LoyaltyCardActivity) getActivity();
		final CardInstanceDAO cardDao = cardActivity.getCard();
		final PunchCardResponse punchCard = cardActivity.getCard().getPunchCardResponse();
		
		View punchHeader = result.findViewById(R.id.punch_layout_header);
		
		if(cardDao.isExpired()) {
			TextView expiredTextView = (TextView) result.findViewById(R.id.expired);
			
			FontManager.setRobotoRegular(expiredTextView);
			
			expiredTextView.setVisibility(View.VISIBLE);
		}
		
		// hide the whole header 
		if(	TextUtils.isEmpty(cardDao.getMerchantImageId()) && 
			TextUtils.isEmpty(cardDao.getBarcodeImageId()) &&
			TextUtils.isEmpty(cardDao.getCardNumber())) {

			// The header is hidden only when merchant image id, barcode image id and card number
			// are all empty; it stays visible if any one of them is present.
			punchHeader.setVisibility(View.GONE);
		}
		else {
			// display the merchant image if exists
			if(!TextUtils.isEmpty(cardDao.getMerchantImageId())) {
				final ImageView merchantImage = (ImageView) result.findViewById(R.id.punch_layout_merchant_image);
				// The id is stored as the view's tag and read back inside the Runnable, so the
				// task loads whatever id the view carries when it runs.
				merchantImage.setTag(cardDao.getMerchantImageId());
				// View.post queues the image task on the UI thread, so it starts after
				// onCreateView has returned.
				merchantImage.post(new Runnable() {
					
					@Override
					public void run() {
						GetImageTask.RunGetImageTask(cardActivity, merchantImage, (String) merchantImage.getTag(), 
								ImageDefinitionType.MERCHANT, false, null, true);
					}
				});	
			}
			else {
				// if no merchant image, check the existence of merchant name
				if(!TextUtils.isEmpty(cardDao.getMerchantName())) {
					// The merchant name is only reached when there is no merchant image id, so the
					// header never shows both.
					TextView merchantName = (TextView) result.findViewById(R.id.merchant_name);
					
					FontManager.setRobotoRegular(merchantName, Typeface.BOLD);
					
					merchantName.setText(cardDao.getMerchantName());
				}
			}
			
			// check if exists barcode or card number to add the button to display it
			if(!TextUtils.isEmpty(cardDao.getBarcodeImageId()) || !TextUtils.isEmpty(cardDao.getCardNumber()))  {
				ImageView barcodeAccess = (ImageView) result.findViewById(R.id.punch_layout_barcode);
				
				// When a barcode image id exists, the barcode icon is used; otherwise only the
				// card number exists and the card-number icon is shown.
				barcodeAccess.setImageResource(TextUtils.isEmpty(cardDao.getBarcodeImageId())? 
						R.drawable.cardnumber_button_selector : R.drawable.barcode_button_selector);
				
				// The button gets a listener only inside this branch; with neither barcode nor
				// card number it keeps whatever the layout defines and does nothing on click.
				barcodeAccess.setOnClickListener(buttonCardImageClickListener);
			}
		}
		
		// Punch details
		final GridView punchGridView = (GridView) result.findViewById(R.id.punch_layout_grid);
		// The adapter receives the punch image id, total events, current punches and rewards; its
		// items are read back as Pairs in punchOnItemClickListener.
		PunchCardAdapter adapter = new PunchCardAdapter(getActivity(), cardDao.getPunchCardResponse().getImageId(), 
				punchCard.getTotalNumberEvents(), punchCard.getCurrentNumberOfPunches(), punchCard.getRewards());
		
		punchGridView.setAdapter(adapter);
		
		punchGridView.setOnItemClickListener(punchOnItemClickListener);
		
		return result;
	}
	
	private View.OnClickListener buttonCardImageClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {	
			// The card is re-read at click time, so the barcode screen opens only if a barcode
			// image id or card number is still present.
			if(	!TextUtils.isEmpty(cardActivity.getCard().getBarcodeImageId()) || 
				!TextUtils.isEmpty(cardActivity.getCard().getCardNumber())) {
				
				Intent barcodeActivityIntent = new Intent(cardActivity, LoyaltyCardBarcodeActivity.class);
				barcodeActivityIntent.putExtra("tokenBarcodeImageId", cardActivity.getCard().getBarcodeImageId());
				// The barcode number is passed along even though the condition above does not
				// check it.
				barcodeActivityIntent.putExtra("tokenBarcodeNumber", cardActivity.getCard().getBarcodeNumber());
				barcodeActivityIntent.putExtra("tokenCardNumber", cardActivity.getCard().getCardNumber());
				barcodeActivityIntent.putExtra("tokenCardNumberSpaces", cardActivity.getCard().isShowCardNumberSpaces());
				
				cardActivity.startActivity(barcodeActivityIntent);			
			}
		}
	};
	
	private AdapterView.OnItemClickListener punchOnItemClickListener = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The cast assumes every adapter item is a Pair of Boolean and reward; the Boolean is
			// not used here, and cells whose reward is null ignore the tap.
			Pair<Boolean, PunchCardRewardResponse> pair = (Pair<Boolean, PunchCardRewardResponse>) parent.getItemAtPosition(position);
			
			if(pair.second != null) {
				PunchCardRewardResponse reward = pair.second;
								
				// Example: achieved and not redeemed opens the reward detail with its code and
				// barcode. Redeemed opens the information screen with fixed strings. Not achieved
				// and not redeemed opens the information screen with the reward's own title and
				// description.
				if(!reward.isRedeemed() && reward.isAchieved()) {
					Intent rewardInformation = new Intent(cardActivity, LoyaltyCardPunchRewardInformation.class);
					rewardInformation.putExtra("tokenTitle", reward.getTitle());
					rewardInformation.putExtra("tokenDescription", reward.getDescription());
					rewardInformation.putExtra("tokenCode", reward.getCode());
					rewardInformation.putExtra("tokenBarcodeImageId", reward.getBarcodeImageId());
					
					startActivity(rewardInformation);
				}
				else {
					Intent information = new Intent(cardActivity, InformationActivity.class);
					information.putExtra(InformationActivity.tokenTitle, reward.isRedeemed()? 
							cardActivity.getResources().getString(R.string.com_alvarex_information) : reward.getTitle());
					information.putExtra(InformationActivity.tokenDescription, reward.isRedeemed()? 
							cardActivity.getResources().getString(R.string.com_alvarex_punch_redeem) : reward.getDescription());
					
					startActivity(information);
				}
			}
		}
	};
}
