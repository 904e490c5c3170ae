/*
 * Contract a host activity implements to give CouponRedeemFragment its coupon.
 */
package com.alvarex.activities.fragments;

import com.alvarex.basis.webservices.enduser.resources.CouponResponse;

public interface CouponRedeemInterface {

    public CouponResponse getCoupon();
}
