package com.alvarex.basis.webservices.enduser.resources;

/**
 * Error body of a failed call. The code tells which error it is, e.g. "20015" when a
 * registration identifier is taken.
 */
public class ErrorResponse {

	private String code;

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}
}
