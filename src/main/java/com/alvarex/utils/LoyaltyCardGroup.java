package com.alvarex.utils;

import com.alvarex.basis.webservices.enduser.resources.GroupType;

/**
 * The card groups that the card list filters on: ALL and one per GroupType.
 */
public enum LoyaltyCardGroup {
	ALL,
	LOYALTY,
	BANK,
	OTHER;

	/**
	 * ALL matches every group type; each other group matches the GroupType of the same name.
	 */
	public boolean isEqual(GroupType groupType) {
		return ALL.equals(this) || (groupType != null && name().equals(groupType.name()));
	}
}
