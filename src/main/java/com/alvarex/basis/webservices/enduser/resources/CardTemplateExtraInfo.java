package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

/**
 * A label and value shown among a card's information.
 */
public class CardTemplateExtraInfo implements Serializable {

	private static final long serialVersionUID = -8425214402758591823L;

	private String label;
	private String value;

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
