package com.alvarex.basis.webservices.enduser.resources;

import java.util.List;

/**
 * Profile contents; fields is null until set and is returned by reference.
 */
public class UserProfileResponse {
	private List<ProfileFieldContent> fields;

	/**
	 * @return the fields
	 */
	public List<ProfileFieldContent> getFields() {
		return fields;
	}

	/**
	 * @param fields
	 *            the fields to set
	 */
	public void setFields(List<ProfileFieldContent> fields) {
		this.fields = fields;
	}

}
