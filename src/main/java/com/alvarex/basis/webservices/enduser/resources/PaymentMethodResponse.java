package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

/**
 * A payment method of the user.
 */
public class PaymentMethodResponse implements Serializable {

	private static final long serialVersionUID = 7151231645500496823L;

	private String id;
	private PaymentMethodTypeV2 type;
	private String alias;
	private String formatedHolderName;
	private String formatedMaskedAccountNumber;
	private String expirationDate;
	private PaymentMethodCardTypeV2 cardType;
	private PaymentMethodStatus status;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the type
	 */
	public PaymentMethodTypeV2 getType() {
		return type;
	}

	/**
	 * @return the alias
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * @return the formatedHolderName
	 */
	public String getFormatedHolderName() {
		return formatedHolderName;
	}

	/**
	 * @return the formatedMaskedAccountNumber
	 */
	public String getFormatedMaskedAccountNumber() {
		return formatedMaskedAccountNumber;
	}

	/**
	 * @return the expirationDate
	 */
	public String getExpirationDate() {
		return expirationDate;
	}

	/**
	 * @return the cardType, which PaymentMethodUtils shows as the card image
	 */
	public PaymentMethodCardTypeV2 getCardType() {
		return cardType;
	}

	/**
	 * @return the status; a card not ACTIVE is shown locked
	 */
	public PaymentMethodStatus getStatus() {
		return status;
	}
}
