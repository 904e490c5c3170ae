package com.alvarex.basis.webservices.enduser.resources;

/**
 * Reading count for one merchant product tag; several are sent together in
 * UpdateTagReadingsRequest.
 */
public class TagReadingRequest {
	private String externalMerchantId;
	private String productId;
	private String expirationDate;
	private int readings;
	
	/**
	 * Explicitly sets nulls and zero, the same values Java would give these fields anyway.
	 */
	public TagReadingRequest() {
		setExternalMerchantId(null);
		setProductId(null);
		setExpirationDate(null);
		setReadings(0);
	}
	
	/**
	 * 
	 * @param externalMerchantId
	 * @param productId
	 * @param expirationDate
	 * @param readings
	 */
	public TagReadingRequest(String externalMerchantId, String productId, String expirationDate, int readings) {
		// Assigns through the setters, so a subclass overriding them also sees the constructor
		// values.
		setExternalMerchantId(externalMerchantId);
		setProductId(productId);
		setExpirationDate(expirationDate);
		setReadings(readings);
	}

	/**
	 * @return the externalMerchantId
	 */
	public String getExternalMerchantId() {
		return externalMerchantId;
	}

	/**
	 * @param externalMerchantId the externalMerchantId to set
	 */
	public void setExternalMerchantId(String externalMerchantId) {
		this.externalMerchantId = externalMerchantId;
	}

	/**
	 * @return the productId
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * @param productId the productId to set
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * @return the expirationDate
	 */
	public String getExpirationDate() {
		return expirationDate;
	}

	/**
	 * @param expirationDate the expirationDate to set
	 */
	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	/**
	 * @return the readings
	 */
	public int getReadings() {
		return readings;
	}

	/**
	 * @param readings the readings to set
	 */
	public void setReadings(int readings) {
		this.readings = readings;
	}
	
	/**
	 * Adds one to readings, e.g. 4 becomes 5; at Integer.MAX_VALUE it wraps to Integer.MIN_VALUE,
	 * with no check.
	 */
	public void updateNumberOfViews() {
		this.readings++;
	}
}
