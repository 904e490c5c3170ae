package com.td.fs.android.webservices.enduser.resources.scannshop;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so every Address, PurchaseUserInformation and list element held here must also be
 * serializable, or writing the object fails with NotSerializableException.
 */
public class InitiateCheckoutResponse implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to read with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -7899435734578559232L;
    private String orderId;
    /**
     * The list is stored and returned by reference, with no copy; changes through either side are
     * shared.
     */
    private List<OrderProductWithDetails> validatedProducts;

    /**
     * Amounts are kept as the strings received, with no parsing or rounding here, so the decimal
     * separator and format are whatever the data carried. getPriceInformation in UIComponentsUtils
     * accepts either a comma or a dot.
     */
    private String totalAmountProducts;
    private String shippingDetails;
    private String shippingCost;
    private String taxes;
    private String totalAmount;

    private String currency;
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
     * @return the validatedProducts
     */
    public List<OrderProductWithDetails> getValidatedProducts() {
        return validatedProducts;
    }

    /**
     * @param validatedProducts
     *            the validatedProducts to set
     */
    public void setValidatedProducts(List<OrderProductWithDetails> validatedProducts) {
        this.validatedProducts = validatedProducts;
    }

    /**
     * @return the totalAmountProducts
     */
    public String getTotalAmountProducts() {
        return totalAmountProducts;
    }

    /**
     * @param totalAmountProducts
     *            the totalAmountProducts to set
     */
    public void setTotalAmountProducts(String totalAmountProducts) {
        this.totalAmountProducts = totalAmountProducts;
    }

    /**
     * @return the shippingDetails
     */
    public String getShippingDetails() {
        return shippingDetails;
    }

    /**
     * @param shippingDetails
     *            the shippingDetails to set
     */
    public void setShippingDetails(String shippingDetails) {
        this.shippingDetails = shippingDetails;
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
