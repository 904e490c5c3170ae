/*
 * Describes a card template: merchant details, program texts, the card fields a user fills in,
 * rules for the card number and expiration date, and the features the template offers. Every
 * accessor only reads or writes its own field; hasPin is the only method that derives its answer,
 * and it does so from the feature list. Java serialization writes every non-transient field,
 * including those without accessors.
 */
package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;
import java.util.List;

/**
 * A card template. Keep serialVersionUID fixed so serialized copies stay readable. groupType,
 * punchCardDefinition, isAlvarexPartner, hasImage, the mobile application restriction fields,
 * disclaimer, hasDisclaimer and type have no accessors here.
 */
public class CardTemplateResponse implements Serializable
{
	private static final long serialVersionUID = -5589734449370123530L;
	private String id;
	private String merchantId;
	private String merchantName;
	private String merchantPhoneNumber;
	private String merchantUrl;
	private String name;
	private String programDescription;
	private String descriptionLink;
	private String keywords;
	/**
	 * Field definitions for the card form, a different type from the CardFieldContentResponse
	 * values on an instance.
	 */
	private List<CardField> fields;
	private String groupType;
	private PunchCardDefinitionResponse punchCardDefinition;
	/**
	 * The accessors isHasBarcodeNumber and isHasExpirationDate keep the has prefix, so bean-style
	 * tools name these properties hasBarcodeNumber and hasExpirationDate.
	 */
	private boolean hasBarcodeNumber;
	private boolean hasExpirationDate;
	/**
	 * The getter keeps the is prefix and the setter drops it, so bean-style tools name the
	 * property expirationDateEditable. isExpirationDateMandatory, isCardNumberEditable,
	 * isCardNumberMandatory and isRegisterForbidden follow the same pattern.
	 */
	private boolean isExpirationDateEditable;
	/**
	 * Format type for the expiration date; it is stored as given and not applied by this class.
	 */
	private DateFormatType expirationDateFormat;
	private boolean isExpirationDateMandatory;
	/**
	 * Plain features without content flags; hasPin reads this list.
	 */
	private List<CardFeature> features;
	private boolean isCardNumberEditable;
	private boolean isAlvarexPartner;
	private boolean isCardNumberMandatory;
	/**
	 * Paired with registerForbiddenReason, but each is set on its own, so nothing keeps them in
	 * step.
	 */
	private boolean isRegisterForbidden;
	private String registerForbiddenReason;
	private String termsAndConditions;
	/**
	 * Same element type as the extraInfo list on a card instance.
	 */
	private List<CardTemplateExtraInfo>  extraInfo;
	private boolean hasImage;
	/**
	 * A flag and a text with no accessors here; nothing links the flag to whether the text is set.
	 */
	private boolean hasMobileApplicationRestrictions;
	private String mobileApplicationRestrictions;
	private String imageId;
	private String disclaimer;
	private boolean hasDisclaimer;
	private String type;
	/**
	 * Stored text only; this class has no label logic.
	 */
	private String cardNumberOverrideLabel;
	
	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public String getMerchantId()
	{
		return merchantId;
	}
	public void setMerchantId(String merchantId)
	{
		this.merchantId = merchantId;
	}
	public String getMerchantName()
	{
		return merchantName;
	}
	public void setMerchantName(String merchantName)
	{
		this.merchantName = merchantName;
	}
	public String getMerchantPhoneNumber()
	{
		return merchantPhoneNumber;
	}
	public void setMerchantPhoneNumber(String merchantPhoneNumber)
	{
		this.merchantPhoneNumber = merchantPhoneNumber;
	}
	public String getMerchantUrl()
	{
		return merchantUrl;
	}
	public void setMerchantUrl(String merchantUrl)
	{
		this.merchantUrl = merchantUrl;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getProgramDescription()
	{
		return programDescription;
	}
	public void setProgramDescription(String programDescription)
	{
		this.programDescription = programDescription;
	}
	public String getDescriptionLink()
	{
		return descriptionLink;
	}
	public void setDescriptionLink(String descriptionLink)
	{
		this.descriptionLink = descriptionLink;
	}
	public String getKeywords()
	{
		return keywords;
	}
	public void setKeywords(String keywords)
	{
		this.keywords = keywords;
	}
	public List<CardField> getFields()
	{
		return fields;
	}
	public void setFields(List<CardField> fields)
	{
		this.fields = fields;
	}	
	public boolean isHasBarcodeNumber() {
		return hasBarcodeNumber;
	}
	public void setHasBarcodeNumber(boolean hasBarcodeNumber) {
		this.hasBarcodeNumber = hasBarcodeNumber;
	}
	public boolean isHasExpirationDate() {
		return hasExpirationDate;
	}
	public void setHasExpirationDate(boolean hasExpirationDate) {
		this.hasExpirationDate = hasExpirationDate;
	}
	public boolean isExpirationDateEditable() {
		return isExpirationDateEditable;
	}
	public void setExpirationDateEditable(boolean isExpirationDateEditable) {
		this.isExpirationDateEditable = isExpirationDateEditable;
	}
	public DateFormatType getExpirationDateFormat() {
		return expirationDateFormat;
	}
	public void setExpirationDateFormat(DateFormatType expirationDateFormat) {
		this.expirationDateFormat = expirationDateFormat;
	}
	public boolean isExpirationDateMandatory() {
		return isExpirationDateMandatory;
	}
	public void setExpirationDateMandatory(boolean isExpirationDateMandatory) {
		this.isExpirationDateMandatory = isExpirationDateMandatory;
	}
	public List<CardFeature> getFeatures()
	{
		return features;
	}
	public void setFeatures(List<CardFeature> features)
	{
		this.features = features;
	}
	public boolean isCardNumberEditable()
	{
		return isCardNumberEditable;
	}
	public void setCardNumberEditable(boolean isCardNumberEditable)
	{
		this.isCardNumberEditable = isCardNumberEditable;
	}
	public boolean isCardNumberMandatory()
	{
		return isCardNumberMandatory;
	}
	public void setCardNumberMandatory(boolean isCardNumberMandatory)
	{
		this.isCardNumberMandatory = isCardNumberMandatory;
	}
	public boolean isRegisterForbidden()
	{
		return isRegisterForbidden;
	}
	public void setRegisterForbidden(boolean isRegisterForbidden)
	{
		this.isRegisterForbidden = isRegisterForbidden;
	}
	public String getRegisterForbiddenReason()
	{
		return registerForbiddenReason;
	}
	public void setRegisterForbiddenReason(String registerForbiddenReason)
	{
		this.registerForbiddenReason = registerForbiddenReason;
	}
	public String getTermsAndConditions()
	{
		return termsAndConditions;
	}
	public void setTermsAndConditions(String termsAndConditions)
	{
		this.termsAndConditions = termsAndConditions;
	}
	public List<CardTemplateExtraInfo> getExtraInfo()
	{
		return extraInfo;
	}
	public void setExtraInfo(List<CardTemplateExtraInfo> extraInfo)
	{
		this.extraInfo = extraInfo;
	}
	/**
	 * Returns true only when the feature list exists and contains PIN. A null or empty list gives
	 * false, and a list of POINTS and PIN gives true. Duplicates do not matter, since contains
	 * stops at the first match.
	 */
	public boolean hasPin()
	{
		List<CardFeature> features = getFeatures();
		
		if (features != null && features.contains(CardFeature.PIN))
		{
			return true;
		}
		
		return false;
	}
	public String getCardNumberOverrideLabel()
	{
		return cardNumberOverrideLabel;
	}
	public void setCardNumberOverrideLabel(String cardNumberOverrideLabel)
	{
		this.cardNumberOverrideLabel = cardNumberOverrideLabel;
	}
	public String getImageId()
	{
		return imageId;
	}
	public void setImageId(String imageId)
	{
		this.imageId = imageId;
	}
}
