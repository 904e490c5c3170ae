/*
 * Fixed set of five states an account can be in, starting with UNDEFINED.
 */
package com.alvarex.basis.utils;

public enum AccountStatus {
    UNDEFINED,
    ACTIVE,
    BLOCKED,
    CHANGE_MSISDN,
    CHANGE_EMAIL,
}
