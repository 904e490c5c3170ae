package com.alvarex.basis.webservices.enduser.resources;

/**
 * Formatter type. Defines format of result date string.
 */
public enum DateFormatType {

    /**
     * Only the constant name is defined here. The date pattern for it is not.
     */
    STANDARD,

    SHORT;
}
