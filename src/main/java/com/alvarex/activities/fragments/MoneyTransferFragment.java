/*
 * A form that collects a destination, an amount and a message for a money transfer. The send
 * button requires an active connection and valid fields, then opens a confirmation activity with
 * the three raw strings. An OK result from that screen replaces this fragment with HomeFragment
 * through the host HomeActivity. The message field's Next action moves focus to the send button.
 */
package com.alvarex.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.MoneyTransferConfirmActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.utils.FontManager;

public class MoneyTransferFragment extends Fragment {

	/**
	 * Request code for the confirmation screen; onActivityResult checks it together with
	 * RESULT_OK.
	 */
	public static final int MONEY_TRANFER_RETURN = 100;
	
	private HomeActivity homeActivity;
	private EditText destinationInput;
	private EditText amountInput;
	private EditText messageInput;
	private Button btnSend;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.money_transfer_layout, container, false);
		
		// The host must be a HomeActivity; the cast fails otherwise, and the fragment switch on
		// success depends on it.
		homeActivity = (HomeActivity) getActivity();
		
		TextView destinationLabel = (TextView) result.findViewById(R.id.money_destination_label);
		FontManager.setRobotoLight(destinationLabel);
		
		destinationInput = (EditText) result.findViewById(R.id.money_destination_input);
		FontManager.setRobotoLight(destinationInput);
		
		TextView amountLabel = (TextView) result.findViewById(R.id.money_amount_label);
		FontManager.setRobotoLight(amountLabel);
		
		amountInput = (EditText) result.findViewById(R.id.money_amount_input);
		// This only selects a numeric keyboard with a decimal point; the text is still fully
		// checked in areFieldsValid.
		amountInput.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); // it is a numeric that allow decimal part
		FontManager.setRobotoLight(amountInput);
		
		TextView messageLabel = (TextView) result.findViewById(R.id.money_message_label);
		FontManager.setRobotoLight(messageLabel);
		
		messageInput = (EditText) result.findViewById(R.id.money_message_input);
		messageInput.setOnEditorActionListener(messageOnActionListener);
		FontManager.setRobotoLight(messageInput);
		
		btnSend = (Button) result.findViewById(R.id.btn_send_money);
		btnSend.setOnClickListener(transferMoneyClickListener);
		FontManager.setRobotoMedium(btnSend);
		
		return result;
	}
	
	private View.OnClickListener transferMoneyClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(AlvaRexApplication.hasActiveInternetConnection(homeActivity, true)){
				if(areFieldsValid()) {
					Intent confirmIntent = new Intent(homeActivity, MoneyTransferConfirmActivity.class);
					// The amount is sent as the typed text, not the parsed Double.
					confirmIntent.putExtra("tokenAmount", amountInput.getText().toString());
					confirmIntent.putExtra("tokenDestination", destinationInput.getText().toString());
					confirmIntent.putExtra("tokenMessage", messageInput.getText().toString());
					startActivityForResult(confirmIntent, MoneyTransferFragment.MONEY_TRANFER_RETURN);
				}
			}
		}
	};
	
	private TextView.OnEditorActionListener messageOnActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean actionDone = true;
			
			switch(actionId) {
				case EditorInfo.IME_ACTION_NEXT:
					// In touch mode a button is not focusable by default, so without this
					// requestFocus would do nothing.
					btnSend.setFocusableInTouchMode(true);
					btnSend.requestFocus();
					break;
					
				default:
					// Returning false for any other action lets the system apply its default
					// handling.
					actionDone = false;
					break;
			}
			
			return actionDone;
		}
	};
	
	/**
	 * Check if the fields are correctly filled, else alert the user of that situation
	 * @return true if all fields are filled and the amount is valid
	 */
	private boolean areFieldsValid() {
		// All three fields are required, including the message.
		if(TextUtils.isEmpty(destinationInput.getText()) || TextUtils.isEmpty(amountInput.getText())
				|| TextUtils.isEmpty(messageInput.getText())) {
			AlvaRexApplication.getInstance().popupMessage(homeActivity, R.string.send_money_empty_fields);
			return false;
		}
				
		// it is a number and it is greater than 0
		try {	
			// it matches an Integer with at most 2 decimal digits (Example: 1 or 1.5 or 1.51)
			boolean isValid = amountInput.getText().toString().matches("^\\d+(\\.\\d{1,2})?");
			if(!isValid)
				throw new NumberFormatException();
			
			Double amount = Double.valueOf(amountInput.getText().toString());
			
			// the amount must be greater than 0
			if(amount.compareTo(Double.valueOf("0")) <= 0)
				throw new NumberFormatException();
			
			return true;
		}
		catch (NumberFormatException ex) {
			AlvaRexApplication.getInstance().popupMessage(homeActivity, R.string.send_money_invalid_amount);
			return false;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a confirmed transfer leaves the form; a cancelled confirmation keeps the entered
		// values.
		if(resultCode == Activity.RESULT_OK && requestCode == MONEY_TRANFER_RETURN) {
			homeActivity.switchFragment(R.id.home, new HomeFragment());
		}
	}
}
