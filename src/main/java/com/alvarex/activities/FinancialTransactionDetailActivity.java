/*
 * Shows the details of one financial transaction passed in the intent under tokenTransaction: its
 * date, description, amount and, for transfers, the other party. onCreate fills the views and
 * applies the light Roboto font, then lets the transaction type decide how the amount is shown.
 * For a transfer, the sign and colour depend on whether the current user from UserStorage is the
 * sender. A reserved payment is shown as a negative payment amount with no counterparty. The
 * action bar shows the merchant name and a back button that finishes the screen.
 */
package com.alvarex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.utils.DateUtils;
import com.alvarex.basis.utils.UserStorage;
import com.alvarex.basis.webservices.enduser.resources.Transaction;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

/**
 * FinancialTransactionDetailActivity class
 */
public class FinancialTransactionDetailActivity extends AbstractPinSherlockActivity {
    
    
    /*************************************************************************************************************/
    /**                                                                                                         **/
    /**                                             Constants                                                   **/
    /**                                                                                                         **/
    /*************************************************************************************************************/
    
    public static final String tokenTransaction = "tokenTransaction";
    
    
    /*************************************************************************************************************/
    /**                                                                                                         **/
    /**                                              Data                                                       **/
    /**                                                                                                         **/
    /*************************************************************************************************************/
    
    private Transaction transaction;
    
    
    /*************************************************************************************************************/
    /**                                                                                                         **/
    /**                                          Activity methods                                               **/
    /**                                                                                                         **/
    /*************************************************************************************************************/

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.financial_transaction_detail_layout);
        
        Bundle extras = getIntent().getExtras();
        // The caller has to pass the transaction: every line below dereferences it, and the stored
        // value must be a Transaction for the cast to succeed.
        if (extras != null) {
            transaction = (Transaction) extras.get(tokenTransaction);
        }
        
        TextView date = (TextView) findViewById(R.id.date);
        // The date is parsed with the first pattern and printed with the second, which drops the
        // seconds and the literal Z.
        date.setText(DateUtils.formatUTCDate(transaction.getDate(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm"));
        FontManager.setRobotoLight(date);
        
        TextView amountView = (TextView)findViewById(R.id.amount);
        FontManager.setRobotoLight(amountView);
        
        TextView directionLabel = (TextView)findViewById(R.id.direction_label);
        FontManager.setRobotoLight(directionLabel);
        
        TextView directionValue = (TextView)findViewById(R.id.direction_value);
        FontManager.setRobotoLight(directionValue);
        
        TextView descriptionLabel = (TextView)findViewById(R.id.description_label);
        FontManager.setRobotoLight(descriptionLabel);
        
        TextView descriptionValue = (TextView)findViewById(R.id.description_value);
        descriptionValue.setText(transaction.getDescription());
        FontManager.setRobotoLight(descriptionValue);
        
        // Set in both transfer branches before it is used; the reserved-payment case formats its
        // amount directly instead.
        String amount;
        
        switch (transaction.getType()) {
            case TYPE_TRANSFER:
                // When the sender equals the logged-in user, the money went out: the label reads
                // "to", the recipient is shown, and the amount is negative in the payment colour.
                // Otherwise the money came in: the label reads "from", the sender is shown, and
                // the amount is positive in the refund colour.
                if (transaction.getFrom().equals(UserStorage.getUserId())) {
                    directionLabel.setText(R.string.com_alvarex_to);
                    directionLabel.setVisibility(View.VISIBLE);
                    directionValue.setText(transaction.getTo());
                    directionValue.setVisibility(View.VISIBLE);
                    amount = UIComponentsUtils.getNegativePriceInformation(transaction.getAmount(), transaction.getCurrency());
                    amountView.setTextColor(getResources().getColor(R.color.payment));
                }
                else {
                    directionLabel.setText(R.string.com_alvarex_from);
                    directionLabel.setVisibility(View.VISIBLE);
                    directionValue.setText(transaction.getFrom());
                    directionValue.setVisibility(View.VISIBLE);
                    amount = UIComponentsUtils.getPositivePriceInformation(transaction.getAmount(), transaction.getCurrency());
                    amountView.setTextColor(getResources().getColor(R.color.refund));
                }
                amountView.setText(amount);
                break;
            case TYPE_RESERVED_PAYMENT:
                // A reserved payment has no counterparty, so both direction views are hidden.
                directionLabel.setVisibility(View.GONE);
                directionValue.setVisibility(View.GONE);
                amountView.setTextColor(getResources().getColor(R.color.payment));
                amountView.setText(UIComponentsUtils.getNegativePriceInformation(transaction.getAmount(), transaction.getCurrency()));
                break;
            // Any other type leaves the amount and direction views as the layout defines them.
            default:
                break;
        }
        
        // The merchant name becomes the action bar title, next to a back button.
        AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), transaction.getMerchantName());
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button only closes this screen; the event is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        
        return super.onOptionsItemSelected(item);
    }
    
}
