/*
 * Serializable state of one coupon instance: identifiers, redeem code, type, barcode image and the
 * canceled, redeemed and used flags. Each flag is a separate boolean that defaults to false. No
 * setter changes another field, so nothing here keeps the flags consistent with each other.
 */
package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

public class CouponInstance implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 8765912035469191028L;
    
    private String id;
    private String redeemCode;
    /**
     * Independent of redeemed and used; a canceled instance may still report either as true.
     */
    private boolean canceled;
	/**
	 * Kept apart from the canceled flag, so it may be set while canceled is false.
	 */
	private String canceledMessage;
    /**
     * Set separately from the type held in the enclosing CouponResponse.
     */
    private CouponType type;
    private boolean redeemed;
    private boolean used;
    private String barcodeImageId;
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    public void setRedeemCode(String redeemCode) {
        this.redeemCode = redeemCode;
    }
    
    public String getRedeemCode() {
        return redeemCode;
    }
    
    public void setType(CouponType type) {
        this.type = type;
    }
    
    public CouponType getType() {
        return type;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isCanceled() {
        return canceled;
    }

	public void setCanceledMessage(String canceledMessage) {
		this.canceledMessage = canceledMessage;
	}

	public String getCanceledMessage() {
		return canceledMessage;
	}

    public void setRedeemed(boolean redeemed) {
        this.redeemed = redeemed;
    }

    public boolean isRedeemed() {
        return redeemed;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isUsed() {
        return used;
    }

    /**
     * @return barcode/QR image ID associated with this coupon - or <code>null</code> if not applicable.
     */
    public String getBarcodeImageId() {
        return barcodeImageId;
    }

    public void setBarcodeImageId(String barcodeImageId) {
        this.barcodeImageId = barcodeImageId;
    }
}
