package com.alvarex.utils;

import com.alvarex.android.R;

/**
 * The interests of the user profile: the id the server uses for each and its CheckBox in
 * update_user_profile_layout.
 */
public enum Interests {
	ARTS(1, R.id.interest_arts),
	CINEMA(2, R.id.interest_cinema),
	FASHION(3, R.id.interest_fashion),
	GAMING(4, R.id.interest_gaming),
	GARDENING(5, R.id.interest_gardening),
	HEALTH(6, R.id.interest_health),
	HIFI_VIDEO(7, R.id.interest_hifi_video),
	HOME(8, R.id.interest_home),
	MUSIC(9, R.id.interest_music),
	PETS(10, R.id.interest_pets),
	PHOTOGRAPHY(11, R.id.interest_photography),
	RESTAURANTS(12, R.id.interest_restaurants),
	SPORTS(13, R.id.interest_sports),
	TECHNOLOGY(14, R.id.interest_technology),
	TRAVELLING(15, R.id.interest_travelling);

	private final int protocolId;
	private final int uiComponentId;

	private Interests(int protocolId, int uiComponentId) {
		this.protocolId = protocolId;
		this.uiComponentId = uiComponentId;
	}

	public int getProtocolId() {
		return protocolId;
	}

	public int getUiComponentId() {
		return uiComponentId;
	}

	/**
	 * -1, which finds no view, for an unknown id.
	 */
	public static int getUIComponentId(int protocolId) {
		for (Interests interest : values()) {
			if (interest.protocolId == protocolId) {
				return interest.uiComponentId;
			}
		}
		return -1;
	}
}
