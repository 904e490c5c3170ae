package com.alvarex.augmentedreality.webservices;

import com.alvarex.basis.webservices.ListResource;

/**
 * The stores near a point.
 */
public class StoresResponse extends ListResource<Store> {
}
