package com.alvarex.basis.webservices.enduser.resources;

import com.alvarex.basis.webservices.ListResource;

/**
 * A page of the coupons of a card.
 */
public class CouponsResponse extends ListResource<CouponResponse> {
}
