/*
 * Turns the PIN off once the user enters the current one. A correct entry removes the PIN through
 * PinUtils and closes the screen. A wrong entry counts as a failed attempt and clears the keypad
 * for another try.
 */
package com.alvarex.activities;

import android.os.Bundle;

import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.utils.PinUtils;

public class PinDeactivateActivity extends PinAbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pinLabel.setText(R.string.pin_confirm);
    }

    @Override
    protected void finalAction() {
        if (PinUtils.isPinCorrect(insertedPin.toString()) == true) {
            PinUtils.removePin();
            finish();
        }
        else {
            incrementAttempt();
            AlvaRexApplication.getInstance().popupMessage(this, R.string.pin_invalid);
            pinLabel.setText(getResources().getString(R.string.pin_insert_your_pin));
        }
        clearPin();
    }
}
