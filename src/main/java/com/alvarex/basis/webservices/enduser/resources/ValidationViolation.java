package com.alvarex.basis.webservices.enduser.resources;

/**
 * Why a value was rejected, and the value.
 */
public class ValidationViolation {

	private String message;
	private String invalidValue;

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return the invalidValue
	 */
	public String getInvalidValue() {
		return invalidValue;
	}
}
