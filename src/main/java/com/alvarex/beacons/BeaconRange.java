package com.alvarex.beacons;

/**
 * Defines the range within which a device can recognize a beacon
 *
 */
public enum BeaconRange {
	/**
	 * Ordered from nearest to farthest. ALL is used when no distance could be computed.
	 */
	IMMEDIATE,
	NEAR,
	FAR,
	ALL
}
