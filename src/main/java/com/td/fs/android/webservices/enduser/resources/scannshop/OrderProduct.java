package com.td.fs.android.webservices.enduser.resources.scannshop;

/**
 * A product of the basket and how many of it are ordered.
 */
public class OrderProduct {

    private String productId;
    private Integer quantity;
    private String expirationDate;

    public OrderProduct(String productId, Integer quantity, String expirationDate) {
        this.productId = productId;
        this.quantity = quantity;
        this.expirationDate = expirationDate;
    }
}
