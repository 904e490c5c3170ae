package com.alvarex.basis.webservices.enduser.resources;

/**
 * A new user: identifier (e-mail), password and country.
 */
public class RegisterRequest {

	private String uniqueIdentifier;
	private String password;
	private String countryCode;
	private boolean registerSafe;

	/**
	 * @param uniqueIdentifier
	 *            the uniqueIdentifier to set
	 */
	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @param countryCode
	 *            the countryCode to set
	 */
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	/**
	 * @param registerSafe
	 *            the registerSafe to set
	 */
	public void setRegisterSafe(boolean registerSafe) {
		this.registerSafe = registerSafe;
	}
}
