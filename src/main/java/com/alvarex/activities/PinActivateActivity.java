/*
 * Sets a new PIN by asking for it twice. The first four digits are kept in previousInsertedPin and
 * the keypad is cleared for a confirmation entry. A matching second entry is stored through
 * PinUtils and the screen closes, while a mismatch restarts from the first entry.
 */
package com.alvarex.activities;

import android.os.Bundle;
import android.view.View;

import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.utils.PinUtils;

public class PinActivateActivity extends PinAbstractActivity {

    private String previousInsertedPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Hides the forgot-PIN link on this screen.
        forgotPin.setVisibility(View.GONE);
    }

    @Override
    protected void finalAction() {
        if (previousInsertedPin == null) {
            previousInsertedPin = insertedPin.toString();
            clearPin();
            pinLabel.setText(getResources().getText(R.string.pin_confirm));
        }
        else {
            if (insertedPin.toString().compareTo(previousInsertedPin) == 0) { // same
                PinUtils.storePin(insertedPin.toString());
                finish();
            }
            else {
                AlvaRexApplication.getInstance().popupMessage(this, R.string.pin_invalid);
                previousInsertedPin = null;
                clearPin();
                pinLabel.setText(getResources().getString(R.string.pin_insert_your_pin));
            }
        }
    }
}
