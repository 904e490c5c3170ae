/*
 * Holds the extra details of one card instance: its field contents, points, merchant contact data,
 * texts, feature flags and removal rules. Accessors store and return the same references with no
 * checks or copying, so a caller can change a list it reads from here. Unlike
 * CardTemplateResponse, it is not Serializable.
 */
package com.alvarex.basis.webservices.enduser.resources;

import java.util.List;

public class CardInstanceAdditionalInformation
{
	/**
	 * Per-instance field contents, a different type from the template's CardField list.
	 */
	private List<CardFieldContentResponse> fields;
	/**
	 * One entry per points record; null until set.
	 */
	private List<Points> points;
	private String programDescription;
	private String termsAndConditions;
	private String merchantName;
	private String merchantPhoneNumber;
	private String merchantUrl;
	/**
	 * Each entry pairs a CardFeature with whether it has contents, unlike the template's plain
	 * feature list.
	 */
	private List<CardContentFeature> features;
	private boolean updateAllowed;
	/**
	 * The accessors are isRemoveForbidden and setRemoveForbidden, so bean-style tools name the
	 * property removeForbidden. removeForbiddenReason is a separate field that is set on its own.
	 */
	private boolean isRemoveForbidden;
	/**
	 * Same element type as the template's extraInfo list.
	 */
	private List<CardTemplateExtraInfo> extraInfo;
	private String removeForbiddenReason;
	private String keywords;
	private String merchantImageId;
	private String disclaimerAgreement;
	
	public List<CardFieldContentResponse> getFields()
	{
		return fields;
	}
	public void setFields(List<CardFieldContentResponse> fields)
	{
		this.fields = fields;
	}
	public List<Points> getPoints()
	{
		return points;
	}
	public void setPoints(List<Points> points)
	{
		this.points = points;
	}
	public String getProgramDescription()
	{
		return programDescription;
	}
	public void setProgramDescription(String programDescription)
	{
		this.programDescription = programDescription;
	}
	public String getTermsAndConditions()
	{
		return termsAndConditions;
	}
	public void setTermsAndConditions(String termsAndConditions)
	{
		this.termsAndConditions = termsAndConditions;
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
	public boolean isUpdateAllowed()
	{
		return updateAllowed;
	}
	public void setUpdateAllowed(boolean updateAllowed)
	{
		this.updateAllowed = updateAllowed;
	}
	public List<CardContentFeature> getFeatures()
	{
		return features;
	}
	public void setFeatures(List<CardContentFeature> features)
	{
		this.features = features;
	}
	public boolean isRemoveForbidden()
	{
		return isRemoveForbidden;
	}
	public void setRemoveForbidden(boolean isRemoveForbidden)
	{
		this.isRemoveForbidden = isRemoveForbidden;
	}
	public String getRemoveForbiddenReason()
	{
		return removeForbiddenReason;
	}
	public void setRemoveForbiddenReason(String removeForbiddenReason)
	{
		this.removeForbiddenReason = removeForbiddenReason;
	}
	public List<CardTemplateExtraInfo> getExtraInfo()
	{
		return extraInfo;
	}
	public void setExtraInfo(List<CardTemplateExtraInfo> extraInfo)
	{
		this.extraInfo = extraInfo;
	}
	public String getKeywords()
	{
		return keywords;
	}
	public void setKeywords(String keywords)
	{
		this.keywords = keywords;
	}
	public String getMerchantImageId()
	{
		return merchantImageId;
	}
	public void setMerchantImageId(String merchantImageId)
	{
		this.merchantImageId = merchantImageId;
	}
	public String getDisclaimerAgreement()
	{
		return disclaimerAgreement;
	}
	public void setDisclaimerAgreement(String disclaimerAgreement)
	{
		this.disclaimerAgreement = disclaimerAgreement;
	}
}
