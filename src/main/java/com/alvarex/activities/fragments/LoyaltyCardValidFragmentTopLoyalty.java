package com.alvarex.activities.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.alvarex.activities.LoyaltyCardActivity;
import com.alvarex.activities.LoyaltyCardBarcodeActivity;
import com.alvarex.activities.tasks.GetImageTask;
import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.images.ImageDefinitionType;
import com.alvarex.basis.utils.DateUtils;
import com.alvarex.basis.webservices.enduser.resources.CardDefinitionType;
import com.alvarex.basis.webservices.enduser.resources.CardFieldContentResponse;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.List;
import java.util.Locale;

public class LoyaltyCardValidFragmentTopLoyalty extends SherlockFragment {
	private LoyaltyCardActivity cardActivity;
	private TextView tapOnCardTextView;
	private View cardInformationRoot;
	private TextView cardName;
	private TextView cardNumber;
	private TextView expirationDate;
	
	public LoyaltyCardValidFragmentTopLoyalty() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.loyalty_card_valid_fragment_top_loyalty, container, false);
		this.cardActivity = (LoyaltyCardActivity) getActivity();
		this.cardInformationRoot = result.findViewById(R.id.card_button_information);
		
		CardInstanceDAO cardDao = this.cardActivity.getCard();
		ImageView cardImage = (ImageView) result.findViewById(R.id.btn_card_image);
		cardImage.setOnClickListener(this.buttonCardImageClickListener);
		if(!TextUtils.isEmpty(cardDao.getCardImageId())) {
			cardImage.setTag(this.cardActivity.getCard().getCardImageId());
			GetImageTask.RunGetImageTask(this.cardActivity, cardImage, this.cardActivity.getCard().getCardImageId(), CardDefinitionType.NEW_LOYALTY_PROGRAM.equals(cardDao.getCardDefinitionType())? ImageDefinitionType.PRIVATECARD : ImageDefinitionType.CARDTEMPLATE, false, null, UIComponentsUtils.getDimenensionValue(R.dimen.loyalty_card_detail_image_width), UIComponentsUtils.getDimenensionValue(R.dimen.loyalty_card_detail_image_height), true);
		}

		if(cardDao.isExpired()) {
			TextView expiredTextView = (TextView) result.findViewById(R.id.expired);
			FontManager.setRobotoRegular(expiredTextView);
			expiredTextView.setVisibility(View.VISIBLE);
		}

		this.tapOnCardTextView = (TextView) result.findViewById(R.id.card_use_msg);
		FontManager.setRobotoRegular(this.tapOnCardTextView);
		this.tapOnCardTextView.setVisibility(TextUtils.isEmpty(cardDao.getBarcodeImageId()) && TextUtils.isEmpty(cardDao.getCardNumber()) ? View.GONE : View.VISIBLE);

		this.cardName = (TextView) result.findViewById(R.id.card_name);
		FontManager.setRobotoRegular(this.cardName);
		this.cardNumber = (TextView) result.findViewById(R.id.card_number);
		FontManager.setRobotoRegular(this.cardNumber, Typeface.BOLD);
		this.expirationDate = (TextView) result.findViewById(R.id.card_expiration);
		FontManager.setRobotoRegular(this.expirationDate);

		setCardDetails();

		return result;
	}
	
	private void setCardDetails() {
		UIComponentsUtils.setTextOrHideView(this.cardNumber, UIComponentsUtils.formatCardNumberUI(this.cardActivity.getCard().getCardNumber(), this.cardActivity.getCard().isShowCardNumberSpaces()));
		UIComponentsUtils.setTextOrHideView(this.cardName, getCardName());
		UIComponentsUtils.setTextOrHideView(this.expirationDate, getExpirationDate());
		
		this.cardInformationRoot.setVisibility(TextUtils.isEmpty(this.cardActivity.getCard().getCardNumber()) && TextUtils.isEmpty(getCardName()) && TextUtils.isEmpty(getExpirationDate()) ? View.GONE : View.VISIBLE);
	}
	
	private String getExpirationDate() {
		String expirationDate = null;
		if(!TextUtils.isEmpty(this.cardActivity.getCard().getExpirationDate())) {
			expirationDate = String.format(getResources().getString(R.string.com_alvarex_valid_till_with_value), DateUtils.formatUTCDate(this.cardActivity.getCard().getExpirationDate(), "yyyy-MM-dd", "yyyy-MM"));
		}
		return expirationDate;
	}
	
	private String getCardName() {
		String cardName = null;
		List<CardFieldContentResponse> contents = this.cardActivity.getCard().getCardFieldContents();
		if(contents != null && !contents.isEmpty()) {
			for(CardFieldContentResponse cc : contents) {
				if("494950".equals(cc.getId())) {
					cardName = cc.getContent().toUpperCase(Locale.getDefault());
				}
			}
		}
		return cardName;
	}
	
	// ** actions **//
	private View.OnClickListener buttonCardImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!TextUtils.isEmpty(cardActivity.getCard().getBarcodeImageId()) || !TextUtils.isEmpty(cardActivity.getCard().getCardNumber())) {
				Intent barcodeActivityIntent = new Intent(cardActivity, LoyaltyCardBarcodeActivity.class);
				barcodeActivityIntent.putExtra("tokenBarcodeImageId", cardActivity.getCard().getBarcodeImageId());
				barcodeActivityIntent.putExtra("tokenBarcodeNumber", cardActivity.getCard().getBarcodeNumber());
				barcodeActivityIntent.putExtra("tokenCardNumber", cardActivity.getCard().getCardNumber());
				barcodeActivityIntent.putExtra("tokenCardNumberSpaces", cardActivity.getCard().isShowCardNumberSpaces());
				cardActivity.startActivity(barcodeActivityIntent);
			}
		}
	};

	// ** Miscellaneous **//
	public void refreshView() {
		setCardDetails();
		this.tapOnCardTextView.setVisibility(TextUtils.isEmpty(this.cardActivity.getCard().getBarcodeImageId()) && TextUtils.isEmpty(this.cardActivity.getCard().getCardNumber()) ? View.GONE : View.VISIBLE);
	}
}
