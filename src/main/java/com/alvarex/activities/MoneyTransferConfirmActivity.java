/*
 * Shows a money transfer for the user to confirm, and sends it in the background when they tap
 * confirm. onCreate reads the amount, destination, message and card details from the launching
 * intent's extras into fields, then fills the summary views from them. The button listener checks
 * connectivity and starts MoneyTransferTask with the current amount, destination and message. The
 * task shows a progress dialog and calls MoneyTransferService off the main thread. It then reports
 * the outcome through a popup and the activity result before closing the screen.
 */
package com.alvarex.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.MoneyTransferService;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.Locale;

import org.springframework.http.ResponseEntity;

public class MoneyTransferConfirmActivity extends AbstractPinSherlockActivity {
    private String amount;
    private String destination;
    private String message;
    private String cardAlias;
    private String cardNumber;
    
    /**
     * Extra keys under which the launching intent must put each value; onCreate reads them by
     * these names, and a missing key leaves its field null.
     */
    public static final String tokenAmount = "tokenAmount";
    public static final String tokenDestination = "tokenDestination";
    public static final String tokenMessage = "tokenMessage";
    public static final String tokenCardAlias = "tokenCardAlias";
    public static final String tokenCardNumber = "tokenCardNumber";
    
    /**
     * Each tap that passes the connectivity check builds and runs a new task, since an AsyncTask
     * instance can only be executed once.
     */
    private View.OnClickListener continuePurchaseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AlvaRexApplication.hasActiveInternetConnection(MoneyTransferConfirmActivity.this, true)) {
                MoneyTransferTask transferTask = new MoneyTransferTask(amount, destination, message);
                transferTask.execute();
            }
        };
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.money_transfer_financial_transaction_confirmation_layout);
        
        // The fields stay null when the intent carries no extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            amount = extras.getString(tokenAmount);
            destination = extras.getString(tokenDestination);
            message = extras.getString(tokenMessage);
            cardAlias = extras.getString(tokenCardAlias);
            cardNumber = extras.getString(tokenCardNumber);
        }
        
        TextView issuerName = (TextView) findViewById(R.id.issuer_name);
        issuerName.setText(destination);
        FontManager.setRobotoRegular(issuerName);
        
        TextView price = (TextView) findViewById(R.id.tr_amount);
        // The amount string is passed to getPriceInformation with a fixed euro suffix; no currency
        // is read from the extras.
        price.setText(UIComponentsUtils.getPriceInformation(amount, " EUR"));
        FontManager.setRobotoRegular(price);
        
        // The alias and number rows are made visible only when their value is non-empty; otherwise
        // they keep the visibility the layout gives them.
        if (!TextUtils.isEmpty(cardAlias)) {
            TextView paymentMethod = (TextView) findViewById(R.id.payment_method);
            // Upper-cased with the device's default locale.
            paymentMethod.setText(cardAlias.toUpperCase(Locale.getDefault()));
            paymentMethod.setVisibility(View.VISIBLE);
            FontManager.setRobotoRegular(paymentMethod);
        } 
        
        if (!TextUtils.isEmpty(cardNumber)) {
            TextView paymentMethodNumber = (TextView) findViewById(R.id.payment_method_number);
            paymentMethodNumber.setText(cardNumber);
            paymentMethodNumber.setVisibility(View.VISIBLE);
            FontManager.setRobotoRegular(paymentMethodNumber);
        }
        
        TextView descriptionView = (TextView) findViewById(R.id.description);
        // The message is shown wrapped in literal double quotes.
        descriptionView.setText("\"" + message + "\"");
        FontManager.setRobotoRegular(descriptionView);
        
        Button continuePurchase = (Button) findViewById(R.id.continue_purchase);
        continuePurchase.setOnClickListener(continuePurchaseListener);
        FontManager.setRobotoLight(continuePurchase);
        
        AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), 
                getResources().getString(R.string.top_bar_send_money));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes the screen without sending a transfer; the item
        // still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Holds the request values passed to its constructor, and doInBackground uses these rather
     * than the activity's fields.
     */
    private class MoneyTransferTask extends AsyncTask<Void, Void, ResponseEntity<Void>>{
        private String amount;
        private String destination;
        private String message;
        
        private ProgressDialog progressDialog;
        
        public MoneyTransferTask(String amount, String destination, String message){
            this.amount = amount;
            this.destination = destination;
            this.message = message;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created on the main thread before doInBackground runs, and
            // onPostExecute dismisses it.
            progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, 
                    MoneyTransferConfirmActivity.this, R.string.loading);
        }
        
        @Override
        protected ResponseEntity<Void> doInBackground(Void... params) {
            // The service takes destination, amount and message in that order, which differs from
            // the constructor's order of amount, destination and message.
            return MoneyTransferService.transfer(MoneyTransferConfirmActivity.this, destination, amount, message);
        }
        
        @Override
        protected void onPostExecute(ResponseEntity<Void> result) {
            super.onPostExecute(result);
            
            progressDialog.dismiss();
            
            // Success is judged by WebServicesUtils.isSuccessResponse; any result it rejects shows
            // the error popup and sets RESULT_CANCELED.
            if (WebServicesUtils.isSuccessResponse(result)) {
                AlvaRexApplication.getInstance().popupMessage(MoneyTransferConfirmActivity.this, 
                        R.string.send_money_success);
                setResult(RESULT_OK);
            } else {
                AlvaRexApplication.getInstance().popupMessage(MoneyTransferConfirmActivity.this, 
                        R.string.error_money_transfer_error);
                setResult(RESULT_CANCELED);
            }
            // The screen closes on both outcomes, so the caller learns what happened only from the
            // result code.
            finish();
            
        }
    }
}
