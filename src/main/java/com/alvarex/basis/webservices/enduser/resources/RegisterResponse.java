package com.alvarex.basis.webservices.enduser.resources;

import java.util.List;

/**
 * Every field is null until set; the services list is held by reference, so a caller's later edits
 * show here.
 */
public class RegisterResponse {
	private	String 			userImmutableId;
	private	String 			obAdminExternalId;
	/**
	 * Services are plain strings here, whereas SettingsResponse holds AvailableServices objects.
	 */
	private List<String> 	availableServices;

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
	 * @return the obAdminExternalId
	 */
	public String getObAdminExternalId() {
		return obAdminExternalId;
	}

	/**
	 * @param obAdminExternalId
	 *            the obAdminExternalId to set
	 */
	public void setObAdminExternalId(String obAdminExternalId) {
		this.obAdminExternalId = obAdminExternalId;
	}

	/**
	 * @return the availableServices
	 */
	public List<String> getAvailableServices() {
		return availableServices;
	}

	/**
	 * @param availableServices
	 *            the availableServices to set
	 */
	public void setAvailableServices(List<String> availableServices) {
		this.availableServices = availableServices;
	}

}
