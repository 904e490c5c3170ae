package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

/**
 * Holder class for iframe purchase response info and transaction status.
 */
public class FinalizeIframePurchaseResponse<T> implements Serializable {

    private static final long serialVersionUID = 6901703195482856644L;
    
    /**
     * Final fields make the holder immutable after construction, though the purchase object itself
     * may still change.
     */
    private final T purchase;
    private final PaymentTransactionStatus status;
    
    /**
     * At runtime, purchase must be serializable for this object to serialize. Otherwise
     * NotSerializableException is thrown.
     */
    public FinalizeIframePurchaseResponse(final T purchase, final PaymentTransactionStatus status) {
        this.purchase = purchase;
        this.status = status;
    }
    
    /**
     * @return the purchase.
     */
    public T getPurchase() {
        return purchase;
    }
    
    /**
     * @return status of the transaction
     */
    public PaymentTransactionStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return String.format("FinalizeIframePurchaseResponse{purchase=%s, status=%s}", purchase, status);
    }

}
