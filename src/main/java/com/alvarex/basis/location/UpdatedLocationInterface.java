/*
 * Receives the latitude and longitude of each newly chosen best location.
 */
package com.alvarex.basis.location;

public interface UpdatedLocationInterface {
	public void updateLocation(double lat, double lng);
}
