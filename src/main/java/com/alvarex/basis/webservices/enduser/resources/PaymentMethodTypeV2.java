/*
 * Four kinds: credit card, debit card, SVA and IFRAME.
 */
package com.alvarex.basis.webservices.enduser.resources;

/**
 * User payment methods.
 */
public enum PaymentMethodTypeV2 {
    
    CREDIT_CARD, DEBIT_CARD, SVA, IFRAME;

}
