package com.alvarex.basis.webservices.enduser.resources;

/**
 * What to do when the user comes near a beacon, and how many notifications a user may get in
 * total and from this beacon.
 */
public class BeaconResponse {

	private BeaconAction action;
	private String objectId;
	private String title;
	private String description;
	private int maxNotificationsPerUser;
	private int maxNotificationsPerBeaconPerUser;

	/**
	 * @return the action
	 */
	public BeaconAction getAction() {
		return action;
	}

	/**
	 * @return the objectId
	 */
	public String getObjectId() {
		return objectId;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the maxNotificationsPerUser
	 */
	public int getMaxNotificationsPerUser() {
		return maxNotificationsPerUser;
	}

	/**
	 * @return the maxNotificationsPerBeaconPerUser
	 */
	public int getMaxNotificationsPerBeaconPerUser() {
		return maxNotificationsPerBeaconPerUser;
	}
}
