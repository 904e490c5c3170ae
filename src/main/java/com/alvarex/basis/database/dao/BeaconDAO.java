package com.alvarex.basis.database.dao;

import java.util.Date;

/**
 * One row of the beacon events log: the beacon's uuid, major and minor and when it was seen.
 */
public class BeaconDAO {
	private String uuid;
	private String major;
	private String minor;
	/**
	 * Null when the stored time could not be read.
	 */
	private Date timeStamp;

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

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}
}
