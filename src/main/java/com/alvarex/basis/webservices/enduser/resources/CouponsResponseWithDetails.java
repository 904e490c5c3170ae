package com.alvarex.basis.webservices.enduser.resources;

import com.alvarex.basis.webservices.ListResource;

/**
 * A page of the user's coupons.
 */
public class CouponsResponseWithDetails extends ListResource<CouponResponse> {
}
