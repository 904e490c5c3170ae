/*
 * Lists six merchant order states, from PENDING to DELIVERY_FAILED and UNKNOWN_STATUS.
 */
package com.alvarex.basis.webservices.enduser.resources;

public enum MerchantOrderStatus {
    PENDING, BEING_PROCESSED, SHIPPED, DELIVERED, DELIVERY_FAILED, UNKNOWN_STATUS;
}
