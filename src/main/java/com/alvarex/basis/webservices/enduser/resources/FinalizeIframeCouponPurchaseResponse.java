/*
 * Binds the generic finalize response to coupon purchases. The class is final, and its toString
 * reports its own class name.
 */
package com.alvarex.basis.webservices.enduser.resources;

/**
 * The implementation of {@link FinalizeIframePurchaseResponse} for Coupon purchase.
 */
public final class FinalizeIframeCouponPurchaseResponse extends FinalizeIframePurchaseResponse<CouponPurchaseResponse> {
    private static final long serialVersionUID = -307134804877115791L;

    /**
     * Passes both values unchanged to the superclass, which stores them in final fields.
     */
    public FinalizeIframeCouponPurchaseResponse(final CouponPurchaseResponse purchase,
                                                final PaymentTransactionStatus status) {
        super(purchase, status);
    }

    @Override
    public String toString() {
        return String.format("FinalizeIframeCouponPurchaseResponse{purchase=%s, status=%s}", getPurchase(), getStatus());
    }
}
