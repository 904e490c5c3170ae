package com.alvarex.utils;

import com.alvarex.android.R;

/**
 * The genders of the user profile: the id the server uses for each and its RadioButton in
 * update_user_profile_layout.
 */
public enum Gender {
	MALE(1, R.id.gender_male),
	FEMALE(2, R.id.gender_female);

	private final int protocolId;
	private final int uiComponentId;

	private Gender(int protocolId, int uiComponentId) {
		this.protocolId = protocolId;
		this.uiComponentId = uiComponentId;
	}

	/**
	 * -1, which checks no RadioButton, for an unknown id.
	 */
	public static int getUIComponentId(int protocolId) {
		for (Gender gender : values()) {
			if (gender.protocolId == protocolId) {
				return gender.uiComponentId;
			}
		}
		return -1;
	}

	/**
	 * -1 for a view that is none of the gender RadioButtons.
	 */
	public static int getProtocolId(int uiComponentId) {
		for (Gender gender : values()) {
			if (gender.uiComponentId == uiComponentId) {
				return gender.protocolId;
			}
		}
		return -1;
	}
}
