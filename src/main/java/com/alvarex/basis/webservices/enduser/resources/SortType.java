/*
 * Lists the two sort orders for results: NEAR_BY and RECENT.
 */
package com.alvarex.basis.webservices.enduser.resources;

public enum SortType { NEAR_BY, RECENT  };
