package com.alvarex.basis.webservices.enduser.resources;

/**
 * Balance of a stored value account.
 */
public class PaymentMethodBalanceResponse {

	private String amount;
	private String currency;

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
}
