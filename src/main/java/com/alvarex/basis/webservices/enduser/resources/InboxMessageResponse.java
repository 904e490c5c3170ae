package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

/**
 * A message of the inbox or of a card. Messages copied from a beacon are temporary.
 */
public class InboxMessageResponse implements Serializable {

	private static final long serialVersionUID = 4286539571738517725L;

	private String id;
	private String cardId;
	private String title;
	private String body;
	private boolean read;
	private String sentDate;
	private String imageId;
	private String cardImageId;
	private boolean isTemporary;
	private MessageType type;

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
	 * @return the cardId
	 */
	public String getCardId() {
		return cardId;
	}

	/**
	 * @param cardId
	 *            the cardId to set
	 */
	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the body
	 */
	public String getBody() {
		return body;
	}

	/**
	 * @param body
	 *            the body to set
	 */
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * @return the read
	 */
	public boolean isRead() {
		return read;
	}

	/**
	 * @param read
	 *            the read to set
	 */
	public void setRead(boolean read) {
		this.read = read;
	}

	/**
	 * @return the sentDate
	 */
	public String getSentDate() {
		return sentDate;
	}

	/**
	 * @param sentDate
	 *            the sentDate to set
	 */
	public void setSentDate(String sentDate) {
		this.sentDate = sentDate;
	}

	/**
	 * @return the imageId
	 */
	public String getImageId() {
		return imageId;
	}

	/**
	 * @param imageId
	 *            the imageId to set
	 */
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	/**
	 * @return the cardImageId
	 */
	public String getCardImageId() {
		return cardImageId;
	}

	/**
	 * @param cardImageId
	 *            the cardImageId to set
	 */
	public void setCardImageId(String cardImageId) {
		this.cardImageId = cardImageId;
	}

	/**
	 * @return the isTemporary
	 */
	public boolean getIsTemporary() {
		return isTemporary;
	}

	/**
	 * @param isTemporary
	 *            the isTemporary to set
	 */
	public void setIsTemporary(boolean isTemporary) {
		this.isTemporary = isTemporary;
	}

	/**
	 * @return the type
	 */
	public MessageType getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(MessageType type) {
		this.type = type;
	}
}
