package com.alvarex.basis.webservices.enduser.resources;

import com.td.fs.android.webservices.enduser.resources.scannshop.FinalizeCheckoutResponse;

/**
 * Response object of the merchant when finalizing the shopping cart.
 * <p/>
 * This implementation contains all fields from {@link FinalizeCheckoutResponse}.
 */
public final class IframeFinalizeCheckoutResponse extends FinalizeIframePurchaseResponse<FinalizeCheckoutResponse> {
    /**
     * This subclass has its own version ID, separate from the parent's.
     */
    private static final long serialVersionUID = -4448850306177932951L;

    /**
     * Both arguments are stored unchecked, and either may be null.
     */
    public IframeFinalizeCheckoutResponse(final FinalizeCheckoutResponse purchase, final PaymentTransactionStatus status) {
        super(purchase, status);
    }

    /**
     * Overridden only so the output shows this subclass name.
     */
    @Override
    public String toString() {
        return String.format("IframeFinalizeCheckoutResponse{purchase=%s, status=%s}", getPurchase(), getStatus());
    }
}
