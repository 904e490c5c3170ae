/*
 * Result of creating a card: its ID, image IDs, the merchant validation flag and a list of
 * add-value services. Everything is plain mutable state with no derived values.
 */
package com.alvarex.basis.webservices.enduser.resources;

import java.util.List;

public class CreatedCard {
    private String cardId;
    private String imageId;
    /**
     * Defaults to false until set.
     */
    private boolean needsMerchantValidation;
    /**
     * Stored by reference, so changes to the caller's list show through; may be null.
     */
    private List<String> addValueServices;
    private String barcodeImageId;

    
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    
    public String getCardId() {
        return cardId;
    }

    
    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    
    public String getImageId() {
        return imageId;
    }

    
    public void setNeedsMerchantValidation(boolean needsMerchantValidation) {
        this.needsMerchantValidation = needsMerchantValidation;
    }

    
    public boolean isNeedsMerchantValidation() {
        return needsMerchantValidation;
    }

    
    public void setAddValueServices(List<String> addValueServices) {
        this.addValueServices = addValueServices;
    }

    
    public List<String> getAddValueServices() {
        return addValueServices;
    }

    /**
     * @return ID of image with barcode, if any specified, otherwise <code>null</code>.
     */
    public String getBarcodeImageId() {
        return barcodeImageId;
    }

    public void setBarcodeImageId(String barcodeImageId) {
        this.barcodeImageId = barcodeImageId;
    }

}
