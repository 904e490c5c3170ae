package com.td.fs.android.webservices.enduser.resources.scannshop;

import java.io.Serializable;

/**
 * An ordered product as priced by the merchant.
 */
public class OrderProductWithDetails implements Serializable {

    private static final long serialVersionUID = -5195358558512587287L;

    private String id;
    private String productName;
    private String quantity;
    private String price;
    private String currency;
    private String taxes;
    private String imageUrl;
    private String expirationDate;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the productName
     */
    public String getProductName() {
        return productName;
    }

    /**
     * @return the quantity
     */
    public String getQuantity() {
        return quantity;
    }

    /**
     * @return the price
     */
    public String getPrice() {
        return price;
    }

    /**
     * @return the currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * @return the taxes
     */
    public String getTaxes() {
        return taxes;
    }

    /**
     * @return the imageUrl
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @return the expirationDate
     */
    public String getExpirationDate() {
        return expirationDate;
    }
}
