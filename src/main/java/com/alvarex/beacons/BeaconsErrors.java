package com.alvarex.beacons;

/**
 * Why a scan record gave no beacon; the message goes into BeaconException.
 */
public enum BeaconsErrors {
	INVALID_RECORD("The scan record is too short to hold a beacon"),
	DEVICE_IS_NOT_A_BEACON("The scan record has no beacon advertisement");

	private final String message;

	private BeaconsErrors(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
