package com.alvarex.basis.webservices.enduser.resources;

/**
 * Value of one card field sent when a card is created, updated or its PIN changed.
 */
public class CardFieldContent {

	private String fieldId;
	private String content;

	/**
	 * @param fieldId
	 *            the fieldId to set
	 */
	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}
}
