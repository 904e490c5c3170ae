package com.alvarex.basis.webservices.enduser.resources;

import com.alvarex.basis.webservices.ListResource;

/**
 * A page of the user's cards.
 */
public class CardInstancesResponse extends ListResource<CardInstanceResponse> {
}
