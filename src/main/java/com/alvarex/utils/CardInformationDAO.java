/*
 * Bundles a card's merchant, description, extra info rows and terms into one Serializable value so
 * the set can travel as a single Intent extra. Each field has a plain getter and setter, and any
 * field never set reads back as null.
 */
package com.alvarex.utils;

import com.alvarex.basis.webservices.enduser.resources.CardTemplateExtraInfo;

import java.io.Serializable;
import java.util.List;

/**
 * What LoyaltyCardInformationActivity shows of a card or a card template; passed to it as the
 * extra "tokenCardInformation".
 */
public class CardInformationDAO implements Serializable {

	/**
	 * A fixed id, so a serialized instance still reads back after compatible field changes;
	 * changing it breaks reading values serialized before.
	 */
	private static final long serialVersionUID = -3197652048310418235L;

	private String merchant;
	private String description;
	/**
	 * Held by reference: the list given to the setter is the list the getter returns, so edits to
	 * it show through both.
	 */
	private List<CardTemplateExtraInfo> extraInfo;
	private String termsAndConditions;

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<CardTemplateExtraInfo> getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(List<CardTemplateExtraInfo> extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getTermsAndConditions() {
		return termsAndConditions;
	}

	public void setTermsAndConditions(String termsAndConditions) {
		this.termsAndConditions = termsAndConditions;
	}
}
