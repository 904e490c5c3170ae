/*
 * Plain holder for one update record: whether it is an update, the application pin, and an
 * optional OAuthAuthorizationRequest with user migration credentials. ApplicationUpdateStorage
 * writes it and reads it back.
 */
package com.alvarex.basis.update;

import com.alvarex.basis.webservices.enduser.resources.OAuthAuthorizationRequest;

public class DatabaseUpdateDAO {

	private boolean isUpdate;
	/**
	 * Null means there is no user migration; ApplicationUpdateStorage saves and restores the
	 * credential fields only when this is set.
	 */
	private OAuthAuthorizationRequest updateRequest;
	private String applicationPin;

	public boolean isUpdate() {
		return isUpdate;
	}
	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public OAuthAuthorizationRequest getUpdateRequest() {
		return updateRequest;
	}
	public void setUpdateRequest(OAuthAuthorizationRequest updateRequest) {
		this.updateRequest = updateRequest;
	}

	public String getApplicationPin() {
		return applicationPin;
	}
	public void setApplicationPin(String applicationPin) {
		this.applicationPin = applicationPin;
	}
}
