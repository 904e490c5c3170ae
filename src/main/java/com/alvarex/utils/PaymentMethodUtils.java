package com.alvarex.utils;

import com.alvarex.android.R;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodResponse;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodStatus;

public class PaymentMethodUtils {

	/**
	 * The card image of a payment method by its card type, locked when it is not active. 0, no
	 * image, for a method without a card type.
	 */
	public static int getCardImageResource(PaymentMethodResponse paymentMethod) {
		int result = 0;
		boolean active = PaymentMethodStatus.ACTIVE.equals(paymentMethod.getStatus());
		if (paymentMethod.getCardType() != null) {
			switch (paymentMethod.getCardType()) {
				case VISA:
					result = active ? R.drawable.payment_card_visa : R.drawable.payment_card_visa_locked;
					break;
				case MASTERCARD:
					result = active ? R.drawable.payment_card_mastercard : R.drawable.payment_card_mastercard_locked;
					break;
				case BANGO:
					result = R.drawable.payment_card_bango;
					break;
				case PAYPAL:
					result = R.drawable.payment_card_paypal;
					break;
			}
		}
		return result;
	}
}
