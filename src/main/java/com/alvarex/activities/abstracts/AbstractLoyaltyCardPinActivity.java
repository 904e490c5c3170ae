/*
 * Shows a four-digit PIN keypad for a loyalty card and hands the finished entry to a subclass for
 * checking. onCreate builds the pin layout, labels the ten digit buttons and wires them, the
 * delete button and the cancel button to three listeners. Each digit press goes through insert,
 * which appends the digit to insertedPin, adds one asterisk to pinValue and counts the press. On
 * the fourth press it calls the subclass's verifyPin, which reads insertedPin and may call clear
 * to reset the buffer, the counter and the masked display together.
 */
package com.alvarex.activities.abstracts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvarex.android.R;
import com.alvarex.utils.FontManager;

/**
 * The lifecycle PIN checks of AbstractPinSherlockActivity still run around this screen, because
 * onCreate calls through to the parent first.
 */
public abstract class AbstractLoyaltyCardPinActivity extends AbstractPinSherlockActivity {

    // ========== CONSTANTS ==========
    private static final int neededPinChars = 4;

    // ========== VARIABLES ==========
    // UI elements
    protected Button cancelButton;
    /**
     * Shows one asterisk per entered digit, never the digits themselves.
     */
    protected TextView pinValue;
    protected TextView pinLabel;
    protected TextView forgotPinTextView;
    /**
     * Left for subclasses to fill in; onCreate only looks it up and sets its font.
     */
    protected TextView pinLabelAttempts;
    // buffer of the insert pin numbers
    protected StringBuffer insertedPin;

    // Variable used to keep the current number of inserted pin chars
    private int insertedCharsNumber = 0;

    /**
     * One listener instance serves all ten digit buttons and takes the digit from the button's own
     * label, so the text set in onCreate is exactly what goes into the buffer.
     */
    private View.OnClickListener numericPinButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final Button b = (Button) v;
            insert(b.getText().toString());
        }
    };

    /**
     * Delete empties the whole entry rather than removing only the last digit.
     */
    private View.OnClickListener deleteButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            clear();
        }
    };

    /**
     * Cancel closes the screen without calling verifyPin.
     */
    private View.OnClickListener cancelButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AbstractLoyaltyCardPinActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.pin);

        // insert pin char buffer
        insertedPin = new StringBuffer(neededPinChars);

        // picked pin textview
        pinValue = (TextView) findViewById(R.id.pin_value);
        FontManager.setRobotoThin(pinValue, Typeface.BOLD);

        // background layout
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_root);
        layout.setBackgroundResource(R.color.loyalty_card_pin_background);

        // Pin buttons
        // 0 - 9 buttons
        Button pinButton = (Button) findViewById(R.id.one);
        // The label is set in code because numericPinButtonClickListener reads it back as the
        // digit value.
        pinButton.setText("1");
        pinButton.setOnClickListener(numericPinButtonClickListener);
        FontManager.setRobotoThin(pinButton);

        pinButton = (Button) findViewById(R.id.two);
        pinButton.setText("2");
        pinButton.setOnClickListener(numericPinButtonClickListener);
        FontManager.setRobotoThin(pinButton);

        pinButton = (Button) findViewById(R.id.three);
        pinButton.setText("3");
        pinButton.setOnClickListener(numericPinButtonClickListener);
        FontManager.setRobotoThin(pinButton);

        pinButton = (Button) findViewById(R.id.four);
        pinButton.setText("4");
        pinButton.setOnClickListener(numericPinButtonClickListener);
        FontManager.setRobotoThin(pinButton);

        pinButton = (Button) findViewById(R.id.five);
        pinButton.setText("5");
        pinButton.setOnClickListener(numericPinButtonClickListener);
        FontManager.setRobotoThin(pinButton);

        pinButton = (Button) findViewById(R.id.six);
        pinButton.setText("6");
        pinButton.setOnClickListener(numericPinButtonClickListener);
        FontManager.setRobotoThin(pinButton);

        pinButton = (Button) findViewById(R.id.seven);
        pinButton.setText("7");
        pinButton.setOnClickListener(numericPinButtonClickListener);
        FontManager.setRobotoThin(pinButton);

        pinButton = (Button) findViewById(R.id.eight);
        pinButton.setText("8");
        pinButton.setOnClickListener(numericPinButtonClickListener);
        FontManager.setRobotoThin(pinButton);

        pinButton = (Button) findViewById(R.id.nine);
        pinButton.setText("9");
        pinButton.setOnClickListener(numericPinButtonClickListener);
        FontManager.setRobotoThin(pinButton);

        pinButton = (Button) findViewById(R.id.zero);
        pinButton.setText("0");
        pinButton.setOnClickListener(numericPinButtonClickListener);
        FontManager.setRobotoThin(pinButton);

        // DELETE
        pinButton = (Button) findViewById(R.id.delete);
        FontManager.setRobotoThin(pinButton);
        pinButton.setOnClickListener(deleteButtonClickListener);

        // CANCEL
        cancelButton = (Button) findViewById(R.id.cancel);
        FontManager.setRobotoThin(cancelButton);
        cancelButton.setOnClickListener(cancelButtonClickListener);

        // forgot pin option is hidden
        forgotPinTextView = (TextView) findViewById(R.id.forgot_pin);
        // The layout has a forgot-PIN view, but this screen always hides it.
        forgotPinTextView.setVisibility(View.GONE);

        // hide keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // the textview showing how many attempts are left
        pinLabelAttempts = (TextView) findViewById(R.id.pin_attempts);
        FontManager.setRobotoLight(pinLabelAttempts);

        // the pin label
        pinLabel = (TextView) findViewById(R.id.register_pin_textview);
        FontManager.setRobotoLight(pinLabel);
    }

    /**
     * StringBuffer.delete clamps its end index to the current length, so clearing a partial entry
     * of two digits removes both without an exception.
     */
    protected void clear() {
        // cleared buffer - inserted pin and the associated TextView label
        insertedCharsNumber = 0;
        insertedPin.delete(0, neededPinChars);
        pinValue.setText("");
    }

    /**
     * Example: after pressing 1, 2 and 3 the buffer holds "123", pinValue shows "***" and the
     * counter is 3; pressing 7 makes it "1237", "****" and 4, which triggers verifyPin.
     */
    private void insert(final String number) {
        // increase the current number of inserted chars
        insertedCharsNumber++;

        // append the inserted digit to the inserted pin buffer
        this.insertedPin.append(number);

        // append a '*' to the TextView pin value
        pinValue.setText(pinValue.getText() + "*");

        // check if the pin number is complete
        if (insertedCharsNumber == neededPinChars) {
            // verifyPin runs synchronously inside the click handler, and nothing here empties the
            // buffer afterwards, so resetting is up to the subclass through clear.
            verifyPin();
        }
    }

    // method called when the pin is complete and at this point it needs to be
    // verified
    protected abstract void verifyPin();

}
