package com.alvarex.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodResponse;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.PaymentMethodUtils;
import com.alvarex.utils.UIComponentsUtils;

/**
 * @class com.alvarex.activities.AbstractConfirmFinantialTransactionActivity
 * Abstracts the confirmation of any type of financial transaction.
 * The derived classes also need to implement their own button action listener.
 */
public abstract class AbstractConfirmFinantialTransactionActivity extends AbstractPinSherlockActivity {
	
    /*
     * Protected variables
     */
	protected String issuer;
    /**
     * Filled only by instantiate and null until it runs. They stay readable by derived classes
     * after the views are set.
     */
    protected String description;
    protected String price;
    protected String currency;
    protected PaymentMethodResponse paymentMethod;
    
    /**
     * Using the parameters chose by user, this instantiates each UI component with its corresponding information.
     */
    protected void instantiate(String issuer, String description, String price, String currency,PaymentMethodResponse paymentMethod) {
    	// Call only after setContentView with a layout holding every id used below. Otherwise
    	// findViewById returns null and the first setText throws. paymentMethod must not be null,
    	// because every card field reads from it.
    	this.issuer = issuer;
    	this.description = description;
    	this.price = price;
    	this.currency = currency;
        this.paymentMethod = paymentMethod;     
        
        // Initialize UI components and set information
        TextView cardNumber = (TextView)findViewById(R.id.card_number);
        cardNumber.setText(this.paymentMethod.getFormatedMaskedAccountNumber());
        
        FontManager.setRobotoRegular(cardNumber);
        
        TextView cardExpiration = (TextView)findViewById(R.id.card_expiration);
        // A stored full day date (pattern "yyyy-MM-dd") is shown as year and month only
        // ("yyyy-MM").
        cardExpiration.setText(UIComponentsUtils.getExpirationDate(this.paymentMethod.getExpirationDate(), "yyyy-MM-dd", "yyyy-MM"));
        
        
        FontManager.setRobotoRegular(cardExpiration);
        
        TextView cardName = (TextView)findViewById(R.id.card_name);
        cardName.setText(this.paymentMethod.getFormatedHolderName());
        
        FontManager.setRobotoRegular(cardName);
        
        ImageView btnCardImage = (ImageView)findViewById(R.id.btn_card_image);
        btnCardImage.setImageResource(PaymentMethodUtils.getCardImageResource(this.paymentMethod));

        TextView issuerName = (TextView)findViewById(R.id.issuer_name);
        issuerName.setText(issuer);

        FontManager.setRobotoRegular(issuerName);

        TextView priceView = (TextView)findViewById(R.id.tr_amount);
        // Amount and currency are passed as raw strings. Their combined display text comes from
        // UIComponentsUtils.
        priceView.setText(UIComponentsUtils.getPriceInformation(this.price, this.currency));

        FontManager.setRobotoRegular(priceView);

        TextView descriptionView = (TextView)findViewById(R.id.description);
        descriptionView.setText(description);

        FontManager.setRobotoRegular(descriptionView);

        Button confirmButton = (Button)findViewById(R.id.confirm_purchase);
        // The listener is requested from the derived class here, so each call to instantiate
        // installs a fresh one on the button.
        confirmButton.setOnClickListener(this.confirmPurchaseClickListener());

        FontManager.setRobotoLight(confirmButton);

    }

    /**
     * Abstract method that returns the purchase confirmation action to be invoked on the button click.
     * The derived classes need to implement their own button action listener.
     * @return View.OnClickListener it will be set to the button "Confirm purchase"
     */
    protected abstract View.OnClickListener confirmPurchaseClickListener();
}
