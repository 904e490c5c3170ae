package com.alvarex.basis.webservices.enduser.resources;

import com.alvarex.basis.webservices.ListResource;

/**
 * A page of coupon templates.
 */
public class CouponTemplatesResponse extends ListResource<CouponTemplateResponse> {
}
