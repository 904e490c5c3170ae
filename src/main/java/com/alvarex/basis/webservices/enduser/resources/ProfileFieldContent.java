package com.alvarex.basis.webservices.enduser.resources;

/**
 * Value of one profile field.
 */
public class ProfileFieldContent {

	private String id;
	private String content;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}
}
