/*
 * Changes the PIN in three keypad entries: the current PIN, then a new one, then the new one
 * again. originalPinVerif records that the current PIN passed the check, and newInsertedPin holds
 * the first new entry until it is confirmed. finalAction handles whichever step is due and clears
 * the keypad at the end of every step.
 */
package com.alvarex.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.utils.PinUtils;

public class PinChangeActivity extends PinAbstractActivity {

    private boolean originalPinVerif;

    private String newInsertedPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        originalPinVerif = false;
        forgotPin.setVisibility(View.VISIBLE);
        pinLabel.setText(R.string.pin_insert_your_pin);
    }

    @Override
    protected void finalAction() {
        if (originalPinVerif == false) {
            if (PinUtils.isPinCorrect(insertedPin.toString())) {
                originalPinVerif = true;
                // A correct current PIN resets the wrong-attempt count and clears the attempts
                // label.
                PinUtils.removeWrongAttempts();
                pinLabel.setText(getResources().getString(R.string.pin_new));
                pinAttempstLabel.setText("");
            }
            else {
                AlvaRexApplication.getInstance().popupMessage(this, R.string.pin_invalid);
                // A wrong current PIN goes through incrementAttempt, and the label asks for the
                // current PIN again.
                incrementAttempt();
                pinLabel.setText(getResources().getString(R.string.pin_insert_your_pin));
            }
        }
        else {
            if (TextUtils.isEmpty(newInsertedPin)) {
                newInsertedPin = insertedPin.toString();
                pinLabel.setText(getResources().getString(R.string.pin_confirm));
            }
            else {
                if (newInsertedPin.compareTo(insertedPin.toString()) == 0) { // same
                    PinUtils.storePin(newInsertedPin);
                    finish();
                }
                else {
                    AlvaRexApplication.getInstance().popupMessage(this, R.string.pin_invalid);
                    // On a mismatch only the new-PIN steps restart; the current PIN is not asked
                    // for again.
                    newInsertedPin = null;
                    pinLabel.setText(getResources().getString(R.string.pin_new));
                }
            }
        }
        clearPin();
    }
}
