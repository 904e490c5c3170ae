package com.alvarex.basis.webservices.enduser.resources;

import java.util.List;

/**
 * Card data sent to create, validate or update a card. The pin is already hashed and the
 * expiration date is "yyyy-MM-dd".
 */
public class CardInstanceRequest {

	private String cardNumber;
	private String barcodeNumber;
	private String expirationDate;
	private String pin;
	private boolean favorite;
	private List<CardFieldContent> fields;

	/**
	 * @param cardNumber
	 *            the cardNumber to set
	 */
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	/**
	 * @param barcodeNumber
	 *            the barcodeNumber to set
	 */
	public void setBarcodeNumber(String barcodeNumber) {
		this.barcodeNumber = barcodeNumber;
	}

	/**
	 * @param expirationDate
	 *            the expirationDate to set
	 */
	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	/**
	 * @param pin
	 *            the pin to set
	 */
	public void setPin(String pin) {
		this.pin = pin;
	}

	/**
	 * @param favorite
	 *            the favorite to set
	 */
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	/**
	 * @param fields
	 *            the fields to set
	 */
	public void setFields(List<CardFieldContent> fields) {
		this.fields = fields;
	}
}
