/*
 * Enumerates ten field value types, including dates, numbers, enums and encrypted.
 */
package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

public enum FieldType implements Serializable {
    DATE, STRING, INT, LONG, ENUM_SINGLE, BOOLEAN, DOUBLE, ENUM_MULTIPLE, SHORT_DATE, ENCRYPTED
}
