/*
 * Declares three group kinds: LOYALTY, BANK and OTHER.
 */
package com.alvarex.basis.webservices.enduser.resources;

public enum GroupType {
    LOYALTY,
    BANK,
    OTHER;
}
