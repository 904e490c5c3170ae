/*
 * Links one validation violation to the ID of the field it concerns. Card-level violations wrapped
 * by CardValidationViolations leave fieldId null.
 */
package com.alvarex.basis.webservices.enduser.resources;

public class FieldValidationViolation {
   
    private ValidationViolation validationViolation;
    private String fieldId;

    
    public ValidationViolation getValidationViolation() {
        return validationViolation;
    }

    
    public void setValidationViolation(ValidationViolation validationViolation) {
        this.validationViolation = validationViolation;
    }

    
    public String getFieldId() {
        return fieldId;
    }

  
    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

}
