/*
 * Lists the three search modes: FREE, PURCHASE and ALL.
 */
package com.alvarex.basis.webservices.enduser.resources;

public enum SearchType { FREE, PURCHASE, ALL }
