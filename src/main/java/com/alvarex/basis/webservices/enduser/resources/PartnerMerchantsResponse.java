package com.alvarex.basis.webservices.enduser.resources;

import com.alvarex.basis.webservices.ListResource;

/**
 * A page of the partner merchants of a card.
 */
public class PartnerMerchantsResponse extends ListResource<PartnerMerchantResponse> {
}
