package com.td.fs.android.webservices.enduser.resources.scannshop;

import com.alvarex.basis.webservices.enduser.resources.HistoryProduct;
import com.alvarex.basis.webservices.enduser.resources.MerchantOrderStatus;

import java.io.Serializable;
import java.util.List;

/**
 * A past order. Dates are UTC "yyyy-MM-dd'T'HH:mm:ss'Z'".
 */
public class ShoppingHistoryItemResponse implements Serializable {

    private static final long serialVersionUID = 5881234811499122818L;

    private String orderId;
    private String orderTrackId;
    private String merchantId;
    private String merchantName;
    private String purchaseDate;
    private String deliveryDate;
    private MerchantOrderStatus orderStatus;
    private List<HistoryProduct> productList;
    private String shippingCost;
    private String taxes;
    private String totalAmount;
    private String currency;
    private String paymentMethod;
    private PurchaseUserInformation userInformation;
    private Address shippingAddress;

    /**
     * @return the orderId
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * @param orderId
     *            the orderId to set
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * @return the orderTrackId
     */
    public String getOrderTrackId() {
        return orderTrackId;
    }

    /**
     * @param orderTrackId
     *            the orderTrackId to set
     */
    public void setOrderTrackId(String orderTrackId) {
        this.orderTrackId = orderTrackId;
    }

    /**
     * @param merchantId
     *            the merchantId to set
     */
    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * @return the merchantName
     */
    public String getMerchantName() {
        return merchantName;
    }

    /**
     * @return the purchaseDate
     */
    public String getPurchaseDate() {
        return purchaseDate;
    }

    /**
     * @param purchaseDate
     *            the purchaseDate to set
     */
    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    /**
     * @param deliveryDate
     *            the deliveryDate to set
     */
    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    /**
     * @return the orderStatus
     */
    public MerchantOrderStatus getOrderStatus() {
        return orderStatus;
    }

    /**
     * @param orderStatus
     *            the orderStatus to set
     */
    public void setOrderStatus(MerchantOrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * @return the productList
     */
    public List<HistoryProduct> getProductList() {
        return productList;
    }

    /**
     * @param productList
     *            the productList to set
     */
    public void setProductList(List<HistoryProduct> productList) {
        this.productList = productList;
    }

    /**
     * @return the shippingCost
     */
    public String getShippingCost() {
        return shippingCost;
    }

    /**
     * @param shippingCost
     *            the shippingCost to set
     */
    public void setShippingCost(String shippingCost) {
        this.shippingCost = shippingCost;
    }

    /**
     * @return the taxes
     */
    public String getTaxes() {
        return taxes;
    }

    /**
     * @param taxes
     *            the taxes to set
     */
    public void setTaxes(String taxes) {
        this.taxes = taxes;
    }

    /**
     * @return the totalAmount
     */
    public String getTotalAmount() {
        return totalAmount;
    }

    /**
     * @param totalAmount
     *            the totalAmount to set
     */
    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * @return the currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * @param currency
     *            the currency to set
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * @param paymentMethod
     *            the paymentMethod to set
     */
    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * @return the userInformation
     */
    public PurchaseUserInformation getUserInformation() {
        return userInformation;
    }

    /**
     * @param userInformation
     *            the userInformation to set
     */
    public void setUserInformation(PurchaseUserInformation userInformation) {
        this.userInformation = userInformation;
    }

    /**
     * @return the shippingAddress
     */
    public Address getShippingAddress() {
        return shippingAddress;
    }

    /**
     * @param shippingAddress
     *            the shippingAddress to set
     */
    public void setShippingAddress(Address shippingAddress) {
        this.shippingAddress = shippingAddress;
    }
}
