/*
 * Holds the ten text values that describe a merchant's product: tag type and validity, merchant
 * and external product ids, display name, description and price, image URL and currency. Every
 * value, price included, is a String stored as given, null included, with no parsing or checks. An
 * instance is built either from all ten values or by copying another Product, and each value then
 * has a plain getter and setter. Serializable lets instances go through standard Java
 * serialization.
 */
package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

public class Product implements Serializable {

	/**
	 * Fixed serialization version; a changed value makes streams written with the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Fields have package access, so classes in this package can read or write them directly,
	 * without the setters.
	 */
	String tagType;
	String tagValidity;
	String merchantId;
	String externalProductId;
	String presentationMerchantName;
	String presentationProductName;
	String presentationProductDescription;
	/**
	 * Price stays as text next to a separate currency string; nothing here turns it into a number.
	 */
	String presentationProductPrice;
	String productImageURL;
	String currency;
	
	/**
	 * Arguments are all Strings taken by position, so swapping two of them still compiles and
	 * silently stores values in the wrong fields.
	 */
	public Product(String tagType, String tagValidity, String merchantId,
			String externalProductId, String presentationMerchantName,
			String presentationProductName,
			String presentationProductDescription,
			String presentationProductPrice, String productImageURL,
			String currency) {
		this.tagType = tagType;
		this.tagValidity = tagValidity;
		this.merchantId = merchantId;
		this.externalProductId = externalProductId;
		this.presentationMerchantName = presentationMerchantName;
		this.presentationProductName = presentationProductName;
		this.presentationProductDescription = presentationProductDescription;
		this.presentationProductPrice = presentationProductPrice;
		this.productImageURL = productImageURL;
		this.currency = currency;
	}
	
	/**
	 * Copies each field from p through its getters; Strings are immutable, so later setter calls
	 * on either object leave the other unchanged. A null p throws NullPointerException.
	 */
	public Product(Product p) {
		this.tagType = p.getTagType();
		this.tagValidity = p.getTagValidity();
		this.merchantId = p.getMerchantId();
		this.externalProductId = p.getExternalProductId();
		this.presentationMerchantName = p.getPresentationMerchantName();
		this.presentationProductName = p.getPresentationProductName();
		this.presentationProductDescription = p.getPresentationProductDescription();
		this.presentationProductPrice = p.getPresentationProductPrice();
		this.productImageURL = p.getProductImageURL();
		this.currency = p.getCurrency();
	}

	public String getTagType() {
		return tagType;
	}

	public void setTagType(String tagType) {
		this.tagType = tagType;
	}

	public String getTagValidity() {
		return tagValidity;
	}

	public void setTagValidity(String tagValidity) {
		this.tagValidity = tagValidity;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getExternalProductId() {
		return externalProductId;
	}

	public void setExternalProductId(String externalProductId) {
		this.externalProductId = externalProductId;
	}

	public String getPresentationMerchantName() {
		return presentationMerchantName;
	}

	public void setPresentationMerchantName(String presentationMerchantName) {
		this.presentationMerchantName = presentationMerchantName;
	}

	public String getPresentationProductName() {
		return presentationProductName;
	}

	public void setPresentationProductName(String presentationProductName) {
		this.presentationProductName = presentationProductName;
	}
	
	public String getPresentationProductDescription() {
		return presentationProductDescription;
	}

	public void setPresentationProductDescription(
			String presentationProductDescription) {
		this.presentationProductDescription = presentationProductDescription;
	}

	public String getPresentationProductPrice() {
		return presentationProductPrice;
	}

	public void setPresentationProductPrice(String presentationProductPrice) {
		this.presentationProductPrice = presentationProductPrice;
	}

	public String getProductImageURL() {
		return productImageURL;
	}

	public void setProductImageURL(String productImageURL) {
		this.productImageURL = productImageURL;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
}
