/*
 * Declares the single payment method status, ACTIVE.
 */
package com.alvarex.basis.webservices.enduser.resources;

public enum PaymentMethodStatus  {
    
    ACTIVE;

}
