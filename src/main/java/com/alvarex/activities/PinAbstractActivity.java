/*
 * Provides a four-digit PIN keypad that concrete activities reuse. onCreate wires ten digit
 * buttons to one shared listener, and also sets up delete, cancel and a forgot-PIN link. Every
 * digit tap goes through insert, which appends to insertedPin and adds an asterisk to the display;
 * on the fourth digit it calls the subclass's finalAction. Subclasses read insertedPin in
 * finalAction, call clearPin to start the next entry, and call incrementAttempt on a wrong PIN.
 * The forgot-PIN link and the last wrong attempt both end by removing the PIN and logging out.
 */
package com.alvarex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.Utils;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.PinUtils;

/**
 * Base PIN keypad. It collects neededPinChars digits and then calls finalAction, where each
 * subclass decides what the PIN is for. Wrong attempts are kept through PinUtils; the third
 * removes the PIN and logs out.
 */
public abstract class PinAbstractActivity extends Activity {

    private static final int neededPinChars = 4;

    /**
     * Counts the digits of the current entry separately from insertedPin; insert compares it with
     * neededPinChars, and only clearPin resets it.
     */
    private int insertedCharsNumber = 0;

    /**
     * Holds the digits of the current entry as characters; subclasses read it in finalAction.
     */
    protected StringBuffer insertedPin;

    /**
     * Shows one asterisk per entered digit, never the digits themselves.
     */
    protected TextView pinValueUI;

    protected Button cancelButton;

    /**
     * Shows the remaining-attempts text set by incrementAttempt.
     */
    protected TextView pinAttempstLabel;
    
    protected TextView pinLabel;
    
    protected TextView forgotPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pin);

        insertedPin = new StringBuffer(neededPinChars);

        pinValueUI = (TextView) findViewById(R.id.pin_value);
        FontManager.setRobotoThin(pinValueUI, Typeface.BOLD);

        Button oneButton = (Button) findViewById(R.id.one);
        // Each digit button's label is both what it shows and what the shared listener appends to
        // the PIN, so these setText calls define the digit values.
        oneButton.setText("1");
        oneButton.setOnClickListener(numericPinButtonClickListener);
        FontManager.setRobotoThin(oneButton);

        Button twoButton = (Button) findViewById(R.id.two);
        twoButton.setText("2");
        twoButton.setOnClickListener(numericPinButtonClickListener);
        FontManager.setRobotoThin(twoButton);

        Button threeButton = (Button) findViewById(R.id.three);
        threeButton.setText("3");
        threeButton.setOnClickListener(numericPinButtonClickListener);
        FontManager.setRobotoThin(threeButton);

        Button fourButton = (Button) findViewById(R.id.four);
        fourButton.setText("4");
        fourButton.setOnClickListener(numericPinButtonClickListener);
        FontManager.setRobotoThin(fourButton);

        Button fiveButton = (Button) findViewById(R.id.five);
        fiveButton.setText("5");
        fiveButton.setOnClickListener(numericPinButtonClickListener);
        FontManager.setRobotoThin(fiveButton);

        Button sixButton = (Button) findViewById(R.id.six);
        sixButton.setText("6");
        sixButton.setOnClickListener(numericPinButtonClickListener);
        FontManager.setRobotoThin(sixButton);

        Button sevenButton = (Button) findViewById(R.id.seven);
        sevenButton.setText("7");
        sevenButton.setOnClickListener(numericPinButtonClickListener);
        FontManager.setRobotoThin(sevenButton);

        Button eightButton = (Button) findViewById(R.id.eight);
        eightButton.setText("8");
        eightButton.setOnClickListener(numericPinButtonClickListener);
        FontManager.setRobotoThin(eightButton);

        Button nineButton = (Button) findViewById(R.id.nine);
        nineButton.setText("9");
        nineButton.setOnClickListener(numericPinButtonClickListener);
        FontManager.setRobotoThin(nineButton);

        Button zeroButton = (Button) findViewById(R.id.zero);
        zeroButton.setText("0");
        zeroButton.setOnClickListener(numericPinButtonClickListener);
        FontManager.setRobotoThin(zeroButton);

        Button deleteButton = (Button) findViewById(R.id.delete);
        FontManager.setRobotoThin(deleteButton);
        // Delete empties the whole entry rather than removing only the last digit.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearPin();
            }
        });

        cancelButton = (Button) findViewById(R.id.cancel);
        FontManager.setRobotoThin(cancelButton);
        cancelButton.setOnClickListener(cancelClickListener);

        // hide keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        pinAttempstLabel = (TextView) findViewById(R.id.pin_attempts);
        FontManager.setRobotoLight(pinAttempstLabel);
        pinLabel = (TextView) findViewById(R.id.register_pin_textview);
        FontManager.setRobotoLight(pinLabel);
        
        forgotPin = (TextView) findViewById(R.id.forgot_pin);
        FontManager.setRobotoLight(forgotPin);
        SpannableString spanString = new SpannableString(getResources().getText(R.string.pin_forgot_pin));
        // Underlines the whole forgot-PIN text, from index 0 to its length.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        forgotPin.setText(spanString);
        forgotPin.setOnClickListener(forgotPinClickListener);
    }

    /**
     * Called from insert once neededPinChars digits have been entered. The subclass checks or
     * stores insertedPin here and calls clearPin when the next entry should start empty.
     */
    protected abstract void finalAction();

    protected void clearPin() {
        insertedCharsNumber = 0;
        // StringBuffer.delete stops at the buffer's end, so this empties the buffer whatever its
        // current length.
        insertedPin.delete(0, neededPinChars);
        pinValueUI.setText("");
    }

    private void insert(String number) {
        insertedCharsNumber++;
        insertedPin.append(number);
        // Appends one asterisk to the current display text.
        pinValueUI.setText(pinValueUI.getText() + "*");

        // finalAction fires only at exactly four digits, and it runs synchronously inside the
        // button tap.
        if (insertedCharsNumber == neededPinChars) {
            finalAction();
        }
    }

    private View.OnClickListener numericPinButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Casts the clicked view to Button, since only the digit buttons use this listener.
            Button button = (Button) v;
            insert(button.getText().toString());
        }
    };
    
    private View.OnClickListener forgotPinClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            AlertDialog.Builder alert_box = new AlertDialog.Builder(PinAbstractActivity.this);
            alert_box.setMessage(getResources().getString(R.string.popup_forgot_pin));
            alert_box.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                // Yes calls removePinOnScreen, removes the PIN through PinUtils and logs out; no
                // only closes the dialog.
                public void onClick(DialogInterface dialog, int which) {
                    AlvaRexApplication.getInstance().removePinOnScreen();
                    PinUtils.removePin();
                    Utils.logout(PinAbstractActivity.this);
                }
            });
            alert_box.setNegativeButton(getResources().getString(R.string.no), null);
            alert_box.show();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Cancel closes the keypad without calling finalAction.
            finish();
        }
    };

    /**
     * Increments the stored wrong count. Counts 1 and 2 show 3 minus the count as remaining; for
     * example, a second wrong entry shows 1. The third wrong entry removes the PIN and logs out
     * instead of storing the count.
     */
    protected void incrementAttempt() {
        // The count is read from and written to PinUtils rather than kept in a field of this
        // activity.
        int currentAttemptNumber = PinUtils.getWrongAttempts();
        // Increments before comparing, so the new count is the one checked against 3 and then
        // stored.
        if (3 > ++currentAttemptNumber) {
            pinAttempstLabel.setText(String.format(getResources().getString(R.string.com_alvarex_pin_remaining_attempts), 3 - currentAttemptNumber));
            PinUtils.storeWrongAttempts(currentAttemptNumber);
        } else {
            PinUtils.removePin();
            AlvaRexApplication.getInstance().removePinOnScreen();
            Utils.logout(PinAbstractActivity.this);
        }
    }
}
