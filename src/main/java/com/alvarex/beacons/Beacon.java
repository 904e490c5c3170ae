package com.alvarex.beacons;

/**
 * A beacon read from a scan record: its uuid, major and minor, and how near it is.
 */
public class Beacon {
	private String uuid;
	private String major;
	private String minor;
	private BeaconRange range;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getMinor() {
		return minor;
	}

	public void setMinor(String minor) {
		this.minor = minor;
	}

	public BeaconRange getRange() {
		return range;
	}

	public void setRange(BeaconRange range) {
		this.range = range;
	}
}
