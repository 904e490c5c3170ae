/*
 * Card types a payment method can have, each with a display name from toUIName.
 */
package com.alvarex.basis.webservices.enduser.resources;

public enum PaymentMethodCardTypeV2 {
    
    VISA,

    MASTERCARD,

    BANGO,

    PAYPAL;


    /**
     * Maps each constant to its fixed mixed-case display string through the switch below. A new
     * constant without a matching case reaches the default branch and throws
     * IllegalStateException, so any added constant needs its own case.
     */
    public String toUIName() {
        final String retval;
        switch (this) {

            case VISA:
                retval = "Visa";
                break;
            case MASTERCARD:
                retval = "Mastercard";
                break;
            case BANGO:
                retval = "Bango";
                break;
            case PAYPAL:
                retval = "Paypal";
                break;
            default:
                throw new IllegalStateException();
        }

        return retval;
    }

}
