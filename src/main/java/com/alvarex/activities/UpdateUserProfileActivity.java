/*
 * Loads the user profile from the server when the screen opens, fills the form from it, and sends
 * the edited form back as a list of id and content fields. GetUserProfileTask runs on create and
 * hands a successful body to initializeUI, or shows an error and closes the screen; the submit
 * button builds a request with buildUpdateRequest and runs UpdateUserProfileTask. selectedLocale
 * is shared state: it starts as the device default, is replaced by the server's country or the
 * picker's result, and its country code is sent on submit. onActivityResult finishes the screen
 * when a result arrives for RETURN_USER_PROFILE_COMPLETED, the code passed with the success popup.
 */
package com.alvarex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.utils.DateUtils;
import com.alvarex.basis.utils.ListUtils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetUserProfileService;
import com.alvarex.basis.webservices.enduser.UpdateUserProfileService;
import com.alvarex.basis.webservices.enduser.resources.DateFormatType;
import com.alvarex.basis.webservices.enduser.resources.ProfileField;
import com.alvarex.basis.webservices.enduser.resources.UpdateUserProfileResponse;
import com.alvarex.basis.webservices.enduser.resources.UserProfileRequest;
import com.alvarex.implementation.ImplementationUtils;
import com.alvarex.utils.DateEditControl;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.Gender;
import com.alvarex.utils.Interests;
import com.alvarex.utils.UIComponentsUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.springframework.http.ResponseEntity;

/**
 * 
 * This activity represent the update user profile screen for saving some data
 * on the server.
 * 
 */
public class UpdateUserProfileActivity extends AbstractPinSherlockActivity {

	/**
	 * Request codes that onActivityResult uses to tell the country picker's result from the result
	 * tied to the success popup.
	 */
	private final static int RETURN_COUNTRY_SELECTION = 100;
	private final static int RETURN_USER_PROFILE_COMPLETED  = 101;
	
	/**
	 * Server identifiers of the profile fields; initializeUI matches incoming fields against them
	 * and buildUpdateRequest tags outgoing values with them, so each must match what the server
	 * uses.
	 */
	private static String FieldIdName = "494950";
	
	private static String FieldIdZipCode = "494953";
	
	private static String FieldIdCity = "494954";
	
	private static String FieldIdMobilePhoneNumber = "494956";
	
	private static String FieldIdBirthdate = "494958";
	
	private static String FieldIdGender = "494960";
	
	private static String FieldIdInterests = "495245";
	
	private EditText nameValue;
	
	private EditText zipCodeValue;
	
	private EditText cityValue;
	
	private TextView countryValue;
	
	private EditText mobilePhoneNumberValue;
	
	private DateEditControl birthdateValue;
	
	private RadioGroup genderValue;
	
	/**
	 * Only its country part is used, both to preselect the picker and as the country code sent on
	 * submit.
	 */
	private Locale selectedLocale;
	
	/**
	 * Sends the current country code under "tokenSelection" and expects the chosen code back under
	 * the same key in onActivityResult.
	 */
	private View.OnClickListener countrySelectionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			final Intent intent = new Intent(UpdateUserProfileActivity.this, CountrySelectionActivity.class);
			intent.putExtra("tokenSelection", selectedLocale.getCountry());
			startActivityForResult(intent, RETURN_COUNTRY_SELECTION);
		}
	};
	
	private View.OnClickListener submitButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			submitButtonAction();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_user_profile_layout);
		
		// Placeholder until the server's country or the picker sets a country; its country label
		// is not shown at this point.
		selectedLocale = Locale.getDefault();
		
		Button button = (Button) findViewById(R.id.btn_submit);
		FontManager.setRobotoRegular(button);
		button.setOnClickListener(submitButtonOnClickListener);
		
		TextView title = (TextView) findViewById(R.id.description);
    	FontManager.setRobotoRegular(title);
		
		TextView name = (TextView) findViewById(R.id.name_label);
		FontManager.setRobotoRegular(name);
		nameValue = (EditText) findViewById(R.id.name_value);
		FontManager.setRobotoRegular(nameValue);
					
		TextView country = (TextView) findViewById(R.id.country_label);
		FontManager.setRobotoRegular(country);
		countryValue = (TextView) findViewById(R.id.country_value);
		FontManager.setRobotoRegular(countryValue);
		countryValue.setOnClickListener(countrySelectionClickListener);
		
		// Hiding the country row does not stop initializeUI from filling its value, so a country
		// from the server can still be sent back on submit.
		if (ImplementationUtils.overrideRegistrationCountry() != null) {
			country.setVisibility(View.GONE);
			countryValue.setVisibility(View.GONE);
		}
		
		TextView zipCode = (TextView) findViewById(R.id.zip_code_label);
		FontManager.setRobotoRegular(zipCode);
		zipCodeValue = (EditText) findViewById(R.id.zip_code_value);
		FontManager.setRobotoRegular(zipCodeValue);
		
		TextView city = (TextView) findViewById(R.id.city_label);
		FontManager.setRobotoRegular(city);
		cityValue = (EditText) findViewById(R.id.city_value);
		FontManager.setRobotoRegular(cityValue);
		
		TextView mobilePhone = (TextView) findViewById(R.id.mobile_phone_label);
		FontManager.setRobotoRegular(mobilePhone);
		mobilePhoneNumberValue = (EditText) findViewById(R.id.mobile_phone_value);
		FontManager.setRobotoRegular(mobilePhoneNumberValue);
		
		TextView birthDate = (TextView) findViewById(R.id.birth_date_label);
		FontManager.setRobotoRegular(birthDate);
		birthdateValue = (DateEditControl) findViewById(R.id.birth_date_value);
		
		TextView gender = (TextView) findViewById(R.id.gender_label);
		FontManager.setRobotoRegular(gender);
		genderValue = (RadioGroup) findViewById(R.id.gender_value);
		
		TextView interests = (TextView) findViewById(R.id.interests_label);
		FontManager.setRobotoRegular(interests);
		// Only styles the interest checkboxes here; their checked state comes later from
		// initializeUI.
		for (Interests interest : Interests.values()) {
			CheckBox checkBox = (CheckBox) findViewById(interest.getUiComponentId());
			FontManager.setRobotoRegular(checkBox);
		}
		
		// Started after every view field is found, because its result is written into those fields
		// by initializeUI.
		GetUserProfileTask getUserProfileTask = new GetUserProfileTask();
		getUserProfileTask.execute();
		
		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), getResources().getString(R.string.com_alvarex_update_profile_title));
	}   

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	finish();
	        break;
	    default:
	    	break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 	super.onActivityResult(requestCode, resultCode, data);
		 
		// A successful picker result must carry extras with the chosen code, since getExtras is
		// used without a null check.
		if (requestCode == RETURN_COUNTRY_SELECTION && resultCode == RESULT_OK && data != null) {
			 
			final Bundle extras = data.getExtras();
			final String countryCode = extras.getString("tokenSelection");
			// Pairs the device language with the chosen country so the name shows in the device
			// language; for example language "en" with code "DE" displays "Germany".
			selectedLocale = new Locale(Locale.getDefault().getLanguage(), countryCode);
			countryValue.setText(selectedLocale.getDisplayCountry());
		}
		else if (requestCode == RETURN_USER_PROFILE_COMPLETED) {
			
			finish();
		}
	}
	
	/**
	 * Copies each non-empty server field into the control whose id matches, then sets up the date
	 * picker once after the loop.
	 */
	private void initializeUI(UpdateUserProfileResponse result) {
		
		// Stays null when the server sends no birthdate, and the calendar then keeps the current
		// time, so the picker opens on today.
		String birthdayDateUTC = null;
		
		if (!TextUtils.isEmpty(result.getCountryField().getContent())) {
			selectedLocale = new Locale(Locale.getDefault().getLanguage(), result.getCountryField().getContent());
			countryValue.setText(selectedLocale.getDisplayCountry());
		}
		
		List<ProfileField> profileElements = result.getFields();
		Calendar birthdayCalendar = Calendar.getInstance(DateUtils.getUTCTimeZone());
		// Fields with empty content are skipped, leaving the matching control as the layout set
		// it; fields with unknown ids are ignored.
		for (ProfileField profile : profileElements) {
			
			if (!TextUtils.isEmpty(profile.getContent())) {
				
				if (profile.getId().equals(FieldIdName)) {
					nameValue.setText(profile.getContent());
				}
				else if (profile.getId().equals(FieldIdZipCode)) {
					zipCodeValue.setText(profile.getContent());
				}
				else if (profile.getId().equals(FieldIdCity)) {
					cityValue.setText(profile.getContent());
				}
				else if (profile.getId().equals(FieldIdMobilePhoneNumber)) {
					mobilePhoneNumberValue.setText(profile.getContent());
				}
				else if (profile.getId().equals(FieldIdBirthdate)) {
					
					// Converts the server pattern to the control's pattern. For example,
					// "1980-05-17T00:00:00Z" becomes "1980-05-17". Both the text and the calendar
					// are in the UTC zone, so the day stays the saved one in any time zone.
					birthdayDateUTC = DateUtils.transformUTCDateSafe(profile.getContent(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd");
					birthdayCalendar.setTime(DateUtils.parse(profile.getContent(), "yyyy-MM-dd'T'HH:mm:ss'Z'", DateUtils.getUTCTimeZone()));
				}
				else if (profile.getId().equals(FieldIdGender)) {
					// The content must be a decimal protocol id, which Gender maps to a radio
					// button id.
					genderValue.check(Gender.getUIComponentId(Integer.valueOf(profile.getContent())));
				}
				else if (profile.getId().equals(FieldIdInterests)) {
					
					// The content is parsed into a list of interest protocol ids; ids whose
					// checkbox is not found in the layout are skipped by the null check below.
					List<Integer> interests = ListUtils.build(profile.getContent());
					for (Integer interest : interests) {
						
						CheckBox checkBox = (CheckBox) findViewById(Interests.getUIComponentId(interest));
						if (checkBox != null) {
							checkBox.setChecked(true);
						}
					}
				}
			}
		}
		
		// Calendar.MONTH is zero-based, so a May birthdate passes 4 as the month.
		birthdateValue.initializeDatePicker(birthdayDateUTC, DateFormatType.STANDARD, birthdayCalendar.get(Calendar.YEAR), birthdayCalendar.get(Calendar.MONTH), birthdayCalendar.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * The request is built here on the UI thread from the current form, so the background task
	 * never reads views.
	 */
	private void submitButtonAction() {
		
		UpdateUserProfileTask updateUserProfileTask = new UpdateUserProfileTask(buildUpdateRequest());
		updateUserProfileTask.execute();
	}
	
	/**
	 * Creates the update request according to UI component values.
	 * 
	 * @return the update request. 
	 */
	protected UserProfileRequest buildUpdateRequest() {
		
		// Always sends all seven fields, with empty text for empty controls, so a cleared control
		// is sent as an empty value.
		final UserProfileRequest request = new UserProfileRequest();
		
		ArrayList<ProfileField> contentFields = new ArrayList<ProfileField>(7);
		contentFields.add(new ProfileField(FieldIdName, nameValue.getText().toString()));
		contentFields.add(new ProfileField(FieldIdZipCode, zipCodeValue.getText().toString()));
		contentFields.add(new ProfileField(FieldIdCity, cityValue.getText().toString()));
		contentFields.add(new ProfileField(FieldIdMobilePhoneNumber, mobilePhoneNumberValue.getText().toString()));
		// An empty or null date is passed through as it is; otherwise the control's "yyyy-MM-dd"
		// value is reformatted to the server's UTC pattern, the reverse of initializeUI.
		contentFields.add(new ProfileField(FieldIdBirthdate, 
				TextUtils.isEmpty(birthdateValue.getDateValue()) ? birthdateValue.getDateValue() : DateUtils.formatUTCDate(birthdateValue.getDateValue(), "yyyy-MM-dd", "yyyy-MM-dd'T'HH:mm:ss'Z'")));
		// -1 is the RadioGroup value for no selection, sent as an empty string; otherwise the
		// radio button id is mapped back to the gender protocol id.
		contentFields.add(new ProfileField(FieldIdGender, genderValue.getCheckedRadioButtonId() == -1 ? "" : String.valueOf(Gender.getProtocolId(genderValue.getCheckedRadioButtonId()))));
		
		// Collects the protocol ids of the checked interests in enum order, and ListUtils.build
		// turns them into the field's content.
		List<Integer> interestSelected = new ArrayList<Integer>();
		for (Interests interest : Interests.values()) {
			
			CheckBox checkBox = (CheckBox) findViewById(interest.getUiComponentId());
			if (checkBox != null && checkBox.isChecked()) {
				interestSelected.add(interest.getProtocolId());
			}
		}
		
		contentFields.add(new ProfileField(FieldIdInterests, ListUtils.build(interestSelected)));
		
		request.setFields(contentFields);
		
		// The country code is sent only when the country view shows text, which this class sets
		// from the server's country or the picker result.
		if (!TextUtils.isEmpty(countryValue.getText().toString())) {
			request.setCountryCode(selectedLocale.getCountry());
		}
		
		return request;
	}
	
	/**
	 * Sends the prebuilt request in the background and reports success or failure with a popup;
	 * the progress dialog opened before the call is dismissed when it completes.
	 */
	private class UpdateUserProfileTask extends AsyncTask<String, Integer, ResponseEntity<UpdateUserProfileResponse>> {

		private ProgressDialog progressDialog;
		private UserProfileRequest request;
		
		public UpdateUserProfileTask(final UserProfileRequest request) {
			this.request = request;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, UpdateUserProfileActivity.this, R.string.loading);
		}

		@Override
		protected ResponseEntity<UpdateUserProfileResponse> doInBackground(String... params) {
			return UpdateUserProfileService.updateUserProfile(UpdateUserProfileActivity.this, request);
		}

		@Override
		protected void onPostExecute(ResponseEntity<UpdateUserProfileResponse> updateUserProfileResponse) {
			
			super.onPostExecute(updateUserProfileResponse);
			progressDialog.dismiss();
			
			// Only the success popup carries RETURN_USER_PROFILE_COMPLETED, which leads
			// onActivityResult to close the screen; on failure the form stays open so the user can
			// submit again.
			if (WebServicesUtils.isSuccessResponse(updateUserProfileResponse)) {
				
				Resources resources = AlvaRexApplication.getInstance().getResources();
				AlvaRexApplication.getInstance().popupMessage(UpdateUserProfileActivity.this, resources.getString(R.string.com_alvarex_information), resources.getString(R.string.com_alvarex_update_profile_success_message), null, RETURN_USER_PROFILE_COMPLETED);
			}
			else {
				AlvaRexApplication.getInstance().popupMessage(UpdateUserProfileActivity.this, R.string.com_alvarex_error_generic);
			}
		}
	}
	
	/**
	 * This class is used for making a request for getting user info from
	 * the server.
	 * 
	 */
	private class GetUserProfileTask extends AsyncTask<String, Integer, ResponseEntity<UpdateUserProfileResponse>> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute.
		 */
		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, UpdateUserProfileActivity.this, R.string.loading);
		}

		@Override
		protected ResponseEntity<UpdateUserProfileResponse> doInBackground(String... params) {
			return GetUserProfileService.getUserProfile(UpdateUserProfileActivity.this);
		}

		@Override
		protected void onPostExecute(ResponseEntity<UpdateUserProfileResponse> result) {
			
			super.onPostExecute(result);
			progressDialog.dismiss();
			
			// Without the profile the form cannot be filled, so a failed load shows the generic
			// error and closes the screen.
			if (WebServicesUtils.isSuccessResponse(result)) {
				
				initializeUI(result.getBody());
			}
			else {
				
				AlvaRexApplication.getInstance().popupMessage(UpdateUserProfileActivity.this, R.string.com_alvarex_error_generic);
				finish();
			}
		}
	}
}
