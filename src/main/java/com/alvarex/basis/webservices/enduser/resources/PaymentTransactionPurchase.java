package com.alvarex.basis.webservices.enduser.resources;

/**
 * A payment to a merchant, or its refund. The date is UTC "yyyy-MM-dd'T'HH:mm:ss'Z'".
 */
public class PaymentTransactionPurchase {

	private String merchantName;
	private String amount;
	private String currency;
	private String date;
	private String description;
	private boolean refund;

	/**
	 * @return the merchantName
	 */
	public String getMerchantName() {
		return merchantName;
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

	/**
	 * @return the refund
	 */
	public boolean isRefund() {
		return refund;
	}
}
