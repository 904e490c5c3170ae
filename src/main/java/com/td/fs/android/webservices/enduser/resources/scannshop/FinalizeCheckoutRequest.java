/*
 * Holds the data for finalizing a checkout: merchant ID, purchase data, billing address, order ID
 * and user information, each behind a plain getter and setter. No field is checked or given a
 * default, so any field left unset stays null.
 */
package com.td.fs.android.webservices.enduser.resources.scannshop;

import com.alvarex.basis.webservices.enduser.resources.PurchaseRequest;

public class FinalizeCheckoutRequest {

    private String merchantId;
    private PurchaseRequest purchaseData;
    private Address billingAddress;
    /**
     * Same type as the order ID held by the checkout-initiation response, as are the user
     * information and address types.
     */
    private String orderId;
    private PurchaseUserInformation userInformation;

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public PurchaseRequest getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(PurchaseRequest purchaseData) {
        this.purchaseData = purchaseData;
    }

    public Address getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(Address billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public PurchaseUserInformation getUserInformation() {
        return userInformation;
    }

    public void setUserInformation(PurchaseUserInformation userInformation) {
        this.userInformation = userInformation;
    }

}
