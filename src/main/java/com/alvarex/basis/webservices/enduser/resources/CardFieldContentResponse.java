package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

/**
 * Value of one field of a card instance.
 */
public class CardFieldContentResponse implements Serializable {

	private static final long serialVersionUID = -1976801738864984818L;

	private String id;
	private String name;
	private String content;
	private FieldType type;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the type
	 */
	public FieldType getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(FieldType type) {
		this.type = type;
	}
}
