/*
 * Three transaction states; every finalize iframe response carries one.
 */
package com.alvarex.basis.webservices.enduser.resources;

public enum PaymentTransactionStatus {

    IN_PROGRESS, FAILED, COMPLETED;
    
}
