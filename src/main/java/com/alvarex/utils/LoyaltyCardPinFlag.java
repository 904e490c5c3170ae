package com.alvarex.utils;

import java.io.Serializable;

/**
 * A card whose PIN must be asked again: its title and the SHA-256 hash of its PIN, as the card
 * keeps it.
 */
public class LoyaltyCardPinFlag implements Serializable {

	private static final long serialVersionUID = 6024711553128342547L;

	private String cardPin;
	private String cardTitle;

	public String getCardPin() {
		return cardPin;
	}

	public void setCardPin(String cardPin) {
		this.cardPin = cardPin;
	}

	public String getCardTitle() {
		return cardTitle;
	}

	public void setCardTitle(String cardTitle) {
		this.cardTitle = cardTitle;
	}
}
