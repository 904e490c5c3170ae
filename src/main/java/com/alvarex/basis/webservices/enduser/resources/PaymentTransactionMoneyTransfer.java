package com.alvarex.basis.webservices.enduser.resources;

/**
 * A money transfer between two users, named by their immutable ids. The date is UTC
 * "yyyy-MM-dd'T'HH:mm:ss'Z'".
 */
public class PaymentTransactionMoneyTransfer {

	private String from;
	private String to;
	private String amount;
	private String currency;
	private String date;
	private String description;

	/**
	 * @return the from
	 */
	public String getFrom() {
		return from;
	}

	/**
	 * @return the to
	 */
	public String getTo() {
		return to;
	}

	/**
	 * @return the amount
	 */
	public String getAmount() {
		return amount;
	}

	/**
	 * @return the currency
	 */
	public String getCurrency() {
		return currency;
	}

	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
}
