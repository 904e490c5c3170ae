/*
 * Holds the card-level and per-field validation failures for a card form. getNextViolation picks a
 * single violation to report, in a fixed order of priority. Nothing is removed when a violation is
 * reported, so repeated calls return the same violation until the caller clears or replaces the
 * field.
 */
package com.alvarex.basis.webservices.enduser.resources;

import com.alvarex.basis.utils.ListUtils;

import java.util.List;

public class CardValidationViolations {
    
    private ValidationViolation cardNumber;
    private ValidationViolation barcodeNumber;
    private ValidationViolation expirationDate;
    /**
     * Per-field violations, each already paired with its fieldId; may be null or empty.
     */
    private List<FieldValidationViolation> cardFields;

    
    public ValidationViolation getCardNumber() {
        return cardNumber;
    }

    
    public void setCardNumber(ValidationViolation cardNumber) {
        this.cardNumber = cardNumber;
    }

    
    public ValidationViolation getBarcodeNumber() {
        return barcodeNumber;
    }

    
    public void setBarcodeNumber(ValidationViolation barcodeNumber) {
        this.barcodeNumber = barcodeNumber;
    }

    
    public ValidationViolation getExpirationDate() {
        return expirationDate;
    }

    
    public void setExpirationDate(ValidationViolation expirationDate) {
        this.expirationDate = expirationDate;
    }

    
    public List<FieldValidationViolation> getCardFields() {
        return cardFields;
    }

    
    public void setCardFields(List<FieldValidationViolation> cardFields) {
        this.cardFields = cardFields;
    }
    
    
    /**
     * Returns the highest-priority violation, or null if none is set. The order is cardNumber,
     * then barcodeNumber, then expirationDate, then the first cardFields entry. For example, with
     * both cardNumber and expirationDate set, only the cardNumber violation comes back.
     */
    public FieldValidationViolation getNextViolation() {
        FieldValidationViolation result = null;
        if (this.cardNumber != null) {
            // Card-level violations have no field, so the wrapper's fieldId stays null.
            result = new FieldValidationViolation();
            result.setValidationViolation(this.cardNumber);
        } else if (this.barcodeNumber != null) { 
            result = new FieldValidationViolation();
            result.setValidationViolation(this.barcodeNumber);
        } else if (this.expirationDate != null) { 
            result = new FieldValidationViolation();
            result.setValidationViolation(this.expirationDate);
        } else if (!ListUtils.isEmpty(this.cardFields)) { 
            // Returned as stored, not wrapped, so it keeps its own fieldId.
            result = this.cardFields.get(0);
        }
        return result;
    }
}
