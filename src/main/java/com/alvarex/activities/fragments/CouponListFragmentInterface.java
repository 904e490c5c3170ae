/*
 * Lets a coupon list be told to reload from its first page.
 */
package com.alvarex.activities.fragments;

public interface CouponListFragmentInterface {

	public void performRequest();
}
