package com.alvarex.activities.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.alvarex.activities.LoyaltyCardActivity;
import com.alvarex.activities.LoyaltyCardCouponsListActivity;
import com.alvarex.activities.LoyaltyCardDetailsActivity;
import com.alvarex.activities.LoyaltyCardMerchantStoresActivity;
import com.alvarex.activities.LoyaltyCardMessagesActivity;
import com.alvarex.activities.LoyaltyCardPartnerListActivity;
import com.alvarex.activities.LoyaltyCardPointsListActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.notifications.PushNotificationsStorage;
import com.alvarex.basis.utils.ListUtils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetCardTemplateServiceV2;
import com.alvarex.basis.webservices.enduser.GetLoyaltyCardUnreadMessagesService;
import com.alvarex.basis.webservices.enduser.resources.CardContentFeature;
import com.alvarex.basis.webservices.enduser.resources.CardFeature;
import com.alvarex.basis.webservices.enduser.resources.CardTemplateResponse;
import com.alvarex.basis.webservices.enduser.resources.Points;
import com.alvarex.basis.webservices.enduser.resources.UnreadMessages;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

public class LoyaltyCardValidFragmentBottom extends SherlockFragment {
	private LoyaltyCardActivity cardActivity;
	private TextView couponNotification;
	private TextView messageNotification;
	private boolean refreshMessageNotification;
	
	public LoyaltyCardValidFragmentBottom() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout result = (LinearLayout) inflater.inflate(R.layout.loyalty_card_valid_fragment_bottom, container, false);
		this.cardActivity = (LoyaltyCardActivity) getActivity();

		CardInstanceDAO cardDao = this.cardActivity.getCard();
		this.refreshMessageNotification = true;

		if (!ListUtils.isEmpty(cardDao.getCardFeatures())) {
			List<CardContentFeature> cardContentAuxiliar = new ArrayList<CardContentFeature>(cardDao.getCardFeatures());

			for(CardContentFeature feature : cardDao.getCardFeatures()) {
				if(CardFeature.PIN.equals(feature.getFeature())) {
					cardContentAuxiliar.remove(feature);
				} else if(CardFeature.INFORMATION.equals(feature.getFeature())) {
					cardContentAuxiliar.remove(feature);
				}
			}

			CardContentFeature userInfoFeature = new CardContentFeature();
			userInfoFeature.setFeature(CardFeature.CARD_USER_DETAILS);
			userInfoFeature.setHasContents(true);
			cardContentAuxiliar.add(userInfoFeature);

			while(cardContentAuxiliar.size() > 0) {
				if(cardContentAuxiliar.size() == 1) {
					LinearLayout baseView = (LinearLayout) inflater.inflate(R.layout.loyalty_card_valid_fragment_bottom_button_single_background, null, false);
					associateButton(inflater, (LinearLayout) baseView.findViewById(R.id.button), cardContentAuxiliar.get(0));
					result.addView(baseView);
					cardContentAuxiliar.remove(0);
				} else {
					View baseView = inflater.inflate(R.layout.loyalty_card_valid_fragment_bottom_button_double_background, null, false);
					associateButton(inflater, (LinearLayout) baseView.findViewById(R.id.left_button), cardContentAuxiliar.get(0));
					associateButton(inflater, (LinearLayout) baseView.findViewById(R.id.right_button), cardContentAuxiliar.get(1));
					result.addView(baseView);
					cardContentAuxiliar.remove(1);
					cardContentAuxiliar.remove(0);
				}
			}
		}

		return result;
	}

	@Override
	public void onResume() {
		super.onResume();

		if(this.messageNotification != null && this.refreshMessageNotification) {
			this.refreshMessageNotification = false;
			GetUnreadMessagesTask unreadMessagesTask = new GetUnreadMessagesTask();
			unreadMessagesTask.execute();
		}

		if(this.couponNotification != null) {
			this.couponNotification.setVisibility(PushNotificationsStorage.isLoyaltyCouponNotificationActive(this.cardActivity.getCard().getCardId()) ? View.VISIBLE : View.GONE);
		}
	}

	private void associateButton(LayoutInflater inflater, LinearLayout layout, CardContentFeature feature) {
		switch(feature.getFeature()) {
			case LOYALTY_COUPONS: {
				View result = establishButton(inflater, R.string.com_alvarex_coupons, R.drawable.loyalty_card_menu_coupons_selector, null, buttonCouponsClickListener, feature.isHasContents());
				this.couponNotification = (TextView) result.findViewById(R.id.notification);
				layout.addView(result);
				break;
			}
			case LOYALTY_MESSAGES: {
				View result = establishButton(inflater, R.string.com_alvarex_messages, R.drawable.loyalty_card_menu_messages_selector, null, buttonMessagesClickListener, feature.isHasContents());
				this.messageNotification = (TextView) result.findViewById(R.id.notification);
				FontManager.setRobotoRegular(this.messageNotification);
				layout.addView(result);
				break;
			}
			case PARTNER_MERCHANTS: { 
				layout.addView(establishButton(inflater, R.string.com_alvarex_partners, R.drawable.loyalty_card_menu_partners_selector, null, buttonPartnerClickListener, feature.isHasContents()));
				break;
			}
			case POINTS: {
				layout.addView(establishButton(inflater, R.string.card_details_btn_points, 0, getCardPoints(), buttonPointsClickListener, feature.isHasContents()));
				break;
			}
			case STORES: { 
				layout.addView(establishButton(inflater, R.string.com_alvarex_stores, R.drawable.loyalty_card_menu_stores_selector, null, buttonStoresClickListener, feature.isHasContents()));
				break;
			}
			case CARD_USER_DETAILS: {
				layout.addView(establishButton(inflater, R.string.com_alvarex_loyalty_card_show_details, R.drawable.loyalty_card_menu_see_details_selector, null, buttonSeeDetailsClickListener, feature.isHasContents()));
				break;
			}
			default:
				break;
		}
	}

	// *** actions ***
	private View.OnClickListener buttonCouponsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent loyaltyCouponsActivity = new Intent(cardActivity, LoyaltyCardCouponsListActivity.class);
			loyaltyCouponsActivity.putExtra("tokenCardId", cardActivity.getCard().getCardId());
			cardActivity.startActivity(loyaltyCouponsActivity);
			PushNotificationsStorage.enableLoyaltyCouponNotification(cardActivity.getCard().getCardId(), false);
		}
	};

	private View.OnClickListener buttonPointsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent pointsActivityIntent = new Intent(cardActivity, LoyaltyCardPointsListActivity.class);
			String json = new Gson().toJson(cardActivity.getCard().getPoints());
			pointsActivityIntent.putExtra("tokenCardPoints", json);
			cardActivity.startActivity(pointsActivityIntent);
		}
	}; 

	private View.OnClickListener buttonMessagesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LoyaltyCardValidFragmentBottom.this.refreshMessageNotification = true;
			LoyaltyCardValidFragmentBottom.this.messageNotification.setVisibility(View.GONE);
			Intent loyaltyMessagesIntent = new Intent(cardActivity, LoyaltyCardMessagesActivity.class);
			loyaltyMessagesIntent.putExtra("tokenCardId", cardActivity.getCard().getCardId());
			startActivity(loyaltyMessagesIntent);
		}
	};
	
	private class GetUnreadMessagesTask extends AsyncTask<Void, Void, ResponseEntity<UnreadMessages>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cardActivity.setSupportProgressBarIndeterminateVisibility(true);
		}
		
		@Override
		protected ResponseEntity<UnreadMessages> doInBackground(Void... arg0) {
			return GetLoyaltyCardUnreadMessagesService.getUnreadMessages(cardActivity, cardActivity.getCard().getCardId());
		}
		
		@Override
		protected void onPostExecute(ResponseEntity<UnreadMessages> result) {
			super.onPostExecute(result);
			
			if(WebServicesUtils.isSuccessResponse(result) && result.getBody().getUnreadMessages() > 0) {
				//Set the unread messages count.
				messageNotification.setText(String.valueOf(result.getBody().getUnreadMessages()));
				messageNotification.setVisibility(View.VISIBLE);
			} else {
				messageNotification.setVisibility(View.GONE);
			}
			cardActivity.setSupportProgressBarIndeterminateVisibility(false);
		}
	};

	private View.OnClickListener buttonStoresClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(AlvaRexApplication.hasActiveInternetConnection(cardActivity, true)) {
				Intent storesIntent = new Intent(cardActivity, LoyaltyCardMerchantStoresActivity.class);
				storesIntent.putExtra("tokenCardId", cardActivity.getCard().getCardId());
				cardActivity.startActivity(storesIntent);
			}
		}
	};

	private View.OnClickListener buttonPartnerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(AlvaRexApplication.hasActiveInternetConnection(cardActivity, true)) {
				Intent partnerList = new Intent(cardActivity, LoyaltyCardPartnerListActivity.class);
				partnerList.putExtra("tokenCardId", cardActivity.getCard().getCardId());
				cardActivity.startActivity(partnerList);
			}
		}
	};

	private View.OnClickListener buttonSeeDetailsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(AlvaRexApplication.hasActiveInternetConnection(cardActivity, true)) {
				GetCardTemplateForShowTask task = new GetCardTemplateForShowTask(cardActivity.getCard());
				task.execute();
			}
		}
	};

	private class GetCardTemplateForShowTask extends AsyncTask<Void, Void, ResponseEntity<CardTemplateResponse>> {
		private ProgressDialog progressDialog;
		private CardInstanceDAO cardLocal;

		public GetCardTemplateForShowTask(CardInstanceDAO cardLocal) {
			super();
			this.cardLocal = cardLocal;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.progressDialog = UIComponentsUtils.createProgressDialog(this.progressDialog, cardActivity, R.string.update_card_preparing_card);
		}

		@Override
		protected ResponseEntity<CardTemplateResponse> doInBackground(Void... params) {
			return GetCardTemplateServiceV2.getCardTemplate(cardActivity, this.cardLocal.getCardId());
		}

		@Override
		protected void onPostExecute(ResponseEntity<CardTemplateResponse> result) {
			super.onPostExecute(result);

			this.progressDialog.dismiss();

			if(WebServicesUtils.isSuccessResponse(result)) {
				Intent cardFieldsActivityIntent = new Intent(cardActivity, LoyaltyCardDetailsActivity.class);
				cardFieldsActivityIntent.putExtra("tokenCardInstance", this.cardLocal);
				cardFieldsActivityIntent.putExtra("tokenCardTemplate", result.getBody());
				cardFieldsActivityIntent.putExtra("tokenCardPin", cardActivity.getCurrentPin());
				cardActivity.startActivity(cardFieldsActivityIntent);
			} else {
				AlvaRexApplication.getInstance().popupMessage(cardActivity, R.string.com_alvarex_error_generic);
			}
		}
	};

	// ** Miscellaneous **//
	private View establishButton(LayoutInflater inflater, int buttonBottomTextResource, int buttonDrawable, String buttonText, View.OnClickListener buttonOnClickListener, boolean hasContent) {
		View result = inflater.inflate(R.layout.loyalty_card_valid_fragment_bottom_button, null, false);
		result.setEnabled(hasContent);
		result.setOnClickListener(buttonOnClickListener);
		
		TextView text = (TextView) result.findViewById(R.id.text);
		FontManager.setRobotoRegular(text);
		text.setClickable(false);
		text.setText(buttonBottomTextResource);
		text.setEnabled(hasContent);

		ImageButton icon = (ImageButton) result.findViewById(R.id.icon);
		icon.setClickable(false);
		icon.setEnabled(hasContent);
		if(TextUtils.isEmpty(buttonText)) {
			icon.setImageResource(buttonDrawable);
		} else {
			icon.setImageResource(R.color.transparent);
		}

		TextView iconText = (TextView) result.findViewById(R.id.icon_text);
		FontManager.setRobotoRegular(iconText, Typeface.BOLD);
		iconText.setClickable(false);
		iconText.setEnabled(hasContent);
		iconText.setText(buttonText);
		iconText.setVisibility(TextUtils.isEmpty(buttonText) ? View.GONE : View.VISIBLE);

		TextView notification = (TextView) result.findViewById(R.id.notification);
		FontManager.setRobotoRegular(notification);
		notification.setClickable(false);
		notification.setEnabled(hasContent);

		return result;
	}
	
	private String getCardPoints() {
		int total = 0;
		if(cardActivity.getCard().getPoints() != null && !cardActivity.getCard().getPoints().isEmpty()) {
			for(Points pi : cardActivity.getCard().getPoints()) {
				if(!pi.isExpired()) {
					total += pi.getPoints();
				}
			}
		}
		return String.valueOf(total);
	}
}
