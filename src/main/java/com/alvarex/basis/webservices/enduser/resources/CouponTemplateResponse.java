/*
 * Serializable, shared description of a coupon: identity, image, title, issuer and provider names,
 * validity window, price and status flags. Values are stored exactly as set. validFrom and
 * validUntil stay unparsed strings, and expired and nearToExpire are separate booleans. Nothing
 * here derives them from the dates or keeps them consistent with each other.
 */
package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

public class CouponTemplateResponse implements Serializable {

    /**
     * Changing this value breaks deserialization of earlier serialized templates.
     */
    private static final long serialVersionUID = -9001536218923764273L;
    
    private String id;
    private String imageId;
    private String title;
    private String issuerName;
    private String providerName;
    /**
     * Kept as a raw string; no date parsing or format check happens here.
     */
    private String validFrom;
    private String validUntil;
    /**
     * May be null; the template does not create a default.
     */
    private PriceInformation priceInformation;
    private boolean expired;
    /**
     * Not linked to expired, so both may be true at once.
     */
    private boolean nearToExpire;
    private boolean premium;

    public void setId(String id) {
        this.id = id;
    }
    
    public String getId() {
        return id;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }
    
    public String getIssuerName() {
        return issuerName;
    }
    
    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidFrom() {
        return validFrom;
    }
    
    public void setValidUntil(String validUntil) {
        this.validUntil = validUntil;
    }
    
    public String getValidUntil() {
        return validUntil;
    }

    public void setPriceInformation(PriceInformation priceInformation) {
        this.priceInformation = priceInformation;
    }

    public PriceInformation getPriceInformation() {
        return priceInformation;
    }
    
    public String getProviderName() {
        return providerName;
    }
    
    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setNearToExpire(boolean nearToExpire) {
        this.nearToExpire = nearToExpire;
    }

    public boolean isNearToExpire() {
        return nearToExpire;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean isPremium() {
        return premium;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }
}
