package com.alvarex.basis.webservices.enduser.resources;

import java.util.List;

/**
 * Profile values to save.
 */
public class UserProfileRequest {

	private List<ProfileField> fields;
	private String countryCode;

	/**
	 * @param fields
	 *            the fields to set
	 */
	public void setFields(List<ProfileField> fields) {
		this.fields = fields;
	}

	/**
	 * @param countryCode
	 *            the countryCode to set
	 */
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
