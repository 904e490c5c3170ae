package com.alvarex.basis.webservices.enduser.resources;

import java.util.HashMap;

/**
 * Not Serializable, unlike the product and punch card classes; every field stays null until its
 * setter runs.
 */
public class PurchaseRequest {
	private  String methodId;
	private  String token;
	private  String methodCvv;
	/**
	 * Declared as HashMap rather than Map, so callers must supply that class; the same instance is
	 * kept and returned.
	 */
	private  HashMap<String, String> parameters;

	/**
	 * @return the methodId
	 */
	public String getMethodId() {
		return methodId;
	}

	/**
	 * @param methodId
	 *            the methodId to set
	 */
	public void setMethodId(String methodId) {
		this.methodId = methodId;
	}

	/**
	 * @return the Token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @param token
	 *            the Token to set
	 */
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * @return the methodCvv
	 */
	public String getMethodCvv() {
		return methodCvv;
	}

	/**
	 * @param methodCvv
	 *            the methodCvv to set
	 */
	public void setMethodCvv(String methodCvv) {
		this.methodCvv = methodCvv;
	}

	/**
	 * @return the parameters
	 */
	public HashMap<String, String> getParameters() {
		return parameters;
	}

	/**
	 * @param parameters
	 *            the parameters to set
	 */
	public void setParameters(HashMap<String, String> parameters) {
		this.parameters = parameters;
	}
}
