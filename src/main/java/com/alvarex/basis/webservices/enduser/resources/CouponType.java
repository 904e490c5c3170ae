package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

/**
 * Enums serialize by constant name, so renaming a constant breaks existing serialized values.
 */
public enum CouponType implements Serializable {
	DISPLAY,
    TEXTCODE,
    BARCODE,
    CODE_REQUEST,
    UNLOCK_CODE_AT_STORE,
    PURCHASE,
    ONLINE;

}
