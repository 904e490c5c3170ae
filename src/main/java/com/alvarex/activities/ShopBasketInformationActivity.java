/*
 * Form screen that collects buyer name, surname, fiscal number and a postal address, prefilled
 * from intent extras, and hands them back to the caller. The country is held as a Locale: it
 * starts from the device default, is replaced by the prefilled address's country code when one is
 * given, and again by the code returned from CountrySelectionActivity. The text view shows the
 * locale's display name, while the result carries the locale's country code. On confirm the fields
 * are checked in order and the first empty one shows a message and stops; otherwise the values go
 * back with RESULT_OK and the activity finishes.
 */
package com.alvarex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.Utils;
import com.alvarex.utils.FontManager;
import com.td.fs.android.webservices.enduser.resources.scannshop.Address;

import java.util.Locale;

public class ShopBasketInformationActivity extends AbstractPinSherlockActivity {
    //Constants
    private static final int RETURN_COUNTRY_SELECTION = 100;

    //Intent constants
    public static final String tokenName = "tokenName";
    /**
     * These keys, with tokenName, are used both to read the prefill extras in onCreate and to
     * write the result in the confirm listener; tokenAddress carries an Address object.
     */
    public static final String tokenSurname = "tokenSurname";
    public static final String tokenFiscalNumber = "tokenFiscalNumber";
    public static final String tokenAddress = "tokenAddress";

    //Instance variables
    private EditText nameValue;
    private EditText surnameValue;
    private EditText fiscalNumberValue;
    private EditText addressValue;
    private EditText cityValue;
    private EditText postalCodeValue;
    private TextView countryValue;

    /**
     * Holds the selected country; countryValue only mirrors its display name.
     */
    private Locale locale;

    //UI listeners
    private View.OnClickListener countrySelectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Intent of countries selection and navigate to selection activity
            final Intent countrySelection = new Intent(ShopBasketInformationActivity.this, CountrySelectionActivity.class);
            // The picker receives the current country code under "tokenSelection" and its result
            // is read back under the same key.
            countrySelection.putExtra("tokenSelection", locale.getCountry());
            startActivityForResult(countrySelection, RETURN_COUNTRY_SELECTION);
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String name = nameValue.getText().toString();
            final String surname = surnameValue.getText().toString();
            final String fiscalNumber = fiscalNumberValue.getText().toString();
            final String address = addressValue.getText().toString();
            final String city = cityValue.getText().toString();
            final String postalCode = postalCodeValue.getText().toString();
            final String country = countryValue.getText().toString();

            // Checks run in field order and stop at the first empty value, so one tap shows at
            // most one message; text made only of spaces is not empty for TextUtils.isEmpty and
            // passes.
            if(TextUtils.isEmpty(name)){
                AlvaRexApplication.getInstance().popupMessage(ShopBasketInformationActivity.this, R.string.basket_error_address_subs_name_not_available);
                return;
            }

            if(TextUtils.isEmpty(surname)){
                AlvaRexApplication.getInstance().popupMessage(ShopBasketInformationActivity.this, R.string.basket_error_address_subs_surname_not_available);
                return;
            }

            if(TextUtils.isEmpty(fiscalNumber)){
                AlvaRexApplication.getInstance().popupMessage(ShopBasketInformationActivity.this, R.string.basket_error_address_subs_fiscal_not_available);
                return;
            }

            if(TextUtils.isEmpty(address)){
                AlvaRexApplication.getInstance().popupMessage(ShopBasketInformationActivity.this, R.string.basket_error_invalid_address);
                return;
            }

            if(TextUtils.isEmpty(city)){
                AlvaRexApplication.getInstance().popupMessage(ShopBasketInformationActivity.this, R.string.basket_error_address_city_invalid);
                return;
            }

            if(TextUtils.isEmpty(postalCode)){
                AlvaRexApplication.getInstance().popupMessage(ShopBasketInformationActivity.this, R.string.basket_error_address_postal_invalid);
                return;
            }

            // countryValue holds the locale's display country, which is empty when the locale has
            // no country part, such as a default locale with only a language; this check stops on
            // that case.
            if(TextUtils.isEmpty(country)){
                AlvaRexApplication.getInstance().popupMessage(ShopBasketInformationActivity.this, R.string.basket_error_address_country_invalid);
                return;
            }

            final Intent result = new Intent();
            result.putExtra(tokenName, name);
            result.putExtra(tokenSurname, surname);
            result.putExtra(tokenFiscalNumber, fiscalNumber);
            final Address resultAddress = new Address();
            resultAddress.setAddress(address);
            resultAddress.setCity(city);
            // The stored country is the locale's code rather than the name shown, e.g. "FR"
            // instead of France.
            resultAddress.setCountry(locale.getCountry());
            resultAddress.setPostalCode(postalCode);
            result.putExtra(tokenAddress, resultAddress);
            // The caller gets name, surname and fiscal number as strings and the remaining fields
            // inside the Address under tokenAddress.
            setResult(RESULT_OK, result);
            finish();
        }
    };

    //Activity events
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basket_purchase_confirmation_layout);

        final Bundle extras = getIntent().getExtras();

        // Starts from the device locale and is replaced below if the prefilled address names a
        // country.
        locale = Locale.getDefault();

        TextView nameLabel = (TextView)findViewById(R.id.name_label);
        FontManager.setRobotoRegular(nameLabel);
        nameValue = (EditText)findViewById(R.id.name_value);
        FontManager.setRobotoRegular(nameValue);
        nameValue.setText(Utils.getBundleString(extras, tokenName));

        TextView surnameLabel = (TextView)findViewById(R.id.surname_label);
        FontManager.setRobotoRegular(surnameLabel);
        surnameValue = (EditText)findViewById(R.id.surname_value);
        FontManager.setRobotoRegular(surnameValue);
        surnameValue.setText(Utils.getBundleString(extras, tokenSurname));

        TextView fiscalNumberLabel = (TextView)findViewById(R.id.tin_label);
        FontManager.setRobotoRegular(fiscalNumberLabel);
        fiscalNumberValue = (EditText)findViewById(R.id.tin_value);
        FontManager.setRobotoRegular(fiscalNumberValue);
        fiscalNumberValue.setText(Utils.getBundleString(extras, tokenFiscalNumber));

        // The address extra is optional; when extras or the entry are missing, address, city and
        // postal code start blank.
        Address address = (extras != null && extras.get(tokenAddress) != null)
                ? (Address) extras.get(tokenAddress) : null;
        if(address != null && !TextUtils.isEmpty(address.getCountry())){
            // Keeps the device language and takes only the country from the address code, the same
            // way the picker result is applied.
            locale = new Locale(Locale.getDefault().getLanguage(), address.getCountry());
        }

        TextView addressLabel = (TextView)findViewById(R.id.address_label);
        FontManager.setRobotoRegular(addressLabel);
        addressValue = (EditText)findViewById(R.id.address_value);
        FontManager.setRobotoRegular(addressValue);
        addressValue.setText((address != null && !TextUtils.isEmpty(address.getAddress())) ? address.getAddress() : "");

        TextView cityLabel = (TextView)findViewById(R.id.city_label);
        FontManager.setRobotoRegular(cityLabel);
        cityValue = (EditText)findViewById(R.id.city_value);
        FontManager.setRobotoRegular(cityValue);
        cityValue.setText((address != null && !TextUtils.isEmpty(address.getCity())) ? address.getCity() : "");

        TextView postalCodeLabel = (TextView)findViewById(R.id.postal_code_label);
        FontManager.setRobotoRegular(postalCodeLabel);
        postalCodeValue = (EditText)findViewById(R.id.postal_code_value);
        FontManager.setRobotoRegular(postalCodeValue);
        postalCodeValue.setText((address != null && !TextUtils.isEmpty(address.getPostalCode())) ? address.getPostalCode() : "");

        TextView countryLabel = (TextView)findViewById(R.id.country_label);
        FontManager.setRobotoRegular(countryLabel);
        countryValue = (TextView)findViewById(R.id.country_value);
        FontManager.setRobotoRegular(countryValue);
        // Only the display name is shown, and the field is a plain TextView, so the country
        // changes by tapping it to open the picker rather than by typing.
        countryValue.setText(locale.getDisplayCountry());
        countryValue.setOnClickListener(countrySelectionClickListener);

        // Confirm button
        Button confirmButton = (Button) findViewById(R.id.confirm);
        FontManager.setRobotoRegular(confirmButton);
        confirmButton.setOnClickListener(confirmClickListener);

        AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), getResources().getString(R.string.com_alvarex_basket));
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        int id = item.getItemId();
        // Home finishes the activity but still falls through to super, whose result is returned.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful picker result with data is applied; a cancelled picker leaves the
        // previous locale and text as they were.
        if(requestCode == RETURN_COUNTRY_SELECTION && resultCode == RESULT_OK && data != null){
            final String countryCode = data.getExtras().getString("tokenSelection");
            // Selected new country: update it
            locale = new Locale(Locale.getDefault().getLanguage(), countryCode);
            countryValue.setText(locale.getDisplayCountry());
        }
    }
}
