/*
 * Ways of choosing the user's location, stored by name in preferences.
 */
package com.alvarex.basis.location;

public enum UserLocationMode {
	DeviceLocation,
	PointOnMap,
	CustomLocation;
}
