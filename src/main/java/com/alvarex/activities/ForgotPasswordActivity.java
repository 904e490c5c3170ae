package com.alvarex.activities;

import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.RecoverPasswordService;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import org.springframework.http.ResponseEntity;

/**
 * Screen that asks for an e-mail address and requests password recovery for it. On success it
 * shows a message and closes itself.
 */
public class ForgotPasswordActivity extends SherlockActivity {

    private EditText email;
    /**
     * Notified when actions occur on the e-mail EditText.
     */
    private TextView.OnEditorActionListener recoverEditorActionListener = new TextView.OnEditorActionListener() {
        // Returns true only for the Done action, which consumes it. Other IME actions are left to
        // the default handling.
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean goNextStep = false;

            // If it's the "Done" button
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                recoverButtonAction();
                goNextStep = true;
            }

            return goNextStep;
        }
    };

    /**
     * Called when a click occurs on the recover button.
     */
    private View.OnClickListener recoverPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            recoverButtonAction();
        }
    };

    /**
     * Sends the recovery request off the UI thread and shows a progress dialog while it runs.
     */
    private class ForgotPasswordTask extends AsyncTask<Void, Void, ResponseEntity<Void>> {
        private String uniqueIdentifier;
        private ProgressDialog progressDialog;

        public ForgotPasswordTask(String uniqueIdentifier) {
            this.uniqueIdentifier = uniqueIdentifier;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = UIComponentsUtils.createProgressDialog(progressDialog,
                    ForgotPasswordActivity.this, R.string.loading);
        }

        @Override
        protected ResponseEntity<Void> doInBackground(Void... params) {
            return RecoverPasswordService.recoverPassword(this.uniqueIdentifier);
        }

        @Override
        protected void onPostExecute(ResponseEntity<Void> result) {
            super.onPostExecute(result);

            // The dialog is dismissed before either popup so it never covers the result message.
            progressDialog.dismiss();

            // Only a success response closes the screen. Any other outcome keeps it open with the
            // typed address so the user can retry.
            if (WebServicesUtils.isSuccessResponse(result)) {
                AlvaRexApplication.getInstance().popupMessage(ForgotPasswordActivity.this,
                        R.string.com_alvarex_forgotpassword_message_success_recoveringpassword);
                finish();
            } else {
                AlvaRexApplication.getInstance().popupMessage(ForgotPasswordActivity.this,
                        R.string.com_alvarex_error_generic);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgot_password_layout);

        final TextView title = (TextView) findViewById(R.id.title);
        FontManager.setRobotoRegular(title);
        final TextView emailLabel = (TextView) findViewById(R.id.email_label);
        FontManager.setRobotoRegular(emailLabel);

        this.email = (EditText) findViewById(R.id.edittext_email);
        FontManager.setRobotoRegular(this.email);
        this.email.setOnEditorActionListener(this.recoverEditorActionListener);

        Button recoverButton = (Button) findViewById(R.id.recover_btn);
        recoverButton.setOnClickListener(this.recoverPasswordClickListener);
        FontManager.setRobotoRegular(recoverButton);


        getWindow().setFormat(PixelFormat.RGBA_8888);
        AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(),
                getResources().getString(R.string.login_forgot_password_action_bar_title));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation simply closes this screen, and the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The recover button handle function.
     */
    private void recoverButtonAction() {
        if (AlvaRexApplication.hasActiveInternetConnection(ForgotPasswordActivity.this, true)) {
            if (Utils.isValidEmail(this.email.getText().toString())) {
                ForgotPasswordTask task = new ForgotPasswordTask(this.email.getText().toString());
                task.execute();
            } else {
                AlvaRexApplication.getInstance().popupMessage(ForgotPasswordActivity.this, R.string.register_error_invalid_email);
            }
        }
    }
}
