package com.alvarex.basis.webservices.enduser.resources;

import com.alvarex.basis.webservices.ListResource;

/**
 * The identifiers of the users a card is shared with.
 */
public class LoyaltyCardShareListResponse extends ListResource<String> {
}
