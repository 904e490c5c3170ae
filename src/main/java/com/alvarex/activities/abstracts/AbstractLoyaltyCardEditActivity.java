/*
 * Builds and reads the edit form for a loyalty card. It configures the fixed card number and
 * expiration date inputs from a CardTemplateResponse, builds one input view per custom CardField,
 * checks required input, and turns the screen back into a CardInstanceRequest. Subclasses must set
 * cardTemplate and currentPin before calling initializeComponents or populateUIWithCustomFields,
 * and they supply existing values through the abstract getters. populateUIWithCustomFields fills
 * customFields and mandatoryFields, which checkMandatoryFields and buildCardInstanceRequest later
 * read through getContent. Each custom view's Android id is the numeric server field id, which is
 * how submitted contents are matched back to their fields.
 */
package com.alvarex.activities.abstracts;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.utils.DateUtils;
import com.alvarex.basis.utils.EncryptionUtils;
import com.alvarex.basis.utils.ListUtils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.resources.CardField;
import com.alvarex.basis.webservices.enduser.resources.CardFieldContent;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceRequest;
import com.alvarex.basis.webservices.enduser.resources.CardTemplateResponse;
import com.alvarex.basis.webservices.enduser.resources.CardValidationViolations;
import com.alvarex.basis.webservices.enduser.resources.DateFormatType;
import com.alvarex.basis.webservices.enduser.resources.FieldType;
import com.alvarex.basis.webservices.enduser.resources.FieldValidationViolation;
import com.alvarex.utils.DateEditControl;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.RadioButtonControl;
import com.alvarex.utils.UIComponentsUtils;
import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.springframework.http.ResponseEntity;

/**
 * A base class for common methods between activities that handle loyalty cards
 */
public abstract class AbstractLoyaltyCardEditActivity extends AbstractPinSherlockActivity {

	/**
	 * Request codes passed to startActivityForResult by the two scan listeners at the end of the
	 * class. They must stay distinct so a returned result can be told apart as a card number scan
	 * or a barcode scan.
	 */
	protected static final int RETURN_BARCODE_SCAN_ACTIVITY = 102;
	protected static final int RETURN_NUMBER_SCAN_ACTIVITY = 103;

    /**
     * Input views for the fixed card fields. initializeComponents looks up cardNumberValue and
     * expirationDateValue, but barcodeNumberValue is never assigned here, so a subclass must set
     * it before buildCardInstanceRequest runs for a template that has a barcode number.
     */
    protected EditText cardNumberValue;
    protected DateEditControl expirationDateValue;
    protected EditText barcodeNumberValue;

    /**
     * Both lists are rebuilt on each populateUIWithCustomFields call. customFields holds every
     * custom value view in template order and is what gets serialized; mandatoryFields holds only
     * the required ones, each paired with the plain field name used in the popup.
     */
    protected ArrayList<View> customFields;
	protected ArrayList<Pair<String, View>> mandatoryFields;

    // Tokens
    public static final String tokenCardTemplate = "tokenCardTemplate";
    public static final String tokenCardPin = "tokenCardPin";

    /**
     * The subclass must set both before the other methods run. cardTemplate decides which inputs
     * are shown and required, and currentPin is the AES key for encrypted fields and the source of
     * the hashed PIN in the request.
     */
    protected CardTemplateResponse cardTemplate;
    protected String currentPin;

	/**
	 * The individual components for each screen are initialized and customized
	 */
    protected void initializeComponents() {
        // Requires cardTemplate to be loaded and the content view to contain these ids.
        TextView cardNumberLabel = (TextView)findViewById(R.id.card_number_label);
        FontManager.setRobotoRegular(cardNumberLabel);

        cardNumberValue = (EditText)findViewById(R.id.card_number_value);
        FontManager.setRobotoRegular(cardNumberValue);
        // A non-editable card number hides both the label and the input, and
        // buildCardInstanceRequest then leaves the number unset.
        if (!cardTemplate.isCardNumberEditable()) {
            cardNumberLabel.setVisibility(View.GONE);
            cardNumberValue.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(cardTemplate.getCardNumberOverrideLabel())) {
                cardNumberLabel.setText(cardTemplate.getCardNumberOverrideLabel());
            }
            // The override label, if any, is applied first so the asterisk lands on the final
            // text; for example, an override of "Member ID" on a mandatory number shows "* Member
            // ID".
            if (cardTemplate.isCardNumberMandatory()) {
                cardNumberLabel.setText(buildMandatoryTextLabel(cardNumberLabel.getText().toString()));
            }
        }

        TextView expirationDateLabel = (TextView)findViewById(R.id.expiration_date_label);
        FontManager.setRobotoRegular(expirationDateLabel);

        expirationDateValue = (DateEditControl) findViewById(R.id.expiration_date_edit_view);
        // The picker is set up only when the template has an expiration date and allows editing.
        // In every other case the control is hidden and never initialized, and onPause checks the
        // same condition.
        if (cardTemplate.isExpirationDateEditable() && cardTemplate.isHasExpirationDate()) {
            String initialDate = null;
            Calendar calendar = getCardExpirationDate();
            if (calendar != null) {
                // A stored date is rendered in the UI pattern for the template's format type,
                // using UTC so the calendar day does not shift with the device zone.
                initialDate = DateUtils.format(calendar.getTime(), UIComponentsUtils.getExpirationDateUIFormat(cardTemplate.getExpirationDateFormat()), TimeZone.getTimeZone("UTC"));
            } else {
                // With no stored date, the initial text stays null and the picker opens on today's
                // date.
                calendar = Calendar.getInstance();
            }
            // Calendar.MONTH is zero-based, so March is passed as 2.
            expirationDateValue.initializeDatePicker(initialDate, cardTemplate.getExpirationDateFormat(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            if (cardTemplate.isExpirationDateMandatory()) {
                expirationDateLabel.setText(buildMandatoryTextLabel(expirationDateLabel.getText().toString()));
            }
        } else {
            expirationDateValue.setVisibility(View.GONE);
            expirationDateLabel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Close the date picker window before the activity is paused
        if (expirationDateValue != null && cardTemplate.isHasExpirationDate() && cardTemplate.isExpirationDateEditable()) {
            // The null check covers an onPause that runs before initializeComponents has assigned
            // the control, and the template condition matches the one under which the picker was
            // initialized.
            expirationDateValue.dismissDatePicker();
        }
    }

	/**
	 * The mandatory fields used in the card edit are checked
	 *
	 * @return if all the mandatory fields are completed
	 */
    protected boolean checkMandatoryFields() {
        // Checks run in a fixed order and stop at the first failure, showing a single popup: card
        // number first, then a past expiration date, then custom fields in the order they were
        // built.
        if (cardTemplate.isCardNumberMandatory() && TextUtils.isEmpty(cardNumberValue.getText().toString())) {
            if (!TextUtils.isEmpty(cardTemplate.getCardNumberOverrideLabel())) {
                // With an override label, the generic mandatory message is formatted with that
                // label; otherwise the dedicated empty-number message is used.
                AlvaRexApplication.getInstance().popupMessage(this, String.format(AlvaRexApplication.getInstance().getResources().getString(R.string.com_alvarex_fields_validation_mandatory), cardTemplate.getCardNumberOverrideLabel()));
            } else {
                AlvaRexApplication.getInstance().popupMessage(this, R.string.add_card_empty_card_number);
            }
            return false;
        } else if (cardTemplate.isHasExpirationDate() && !TextUtils.isEmpty(expirationDateValue.getDateValue()) && DateUtils.isExpiredLocalTime(expirationDateValue.getDateValue(), UIComponentsUtils.getExpirationDateUIFormat(cardTemplate.getExpirationDateFormat()))) {
            // Only a filled-in date that DateUtils reports as already past fails here; an empty
            // expiration date passes this step.
            AlvaRexApplication.getInstance().popupMessage(this, R.string.add_card_past_expiration_date);
            return false;
        } else if (!ListUtils.isEmpty(mandatoryFields)) {
			// Each field is read with getContent, the same reader the request builder uses, so a
			// field counts as filled exactly when it would be sent with non-empty content. A
			// boolean check box yields "true" or "false" and therefore always counts as filled.
			for (Pair<String, View> mandatoryField : mandatoryFields) {
				String fieldName = mandatoryField.first;
				View fieldValue = mandatoryField.second;

				if (TextUtils.isEmpty(getContent(fieldValue))) {
					AlvaRexApplication.getInstance().popupMessage(this, String.format(getResources().getString(R.string.com_alvarex_fields_validation_mandatory), fieldName));
					return false;
				}
			}
		}
		return true;
    }

	/**
	 * Populates the UI with the custom fields loaded from the server
	 *
	 * @param cardFields templates for custom fields. If it's the case they already contain previously completed values
	 */
    protected void populateUIWithCustomFields(List<CardField> cardFields) {
        // Expects the current layout to contain custom_fields; new views are appended after
        // whatever it already holds.
        LinearLayout customFieldsLayout = (LinearLayout) findViewById(R.id.custom_fields);
        // Both lists are replaced rather than cleared, so views from an earlier call are no longer
        // validated or submitted.
        customFields = new ArrayList<>();
		mandatoryFields = new ArrayList<>();

        LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels: 20 above and 10 below each label. This one params object is
        // shared by every label, and paramsTextValue by every text and date input, so changing
        // either one affects all of them.
        paramsTextView.setMargins(0,20,0,10);

        LinearLayout.LayoutParams paramsTextValue = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		int fieldsNumber = cardFields.size();
		for (int i = 0; i < fieldsNumber; i++) {
			CardField cardField = cardFields.get(i);
			// Dispatches by field type. Boolean, date and enum builders take no last-field flag,
			// so the keyboard Done action that submits is attached only when the final field is
			// numeric, text or encrypted.
			switch (cardField.getType()) {
				case BOOLEAN :
					populateUIWithCustomBooleanFields(customFieldsLayout, paramsTextValue, cardField);
					break;
				case DATE :
				case SHORT_DATE :
					populateUIWithCustomDateFields(customFieldsLayout, paramsTextView, paramsTextValue, cardField);
					break;
				case DOUBLE :
                    // DOUBLE allows a decimal point; INT and LONG get digits only.
                    populateUIWithCustomTextFields(customFieldsLayout, paramsTextView, paramsTextValue, cardField, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, i == fieldsNumber - 1);
					break;
				case INT :
				case LONG :
                    populateUIWithCustomTextFields(customFieldsLayout, paramsTextView, paramsTextValue, cardField, InputType.TYPE_CLASS_NUMBER, i == fieldsNumber - 1);
					break;
				case ENUM_SINGLE :
					populateUIWithCustomEnumSingleFields(customFieldsLayout, paramsTextView, paramsTextValue, cardField);
					break;
				case ENUM_MULTIPLE :
					populateUIWithCustomEnumMultipleFields(customFieldsLayout, paramsTextView, paramsTextValue, cardField);
					break;
                case ENCRYPTED :
                    populateUIWithCustomEncryptedFields(customFieldsLayout, paramsTextView, paramsTextValue, cardField, InputType.TYPE_CLASS_TEXT, i == fieldsNumber - 1);
                    break;
				default:
                    // Any other type becomes a free-text input.
                    populateUIWithCustomTextFields(customFieldsLayout, paramsTextView, paramsTextValue, cardField, InputType.TYPE_CLASS_TEXT, i ==  fieldsNumber - 1);
					break;
			}
		}

        //Padding view at the bottom of the fields list
        TextView myCardsListPadding = new TextView(this);
        // A blank spacer whose height is the home_my_cards_list_button_height dimension, added
        // after all the fields.
        myCardsListPadding.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIComponentsUtils.getDimenensionValue(R.dimen.home_my_cards_list_button_height)));
        customFieldsLayout.addView(myCardsListPadding);
	}

	/**
	 * Populates the UI with the custom enum multiple fields
	 */
	private void populateUIWithCustomEnumMultipleFields(LinearLayout customFieldsLayout, LinearLayout.LayoutParams paramsTextView,
                                                        LinearLayout.LayoutParams paramsTextValue, final CardField cardField) {
		// Adds a label, then a vertical container holding one check box per possible value.
		customFieldsLayout.addView(buildFieldTextLabel(paramsTextView, cardField));

		LinearLayout.LayoutParams paramsMultipleLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout multipleSelectionLayout = new LinearLayout(this);
		multipleSelectionLayout.setLayoutParams(paramsMultipleLayout);
		multipleSelectionLayout.setOrientation(LinearLayout.VERTICAL);
		// The container takes the numeric field id. Integer.valueOf throws NumberFormatException
		// if the server id is not a decimal integer, and the same holds in every builder below.
		multipleSelectionLayout.setId(Integer.valueOf(cardField.getId()));

		List<Integer> currentSelection = getMultipleSelectedElements(cardField.getId());
		List<String> fieldPossibleValues = cardField.getPossibleValues();

		for (int i = 0; i < fieldPossibleValues.size(); i++) {
			String customText = fieldPossibleValues.get(i);
			CheckBox selectOption = new CheckBox(this);
			selectOption.setText(customText);
			// Preselection is by index into possibleValues; for example, a saved list [0, 2] over
			// Red, Green, Blue checks Red and Blue. A null list checks nothing.
			selectOption.setChecked(currentSelection != null && currentSelection.contains(i));
			multipleSelectionLayout.addView(selectOption);
		}

		if (cardField.isMandatory()) {
			// The container itself is registered, so getContent reads it through its LinearLayout
			// branch.
			mandatoryFields.add(new Pair<>(cardField.getName(), (View) multipleSelectionLayout));
		}

		customFields.add(multipleSelectionLayout);
		customFieldsLayout.addView(multipleSelectionLayout);
	}

	/**
	 * Populates the UI with the custom enum single fields
	 */
	private void populateUIWithCustomEnumSingleFields(LinearLayout customFieldsLayout, LinearLayout.LayoutParams paramsTextView,
                                                      LinearLayout.LayoutParams paramsTextValue, final CardField cardField) {
		customFieldsLayout.addView(buildFieldTextLabel(paramsTextView, cardField));

		RadioGroup radioGroup = new RadioGroup(this);
		radioGroup.setId(Integer.valueOf(cardField.getId()));
		List<String> fieldPossibleValues = cardField.getPossibleValues();

		for (int i = 0; i < fieldPossibleValues.size(); i++) {
			String customText = fieldPossibleValues.get(i);
			RadioButtonControl radioButton = new RadioButtonControl(this);
			// Buttons get ids 0 to n-1 equal to their position, so the id returned by
			// getRadioButtonChecked is the option index, and getContent later reports the index of
			// the checked child.
			radioButton.setId(i);
			radioButton.setText(customText);
			radioGroup.addView(radioButton);
		}
		// RadioGroup.check with -1 clears the selection and leaves the group with nothing checked.
		radioGroup.check(getRadioButtonChecked(cardField.getId()));

		if (cardField.isMandatory()) {
			mandatoryFields.add(new Pair<>(cardField.getName(), (View) radioGroup));
		}

		customFields.add(radioGroup);
		customFieldsLayout.addView(radioGroup);
	}

	/**
	 * Populates the UI with the custom boolean fields
	 */
	@TargetApi(17)
	private void populateUIWithCustomBooleanFields(LinearLayout customFieldsLayout, LinearLayout.LayoutParams paramsTextValue, final CardField cardField) {
		RelativeLayout.LayoutParams paramsBooleanLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout booleanLayout = new RelativeLayout(this);
		booleanLayout.setLayoutParams(paramsBooleanLayout);

		RelativeLayout.LayoutParams textLabelRelativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The label sits left of the check box, and from API 17 also before it. The check box is
		// given the field id further down so both rules can refer to it.
		textLabelRelativeLayout.addRule(RelativeLayout.LEFT_OF, Integer.valueOf(cardField.getId()));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			textLabelRelativeLayout.addRule(RelativeLayout.START_OF, Integer.valueOf(cardField.getId()));
		}
		textLabelRelativeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView textLabel = new TextView(this);
		String fieldName = (cardField.isMandatory()) ? buildMandatoryTextLabel(cardField.getName()) : cardField.getName();
		textLabel.setText(fieldName);
		textLabel.setTextAppearance(this, R.style.card_list_fields_label);
		FontManager.setRobotoRegular(textLabel);
		textLabel.setLayoutParams(textLabelRelativeLayout);

		booleanLayout.addView(textLabel);

		CheckBox checkBoxValue = new CheckBox(this);
		checkBoxValue.setId(Integer.valueOf(cardField.getId()));
		// Boolean.valueOf is true only for "true" in any case; null or any other text leaves the
		// box unchecked.
		checkBoxValue.setChecked(Boolean.valueOf(getCustomFieldText(cardField.getId())));
		RelativeLayout.LayoutParams checkBoxValueRelativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		checkBoxValueRelativeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			checkBoxValueRelativeLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
		}
		checkBoxValueRelativeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		checkBoxValue.setLayoutParams(checkBoxValueRelativeLayout);

		booleanLayout.addView(checkBoxValue);

		if (cardField.isMandatory()) {
			mandatoryFields.add(new Pair<>(cardField.getName(), (View) checkBoxValue));
		}

		// The check box is registered rather than its RelativeLayout row, so getContent takes its
		// CheckBox branch and sends "true" or "false". Only the row is added to the layout.
		customFields.add(checkBoxValue);
		customFieldsLayout.addView(booleanLayout);
	}

	/**
	 * Populates the UI with the custom text fields
	 */
    private void populateUIWithCustomTextFields(LinearLayout customFieldsLayout, LinearLayout.LayoutParams paramsTextView,
                                                LinearLayout.LayoutParams paramsTextValue, final CardField cardField, int textValueInputType, boolean isLastField) {
		customFieldsLayout.addView(buildFieldTextLabel(paramsTextView, cardField));

		LayoutInflater inflater = getLayoutInflater();
		// The view is inflated without a parent, so the shared paramsTextValue is applied
		// explicitly below.
		EditText textValue = (EditText) inflater.inflate(R.layout.edit_text_layout, null);
		textValue.setId(Integer.valueOf(cardField.getId()));
		textValue.setText(getCustomFieldText(cardField.getId()));
		textValue.setInputType(textValueInputType);
		textValue.setLayoutParams(paramsTextValue);
		FontManager.setRobotoRegular(textValue);
		// On the last field the keyboard shows Done, which submits through submitButtonAction;
		// returning true consumes the action, and other actions fall through to default handling.
		if (isLastField) {
			textValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
			textValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						submitButtonAction();
						return true;
					}
					return false;
				}
			});
		} else {
			// Earlier fields show Next so the keyboard moves on to the following input.
			textValue.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}

		if (cardField.isMandatory()) {
			mandatoryFields.add(new Pair<>(cardField.getName(), (View) textValue));
		}

		customFields.add(textValue);
		customFieldsLayout.addView(textValue);
	}

    /**
     * Populates the UI with the custom encrypted fields
     */
    private void populateUIWithCustomEncryptedFields(LinearLayout customFieldsLayout, LinearLayout.LayoutParams paramsTextView,
                                                LinearLayout.LayoutParams paramsTextValue, final CardField cardField, int textValueInputType, boolean isLastField) {
        customFieldsLayout.addView(buildFieldTextLabel(paramsTextView, cardField));

        LayoutInflater inflater = getLayoutInflater();
        EditText textValue = (EditText) inflater.inflate(R.layout.edit_text_layout, null);
        // The FieldType tag marks this input for getContent, which encrypts its text with
        // currentPin before submission. The stored value is decrypted with the same PIN for
        // display, so the field round-trips through both calls.
        textValue.setTag(cardField.getType());
        textValue.setId(Integer.valueOf(cardField.getId()));
        textValue.setText(EncryptionUtils.decryptStringUsingAES(currentPin, getCustomFieldText(cardField.getId())));
        textValue.setInputType(textValueInputType);
        textValue.setLayoutParams(paramsTextValue);
        FontManager.setRobotoRegular(textValue);
        if (isLastField) {
            textValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
            textValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submitButtonAction();
                        return true;
                    }
                    return false;
                }
            });
        } else {
            textValue.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }

        if (cardField.isMandatory()) {
            mandatoryFields.add(new Pair<>(cardField.getName(), (View) textValue));
        }

        customFields.add(textValue);
        customFieldsLayout.addView(textValue);
    }

	/**
	 * Populates the UI with the custom date fields
	 */
	private void populateUIWithCustomDateFields(LinearLayout customFieldsLayout, LinearLayout.LayoutParams paramsTextView, LinearLayout.LayoutParams paramsTextValue,
	                                            final CardField cardField) {
		customFieldsLayout.addView(buildFieldTextLabel(paramsTextView, cardField));

		DateEditControl dateEditControl = new DateEditControl(this);
		dateEditControl.setId(Integer.valueOf(cardField.getId()));
		dateEditControl.setLayoutParams(paramsTextValue);
		// Stored custom dates are yyyy-MM-dd and are parsed in the device zone. With none stored,
		// the picker opens on today and the initial text stays empty.
		String date = getCustomFieldDate(cardField.getId());

		Calendar calendar = Calendar.getInstance();
		if (!TextUtils.isEmpty(date)) {
			calendar.setTime(DateUtils.parse(date, "yyyy-MM-dd", Calendar.getInstance().getTimeZone()));
		}
		// Custom dates always use the STANDARD format, unlike the template-driven expiration date.
		dateEditControl.initializeDatePicker(date, DateFormatType.STANDARD, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));


		if (cardField.isMandatory()) {
			mandatoryFields.add(new Pair<>(cardField.getName(), (View) dateEditControl));
		}

		customFields.add(dateEditControl);
		customFieldsLayout.addView(dateEditControl);
	}

	/**
	 * Builds the field text labels for the user entered data
	 */
	private View buildFieldTextLabel(LinearLayout.LayoutParams paramsTextView, CardField cardField) {
		TextView textLabel = new TextView(this);
		// Required fields get the asterisk prefix; for example, "Birthday" becomes "* Birthday".
		String fieldName = (cardField.isMandatory()) ? buildMandatoryTextLabel(cardField.getName()) : cardField.getName();
		textLabel.setText(fieldName);
		textLabel.setLayoutParams(paramsTextView);
		textLabel.setTextAppearance(this, R.style.card_list_fields_label);
		FontManager.setRobotoRegular(textLabel);
		return textLabel;
	}

	/**
	 * Returns the text received as parameters with the mandatory text label
	 */
	private String buildMandatoryTextLabel(String text) {
		return "* " + text;
	}

	/**
	 * Used to build a card instance request used to create or update the card
	 *
	 * @return a {@link com.alvarex.basis.webservices.enduser.resources.CardInstanceRequest} object
	 */
	protected CardInstanceRequest buildCardInstanceRequest() {

		CardInstanceRequest cardData = new CardInstanceRequest();
		// The PIN is sent only as its SHA-256 hash, while the raw currentPin is used locally as
		// the AES key in getContent.
		cardData.setFavorite(isCardFavorite());
		cardData.setPin(EncryptionUtils.createSHA256HashFromString(currentPin));
		// Fixed fields are set only when the template allows them; fields that are not allowed
		// stay unset in the request.
		if (cardTemplate.isCardNumberEditable()) {
			cardData.setCardNumber(cardNumberValue.getText().toString());
		}
		if (cardTemplate.isHasBarcodeNumber()) {
			cardData.setBarcodeNumber(barcodeNumberValue.getText().toString());
		}
		if (cardTemplate.isExpirationDateEditable() && !TextUtils.isEmpty(expirationDateValue.getDateValue())) {
			// Converts from the UI pattern of the template's format type to yyyy-MM-dd.
			cardData.setExpirationDate(DateUtils.getFromLocalDate(expirationDateValue.getDateValue(),
					UIComponentsUtils.getExpirationDateUIFormat(cardTemplate.getExpirationDateFormat()), "yyyy-MM-dd"));
		}

		ArrayList<CardFieldContent> cardFieldsContent = new ArrayList<>();
		if (!ListUtils.isEmpty(customFields)) {
			// Adds one entry per custom view, in template order. The view id turns back into the
			// server field id string, and the content comes from getContent, so empty inputs are
			// sent with empty content rather than dropped.
			for (View value : customFields) {
				CardFieldContent cardFieldContent = new CardFieldContent();
				cardFieldContent.setFieldId(String.valueOf(value.getId()));
				cardFieldContent.setContent(getContent(value));
				cardFieldsContent.add(cardFieldContent);
			}
		}

		cardData.setFields(cardFieldsContent);

		return cardData;
	}

	/**
	 * Extract the content from the UI item received as a parameter
	 *
	 * @param objectView the view containing the UI item
	 *
	 * @return the component's content if it's is not empty or the empty string otherwise
	 */
	private String getContent(View objectView) {
		String value = "";
		// Branch order matters. RadioGroup is itself a LinearLayout, so its check must come before
		// the generic LinearLayout branch used for multiple-choice containers.
		if (objectView instanceof EditText) {
			EditText editTextControl = (EditText)objectView;
			String tempValue = editTextControl.getText().toString();
			if ( !TextUtils.isEmpty(tempValue) ) {
				// Only non-empty text tagged ENCRYPTED is encrypted; empty text stays as the empty
				// string.
				if ((objectView.getTag() != null) && (objectView.getTag() instanceof FieldType) && FieldType.ENCRYPTED.equals(objectView.getTag())){
					tempValue = EncryptionUtils.encryptStringUsingAES(currentPin, tempValue);
				}
				value = tempValue;
			}
		} else if (objectView instanceof DateEditControl) {
			DateEditControl dateEditControl = (DateEditControl)objectView;
			if ( !TextUtils.isEmpty(dateEditControl.getDateValue()) ) {
				// The date text passes through DateUtils.getFromLocalDate with yyyy-MM-dd as both
				// the source and the target pattern.
				value = DateUtils.getFromLocalDate(dateEditControl.getDateValue(), "yyyy-MM-dd", "yyyy-MM-dd");
			}
		} else if (objectView instanceof CheckBox) {
			CheckBox checkboxControl = (CheckBox)objectView;
			value = String.valueOf(checkboxControl.isChecked());
		} else if (objectView instanceof RadioGroup) {
			RadioGroup radioGroupControl = (RadioGroup)objectView;
			// With nothing checked the id is -1, no child is found and indexOfChild gives -1, so
			// the value is empty. Otherwise the child position is sent, for example "1" for the
			// second option.
			int radioButtonID = radioGroupControl.getCheckedRadioButtonId();
			View radioButton = radioGroupControl.findViewById(radioButtonID);
			if (radioGroupControl.indexOfChild(radioButton) == -1) {
				value = "";
			} else {
				value = String.valueOf(radioGroupControl.indexOfChild(radioButton));
			}
		} else if (objectView instanceof LinearLayout) {
			LinearLayout multipleSelectionView = (LinearLayout)objectView;

			List<Integer> selectedItems = new ArrayList<>();

			int possibleSelections = multipleSelectionView.getChildCount();
			for (int i = 0; i < possibleSelections; i++) {
				// Every child is cast to CheckBox, as built in
				// populateUIWithCustomEnumMultipleFields. Checked positions are collected, for
				// example [0, 2], and ListUtils.build turns them into the text that is sent.
				CheckBox checkBox = (CheckBox) multipleSelectionView.getChildAt(i);
				if (checkBox.isChecked()) {
					selectedItems.add(i);
				}
			}
			value = ListUtils.build(selectedItems);
		}

		return value;
	}

	/**
	 * Invoked on the submit button action. Used to update or insert the card
	 */
	protected abstract void submitButtonAction();

	/**
	 * Returns if the card to be submitted will be favorite or not
	 *
	 * @return true if favorite and false otherwise
	 */
	protected abstract boolean isCardFavorite();

	/**
	 * Returns the text entered by the user for the custom field received as parameters
	 *
	 * @param cardFieldId the identifier of the field as loaded from the server
	 *
	 * @return the text entered by the user
	 */
	protected abstract String getCustomFieldText(String cardFieldId);

	/**
	 * Returns the date entered by the user for the custom field received as parameters
	 *
	 * @param cardFieldId the identifier of the field as loaded from the server
	 *
	 * @return the date entered by the user
	 */
	protected abstract String getCustomFieldDate(String cardFieldId);

	/**
	 * Returns the radiobutton checked for the custom enum single field received as parameters
	 *
	 * @param cardFieldId the identifier of the field as loaded from the server
	 *
	 * @return the selected radiobutton
	 */
	protected abstract int getRadioButtonChecked(String cardFieldId);

	/**
	 * Returns a list of the selected checkboxes for the custom enum multiple field received as parameters
	 *
	 * @param cardFieldId the identifier of the field as loaded from the server
	 *
	 * @return a list of selected items
	 */
	protected abstract List<Integer> getMultipleSelectedElements(String cardFieldId);

	/**
	 * Returns the expiration date entered by the user to be displayed on the date selection
	 *
	 * @return the expiration date or null of no expiration date has been entered yet for the current card
	 */
	protected abstract Calendar getCardExpirationDate();

	/**
	 * OnClickListener for card scan number button
	 */
	protected View.OnClickListener cardNumberReaderOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the bundled ZXing capture screen with the scan action; the result returns to
			// onActivityResult under RETURN_NUMBER_SCAN_ACTIVITY.
			Intent intent = new Intent(AbstractLoyaltyCardEditActivity.this, CaptureActivity.class);
			intent.setAction("com.google.zxing.client.android.SCAN");
			startActivityForResult(intent, RETURN_NUMBER_SCAN_ACTIVITY);
		}
	};

	/**
	 * OnClickListener for card scan barcode button
	 */
	protected View.OnClickListener barcodeReaderOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same capture screen as the card number scan, but the result is returned under
			// RETURN_BARCODE_SCAN_ACTIVITY.
			Intent intent = new Intent(AbstractLoyaltyCardEditActivity.this, CaptureActivity.class);
			intent.setAction("com.google.zxing.client.android.SCAN");
			startActivityForResult(intent, RETURN_BARCODE_SCAN_ACTIVITY);
		}
	};

	/**
	 * Shows why the server refused the card: a successful validation response that still carries
	 * a violation means the server rejected a field. Anything else gets the failure message.
	 */
	protected void showValidationViolation(ResponseEntity<CardValidationViolations> validation, int failureMessage) {
		// Only the first violation from getNextViolation is shown. A non-success response, or a
		// success with no violation, falls back to the caller's failure message.
		if (WebServicesUtils.isSuccessResponse(validation) && validation.getBody().getNextViolation() != null) {
			FieldValidationViolation violation = validation.getBody().getNextViolation();
			if (violation.getFieldId() != null) {
				// A field violation is titled with the name of the template field whose id
				// matches; if no field matches, no popup is shown.
				for (CardField cardField : cardTemplate.getFields()) {
					if (TextUtils.equals(cardField.getId(), violation.getFieldId())) {
						AlvaRexApplication.getInstance().popupMessage(this, cardField.getName(),
								violation.getValidationViolation().getMessage());
						break;
					}
				}
			} else if (validation.getBody().getCardNumber() != null) {
				// Card number violations use the override label when one is set, otherwise the
				// default card number string.
				AlvaRexApplication.getInstance().popupMessage(
						this,
						TextUtils.isEmpty(cardTemplate.getCardNumberOverrideLabel()) ? getResources().getString(
								R.string.loyalty_card_number) : cardTemplate.getCardNumberOverrideLabel(),
						violation.getValidationViolation().getMessage());
			} else if (validation.getBody().getBarcodeNumber() != null) {
				AlvaRexApplication.getInstance().popupMessage(this,
						getResources().getString(R.string.loyalty_card_barcode_number),
						violation.getValidationViolation().getMessage());
			} else if (validation.getBody().getExpirationDate() != null) {
				AlvaRexApplication.getInstance().popupMessage(this,
						getResources().getString(R.string.loyalty_card_expiration_date),
						violation.getValidationViolation().getMessage());
			} else {
				// When no part of the card is named, the rejected value itself becomes the popup
				// title.
				AlvaRexApplication.getInstance().popupMessage(this,
						violation.getValidationViolation().getInvalidValue(),
						violation.getValidationViolation().getMessage());
			}
		} else {
			AlvaRexApplication.getInstance().popupMessage(this, failureMessage);
		}
	}
}
