package com.alvarex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractLoyaltyCardEditActivity;
import com.alvarex.activities.tasks.GetImageTask;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.SystemProperties;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.images.ImageDefinitionType;
import com.alvarex.basis.utils.DateUtils;
import com.alvarex.basis.utils.ListUtils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.LoyaltyCardUpdateCardServiceV2;
import com.alvarex.basis.webservices.enduser.LoyaltyCardValidateCardUpdatedFieldsService;
import com.alvarex.basis.webservices.enduser.resources.CardFieldContentResponse;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceRequest;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceResponse;
import com.alvarex.basis.webservices.enduser.resources.CardTemplateResponse;
import com.alvarex.basis.webservices.enduser.resources.CardValidationViolations;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.springframework.http.ResponseEntity;

/**
 * Edits a card: the form of its template, filled with what the card holds. The changes are
 * validated by the server before the card is updated, and the updated card replaces the local
 * one.
 */
public class LoyaltyCardUpdateActivity extends AbstractLoyaltyCardEditActivity {

	private class UpdateLoyaltyCardTask extends AsyncTask<String, Integer, Boolean> {

		private ProgressDialog progressDialog;
		private String cardId;
		private CardInstanceRequest request;
		private ResponseEntity<CardValidationViolations> validation;

		public UpdateLoyaltyCardTask(String cardId, CardInstanceRequest request) {
			this.cardId = cardId;
			this.request = request;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, LoyaltyCardUpdateActivity.this, R.string.loading);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = Boolean.FALSE;

			// The card is updated only when validation reports no violation, and the local card
			// is replaced only after the server has updated it.
			validation = LoyaltyCardValidateCardUpdatedFieldsService.validate(LoyaltyCardUpdateActivity.this, cardId, request);
			if (WebServicesUtils.isSuccessResponse(validation) && validation.getBody().getNextViolation() == null) {
				ResponseEntity<CardInstanceResponse> updateCardResult = LoyaltyCardUpdateCardServiceV2.updateCard(
						LoyaltyCardUpdateActivity.this, cardId, request);
				if (WebServicesUtils.isSuccessResponse(updateCardResult)) {
					AlvaRexApplication.getInstance().getDb().updateLoyaltyCard(CardInstanceDAO.build(updateCardResult.getBody()));
					result = Boolean.TRUE;
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result) {
				AlvaRexApplication.getInstance().popupMessage(LoyaltyCardUpdateActivity.this, R.string.update_card_success);
				setResult(RESULT_OK);
				finish();
			} else {
				showValidationViolation(validation, R.string.update_card_no_card);
			}
		}
	}

	public static final String tokenCardInstance = "cardInstance";

	private CardInstanceDAO card;

	private View.OnClickListener updateCardClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			submitButtonAction();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyalty_card_update_activity);

		// The card comes as its Gson JSON, the template as a Serializable and the PIN in plain
		// text (null for a card without PIN); the PIN is the key of the encrypted fields.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			card = new Gson().fromJson(extras.getString(tokenCardInstance), CardInstanceDAO.class);
			cardTemplate = (CardTemplateResponse) extras.get(tokenCardTemplate);
			currentPin = extras.getString(tokenCardPin);
		}

		initializeComponents();

		TextView cardName = (TextView) findViewById(R.id.card_name);
		cardName.setText(cardTemplate.getName());
		FontManager.setRobotoRegular(cardName);

		// Card number
		View cardNumberLayout = findViewById(R.id.card_number_layout);
		cardNumberLayout.setVisibility(cardTemplate.isCardNumberEditable() ? View.VISIBLE : View.GONE);
		cardNumberValue.setText(card.getCardNumber());
		ImageView cardNumberButton = (ImageView) findViewById(R.id.card_number_button);
		cardNumberButton.setOnClickListener(cardNumberReaderOnClickListener);
		cardNumberButton.setVisibility(SystemProperties.getInstance().isCameraWithAutoFocusAvailable() ? View.VISIBLE : View.GONE);

		// Barcode
		View barcodeLayout = findViewById(R.id.barcode_number_layout);
		barcodeLayout.setVisibility(cardTemplate.isHasBarcodeNumber() ? View.VISIBLE : View.GONE);

		TextView barcodeLabel = (TextView) findViewById(R.id.barcode_label);
		FontManager.setRobotoRegular(barcodeLabel);

		barcodeNumberValue = (EditText) findViewById(R.id.barcode_number_value);
		FontManager.setRobotoRegular(barcodeNumberValue);
		barcodeNumberValue.setText(card.getBarcodeNumber());

		ImageView barcodeNumberButton = (ImageView) findViewById(R.id.barcode_number_button);
		barcodeNumberButton.setOnClickListener(barcodeReaderOnClickListener);
		barcodeNumberButton.setVisibility(SystemProperties.getInstance().isCameraWithAutoFocusAvailable() ? View.VISIBLE : View.GONE);

		Button btnSubmit = (Button) findViewById(R.id.btn_submit_card);
		btnSubmit.setOnClickListener(updateCardClickListener);
		FontManager.setRobotoLight(btnSubmit);

		if (!TextUtils.isEmpty(cardTemplate.getImageId())) {
			final ImageView cardImage = (ImageView) findViewById(R.id.card_image);
			cardImage.setTag(cardTemplate.getImageId());
			cardImage.post(new Runnable() {

				@Override
				public void run() {
					GetImageTask.RunGetImageTask(LoyaltyCardUpdateActivity.this, cardImage, cardTemplate.getImageId(),
							ImageDefinitionType.CARDTEMPLATE, true);
				}
			});
		}

		// The custom fields, filled with the card's contents
		populateUIWithCustomFields(cardTemplate.getFields());

		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), cardTemplate.getMerchantName());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RETURN_BARCODE_SCAN_ACTIVITY && Activity.RESULT_OK == resultCode && null != data) {
			barcodeNumberValue.setText(data.getStringExtra("SCAN_RESULT"));
		} else if (requestCode == RETURN_NUMBER_SCAN_ACTIVITY && Activity.RESULT_OK == resultCode && null != data) {
			cardNumberValue.setText(data.getStringExtra("SCAN_RESULT"));
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Validates the connection and the mandatory fields, then validates and updates the card.
	 */
	@Override
	protected void submitButtonAction() {
		if (AlvaRexApplication.hasActiveInternetConnection(this, true)) {
			if (checkMandatoryFields()) {
				UpdateLoyaltyCardTask updateCardTask = new UpdateLoyaltyCardTask(card.getCardId(), buildCardInstanceRequest());
				updateCardTask.execute();
			}
		}
	}

	/**
	 * Returns the content that the card holds for the field, or "" when it holds none.
	 */
	@Override
	protected String getCustomFieldText(String fieldId) {
		String value = "";
		if (!ListUtils.isEmpty(card.getCardFieldContents())) {
			for (CardFieldContentResponse content : card.getCardFieldContents()) {
				if (TextUtils.equals(content.getId(), fieldId)) {
					value = content.getContent();
					break;
				}
			}
		}
		return value;
	}

	@Override
	protected String getCustomFieldDate(String fieldId) {
		// A date field holds its date as yyyy-MM-dd.
		return getCustomFieldText(fieldId);
	}

	@Override
	protected int getRadioButtonChecked(String fieldId) {
		// The content is the index of the chosen option; -1 checks none.
		int result;
		try {
			result = Integer.valueOf(getCustomFieldText(fieldId));
		} catch (NumberFormatException e) {
			result = -1;
		}
		return result;
	}

	@Override
	protected List<Integer> getMultipleSelectedElements(String fieldId) {
		// "1,3" gives [1, 3]; no content gives null, which checks none.
		return ListUtils.build(getCustomFieldText(fieldId));
	}

	@Override
	protected Calendar getCardExpirationDate() {
		// The card's date is yyyy-MM-dd in UTC, as the form shows it; a card without one gives
		// null and the picker opens on today.
		Calendar calendar = null;
		Date expirationDate = DateUtils.parse(card.getExpirationDate(), "yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
		if (expirationDate != null) {
			calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			calendar.setTime(expirationDate);
		}
		return calendar;
	}

	@Override
	protected boolean isCardFavorite() {
		return card.isFavorite();
	}
}
