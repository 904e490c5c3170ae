package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

/**
 * Value of one profile field, sent and received by the profile screen.
 */
public class ProfileField implements Serializable {

	private static final long serialVersionUID = -5561736961838892828L;

	private String id;
	private String content;

	public ProfileField(String id, String content) {
		this.id = id;
		this.content = content;
	}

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
