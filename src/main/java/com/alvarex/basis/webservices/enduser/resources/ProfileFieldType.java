/*
 * Lists the five kinds of value a profile field can hold.
 */
package com.alvarex.basis.webservices.enduser.resources;

public enum ProfileFieldType {
	DATE, STRING, INT, ENUM_SINGLE, ENUM_MULTIPLE;
}
