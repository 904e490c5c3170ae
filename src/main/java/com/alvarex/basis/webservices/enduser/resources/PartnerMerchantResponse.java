package com.alvarex.basis.webservices.enduser.resources;

/**
 * A partner merchant of a card's template: its id (the merchant id that its stores are asked
 * by), its name and its image.
 */
public class PartnerMerchantResponse {

	private String id;
	private String name;
	private String imageId;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the imageId
	 */
	public String getImageId() {
		return imageId;
	}
}
