/*
 * Serializable price data kept as three strings: currency, initial price and final price. No
 * values are parsed or compared, so nothing checks that the final price differs from or is below
 * the initial one.
 */
package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

public class PriceInformation implements Serializable {

	private static final long serialVersionUID = -7319291398036533907L;
	
	private String currency;
	private String initialPrice;
	private String finalPrice;
	
	/**
	 * The only constructor, so every instance starts with all three values. The parameters are all
	 * Strings, so a swapped argument compiles silently.
	 */
	public PriceInformation(String currency, String initialPrice,
			String finalPrice) {
		super();
		this.currency = currency;
		this.initialPrice = initialPrice;
		this.finalPrice = finalPrice;
	}
	
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	
	public String getCurrency() {
		return currency;
	}

	
	public String getInitialPrice() {
		return initialPrice;
	}

	
	public void setInitialPrice(String initialPrice) {
		this.initialPrice = initialPrice;
	}

	
	public void setFinalPrice(String finalPrice) {
		this.finalPrice = finalPrice;
	}

	
	public String getFinalPrice() {
		return finalPrice;
	}
	
}
