/*
 * Carries the data for one card held by a user: identifiers, number and barcode values, expiry,
 * and the validation, sharing and favorite flags. It also holds nested additional information and
 * punch-card data. Each accessor only reads or writes its own field, with no checks or
 * conversions, so a flag and its matching reason never update each other.
 */
package com.alvarex.basis.webservices.enduser.resources;

import java.util.List;

/**
 * One card instance as received. It is not Serializable. isAlvarexPartner, hasImage and
 * categories have no accessors, so bean-style tools cannot read or set them. The other flags
 * default to false and the strings and lists to null until they are set.
 */
public class CardInstanceResponse
{
	/**
	 * A plain String, so any value can be stored here, whether or not it matches
	 * CardDefinitionType.
	 */
	private String type;
	private String cardId;
	/**
	 * Only the template id is kept; this class holds no link to a CardTemplateResponse object.
	 */
	private String templateId;
	private String userId;
	/**
	 * Kept as text. This class never parses it, and isExpired is a separate flag that is not
	 * derived from it.
	 */
	private String expirationDate;
	private String programName;
	private String cardNumber;
	private String barcodeNumber;
	/**
	 * Independent of barcodeNumber and barcodeImageId; setting one changes none of the others.
	 */
	private boolean hasBarcode;
	/**
	 * The two validation flags are independent, and both can be true at once.
	 */
	private boolean needsMerchantValidation;
	private boolean needsSubscriberValidation;
	private boolean deletedByMerchant;
	/**
	 * The accessors are isFavorite and setFavorite, so bean-style tools call the property
	 * favorite. isCardShared, isSharedCard and isExpired follow the same pattern.
	 */
	private boolean isFavorite;
	/**
	 * Nested details such as merchant data, points and per-feature content flags; null until set.
	 */
	private CardInstanceAdditionalInformation additionalInformation;
	private String groupType;
	/**
	 * Punch-card data, kept apart from the plain type and groupType strings.
	 */
	private PunchCardResponse punchCard;
	private String cardOwnerFirstName;
	/**
	 * Paired with forbiddenShareCardReason but set separately, so the reason is not cleared when
	 * sharing is allowed.
	 */
	private boolean shareCardAllowed;
	private String forbiddenShareCardReason;
	/**
	 * The same pairing applies to unsharing, with forbiddenUnshareCardReason.
	 */
	private boolean unshareCardAllowed;
	private String forbiddenUnshareCardReason;
	private String pin;
	private String imageId;
	private String barcodeImageId;
	/**
	 * Two separate flags with close names, each with its own getter and setter, so check which one
	 * a change must target.
	 */
	private boolean isCardShared;
	private boolean isSharedCard;
	private boolean isExpired;
	/**
	 * Only a stored flag; this class does no formatting of cardNumber.
	 */
	private boolean showCardNumberSpaces;
	private boolean isAlvarexPartner;
	private boolean hasImage;
	private List<CardCategoriesInstanceResponse> categories;
	
	public String getCardId()
	{
		return cardId;
	}
	public void setCardId(String cardId)
	{
		this.cardId = cardId;
	}
	public String getTemplateId()
	{
		return templateId;
	}
	public void setTemplateId(String templateId)
	{
		this.templateId = templateId;
	}
	public String getUserId()
	{
		return userId;
	}
	public void setUserId(String userId)
	{
		this.userId = userId;
	}
	public String getExpirationDate()
	{
		return expirationDate;
	}
	public void setExpirationDate(String expirationDate)
	{
		this.expirationDate = expirationDate;
	}
	public String getProgramName()
	{
		return programName;
	}
	public void setProgramName(String programName)
	{
		this.programName = programName;
	}
	public String getCardNumber()
	{
		return cardNumber;
	}
	public void setCardNumber(String cardNumber)
	{
		this.cardNumber = cardNumber;
	}
	public String getBarcodeNumber()
	{
		return barcodeNumber;
	}
	public void setBarcodeNumber(String barcodeNumber)
	{
		this.barcodeNumber = barcodeNumber;
	}
	public boolean isHasBarcode()
	{
		return hasBarcode;
	}
	public void setHasBarcode(boolean hasBarcode)
	{
		this.hasBarcode = hasBarcode;
	}
	public boolean isNeedsMerchantValidation()
	{
		return needsMerchantValidation;
	}
	public void setNeedsMerchantValidation(boolean needsMerchantValidation)
	{
		this.needsMerchantValidation = needsMerchantValidation;
	}
	public boolean isNeedsSubscriberValidation()
	{
		return needsSubscriberValidation;
	}
	public void setNeedsSubscriberValidation(boolean needsSubscriberValidation)
	{
		this.needsSubscriberValidation = needsSubscriberValidation;
	}
	public boolean isDeletedByMerchant()
	{
		return deletedByMerchant;
	}
	public void setDeletedByMerchant(boolean deletedByMerchant)
	{
		this.deletedByMerchant = deletedByMerchant;
	}
	public boolean isFavorite()
	{
		return isFavorite;
	}
	public void setFavorite(boolean isFavorite)
	{
		this.isFavorite = isFavorite;
	}
	public CardInstanceAdditionalInformation getAdditionalInformation()
	{
		return additionalInformation;
	}
	public void setAdditionalInformation(CardInstanceAdditionalInformation additionalInformation)
	{
		this.additionalInformation = additionalInformation;
	}
	public String getGroupType()
	{
		return groupType;
	}
	public void setGroupType(String groupType)
	{
		this.groupType = groupType;
	}
	public String getType()
	{
		return type;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	public PunchCardResponse getPunchCard()
	{
		return punchCard;
	}
	public void setPunchCard(PunchCardResponse punchCard)
	{
		this.punchCard = punchCard;
	}
	public String getCardOwnerFirstName()
	{
		return cardOwnerFirstName;
	}
	public void setCardOwnerFirstName(String cardOwnerFirstName)
	{
		this.cardOwnerFirstName = cardOwnerFirstName;
	}
	public boolean isShareCardAllowed()
	{
		return shareCardAllowed;
	}
	public void setShareCardAllowed(boolean shareCardAllowed)
	{
		this.shareCardAllowed = shareCardAllowed;
	}
	public String getForbiddenShareCardReason()
	{
		return forbiddenShareCardReason;
	}
	public void setForbiddenShareCardReason(String forbiddenShareCardReason)
	{
		this.forbiddenShareCardReason = forbiddenShareCardReason;
	}
	public boolean isUnshareCardAllowed()
	{
		return unshareCardAllowed;
	}
	public void setUnshareCardAllowed(boolean unshareCardAllowed)
	{
		this.unshareCardAllowed = unshareCardAllowed;
	}
	public String getForbiddenUnshareCardReason()
	{
		return forbiddenUnshareCardReason;
	}
	public void setForbiddenUnshareCardReason(String forbiddenUnshareCardReason)
	{
		this.forbiddenUnshareCardReason = forbiddenUnshareCardReason;
	}
	public String getPin()
	{
		return pin;
	}
	public void setPin(String pin)
	{
		this.pin = pin;
	}
	public String getImageId()
	{
		return imageId;
	}
	public void setImageId(String imageId)
	{
		this.imageId = imageId;
	}
	public String getBarcodeImageId()
	{
		return barcodeImageId;
	}
	public void setBarcodeImageId(String barcodeImageId)
	{
		this.barcodeImageId = barcodeImageId;
	}
	public boolean isCardShared()
	{
		return isCardShared;
	}
	public void setCardShared(boolean isCardShared)
	{
		this.isCardShared = isCardShared;
	}
	public boolean isSharedCard()
	{
		return isSharedCard;
	}
	public void setSharedCard(boolean isSharedCard)
	{
		this.isSharedCard = isSharedCard;
	}
	public boolean isExpired()
	{
		return isExpired;
	}
	public void setExpired(boolean isExpired)
	{
		this.isExpired = isExpired;
	}
	public boolean isShowCardNumberSpaces()
	{
		return showCardNumberSpaces;
	}
	public void setShowCardNumberSpaces(boolean showCardNumberSpaces)
	{
		this.showCardNumberSpaces = showCardNumberSpaces;
	}
}
