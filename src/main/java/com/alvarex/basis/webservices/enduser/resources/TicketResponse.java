package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

/**
 * Receipt of a payment. The time is UTC "yyyy-MM-dd'T'HH:mm:ss'Z'".
 */
public class TicketResponse implements Serializable {

	private static final long serialVersionUID = 6247595811374580664L;

	private String merchantId;
	private String amount;
	private String currency;
	private String time;

	/**
	 * @return the merchantId
	 */
	public String getMerchantId() {
		return merchantId;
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
	 * @return the time
	 */
	public String getTime() {
		return time;
	}
}
