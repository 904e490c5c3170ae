package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;
import java.util.List;

/**
 * Counts are int, so a missing value reads as 0, not null; the other fields read as null until
 * set.
 */
public class PunchCardResponse implements Serializable {
	private static final long serialVersionUID = -7307665399310090680L;

	private int totalNumberEvents;

	private String lastUsedDate;

	private int currentNumberOfPunches;

	private String imageId;

	/**
	 * The list is stored and returned by reference, so later changes to it by a caller show in
	 * this object.
	 */
	private List<PunchCardRewardResponse> rewards;

	/**
	 * @return the totalNumberEvents
	 */
	public int getTotalNumberEvents() {
		return totalNumberEvents;
	}

	/**
	 * @param totalNumberEvents
	 *            the totalNumberEvents to set
	 */
	public void setTotalNumberEvents(int totalNumberEvents) {
		this.totalNumberEvents = totalNumberEvents;
	}


	/**
	 * @return the currentNumberOfPunches
	 */
	public int getCurrentNumberOfPunches() {
		return currentNumberOfPunches;
	}

	/**
	 * @param currentNumberOfPunches
	 *            the currentNumberOfPunches to set
	 */
	public void setCurrentNumberOfPunches(int currentNumberOfPunches) {
		this.currentNumberOfPunches = currentNumberOfPunches;
	}

	/**
	 * @return the imageId
	 */
	public String getImageId() {
		return imageId;
	}

	/**
	 * @param imageId
	 *            the imageId to set
	 */
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	/**
	 * @return the rewards
	 */
	public List<PunchCardRewardResponse> getRewards() {
		return rewards;
	}

	/**
	 * @param rewards
	 *            the rewards to set
	 */
	public void setRewards(List<PunchCardRewardResponse> rewards) {
		this.rewards = rewards;
	}
}
