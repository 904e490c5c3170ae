package com.td.fs.android.webservices.enduser.resources.scannshop;

import java.util.List;

/**
 * The basket of one merchant and the shipping address, to be priced as a new order.
 */
public class InitiateCheckoutRequest {

    private String externalMerchantId;
    private List<OrderProduct> productList;
    private Address address;

    /**
     * @param externalMerchantId
     *            the externalMerchantId to set
     */
    public void setExternalMerchantId(String externalMerchantId) {
        this.externalMerchantId = externalMerchantId;
    }

    /**
     * @param productList
     *            the productList to set
     */
    public void setProductList(List<OrderProduct> productList) {
        this.productList = productList;
    }

    /**
     * @param address
     *            the address to set
     */
    public void setAddress(Address address) {
        this.address = address;
    }
}
