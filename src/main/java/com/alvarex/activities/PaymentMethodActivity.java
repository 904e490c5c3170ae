/*
 * Shows one saved payment method and lets the user delete it. onCreate takes a
 * PaymentMethodResponse and its list position from the intent extras and fills the card views. For
 * SVA-type methods it also starts GetSVABalanceTask, which fetches the balance in the background
 * and reveals the balance row on success. The remove menu item asks for confirmation and then runs
 * RemovePaymentInstrumentTask; a successful removal returns DELETED_RETURN with the same list
 * position and closes the screen. Both tasks read the paymentMethod field, so it must be set
 * before either starts.
 */
package com.alvarex.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetSVABalanceService;
import com.alvarex.basis.webservices.enduser.RemovePaymentInstrumentService;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodBalanceResponse;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodResponse;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodTypeV2;
import com.alvarex.utils.PaymentMethodUtils;
import com.alvarex.utils.UIComponentsUtils;

import java.util.Locale;

import org.springframework.http.ResponseEntity;

public class PaymentMethodActivity extends AbstractPinSherlockActivity {
    private PaymentMethodResponse paymentMethod;
    /**
     * Position of this method in the caller's list; it is only carried through and handed back in
     * the deletion result.
     */
    private int paymentMethodListPosition;
    
    public static final String tokenPaymentMethod = "tokenPaymentMethod";
    public static final String tokenPaymentMethodListPosition = "tokenPaymentMethodListPosition";
    /**
     * Custom result code meaning the method was removed; the result data holds
     * tokenPaymentMethodListPosition.
     */
    public static final int DELETED_RETURN = 100;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView. The indeterminate spinner is
        // then hidden until the balance task turns it on.
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.payment_method_layout);
        setSupportProgressBarIndeterminateVisibility(false);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Read with get and a cast, so the extra must hold a whole PaymentMethodResponse
            // object; getInt gives 0 when the position extra is absent.
            paymentMethod = (PaymentMethodResponse) extras.get(tokenPaymentMethod);
            paymentMethodListPosition = extras.getInt(tokenPaymentMethodListPosition);
        }
        
        TextView cardNumber = (TextView) findViewById(R.id.card_number);
        cardNumber.setText(paymentMethod.getFormatedMaskedAccountNumber());
        
        TextView cardExpiration = (TextView) findViewById(R.id.card_expiration);
        // Passes the source pattern yyyy-MM-dd and the display pattern yyyy-MM to
        // getExpirationDate along with the stored date.
        cardExpiration.setText(
                UIComponentsUtils.getExpirationDate(paymentMethod.getExpirationDate(), 
                        "yyyy-MM-dd", 
                        "yyyy-MM"));
        
        TextView cardName = (TextView) findViewById(R.id.card_name);
        cardName.setText(paymentMethod.getFormatedHolderName());
        
        ImageView btnCardImage = (ImageView) findViewById(R.id.btn_card_image);
        btnCardImage.setImageResource(PaymentMethodUtils.getCardImageResource(paymentMethod));
        
        TextView message = (TextView) findViewById(R.id.payment_message);
        
        // Only SVA-type methods start a balance request.
        if (PaymentMethodTypeV2.SVA.equals(paymentMethod.getType())){
            message.setText(R.string.payment_instruments_valid_message);
            
            GetSVABalanceTask balanceTask = new GetSVABalanceTask();
            balanceTask.execute();
        }else{
            message.setText(R.string.payment_instruments_valid_message);
        }
        
        AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), 
                paymentMethod.getAlias().toUpperCase(Locale.getDefault()));
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the remove item that onOptionsItemSelected handles.
        getSupportMenuInflater().inflate(R.menu.menu_remove_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        
        if (itemID == R.id.menu_remove_item){
            // Without a connection the remove item does nothing. With one, a yes/no dialog runs
            // the removal only on yes, and no just closes the dialog.
            if (AlvaRexApplication.hasActiveInternetConnection(PaymentMethodActivity.this, true)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PaymentMethodActivity.this);
                builder.setTitle(R.string.com_alvarex_loyalty_card_remove_title)
                    .setMessage(R.string.com_alvarex_loyalty_card_remove_description)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            RemovePaymentInstrumentTask removeTask = new RemovePaymentInstrumentTask();
                            removeTask.execute();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
            }
        }else if (itemID == android.R.id.home){
                finish();
        }
        
        // Both handled items still pass through to the superclass.
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Sends the delete request for paymentMethod's id while a progress dialog is shown.
     */
    private class RemovePaymentInstrumentTask extends AsyncTask<Void, Void, ResponseEntity<Void>>{
        private ProgressDialog progressDialog;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, PaymentMethodActivity.this,
                    R.string.payment_instruments_getting_cards);
        }

        @Override
        protected ResponseEntity<Void> doInBackground(Void... params) {
            return RemovePaymentInstrumentService.remove(PaymentMethodActivity.this, paymentMethod.getId());
        }
        
        @Override
        protected void onPostExecute(ResponseEntity<Void> result) {
            super.onPostExecute(result);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // When the removal is not reported as successful, the dialog is dismissed and the
            // screen stays open with no result set and no message shown.
            if (WebServicesUtils.isSuccessResponse(result)) {
                Intent data = new Intent();
                data.putExtra(tokenPaymentMethodListPosition, paymentMethodListPosition);
                // Returns DELETED_RETURN together with the position received at start, then closes
                // the screen.
                setResult(DELETED_RETURN, data);
                finish();
            }
        
        }
    }
    
    /**
     * Shows the action bar's indeterminate spinner rather than a blocking dialog, so the card
     * details stay usable while the balance loads.
     */
    private class GetSVABalanceTask extends AsyncTask<Void, Void, ResponseEntity<PaymentMethodBalanceResponse>> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setSupportProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected ResponseEntity<PaymentMethodBalanceResponse> doInBackground(Void... params) {
            return GetSVABalanceService.getBalance(PaymentMethodActivity.this, paymentMethod.getId());
        }

        @Override
        protected void onPostExecute(ResponseEntity<PaymentMethodBalanceResponse> result) {
            super.onPostExecute(result);

            // When the call fails, the balance row stays hidden.
            if (WebServicesUtils.isSuccessResponse(result)) {
                TextView balance = (TextView) findViewById(R.id.payment_instrument_balance);
                balance.setVisibility(View.VISIBLE);
                // Fills the com_alvarex_balance format string with the amount and currency from
                // the response body, both formatted by getPriceInformation.
                balance.setText(String.format(getResources().getString(R.string.com_alvarex_balance),
                        UIComponentsUtils.getPriceInformation(result.getBody().getAmount(), result.getBody().getCurrency())));
            }

            // The spinner is hidden after either outcome.
            setSupportProgressBarIndeterminateVisibility(false);

        }
    }

}
