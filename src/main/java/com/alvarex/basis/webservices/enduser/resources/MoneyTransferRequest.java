package com.alvarex.basis.webservices.enduser.resources;

/**
 * Money sent from the user's stored value account to another user.
 */
public class MoneyTransferRequest {

	private String amount;
	private String currency;
	private String toUserUniqueIdentifier;
	private String description;

	/**
	 * @param amount
	 *            the amount to set
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * @param currency
	 *            the currency to set
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * @param toUserUniqueIdentifier
	 *            the toUserUniqueIdentifier to set
	 */
	public void setToUserUniqueIdentifier(String toUserUniqueIdentifier) {
		this.toUserUniqueIdentifier = toUserUniqueIdentifier;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
}
