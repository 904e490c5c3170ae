package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

/**
 * A store of a merchant and where it is.
 */
public class MerchantStoreResponse implements Serializable {

	private static final long serialVersionUID = -1612797192762000443L;

	private String name;
	private double latitude;
	private double longitude;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}
}
