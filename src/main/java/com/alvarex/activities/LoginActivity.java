/*
 * Decides on creation between two paths: an account stored as ACTIVE skips the form, forwards to
 * HomeActivity with the fragment id taken from the launching intent, may start the PIN check, and
 * finishes. Any other status shows the login form, with a status message in the title for blocked
 * or change states. Signing in validates the fields, may first route through a terms dialog, then
 * runs LoginTask with the lowercased email. onActivityResult chains registration, profile update,
 * tutorial and information screens, and resumes a login held back by the terms dialog.
 */
package com.alvarex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvarex.activities.tasks.LoginTask;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.Utils;
import com.alvarex.basis.utils.AccountStatus;
import com.alvarex.basis.utils.UserStorage;
import com.alvarex.implementation.ImplementationUtils;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.PinUtils;
import com.alvarex.utils.UIComponentsUtils;

import java.util.Locale;

/**
 * Class of the Login Activity
 * 
 */
public class LoginActivity extends Activity {
    // Request code for the RegisterActivity activity.
    private static final int REGISTER_RETURN = 100;
    // Activity result request code
    private static final int UPDATE_PROFILE_RETURN = 101;
    /**
     * Request code for the terms dialog; a RESULT_OK for it makes onActivityResult start the login
     * that loginButtonAction held back. It must differ from REGISTER_RETURN and
     * UPDATE_PROFILE_RETURN or results would be routed to the wrong branch.
     */
    private static final int TERMS_CONDITIONS_DIALOG_REQUEST_CODE = 372312;

    /**
     * Extra keys read from the launching intent only on the ACTIVE path; the fragment id is passed
     * to HomeActivity under the same key.
     */
    public static final String tokenIsFromNotification = "tokenIsFromNotification";
    public static final String tokenOpenFragmentId = "tokenOpenFragmentId";

    // variables
    private EditText email;
    /**
     * Both fields are assigned only on the non-ACTIVE path; on the ACTIVE path the activity
     * finishes before any listener can read them.
     */
    private EditText password;
    /**
     * Used only when a status message replaces the title; TextView.setTextSize(float) takes scaled
     * pixels.
     */
    private final static int titleAccountStatusTextSize = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // removes the title bar of the login activity
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_layout);

        // if the account is already active move to HomeActivity
        AccountStatus accountStatus = UserStorage.getAccountStatus();
        if (accountStatus == AccountStatus.ACTIVE) {
            boolean isFromNotification = false;
            // Defaults of false and 0 hold when there are no extras or a key is absent.
            int openFragmentId = 0;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                isFromNotification = extras.getBoolean(
                        LoginActivity.tokenIsFromNotification, false);
                openFragmentId = extras.getInt(
                        LoginActivity.tokenOpenFragmentId, 0);
            }
            Intent homeActivityIntent = new Intent(this, HomeActivity.class);
            // CLEAR_TOP removes activities stacked above an existing HomeActivity in the task.
            homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeActivityIntent.putExtra(LoginActivity.tokenOpenFragmentId,
                    openFragmentId);
            startActivity(homeActivityIntent);
            // A notification launch always goes through launchPinFromNotification, whether or not
            // isPinEnable is true; otherwise the PIN screen is started only when the PIN is
            // enabled.
            if (isFromNotification) {
                PinUtils.launchPinFromNotification(this,
                        PinVerifyActivity.class, null, 0);
            } else if (PinUtils.isPinEnable()) {
                PinUtils.launchPin(this, PinVerifyActivity.class);
            }
            // Finishing here keeps the login screen out of the back stack once the user is already
            // signed in.
            this.finish();
        } else {
            /*
             * Title
             */
            TextView titleLabel = (TextView) this.findViewById(R.id.title);
            FontManager.setRobotoLight(titleLabel);
            // Only these three statuses change the title; any other non-ACTIVE status keeps the
            // layout's own title text and size.
            if (accountStatus == AccountStatus.BLOCKED) {
                titleLabel.setText(getResources().getString(
                        R.string.account_status_blocked));
                titleLabel.setTextSize(titleAccountStatusTextSize);
            } else if (accountStatus == AccountStatus.CHANGE_EMAIL) {
                titleLabel.setText(getResources().getString(
                        R.string.account_status_change_email));
                titleLabel.setTextSize(titleAccountStatusTextSize);
            } else if (accountStatus == AccountStatus.CHANGE_MSISDN) {
                titleLabel.setText(getResources().getString(
                        R.string.account_status_change_msisdn));
                titleLabel.setTextSize(titleAccountStatusTextSize);
            }

            /*
             * Enter Email
             */
            TextView instructionsLabel = (TextView) this
                    .findViewById(R.id.login_instructions);
            FontManager.setRobotoLight(instructionsLabel);
            TextView emailLabel = (TextView) this
                    .findViewById(R.id.email_label);
            FontManager.setRobotoLight(emailLabel);
            email = (EditText) this.findViewById(R.id.login_edittext_email);
            // Lowercases the address when focus leaves the field, matching the lowercasing done
            // before LoginTask runs.
            email.setOnFocusChangeListener(emailViewOnFocusChangeListener);
            FontManager.setRobotoLight(email);

            /*
             * Enter Password
             */
            TextView passwordLabel = (TextView) this
                    .findViewById(R.id.password_label);
            FontManager.setRobotoLight(passwordLabel);
            password = (EditText) this
                    .findViewById(R.id.login_edittext_password);
            FontManager.setRobotoLight(password);
            // Lets the keyboard's Done action on the password field submit the form like the
            // sign-in button.
            password.setOnEditorActionListener(loginEditorActionListener);

            /*
             * Forgot Password Button
             */
            TextView forgotPassword = (TextView) this
                    .findViewById(R.id.login_forgot_password);
            FontManager.setRobotoLight(forgotPassword);
            UIComponentsUtils.setUnderlineText(forgotPassword,
                    getResources().getText(R.string.login_forgot_password)
                            .toString());
            forgotPassword.setOnClickListener(forgotPasswordClickListener);

            /*
             * Sign Up Button
             */
            Button loginButton = (Button) this
                    .findViewById(R.id.login_btn_signup);
            FontManager.setRobotoLight(loginButton);
            loginButton.setOnClickListener(loginButtonClickListener);

            /*
             * Create an Account Button
             */
            TextView register = (TextView) this
                    .findViewById(R.id.login_btn_create_an_account);
            UIComponentsUtils.setUnderlineText(register,
                    getResources().getText(R.string.login_create_an_account)
                            .toString());
            FontManager.setRobotoLight(register);
            register.setOnClickListener(registerClickListener);
        }

        /*
         * Set image format for the background image
         */
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Registration continues only when RegisterActivity returns the literal code 1
        // (Activity.RESULT_FIRST_USER); any other result leaves the user on the login form.
        if (requestCode == REGISTER_RETURN && resultCode == 1) {
            Intent intent = new Intent(this, UpdateUserProfileActivity.class);
            startActivityForResult(intent, UPDATE_PROFILE_RETURN);
        } else if (requestCode == UPDATE_PROFILE_RETURN) {
            Intent intent = new Intent(this, TutorialActivity.class);
            startActivity(intent);

            // Started after the tutorial, so the information screen is launched last and appears
            // above it.
            Intent activationInformation = new Intent(this,
                    InformationActivity.class);
            activationInformation.putExtra(InformationActivity.tokenTitle,
                    getResources().getString(R.string.com_alvarex_information));
            activationInformation.putExtra(
                    InformationActivity.tokenDescription,
                    getResources().getString(
                            R.string.com_alvarex_register_instructions));
            startActivity(activationInformation);

            ImplementationUtils.havePromoSpot(this);
            // The login screen is closed after the post-registration screens are launched.
            finish();
        } else if (requestCode == TERMS_CONDITIONS_DIALOG_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Connectivity is checked again because time has passed while the dialog was open; the
            // credentials are read from the fields as they are now.
            if (AlvaRexApplication.hasActiveInternetConnection(this, true)) {
                LoginTask loginTask = new LoginTask(LoginActivity.this, email
                        .getText().toString().toLowerCase(Locale.getDefault()),
                        password.getText().toString());
                loginTask.execute();
            }
        }
        // The superclass is called for every request code, after the branches above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /****************************************/
    /****************************************/
    /** Authentication and mandatory fields **/
    /****************************************/
    /****************************************/

    /**
     * Manages the login button control action
     */
    private void loginButtonAction() {
        // When the connectivity check fails, nothing is started from this method.
        if (AlvaRexApplication.hasActiveInternetConnection(this, true)) {
            // An invalid email or an empty password shows an error popup and stops before any
            // network call.
            if (!Utils.isValidEmail(email.getText())
                    || TextUtils.isEmpty(password.getText())) {
                AlvaRexApplication.getInstance().popupMessage(
                        LoginActivity.this,
                        R.string.error_login_invalid_credentials);
                return;
            }

            // When this returns true, login is not started here; it runs later from
            // onActivityResult once the terms dialog returns RESULT_OK.
            if (!ImplementationUtils.isTermsAndConditionsEnable(this,
                    TERMS_CONDITIONS_DIALOG_REQUEST_CODE)) {
                // The email is lowercased with the default locale, while the password is sent
                // exactly as typed.
                LoginTask loginTask = new LoginTask(LoginActivity.this, email
                        .getText().toString().toLowerCase(Locale.getDefault()),
                        password.getText().toString());
                loginTask.execute();
            }
        }
    }

    /******************************/
    /******************************/
    /******** Button events *******/
    /******************************/
    /******************************/

    /**
     * Manages the 'Action Done' (Keyboard's 'Enter' button) event in the
     * password field
     */
    private TextView.OnEditorActionListener loginEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the Done action is consumed; returning false for other actions leaves their
            // default handling in place.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                loginButtonAction();
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Manages the singup button control action
     */
    private OnClickListener loginButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            loginButtonAction();
        }
    };

    /**
     * Manages the create an account button control action
     */
    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LoginActivity.this,
                    RegisterActivity.class);
            // Started for a result so that the REGISTER_RETURN branch in onActivityResult can
            // continue to the profile update.
            startActivityForResult(intent, REGISTER_RETURN);
        }
    };

    /**
     * Manages the forgot password button control action
     */
    private OnClickListener forgotPasswordClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AlvaRexApplication.hasActiveInternetConnection(
                    LoginActivity.this, true)) {
                // The forgot-password screen opens only when a connection is available.
                Intent i = new Intent(LoginActivity.this,
                        ForgotPasswordActivity.class);
                startActivity(i);
            }
        }
    };

    /*******************************/
    /*******************************/
    /** email EditText listeners **/
    /*******************************/
    /*******************************/

    /**
     * Modifies the behavior of the email text box. When we leave the email text
     * box converts the user input to lower case.
     */
    private View.OnFocusChangeListener emailViewOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Acts only when focus is lost; gaining focus leaves the text untouched.
            if (!hasFocus) {
                email.setText(email.getText().toString()
                        .toLowerCase(Locale.getDefault()));
            }
        };
    };

    /*****************************/
    /*****************************/
    /** back press **/
    /*****************************/
    /*****************************/

    @Override
    public void onBackPressed() {
        // Moves the whole task to the background instead of finishing, so Back never returns to a
        // previous screen and the activity stays alive.
        moveTaskToBack(true);
    }
}
