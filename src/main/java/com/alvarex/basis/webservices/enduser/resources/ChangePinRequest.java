package com.alvarex.basis.webservices.enduser.resources;

import java.util.List;

/**
 * Old and new (hashed) PIN of a card, with the encrypted field values re-encrypted under the
 * new PIN.
 */
public class ChangePinRequest {

	private String oldPin;
	private String newPin;
	private List<CardFieldContent> encryptedFields;

	/**
	 * @param oldPin
	 *            the oldPin to set
	 */
	public void setOldPin(String oldPin) {
		this.oldPin = oldPin;
	}

	/**
	 * @param newPin
	 *            the newPin to set
	 */
	public void setNewPin(String newPin) {
		this.newPin = newPin;
	}

	/**
	 * @param encryptedFields
	 *            the encryptedFields to set
	 */
	public void setEncryptedFields(List<CardFieldContent> encryptedFields) {
		this.encryptedFields = encryptedFields;
	}
}
