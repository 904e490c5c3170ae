/*
 * Runs the account sign-up form. The sign-up click validates the email, password length and
 * confirmation locally, then either starts RegisterTask or waits for the terms-and-conditions
 * request to return OK in onActivityResult. The country comes from the device locale unless
 * ImplementationUtils supplies an override country; without an override, tapping the country opens
 * CountrySelectionActivity, and its result rebuilds selectedLocale. RegisterTask registers and
 * then logs in on a background thread. A full success sets result 1 and finishes, error code 20015
 * shows the already-used message, and anything else shows a generic error.
 */
package com.alvarex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.tasks.LoginService;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.Utils;
import com.alvarex.basis.notifications.PushNotificationsUtilities;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.RegisterUserService;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;
import com.alvarex.basis.webservices.enduser.resources.RegisterResponse;
import com.alvarex.implementation.ImplementationUtils;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.Locale;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Activity responsible for the user add a new account
 */
public class RegisterActivity extends SherlockActivity {

	/**
	 * Starts as the device default; a country selection replaces only the country and keeps the
	 * default language.
	 */
	private Locale selectedLocale;
	
	private EditText emailInput;
	
	private EditText password;
	
	private EditText confirmPassword;
	
	private TextView countryValue;
	
	/**
	 * Request code that tells onActivityResult the terms screen returned, distinct from
	 * RETURN_COUNTRY_SELECTION.
	 */
	private static final int TERMS_CONDITIONS_DIALOG_REQUEST_CODE = 372312;
	
    private static final int RETURN_COUNTRY_SELECTION = 100;
    
    /**
     * Sets up the registration form: binds the views,
     * applies the fonts and the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);

        selectedLocale = Locale.getDefault();
        
        TextView emailLabel = (TextView)findViewById(R.id.email_label);
        FontManager.setRobotoRegular(emailLabel);
        
        emailInput = (EditText)findViewById(R.id.register_edittext_email);
        FontManager.setRobotoRegular(emailInput);
        
        TextView passwordLabel = (TextView)findViewById(R.id.password_label);
        FontManager.setRobotoRegular(passwordLabel);
        
        TextView passwordRules = (TextView)findViewById(R.id.password_rules);
        FontManager.setRobotoRegular(passwordRules);
        
        password = (EditText)findViewById(R.id.register_edittext_password);
        FontManager.setRobotoRegular(password);
        
        TextView repeatPassword = (TextView)findViewById(R.id.repeat_password);
        FontManager.setRobotoRegular(repeatPassword);
        
        confirmPassword = (EditText)findViewById(R.id.register_edittext_password_confirmation);
        FontManager.setRobotoRegular(confirmPassword);
        
        TextView countryLabel = (TextView)findViewById(R.id.country_label);
        FontManager.setRobotoRegular(countryLabel);
        
        countryValue = (TextView)findViewById(R.id.country_value);    
        FontManager.setRobotoRegular(countryValue);
        
    	// With an override country the row is hidden and gets no click listener, and RegisterTask
    	// sends the override instead of selectedLocale.
    	if(ImplementationUtils.overrideRegistrationCountry() != null)
    	{
    			// INVISIBLE rather than GONE, so the hidden row still takes its space in the
    			// layout.
    			countryValue.setVisibility(View.INVISIBLE);
    			countryLabel.setVisibility(View.INVISIBLE);
    	}
    	else
    	{
    		countryValue.setOnClickListener(countrySelectionClickListener);
    		// Shows the country name in the device's current language.
    		countryValue.setText(selectedLocale.getDisplayCountry());
    	}
        
        Button signUpButton = (Button)findViewById(R.id.register_button_sign_up);
        signUpButton.setOnClickListener(signUpClickListener);
        FontManager.setRobotoRegular(signUpButton);
        
        //set the name of the component
        AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), getResources().getString(R.string.register_create_an_account));
    }

	@Override
	public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
		// The home item is the action-bar back button set up at the end of onCreate.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}
    
    private View.OnClickListener countrySelectionClickListener = new View.OnClickListener() 
    {
		@Override
		public void onClick(View v) 
		{			
			Intent countrySelection = new Intent(RegisterActivity.this, CountrySelectionActivity.class);
			// Sends the current country code under the same key the result is read from in
			// onActivityResult.
			countrySelection.putExtra("tokenSelection", selectedLocale.getCountry());
			startActivityForResult(countrySelection, RETURN_COUNTRY_SELECTION);
		}
	};
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selection or missing data leaves the previous country in place.
		if(requestCode == RETURN_COUNTRY_SELECTION && resultCode == RESULT_OK && data != null)
		{
			String countryCode = data.getExtras().getString("tokenSelection");		
			
			// Keeps the default language and swaps only the country; for example, language en and
			// code DE give en_DE, displayed as Germany.
			selectedLocale = new Locale(Locale.getDefault().getLanguage(), countryCode);
			countryValue.setText(selectedLocale.getDisplayCountry());
		}
		else if(requestCode == TERMS_CONDITIONS_DIALOG_REQUEST_CODE && resultCode == RESULT_OK)
		{
			if(AlvaRexApplication.hasActiveInternetConnection(this, true))
			{
				// The fields are read again here without repeating the checks made on the sign-up
				// click.
				String emailValue = emailInput.getText().toString();
				String passwordValue = password.getText().toString();
				
				RegisterTask registerTask = new RegisterTask(emailValue, passwordValue);
				registerTask.execute();
			}
		}
	}
    
	/**
	 * Listener used for Sign-Up button click.
	 */
	private View.OnClickListener signUpClickListener = new View.OnClickListener() 
    {
		@Override
		public void onClick(View v) 
		{
			if(AlvaRexApplication.hasActiveInternetConnection(RegisterActivity.this, true))
			{
				// The checks below run in order, and only the first failing one shows its message.
				String emailValue = emailInput.getText().toString();
				String passwordValue = password.getText().toString();
				String passwordConfirmValue = confirmPassword.getText().toString();
				
				//check the email format
				if(!Utils.isValidEmail(emailValue))
				{
					AlvaRexApplication.getInstance().popupMessage(RegisterActivity.this, R.string.register_error_invalid_email);
				}
				//check password length
				else if(!checkPassWord(passwordValue))
				{
					AlvaRexApplication.getInstance().popupMessage(RegisterActivity.this, R.string.register_error_password_rules);
				}
				//check password equality
				else if(!checkPassWord(passwordValue, passwordConfirmValue))
				{
					AlvaRexApplication.getInstance().popupMessage(RegisterActivity.this, R.string.register_error_password_different);
				}
				else
				{	
					// When this returns true, registration waits for the
					// TERMS_CONDITIONS_DIALOG_REQUEST_CODE result; when false, it starts
					// immediately.
					if(!ImplementationUtils.isTermsAndConditionsEnable(RegisterActivity.this, TERMS_CONDITIONS_DIALOG_REQUEST_CODE))
					{
						RegisterTask registerTask = new RegisterTask(emailValue, passwordValue);
						registerTask.execute();
					}
				}
			}
		}
	};
	
	/**
	 * 
	 * Creates an asynchronous task to send the registration for the backend.
	 *
	 */
	public class RegisterTask extends AsyncTask<String, Integer, Long> 
	{
		/**
		 * first holds the HTTP response that decides success; second holds the error body checked
		 * for code 20015.
		 */
		private Pair<ResponseEntity<RegisterResponse>, ErrorResponse> registerResponse;
		
		/**
		 * Set only when registration succeeds, so it stays null otherwise and the OK check in
		 * onPostExecute fails.
		 */
		private HttpStatus response;
		
		/**
		 * Holds the email, which is used for registration and login and shown in the already-used
		 * message.
		 */
		private String uniqueIdentifier;
		
		private String password;
				
		private ProgressDialog progressDialog;
		
		public RegisterTask(String uniqueIdentifier, String password)
		{
			this.uniqueIdentifier = uniqueIdentifier;
			this.password = password;
		}
		
		@Override
		protected void onPreExecute() 
		{	
			super.onPreExecute();
			progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, RegisterActivity.this, R.string.loading);
		}

		@Override
		protected Long doInBackground(String... params) 
		{
			// The override country takes precedence over the selected locale's country code.
			registerResponse = RegisterUserService.registerUser(
					uniqueIdentifier,
					password,
					ImplementationUtils.overrideRegistrationCountry() != null ? ImplementationUtils.overrideRegistrationCountry() : selectedLocale.getCountry());
			
			if(WebServicesUtils.isSuccessResponse(registerResponse.first))
			{
				// Logs in with the same credentials only after a successful registration, so the
				// caller receives a logged-in session.
				response = LoginService.login(RegisterActivity.this, uniqueIdentifier, password);
			}
			// The return value is unused; the outcome is carried in registerResponse and response.
			return null;
		}
		
		@Override
		protected void onPostExecute(Long result) 
		{	
			progressDialog.dismiss();
			
			// Registration and login must both succeed; a registration that succeeds with a failed
			// login falls through to the checks below.
			if(WebServicesUtils.isSuccessResponse(registerResponse.first) && HttpStatus.OK.equals(response))
			{
				PushNotificationsUtilities.handleGCMService();
				
				// Reports 1 as the result code to the activity that started registration.
				setResult(1);
				finish();
			} 
			else if(WebServicesUtils.isError(registerResponse.second, "20015"))
			{
				// Inserts the entered email into the already-used message.
				AlvaRexApplication.getInstance().popupMessage(RegisterActivity.this, String.format(getResources().getString(R.string.error_register_already_used), uniqueIdentifier));
			}
			else
			{
				AlvaRexApplication.getInstance().popupMessage(RegisterActivity.this, R.string.com_alvarex_error_generic);
			}
			
		}
	}
	
	/**
	 * Checks if the password allow minimum of a 4 charters size.
	 * @param password
	 * @return
	 */
	private static boolean checkPassWord(String password)
	{
		// Only length counts: "abcd" passes, "abc" fails, and null fails.
		return password != null && password.length() >= 4;
	}
	
	/**
	 * Checks if the password is equal than its confirmation
	 * @param password
	 * @param passwordConfirmation
	 * @return
	 */
	private static boolean checkPassWord(String password, String passwordConfirmation)
	{
		// compareTo returning 0 means an exact, case-sensitive match; null on either side fails.
		return password != null && passwordConfirmation != null && password.compareTo(passwordConfirmation) == 0;
	}
}
