package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing it also serializes the list elements and countryField, so ProfileField and
 * ProfileFieldTemplate must be Serializable too.
 */
public class UpdateUserProfileResponse implements Serializable {
	private static final long serialVersionUID = 5941827921958477535L;

	private List<ProfileField> fields;

	private List<ProfileFieldTemplate> fieldTemplates;

	/**
	 * Kept apart from fields; nothing here checks whether it also appears in that list.
	 */
	private ProfileField countryField;
	
	/**
	 * Leaves all three fields null.
	 */
	public UpdateUserProfileResponse() {
	}

	/**
	 * @return the fields
	 */
	public List<ProfileField> getFields() {
		return fields;
	}

	/**
	 * @param fields
	 *            the fields to set
	 */
	public void setFields(List<ProfileField> fields) {
		this.fields = fields;
	}

	/**
	 * @return the fieldTemplates
	 */
	public List<ProfileFieldTemplate> getFieldTemplates() {
		return fieldTemplates;
	}

	/**
	 * @param fieldTemplates
	 *            the fieldTemplates to set
	 */
	public void setFieldTemplates(List<ProfileFieldTemplate> fieldTemplates) {
		this.fieldTemplates = fieldTemplates;
	}

	/**
	 * @return the countryField
	 */
	public ProfileField getCountryField() {
		return countryField;
	}

	/**
	 * @param countryField
	 *            the countryField to set
	 */
	public void setCountryField(ProfileField countryField) {
		this.countryField = countryField;
	}
}
