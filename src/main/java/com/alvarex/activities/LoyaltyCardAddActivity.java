/*
 * Collects the fields for a new loyalty card from a template and creates the card on the server.
 * onCreate reads the template from the intent, shows or hides the card number, barcode and
 * information controls, and prefills custom fields from the user profile cache through the get*
 * hooks. Submitting checks the connection and mandatory fields, then chains up to two screens
 * through onActivityResult: a PIN screen when the template has a PIN, then a terms screen when it
 * has terms. Each path ends in AddLoyaltyCardTask, which validates the fields, creates the card,
 * stores it locally and closes the screen with RESULT_OK.
 */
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
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.LoyaltyCardAddCardServiceV2;
import com.alvarex.basis.webservices.enduser.LoyaltyCardValidateCardCreatedFieldsService;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceRequest;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceResponse;
import com.alvarex.basis.webservices.enduser.resources.CardTemplateResponse;
import com.alvarex.basis.webservices.enduser.resources.CardValidationViolations;
import com.alvarex.utils.CardInformationDAO;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.PinUtils;
import com.alvarex.utils.UIComponentsUtils;
import com.alvarex.utils.UserProfileCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.springframework.http.ResponseEntity;

public class LoyaltyCardAddActivity extends AbstractLoyaltyCardEditActivity {

	/**
	 * Validation and creation run in one background call; creation is skipped unless the server
	 * accepts the fields with no pending violation.
	 */
	private class AddLoyaltyCardTask extends AsyncTask<String, Integer, Boolean> {

		private ProgressDialog progressDialog;
		private String templateId;
		private CardInstanceRequest request;
		/**
		 * Kept after doInBackground so onPostExecute can show the server's violation when the
		 * result is false.
		 */
		private ResponseEntity<CardValidationViolations> validation;
		private boolean isBeaconTriggered;

		public AddLoyaltyCardTask(String templateId, CardInstanceRequest request, boolean isBeaconTriggered) {
			this.templateId = templateId;
			this.request = request;
			this.isBeaconTriggered = isBeaconTriggered;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, LoyaltyCardAddActivity.this, R.string.loading);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = Boolean.FALSE;

			validation = LoyaltyCardValidateCardCreatedFieldsService.validate(LoyaltyCardAddActivity.this, templateId, request);
			// Both a successful response and a body with no next violation are needed; any other
			// outcome leaves the result FALSE.
			if (WebServicesUtils.isSuccessResponse(validation) && validation.getBody().getNextViolation() == null) {
				// The beacon flag goes to the create call only, not to validation.
				ResponseEntity<CardInstanceResponse> addCardResult = LoyaltyCardAddCardServiceV2.createCard(
						LoyaltyCardAddActivity.this, templateId, request, isBeaconTriggered);
				if (WebServicesUtils.isSuccessResponse(addCardResult)) {
					// The new card is written to the local database on the background thread,
					// before the UI learns of success.
					AlvaRexApplication.getInstance().getDb().addCard(CardInstanceDAO.build(addCardResult.getBody()));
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
				AlvaRexApplication.getInstance().popupMessage(LoyaltyCardAddActivity.this, R.string.add_card_created);
				Intent returnIntent = new Intent();
				// RESULT_OK is sent both as the result code and under the result extra.
				returnIntent.putExtra("result", Activity.RESULT_OK);
				setResult(RESULT_OK, returnIntent);
				finish();
			} else {
				// A false result covers both a validation violation and a failed create.
				showValidationViolation(validation, R.string.add_card_not_created);
			}
		}
	}

	public static final String tokenIsBeaconTriggered = "tokenIsBeaconTriggered";
	public static final String tokenIsToVerifyPin = "tokenIsToVerifyPin";
	/**
	 * Request codes for the PIN and terms screens; onActivityResult routes on them alongside the
	 * scan request codes it inherits.
	 */
	private static final int LOYALTY_CARD_PIN_RETURN = 100;
	private static final int LOYALTY_CARD_TERMS = 101;

	private boolean isBeaconTriggered = false;
	/**
	 * Set from the intent; when true and the app PIN is enabled, onCreate starts PIN verification.
	 */
	private boolean isToVerifyPin = false;

	// listener para processar os dados do formulario
	private View.OnClickListener addCardClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			submitButtonAction();
		}
	};

	/**
	 * Opens the information screen with merchant, description, extra info and terms copied from
	 * the template.
	 */
	private View.OnClickListener moreInformationClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent informationIntent = new Intent(LoyaltyCardAddActivity.this, LoyaltyCardInformationActivity.class);
			CardInformationDAO cardInformationDAO = new CardInformationDAO();
			cardInformationDAO.setMerchant(cardTemplate.getMerchantName());
			cardInformationDAO.setDescription(cardTemplate.getProgramDescription());
			cardInformationDAO.setExtraInfo(cardTemplate.getExtraInfo());
			cardInformationDAO.setTermsAndConditions(cardTemplate.getTermsAndConditions());
			informationIntent.putExtra("tokenCardInformation", cardInformationDAO);
			
			startActivity(informationIntent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyalty_card_add_activity);

		// Parse params
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// cardTemplate is dereferenced right after, so the intent must carry a template under
			// tokenCardTemplate.
			cardTemplate = (CardTemplateResponse) extras.get("tokenCardTemplate");
			isBeaconTriggered = extras.getBoolean(tokenIsBeaconTriggered, false);
			isToVerifyPin = extras.getBoolean(tokenIsToVerifyPin, false);
		}

		initializeComponents(); // Inicializa componentes da UI

		TextView cardName = (TextView) findViewById(R.id.card_name);
		cardName.setText(cardTemplate.getName());
		FontManager.setRobotoRegular(cardName);

		// Número do cartão
		View cardNumberLayout = findViewById(R.id.card_number_layout);
		// The card number row appears only for templates whose number the user may edit.
		cardNumberLayout.setVisibility(cardTemplate.isCardNumberEditable() ? View.VISIBLE : View.GONE);
		ImageView cardNumberButton = (ImageView) findViewById(R.id.card_number_button);
		cardNumberButton.setOnClickListener(cardNumberReaderOnClickListener);
		// Scan buttons appear only on devices with an autofocus camera.
		cardNumberButton.setVisibility(SystemProperties.getInstance().isCameraWithAutoFocusAvailable() ? View.VISIBLE : View.GONE);

		// Código de barras
		View barcodeLayout = findViewById(R.id.barcode_number_layout);
		barcodeLayout.setVisibility(cardTemplate.isHasBarcodeNumber() ? View.VISIBLE : View.GONE);

		TextView barcodeLabel = (TextView) findViewById(R.id.barcode_label);
		FontManager.setRobotoRegular(barcodeLabel);

		barcodeNumberValue = (EditText) findViewById(R.id.barcode_number_value);
		FontManager.setRobotoRegular(barcodeNumberValue);

		ImageView barcodeNumberButton = (ImageView) findViewById(R.id.barcode_number_button);
		barcodeNumberButton.setOnClickListener(barcodeReaderOnClickListener);
		barcodeNumberButton.setVisibility(SystemProperties.getInstance().isCameraWithAutoFocusAvailable() ? View.VISIBLE : View.GONE);

		// More information
		TextView more = (TextView) findViewById(R.id.more_information);
		more.setOnClickListener(moreInformationClickListener);
		// The link is hidden only when all five template values are empty; any one non-empty value
		// shows it.
		more.setVisibility(TextUtils.isEmpty(cardTemplate.getProgramDescription())
				&& TextUtils.isEmpty(cardTemplate.getTermsAndConditions())
				&& TextUtils.isEmpty(cardTemplate.getMerchantPhoneNumber())
				&& TextUtils.isEmpty(cardTemplate.getMerchantUrl())
				&& TextUtils.isEmpty(cardTemplate.getMerchantName()) ? View.GONE : View.VISIBLE);
		FontManager.setRobotoRegular(more);

		// Botão para submeter o formulário
		Button btnSubmit = (Button) findViewById(R.id.btn_submit_card);
		btnSubmit.setOnClickListener(addCardClickListener);
		FontManager.setRobotoLight(btnSubmit);

		// Imagem agarrada assincronamente
		if (!TextUtils.isEmpty(cardTemplate.getImageId())) {
			final ImageView cardImage = (ImageView) findViewById(R.id.card_image);
			cardImage.setTag(cardTemplate.getImageId());
			// Posting queues the image fetch on the view's message queue, so it starts after
			// onCreate returns.
			cardImage.post(new Runnable() {

				@Override
				public void run() {
					GetImageTask.RunGetImageTask(LoyaltyCardAddActivity.this, cardImage, cardTemplate.getImageId(),
							ImageDefinitionType.CARDTEMPLATE, true);
				}
			});
		}

		// Popula os campos customizados com dados do cache
		populateUIWithCustomFields(cardTemplate.getFields());

		// Actionbar
		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), cardTemplate.getMerchantName());

		// Verificacao pin se pedida...
		if (isToVerifyPin && PinUtils.isPinEnable()) {
			// Verification is started only when the caller asked for it and the app PIN is
			// enabled.
			PinUtils.launchPin(this, PinVerifyActivity.class);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// An OK PIN result carries the chosen PIN under tokenPin; it is stored in the inherited
		// currentPin before moving on to the terms step.
		if (requestCode == LOYALTY_CARD_PIN_RETURN && RESULT_OK == resultCode) {
			currentPin = data.getExtras().getString("tokenPin");
			addCardAction();
		} else if (requestCode == LOYALTY_CARD_TERMS && RESULT_OK == resultCode) {
			// Accepted terms lead straight to creation, the same task the no-terms branch of
			// addCardAction starts.
			AddLoyaltyCardTask addCardTask = new AddLoyaltyCardTask(String.valueOf(cardTemplate.getId()),
					buildCardInstanceRequest(), isBeaconTriggered);
			addCardTask.execute();
		}

		// fixme: melhorar esta mistura de resultcodes
		else if (requestCode == RETURN_BARCODE_SCAN_ACTIVITY
				&& Activity.RESULT_OK == resultCode && null != data) {
			// A scanned barcode replaces whatever was in the barcode field.
			barcodeNumberValue.setText(data.getStringExtra("SCAN_RESULT"));
		} else if (requestCode == RETURN_NUMBER_SCAN_ACTIVITY
				&& Activity.RESULT_OK == resultCode && null != data) {
			cardNumberValue.setText(data.getStringExtra("SCAN_RESULT"));
		}
		
		// super runs for every request code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar back button closes the screen; no result is set here.
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Método responsável pela ação ao pressionar o botão de finalização do preenchimento da activity.
	 * 
	 * <br>
	 * <br>
	 * Método para efectuar a adição de um cartão apos validar campos
	 * 
	 * <br>
	 * - Valida a conectividade <br>
	 * - Valida campos <br>
	 * - Arranca a pin ou adiciona o cartão
	 */
	@Override
	protected void submitButtonAction() {
		// Each check stops the flow on failure, so the PIN screen and the task run only with a
		// connection and all mandatory fields filled.
		if (AlvaRexApplication.hasActiveInternetConnection(this, true)) {
			if (checkMandatoryFields()) {
				// fazer tratamento ao pin, se for cartao pin
				if (cardTemplate.hasPin()) {
					Intent loyaltyCardPinIntent = new Intent(this, LoyaltyCardAddPinActivity.class);
					loyaltyCardPinIntent.putExtra("tokenCardTitle", cardTemplate.getName());
					startActivityForResult(loyaltyCardPinIntent, LOYALTY_CARD_PIN_RETURN);
				} else {
					addCardAction();
				}
			}
		}
	}

	@Override
	protected String getCustomFieldText(String fieldId) {
		// Prefills text fields with the value cached under the same field id in the user profile.
		return UserProfileCache.getInstance().getValue(fieldId);
	}

	@Override
	protected String getCustomFieldDate(String fieldId) {
		// Ignores fieldId: every date field starts at today's date, formatted as yyyy-MM-dd in the
		// device time zone.
		return DateUtils.format(Calendar.getInstance().getTime(), "yyyy-MM-dd", Calendar.getInstance().getTimeZone());
	}

	@Override
	protected int getRadioButtonChecked(String fieldId) {
		// The cached value is the index of the selected option; nothing cached gives -1, and a
		// non-numeric value makes Integer.valueOf throw NumberFormatException.
		String content = UserProfileCache.getInstance().getValue(fieldId);
		int result = -1;
		if (!TextUtils.isEmpty(content)) {
			result = Integer.valueOf(content);
		}
		return result;
	}

	@Override
	protected List<Integer> getMultipleSelectedElements(String fieldId) {
		// The cached value is a comma-separated list of indexes, so "0,2" gives [0, 2]; nothing
		// cached returns null rather than an empty list, and a value such as "0, 2" throws on the
		// space.
		String content = UserProfileCache.getInstance().getValue(fieldId);
		List<Integer> result = null;
		if (!TextUtils.isEmpty(content)) {
			String[] values = content.split(",");
			if (values != null && values.length > 0) {
				result = new ArrayList<Integer>(values.length);
				for (int i = 0; i < values.length; i++) {
					result.add(Integer.valueOf(values[i]));
				}
			}
		}
		return result;
	}

	@Override
	protected Calendar getCardExpirationDate() {
		// a data de validade do cartão é um mês após a data atual
		Calendar calendar = Calendar.getInstance();
		// Calendar.add rolls December into January of the next year, and January 31 becomes the
		// last day of February.
		calendar.add(Calendar.MONTH, 1);
		return calendar;
	}

	@Override
	protected boolean isCardFavorite() {
		// New cards always start as non-favorites.
		return false;
	}

	private void addCardAction() {
		// Terms, when the template has any, must be accepted on TermsAndConditionsActivity first;
		// its OK result starts the same task from onActivityResult.
		if (TextUtils.isEmpty(cardTemplate.getTermsAndConditions())) {
			AddLoyaltyCardTask addCardTask = new AddLoyaltyCardTask(String.valueOf(cardTemplate.getId()),
					buildCardInstanceRequest(), isBeaconTriggered);
			addCardTask.execute();
		} else {
			Intent termsIntent = new Intent(this, TermsAndConditionsActivity.class);
			termsIntent.putExtra("tokenTermsAndConditions", cardTemplate.getTermsAndConditions());
			startActivityForResult(termsIntent, LOYALTY_CARD_TERMS);
		}
	}
}
