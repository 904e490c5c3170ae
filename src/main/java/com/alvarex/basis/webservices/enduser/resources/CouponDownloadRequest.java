/*
 * Mutable request bean with three independent strings set through setters. Nothing checks which of
 * them are filled in, so any may be null when the request is sent.
 */
package com.alvarex.basis.webservices.enduser.resources;

/**
 * Request to download coupon to user's wallet.
 */
public class CouponDownloadRequest {
    private String instanceId;
    private String localId;
    private String unlockCode;

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getUnlockCode() {
        return unlockCode;
    }

    public void setUnlockCode(String unlockCode) {
        this.unlockCode = unlockCode;
    }
}
