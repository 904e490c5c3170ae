/*
 * Checked exception whose message is taken from the given BeaconsErrors value's getMessage.
 */
package com.alvarex.beacons;

public class BeaconException extends Exception {

	/**
	 * Unique Serial Version Identifier.
	 */
	private static final long serialVersionUID = 5734342489049178150L;

	public BeaconException(final BeaconsErrors error) {
		super(error.getMessage());
	}
}
