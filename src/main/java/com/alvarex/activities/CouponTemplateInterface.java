/*
 * Lets coupon fragments read the coupon from their activity, report that it was instantiated, and
 * ask whether a beacon opened the screen.
 */
package com.alvarex.activities;

import com.alvarex.basis.webservices.enduser.resources.CouponResponse;

/**
 * CouponTemplateInterface interface
 */
public interface CouponTemplateInterface {

    public CouponResponse getCoupon();
    
    public void couponInstantiated(CouponResponse couponResponse);
    
    public boolean isBeaconTriggered();
}
