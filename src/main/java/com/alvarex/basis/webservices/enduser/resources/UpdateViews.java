/*
 * Holds a single view count, which is zero until setViews is called.
 */
package com.alvarex.basis.webservices.enduser.resources;

public class UpdateViews {
	private int views;

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}
}
