/*
 * Read-only view of one stored card, built from a card instance, its template and the card PIN
 * passed as extras. The card image, name, number, barcode and expiry come first. Then one row is
 * added for each template field whose stored content is not empty. A field's content is found by
 * id in the instance's field contents and rendered by type: dates are reformatted, encrypted
 * values are decrypted with the PIN, enum indices become the template's possible values, and
 * booleans become disabled checkboxes. onCreate dereferences the instance and the template, so
 * callers must pass both.
 */
package com.alvarex.activities;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.activities.tasks.GetImageTask;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.images.ImageDefinitionType;
import com.alvarex.basis.utils.DateUtils;
import com.alvarex.basis.utils.EncryptionUtils;
import com.alvarex.basis.webservices.enduser.resources.CardDefinitionType;
import com.alvarex.basis.webservices.enduser.resources.CardField;
import com.alvarex.basis.webservices.enduser.resources.CardFieldContentResponse;
import com.alvarex.basis.webservices.enduser.resources.CardTemplateResponse;
import com.alvarex.basis.webservices.enduser.resources.DateFormatType;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyCardDetailsActivity extends AbstractPinSherlockActivity {

	/**
	 * Extra keys: the instance and template are read as serialized objects, and the PIN as a
	 * string.
	 */
	public static final String tokenCardInstance = "tokenCardInstance";
	public static final String tokenCardTemplate = "tokenCardTemplate";
	public static final String tokenCardPin = "tokenCardPin";

	private CardInstanceDAO cardLocal;
	private CardTemplateResponse cardTemplate;
	private String cardPin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyalty_card_fields_layout);

		// get the extras received by previous activity
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			cardLocal = (CardInstanceDAO) extras.get(tokenCardInstance);
			cardTemplate = (CardTemplateResponse) extras.get(tokenCardTemplate);
			cardPin = extras.getString(tokenCardPin);
		}
		
		//get the image
		if (!TextUtils.isEmpty(cardLocal.getCardImageId())) {
			// The tag holds the image id, and post defers the load until the view's queue runs it,
			// after onCreate has finished.
			final ImageView cardImage = (ImageView) findViewById(R.id.card_image);
			cardImage.setTag(cardLocal.getCardImageId());
			cardImage.post(new Runnable() {
				public void run() {
					// Cards of type NEW_LOYALTY_PROGRAM load a PRIVATECARD image; any other type
					// loads the template image.
					GetImageTask.RunGetImageTask(
							LoyaltyCardDetailsActivity.this,
							cardImage,
							cardLocal.getCardImageId(),
							CardDefinitionType.NEW_LOYALTY_PROGRAM.equals(cardLocal.getCardDefinitionType()) ? 
									ImageDefinitionType.PRIVATECARD : ImageDefinitionType.CARDTEMPLATE, true);
				}
			});
		}

		// the name
		TextView cardName = (TextView) this.findViewById(R.id.card_name);
		cardName.setText(cardTemplate.getName());
		FontManager.setRobotoRegular(cardName);
		
		TextView cardNumberLabel = (TextView) this.findViewById(R.id.card_number_label);
		FontManager.setRobotoRegular(cardNumberLabel);
		// The template can rename the card number label; an empty override keeps the label from
		// the layout.
		if (!TextUtils.isEmpty(cardTemplate.getCardNumberOverrideLabel())) {
			cardNumberLabel.setText(cardTemplate.getCardNumberOverrideLabel());
		}
		TextView cardNumberValue = (TextView) this.findViewById(R.id.card_number_value);
		FontManager.setRobotoRegular(cardNumberValue, Typeface.BOLD);
		// The number is formatted with or without spaces as the card instance chooses, and
		// getValueText is applied to the result before display.
		cardNumberValue.setText(UIComponentsUtils.getValueText(UIComponentsUtils.formatCardNumberUI(cardLocal.getCardNumber(), cardLocal.isShowCardNumberSpaces())));
		
		TextView barcodeLabel = (TextView) this.findViewById(R.id.barcode_label);
		FontManager.setRobotoRegular(barcodeLabel);
		// Both the barcode label and its value hide when the template has no barcode number; the
		// last argument of setTextOrHideView is true in that case.
		barcodeLabel.setVisibility(cardTemplate.isHasBarcodeNumber() ? View.VISIBLE : View.GONE);
		TextView barcodeNumberValue = (TextView) this.findViewById(R.id.barcode_number_value);
		FontManager.setRobotoRegular(barcodeNumberValue, Typeface.BOLD);
		UIComponentsUtils.setTextOrHideView(
				barcodeNumberValue,
				UIComponentsUtils.getValueText(UIComponentsUtils.formatCardNumberUI(cardLocal.getBarcodeNumber(), cardLocal.isShowCardNumberSpaces())),
				!cardTemplate.isHasBarcodeNumber());
		
		// if there is a expiration date, add it to fields.
		TextView expirationDateLabel = (TextView) this.findViewById(R.id.expiration_date_label);
		FontManager.setRobotoRegular(expirationDateLabel);
		expirationDateLabel.setVisibility(cardTemplate.isHasExpirationDate() ? View.VISIBLE : View.GONE);
		TextView expirationDateValue = (TextView) findViewById(R.id.expiration_date_value);
		FontManager.setRobotoRegular(expirationDateValue);
		// The stored expiry is parsed as yyyy-MM-dd; a SHORT template format shows only yyyy-MM,
		// otherwise the full date. The row hides when the template has no expiry date.
		UIComponentsUtils.setTextOrHideView(
				expirationDateValue,
				UIComponentsUtils.getValueText(DateUtils.formatUTCDate(
						cardLocal.getExpirationDate(), 
						"yyyy-MM-dd", 
						cardTemplate.getExpirationDateFormat() == DateFormatType.SHORT ? "yyyy-MM" : "yyyy-MM-dd")),
				!cardTemplate.isHasExpirationDate());

		// add rows for every custom field declared.
		populateUIWithCustomFields(cardTemplate.getFields());

		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), getResources().getString(R.string.com_alvarex_details));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Rows are appended to the custom_fields layout in template field order, with a label and
	 * value for each kept field.
	 */
	private void populateUIWithCustomFields(List<CardField> fields) {
		LinearLayout fieldsLayout = (LinearLayout)findViewById(R.id.custom_fields);

		LayoutParams paramsTextView = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels: 20 above and 10 below each field label.
		paramsTextView.setMargins(0, 20, 0, 10);

		LayoutParams paramsTextValue = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		for (CardField cf : fields) {
			// A field with no stored content, or empty content, adds no row at all, whatever its
			// type, since getCustomFieldText returns an empty string when the id is missing.
			if(TextUtils.isEmpty(getCustomFieldText(cf.getId()))) {
				continue;
			}
			switch(cf.getType()) {
			// ------------------------------------------------------------------------------------
			case BOOLEAN: // create boolean field
				populateUIWithCustomBooleanFields(fieldsLayout, paramsTextValue, cf);
				break;
				// ------------------------------------------------------------------------------------
			case DATE: // create date field
				// Full dates are parsed and re-emitted in the same pattern.
				populateUIWithCustomTextFields(fieldsLayout, paramsTextView, paramsTextValue, cf, InputType.TYPE_CLASS_TEXT, 
						getCustomFieldDate(cf.getId(), "yyyy-MM-dd", "yyyy-MM-dd"));
				break;
				// ------------------------------------------------------------------------------------
			case SHORT_DATE: // create date field
				// A stored yyyy-MM-dd value is shown as year and month only.
				populateUIWithCustomTextFields(fieldsLayout, paramsTextView, paramsTextValue, cf, InputType.TYPE_CLASS_TEXT, 
						getCustomFieldDate(cf.getId(), "yyyy-MM-dd", "yyyy-MM"));
				break;
				// ------------------------------------------------------------------------------------
			case ENCRYPTED: // create encrypted field
				// The stored content is ciphertext, decrypted with the PIN received from the
				// caller.
				populateUIWithCustomTextFields(fieldsLayout, paramsTextView, paramsTextValue, cf, InputType.TYPE_CLASS_TEXT, 
						EncryptionUtils.decryptStringUsingAES(cardPin, getCustomFieldText(cf.getId())));
				break;
				// ------------------------------------------------------------------------------------
			case ENUM_SINGLE: // create single selection field
				populateUIWithCustomEnumSingleFields(fieldsLayout, paramsTextView, paramsTextValue, cf);
				break;
				// ------------------------------------------------------------------------------------
			case ENUM_MULTIPLE: // create multiple selection field
				populateUIWithCustomEnumMultipleFields(fieldsLayout, paramsTextView, paramsTextValue, cf);
				break;
				// ------------------------------------------------------------------------------------
			case INT: // create int field
			// The three numeric types share one case and show the stored text unchanged, with a
			// number input type.
			case LONG: // create long field
			case DOUBLE: // create double field
				populateUIWithCustomTextFields(fieldsLayout, paramsTextView, paramsTextValue, cf, InputType.TYPE_CLASS_NUMBER, 
						getCustomFieldText(cf.getId()));
				break;
				// ------------------------------------------------------------------------------------
			default: // any other type is shown as plain text
				populateUIWithCustomTextFields(fieldsLayout, paramsTextView, paramsTextValue, cf, InputType.TYPE_CLASS_TEXT, 
						getCustomFieldText(cf.getId()));
				break;
			}
		}
	}

	/**
	 * Builds the field-name label placed above the value for text and enum fields.
	 */
	private View buildFieldTextLabel(LayoutParams paramsTextView, CardField cardField) { 
		TextView textLabel = new TextView(this);
		textLabel.setText(cardField.getName());
		textLabel.setLayoutParams(paramsTextView);
		textLabel.setTextAppearance(this, R.style.card_list_fields_label);
		FontManager.setRobotoRegular(textLabel);
		return textLabel;
	}

	private void populateUIWithCustomTextFields(LinearLayout fieldsLayout, LayoutParams paramsTextView, LayoutParams paramsTextValue, 
			CardField cardField, int textValueInputType, String text) {
		fieldsLayout.addView(buildFieldTextLabel(paramsTextView, cardField));

		TextView textValue = new TextView(this);
		textValue.setText(UIComponentsUtils.getValueText(text));
		textValue.setInputType(textValueInputType);
		textValue.setLayoutParams(paramsTextValue);
		textValue.setTextAppearance(this, R.style.card_list_fields_value);
		textValue.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		FontManager.setRobotoRegular(textValue);

		fieldsLayout.addView(textValue);
	}

	/**
	 * TargetApi(17) covers START_OF and ALIGN_PARENT_END, which are only added after the SDK
	 * check.
	 */
	@TargetApi(17)
	private void populateUIWithCustomBooleanFields(LinearLayout fieldsLayout, LayoutParams paramsTextValue, CardField cardField) {
		RelativeLayout.LayoutParams paramsBooleanLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout booleanLayout = new RelativeLayout(this);
		booleanLayout.setLayoutParams(paramsBooleanLayout);

		RelativeLayout.LayoutParams textLabelRelativeLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The label sits to the left of the checkbox, whose view id is the field id parsed as an
		// integer; a non-numeric field id throws NumberFormatException here.
		textLabelRelativeLayout.addRule(RelativeLayout.LEFT_OF, Integer.valueOf(cardField.getId()));
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) 
			textLabelRelativeLayout.addRule(RelativeLayout.START_OF, Integer.valueOf(cardField.getId() ) );
		textLabelRelativeLayout.addRule ( RelativeLayout.CENTER_VERTICAL );

		TextView textLabel = new TextView(this);
		textLabel.setText(cardField.getName());
		textLabel.setTextAppearance(this, R.style.card_list_fields_label);
		FontManager.setRobotoRegular(textLabel);
		textLabel.setLayoutParams(textLabelRelativeLayout);
		booleanLayout.addView(textLabel);

		CheckBox checkBoxValue = new CheckBox(this);
		checkBoxValue.setId(Integer.valueOf(cardField.getId()));
		// Boolean.valueOf is true only for "true" in any case; any other stored text leaves the
		// box unchecked.
		checkBoxValue.setChecked(Boolean.valueOf(getCustomFieldText(cardField.getId())));
		// Disabled so the checkbox shows the stored value but cannot be toggled.
		checkBoxValue.setEnabled(false);
		checkBoxValue.setButtonDrawable(R.drawable.checkbox_button_selector);

		RelativeLayout.LayoutParams checkBoxValueRelativeLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		checkBoxValueRelativeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) 
			checkBoxValueRelativeLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
		checkBoxValueRelativeLayout.addRule ( RelativeLayout.CENTER_VERTICAL );

		checkBoxValue.setLayoutParams(checkBoxValueRelativeLayout);
		booleanLayout.addView(checkBoxValue);
		fieldsLayout.addView(booleanLayout);
	}

	/**
	 * Stored content is a comma list of indices into possibleValues, and one text row is added per
	 * selected index, in list order. For example, "0,2" with values A, B, C shows A then C.
	 * Indices past the end of the list add nothing.
	 */
	private void populateUIWithCustomEnumMultipleFields(LinearLayout fieldsLayout, LayoutParams paramsTextView, LayoutParams paramsTextValue, CardField cardField) {
		fieldsLayout.addView(buildFieldTextLabel(paramsTextView, cardField));

		LayoutParams paramsMultipleLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout multipleSelectionLayout = new LinearLayout(this);
		multipleSelectionLayout.setLayoutParams(paramsMultipleLayout);
		multipleSelectionLayout.setOrientation(LinearLayout.VERTICAL);
		multipleSelectionLayout.setId(Integer.valueOf(cardField.getId()));

		List<Integer> currentSelection = getMultipleSelectedElements(cardField.getId());
		List<String> possibleValues = cardField.getPossibleValues();

		for(int i = 0 ; i < possibleValues.size() ; i++) {
			String possibleValue = possibleValues.get(i);
			// select only the checkbox selected
			if(currentSelection != null && currentSelection.contains(i)) {
								
				// Selected values are shown as plain text rows, not as checkboxes.
				TextView textValue = new TextView(this);
				textValue.setText(possibleValue);
				textValue.setInputType(InputType.TYPE_CLASS_TEXT);
				textValue.setLayoutParams(paramsTextValue);
				textValue.setTextAppearance(this, R.style.card_list_fields_value);
				textValue.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				FontManager.setRobotoRegular(textValue);
				
				multipleSelectionLayout.addView(textValue);
			}
		} // end_for for all possible values
				
		fieldsLayout.addView(multipleSelectionLayout);
	}

	/**
	 * Stored content is one index into possibleValues. For example, "1" with values A, B, C shows
	 * B. It shows "-" when the template has no possible values or the content is not an integer.
	 */
	private void populateUIWithCustomEnumSingleFields(LinearLayout fieldsLayout, LayoutParams paramsTextView, LayoutParams paramsTextValue, CardField cardField) {
		fieldsLayout.addView(buildFieldTextLabel(paramsTextView, cardField));
		
		String val = "-";
		List<String> possibleValues = cardField.getPossibleValues();
		if(possibleValues != null && getRadioButtonChecked(cardField.getId()) != -1) {
			val = possibleValues.get(getRadioButtonChecked(cardField.getId()));
		}

		TextView textValue = new TextView(this);
		textValue.setText(val);
		textValue.setInputType(InputType.TYPE_CLASS_TEXT);
		textValue.setLayoutParams(paramsTextValue);
		textValue.setTextAppearance(this, R.style.card_list_fields_value);
		textValue.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		FontManager.setRobotoRegular(textValue);
		
		fieldsLayout.addView(textValue);
	}

	/**
	 * Scans the instance's field contents and returns the first entry whose id matches, or an
	 * empty string when none matches.
	 */
	private String getCustomFieldText(String fieldId) {
		String value = "";
		for (CardFieldContentResponse cc : cardLocal.getCardFieldContents()) {
			if (cc.getId().equals(fieldId)) {
				value = cc.getContent();
				break;
			}
		}
		return value;
	}

	/**
	 * @return the stored date of the field converted from fromFormat to toFormat.
	 */
	protected String getCustomFieldDate(String fieldId, String fromFormat, String toFormat) {
		// Dates are read from the field's stored text using the given parse pattern.
		return DateUtils.formatUTCDate(getCustomFieldText(fieldId), fromFormat, toFormat);
	}

	/**
	 * @return which radio button is marked: 0, 1, 2, 3, -1 is none is marked.
	 */
	protected Integer getRadioButtonChecked(String fieldId) {
		// Any exception, such as NumberFormatException for text like "abc", maps to -1, which
		// callers treat as nothing selected.
		Integer integer;
		try {
			integer = Integer.valueOf(getCustomFieldText(fieldId));
		} catch (Exception e) {
			integer = -1;
		}
		return integer;
	}

	/**
	 * @return which checkboxes are marked:
	 * <br>array will contains 0, 1, 2, 3 with all buttons marked at once.
	 * <br>array will contains 1 when only button with index 1 is marked.
	 */
	protected List<Integer> getMultipleSelectedElements(String fieldId) {
		List<Integer> result = null;

		// Empty pieces are skipped, so "1,,3" gives [1, 3] and an empty string gives an empty
		// list. A non-numeric piece throws NumberFormatException out of this method.
		String[] elements = getCustomFieldText(fieldId).split(",");
		if(elements != null) {
			int size = elements.length;
			result = new ArrayList<Integer>(size);

			for (int i = 0; i < size; i++) {
				String element = elements[i];
				if(!TextUtils.isEmpty(element)) {
					result.add(Integer.valueOf(element));
				}
			}
		}

		return result;
	}
}
