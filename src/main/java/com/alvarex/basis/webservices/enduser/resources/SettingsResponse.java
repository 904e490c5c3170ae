package com.alvarex.basis.webservices.enduser.resources;

import java.util.List;

/**
 * Every field stays null until its setter runs; nothing checks the values passed in.
 */
public class SettingsResponse {

	private	String 						userImmutableId;
	private	String 						walletExternalId;
	/**
	 * Held by reference, as passed in; unlike RegisterResponse, the elements are AvailableServices
	 * objects rather than strings.
	 */
	private	List<AvailableServices> 	availableServices;
	/**
	 * The country code is free text; its format is not checked.
	 */
	private	String						userCountryCode;

	/**
	 * @return the userImmutableId
	 */
	public String getUserImmutableId() {
		return userImmutableId;
	}

	/**
	 * @param userImmutableId
	 *            the userImmutableId to set
	 */
	public void setUserImmutableId(String userImmutableId) {
		this.userImmutableId = userImmutableId;
	}

	/**
	 * @return the walletExternalId
	 */
	public String getWalletExternalId() {
		return walletExternalId;
	}

	/**
	 * @param walletExternalId
	 *            the walletExternalId to set
	 */
	public void setWalletExternalId(String walletExternalId) {
		this.walletExternalId = walletExternalId;
	}

	/**
	 * @return the availableServices
	 */
	public List<AvailableServices> getAvailableServices() {
		return availableServices;
	}

	/**
	 * @param availableServices
	 *            the availableServices to set
	 */
	public void setAvailableServices(List<AvailableServices> availableServices) {
		this.availableServices = availableServices;
	}

	/**
	 * @return the userCountryCode
	 */
	public String getUserCountryCode() {
		return userCountryCode;
	}

	/**
	 * @param userCountryCode
	 *            the userCountryCode to set
	 */
	public void setUserCountryCode(String userCountryCode) {
		this.userCountryCode = userCountryCode;
	}
}
